/*
 * Robolectric test that drives GoogleDriveActivity through sign-in and a document pick. It then
 * checks that the document's name and text fill the title and content fields and that both fields
 * end up disabled. The nested Docs provider answers name lookups for docs.test URIs, and the
 * shadow content resolver serves the document's bytes.
 */
package com.obnotro.activities.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.widget.EditText;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.obnotro.R;
import java.io.ByteArrayInputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class GoogleDriveImportTest {

  /** The picker's document provider: names every document "Groceries.txt". */
  public static class Docs extends ContentProvider {
    @Override public boolean onCreate() { return true; }
    /**
     * Ignores every argument and returns one row holding only DISPLAY_NAME, so each name lookup on
     * a docs.test URI gives "Groceries.txt".
     */
    @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
      MatrixCursor c = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME});
      c.addRow(new Object[] {"Groceries.txt"});
      return c;
    }
    @Override public String getType(Uri u) { return "text/plain"; }
    @Override public Uri insert(Uri u, ContentValues v) { return null; }
    @Override public int delete(Uri u, String s, String[] a) { return 0; }
    @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
  }

  @Test
  public void signInThenPickedDocumentFillsAndLocksTheFields() throws Exception {
    Robolectric.setupContentProvider(Docs.class, "docs.test");
    GoogleDriveActivity activity = Robolectric.buildActivity(GoogleDriveActivity.class).setup().get();
    ShadowActivity shadow = shadowOf(activity);
    // getNextStartedActivityForResult removes the request it returns, so this call yields the
    // sign-in request and the next call yields the picker.
    ShadowActivity.IntentForResult signIn = shadow.getNextStartedActivityForResult();
    assertEquals(1, signIn.requestCode);
    shadow.receiveResult(signIn.intent, Activity.RESULT_OK,
        new Intent().putExtra("googleSignInAccount", GoogleSignInAccount.createDefault()));
    shadowOf(Looper.getMainLooper()).idle();

    ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
    assertEquals(2, pick.requestCode);
    assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.getAction());
    Uri doc = Uri.parse("content://docs.test/doc/1");
    // Registered before the pick result is delivered, so that opening this URI through the
    // resolver returns these bytes.
    shadowOf(activity.getContentResolver()).registerInputStream(doc, new ByteArrayInputStream("milk\neggs".getBytes()));
    shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(doc));
    EditText title = activity.findViewById(R.id.doc_title);
    EditText content = activity.findViewById(R.id.doc_content);
    // Polls at most 200 times at 10 ms, about two seconds, and stops as soon as the title is
    // disabled; if loading never finishes, the assertions below fail.
    for (int i = 0; i < 200 && title.isEnabled(); i++) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
    assertEquals("Groceries.txt", title.getText().toString());
    assertEquals("milk\neggs", content.getText().toString());
    assertFalse(title.isEnabled());
    assertFalse(content.isEnabled());
  }
}

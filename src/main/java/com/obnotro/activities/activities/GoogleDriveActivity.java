/*
 * Signs the user in with Google, builds a Drive client for the account, then lets the user pick a
 * text document and shows its name and content read-only. onCreate reuses the last signed-in
 * account when there is one. Otherwise startSignIn launches the sign-in screen and
 * handleSignInResult finishes the setup. Both paths store a FileInfoReader in mDriveServiceHelper
 * and open the document picker, whose result reaches openFile through onActivityResult. openFile
 * does nothing until that helper exists.
 */
package com.obnotro.activities.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.EditText;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.obnotro.R;

import java.util.Collections;

import utils.FileInfoReader;

public class GoogleDriveActivity extends AppCompatActivity {
  /**
   * Request codes that onActivityResult uses to tell the sign-in result from the picker result.
   */
  private static final int REQUEST_CODE_SIGN_IN = 1;
  private static final int REQUEST_CODE_OPEN_ITEM = 2;

  private EditText mTitleTextView;
  private EditText mDocContentEditText;

  private FileInfoReader mDriveServiceHelper;
  private String mOpenFileId;
  private String TAG = GoogleDriveActivity.class.getSimpleName();
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
    super.onActivityResult(requestCode, resultCode, resultData);

    // Cancelled or empty results for either known request are dropped, which leaves the screen
    // unchanged. Request code 101 restarts sign-in whatever its result code.
    switch (requestCode) {
      case REQUEST_CODE_SIGN_IN:
        if (resultCode == Activity.RESULT_OK && resultData != null) {
          handleSignInResult(resultData);
        }
        break;
      case REQUEST_CODE_OPEN_ITEM:
        if (resultCode == Activity.RESULT_OK && resultData != null) {
          Uri uri = resultData.getData();
          if (uri != null) {
            openFile(uri);
          }
        }
        break;
      case 101:
        startSignIn();
        break;
      default:
        break;
    }
  }


  private void openFile(Uri uri) {
    // Reading goes through the Drive helper asynchronously. On success the name arrives in
    // result.first and the content in result.second, and then both fields are locked. A failure is
    // only logged, so the fields keep their old text.
    if (mDriveServiceHelper != null) {
      Log.d(TAG, "Opening " + uri.getPath());
      mDriveServiceHelper.readFileNameAndContent(getContentResolver(), uri).addOnSuccessListener(result -> {
        String name = result.first;
        String content = result.second;
        mTitleTextView.setText(name);
        mDocContentEditText.setText(content);
        disableInputs();
      }).addOnFailureListener(exception ->
              Log.e(TAG, "Unable to open file from picker.", exception));
    }
  }

  private void handleSignInResult(Intent result) {
    // Runs once the sign-in screen returns OK. On success it repeats the Drive setup from onCreate
    // and opens the picker. On failure it only logs, so the screen stays empty until sign-in runs
    // again.
    GoogleSignIn.getSignedInAccountFromIntent(result)
            .addOnSuccessListener(googleAccount -> {
              Log.d(TAG, "Signed in as " + googleAccount.getEmail());

              // Use the authenticated account to sign in to the Drive service.
              GoogleAccountCredential credential =
                      GoogleAccountCredential.usingOAuth2(
                              this, Collections.singleton("https://www.googleapis.com/auth/drive.file"));
              credential.setSelectedAccount(googleAccount.getAccount());
              Drive driveService =
                      new Drive.Builder(
                              AndroidHttp.newCompatibleTransport(),
                              new GsonFactory(),
                              credential)
                              .setApplicationName("AddNotes")
                              .build();

              mDriveServiceHelper = new FileInfoReader(driveService);
              openFilePicker();
            })
            .addOnFailureListener(new OnFailureListener() {
              @Override
              public void onFailure(Exception e) {
                Log.e(TAG, "onFailure: " + e.getMessage());
              }
            });
  }

   /**
   * Starts a sign-in activity using {@link #REQUEST_CODE_SIGN_IN}.
   */
  private void startSignIn() {
    Log.d(TAG, "Requesting sign-in");

    // Asks for the user's email and two Drive scopes, while the credential built after sign-in
    // names only one of them.
    GoogleSignInOptions signInOptions =
            new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestScopes(new Scope("https://www.googleapis.com/auth/drive.appdata"), new Scope("https://www.googleapis.com/auth/drive.file"))
                    .build();

    // The result of the sign-in Intent is handled in onActivityResult.
    startActivityForResult(GoogleSignIn.getClient(this, signInOptions).getSignInIntent(), REQUEST_CODE_SIGN_IN);
  }


  /** Opens the document picker; the picked file comes back in onActivityResult. */
  private void openFilePicker() {
    // Limits the picker to openable documents with a text MIME type.
    startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType("text/*"), REQUEST_CODE_OPEN_ITEM);
  }

  /**
   * Makes the shown document read-only and clears mOpenFileId, so no file id is kept for the
   * opened content.
   */
  private void disableInputs() {
    mTitleTextView.setEnabled(false);
    mDocContentEditText.setEnabled(false);
    mOpenFileId = null;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_google_drive);
    mTitleTextView = (EditText) findViewById(R.id.doc_title);
    mDocContentEditText = (EditText) findViewById(R.id.doc_content);
    // A cached account skips the sign-in screen and goes straight to the picker. The credential
    // and Drive client built here match those built in handleSignInResult.
    GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
    if (account == null) {
      startSignIn();
    } else {
      // Use the authenticated account to sign in to the Drive service.
      GoogleAccountCredential credential =
              GoogleAccountCredential.usingOAuth2(
                      this, Collections.singleton("https://www.googleapis.com/auth/drive.file"));
      credential.setSelectedAccount(account.getAccount());
      Drive driveService =
              new Drive.Builder(
                      AndroidHttp.newCompatibleTransport(),
                      new GsonFactory(),
                      credential)
                      .setApplicationName("AddNotes")
                      .build();

      mDriveServiceHelper = new FileInfoReader(driveService);
      openFilePicker();
    }
  }


}

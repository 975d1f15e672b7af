/*
 * Robolectric tests for pattern passcodes drawn with touch events, the passcode mail sent from
 * SendEmail, the bug report mail task, and Dropbox export through UploadTask. LocalWebServices is
 * installed before each test, and the mails and Dropbox folder it records are read back in
 * assertions.
 */
package com.obnotro.activities.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import com.obnotro.R;
import java.io.File;
import java.nio.file.Files;
import java.util.Properties;
import mitetra.DropboxClientFactory;
import mitetra.UploadTask;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import preferences.PreferenceStore;
import standin.LocalWebServices;

@RunWith(RobolectricTestRunner.class)
public class PatternMailExportTest {

  @Before
  public void setUp() throws Exception {
    LocalWebServices.install();
    // Runs each AsyncTask's background step inline inside execute(), so idling the main looper
    // afterwards delivers its results.
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
  }

  /** Draws the dots (0..8, row by row) once on the activity's pattern view. */
  private static void drawOn(PatternPassword activity, int... dots) {
    View view = activity.findViewById(R.id.pattern);
    // Gives the view a 300 by 300 size so that dot d sits at the centre of a 100-pixel cell; for
    // example, dot 5 is at x = 50 + 100*2 = 250, y = 50 + 100*1 = 150.
    view.layout(0, 0, 300, 300);
    // Sends dots.length + 1 events: DOWN on the first dot, MOVE on each following one, and UP
    // repeated on the last. For 0,1,2,5 that gives DOWN 0, MOVE 1, 2, 5, and UP 5. An empty dot
    // list would index -1 and throw.
    for (int i = 0; i <= dots.length; i++) {
      int d = dots[Math.min(i, dots.length - 1)];
      int action = i == 0 ? MotionEvent.ACTION_DOWN : i == dots.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
      view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 50 + 100 * (d % 3), 50 + 100 * (d / 3), 0));
    }
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Draws the dots on a fresh PatternPassword and returns the activity it started next. */
  private static String draw(int times, int... dots) {
    PatternPassword activity = Robolectric.buildActivity(PatternPassword.class).setup().get();
    for (int n = 0; n < times; n++) drawOn(activity, dots);
    // The screen must have started some activity, or getComponent fails on null.
    return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
  }

  private static String storedPattern() {
    return new PreferenceStore(RuntimeEnvironment.getApplication()).getString("NUMERIC_PASSWORD", "");
  }

  @Test
  public void patternDrawnTwiceBecomesThePasscode() {
    // Drawing twice on a fresh install creates the pattern and opens SendEmail; one drawing on a
    // new screen then unlocks to AddNotes.
    assertEquals(SendEmail.class.getName(), draw(2, 0, 1, 2, 5));
    assertEquals(AddNotes.class.getName(), draw(1, 0, 1, 2, 5));
  }

  @Test
  public void backOnPatternUnlockKeepsThePattern() {
    draw(2, 0, 1, 2, 5);
    Robolectric.buildActivity(PatternPassword.class).setup().get().onBackPressed();
    // The pattern is stored as the drawn dot indices joined, so 0,1,2,5 gives "0125".
    assertEquals("0125", storedPattern());
  }

  @Test
  public void patternChangeMisconfirmedOrAbandonedKeepsTheOldPattern() {
    draw(2, 0, 1, 2, 5);
    PatternPassword change = Robolectric.buildActivity(PatternPassword.class, new Intent().putExtra("change_pwd", "yes")).setup().get();
    // The confirmation 6,4,1 differs from 6,4,2, so nothing is stored; a later drawing followed by
    // back also keeps the old pattern.
    drawOn(change, 6, 4, 2);
    drawOn(change, 6, 4, 1);
    assertEquals("0125", storedPattern());
    drawOn(change, 6, 4, 2);
    change.onBackPressed();
    assertEquals("0125", storedPattern());
  }

  /** Submits SendEmail, started with this intent, with a new address at the domain, and returns the mail sent to that address. */
  private static Properties submitEmail(Intent intent, String domain) throws Exception {
    Activity activity = Robolectric.buildActivity(SendEmail.class, intent).setup().get();
    // The nanoTime suffix makes each address unique, so the search below finds this test's mail
    // among those already recorded. If several match the last one wins, and if none match the
    // result is null.
    String address = "user" + System.nanoTime() + "@" + domain;
    ((EditText) activity.findViewById(R.id.edit_text_name)).setText("User");
    ((EditText) activity.findViewById(R.id.edit_text_mail)).setText(address);
    activity.findViewById(R.id.btn_submit).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    Properties mail = null;
    for (Properties m : LocalWebServices.mails()) if (address.equals(m.getProperty("to"))) mail = m;
    return mail;
  }

  @Test
  public void passcodeMailArrivesWithThePattern() throws Exception {
    draw(2, 0, 1, 2, 5);
    Properties mail = submitEmail(new Intent(), "example.com");
    assertEquals("AddNote Pattern", mail.getProperty("subject"));
    // Each of the body's last digits is one above a drawn dot index: 0,1,2,5 is expected as 1236,
    // and 6,4,2,1 below as 7532.
    assertTrue(mail.getProperty("bodyHtml"), mail.getProperty("bodyHtml").endsWith(" 1236"));
  }

  @Test
  public void changedEmailIsMailedTheCurrentPattern() throws Exception {
    PreferenceStore prefs = new PreferenceStore(RuntimeEnvironment.getApplication());
    prefs.putString("SP_PATTERN_FOR_EMAIL", "1236");
    prefs.commit();
    // The preset SP_PATTERN_FOR_EMAIL holds an older value, and the mail must carry the newly
    // drawn pattern instead.
    draw(2, 6, 4, 2, 1);
    Properties mail = submitEmail(new Intent().putExtra("fromAddnotes", "Yes").putExtra("info", "email"), "example.com");
    assertTrue(mail.getProperty("bodyHtml"), mail.getProperty("bodyHtml").endsWith(" 7532"));
  }

  @Test
  public void addressWithSubdomainHyphenAndCapitalsIsMailed() throws Exception {
    assertEquals("AddNote Pattern", submitEmail(new Intent(), "Mail.my-site.Example.org").getProperty("subject"));
  }

  @Test
  public void failedBugReportIsNotToldAsSent() {
    Context context = RuntimeEnvironment.getApplication();
    // A one-element array lets the lambda record the action. It starts at -1, so the assertion
    // shows that the callback ran with 1.
    int[] code = {-1};
    // A null body makes the request fail before it is sent, so the result is empty.
    new ElasticEmailTask(new ProgressBar(context), (action, name, data) -> code[0] = action, "demo_account", "YOUR_API_KEY",
        "me@example.com", "", "Bug Report", null, "support@app.example", "yes", context).execute();
    shadowOf(Looper.getMainLooper()).idle();
    assertNull(ShadowToast.getTextOfLatestToast());
    assertEquals(1, code[0]);
  }

  @Test
  public void exportedNoteLandsInDropboxFolder() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    String name = "note" + System.nanoTime();
    // The note is written under AddNotes on external storage with the name given to UploadTask,
    // and its text must reach the Dropbox folder unchanged.
    File note = new File(Environment.getExternalStorageDirectory(), "AddNotes/" + name + ".txt");
    note.getParentFile().mkdirs();
    Files.write(note.toPath(), "<p>Buy milk</p>".getBytes("UTF-8"));
    new UploadTask(DropboxClientFactory.createClient("token"), context, name, "createTextFile").execute();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("Exported successfully", ShadowToast.getTextOfLatestToast());
    assertEquals("<p>Buy milk</p>", new String(Files.readAllBytes(new File(LocalWebServices.dropboxFolder(), name + ".txt").toPath()), "UTF-8"));
  }

  @Test
  public void exportedEmptyFolderIsMadeInDropboxEachTime() throws Exception {
    String folder = "Work/Empty" + System.nanoTime();
    // Exporting the same folder twice must succeed both times, and the folder ends up under
    // DPBBackup in the Dropbox folder.
    for (int i = 0; i < 2; i++) {
      new UploadTask(DropboxClientFactory.createClient("token"), RuntimeEnvironment.getApplication(), "", "createFolder", folder).execute();
      shadowOf(Looper.getMainLooper()).idle();
      assertEquals("Exported successfully", ShadowToast.getTextOfLatestToast());
    }
    assertTrue(new File(LocalWebServices.dropboxFolder(), "DPBBackup/" + folder).isDirectory());
  }
}

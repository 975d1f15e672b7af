package stubs_tests;

import static org.junit.Assert.assertEquals;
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
import com.obnotro.R;
import com.obnotro.activities.activities.AddNotes;
import com.obnotro.activities.activities.PatternPassword;
import com.obnotro.activities.activities.SendEmail;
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
public class StandInJobsTest {

  @Before
  public void setUp() throws Exception {
    LocalWebServices.install();
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
  }

  /** Draws the dots (0..8, row by row) on a fresh PatternPassword and returns the activity it started next. */
  private static String draw(int times, int... dots) {
    PatternPassword activity = Robolectric.buildActivity(PatternPassword.class).setup().get();
    View view = activity.findViewById(R.id.pattern);
    view.layout(0, 0, 300, 300);
    for (int n = 0; n < times; n++) {
      for (int i = 0; i <= dots.length; i++) {
        int d = dots[Math.min(i, dots.length - 1)];
        int action = i == 0 ? MotionEvent.ACTION_DOWN : i == dots.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 50 + 100 * (d % 3), 50 + 100 * (d / 3), 0));
      }
    }
    shadowOf(Looper.getMainLooper()).idle();
    return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
  }

  @Test
  public void patternDrawnTwiceBecomesThePasscode() {
    assertEquals(SendEmail.class.getName(), draw(2, 0, 1, 2, 5));
    assertEquals(AddNotes.class.getName(), draw(1, 0, 1, 2, 5));
  }

  /** Submits SendEmail, started with this intent, with a new address, and returns the mail sent to that address. */
  private static Properties submitEmail(Intent intent) throws Exception {
    Activity activity = Robolectric.buildActivity(SendEmail.class, intent).setup().get();
    String address = "user" + System.nanoTime() + "@example.com";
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
    Properties mail = submitEmail(new Intent());
    assertEquals("AddNote Pattern", mail.getProperty("subject"));
    assertTrue(mail.getProperty("bodyHtml"), mail.getProperty("bodyHtml").endsWith(" 1236"));
  }

  @Test
  public void changedEmailIsMailedTheCurrentPattern() throws Exception {
    PreferenceStore prefs = new PreferenceStore(RuntimeEnvironment.getApplication());
    prefs.putString("SP_PATTERN_FOR_EMAIL", "1236");
    prefs.commit();
    draw(2, 6, 4, 2, 1);
    Properties mail = submitEmail(new Intent().putExtra("fromAddnotes", "Yes").putExtra("info", "email"));
    assertTrue(mail.getProperty("bodyHtml"), mail.getProperty("bodyHtml").endsWith(" 7532"));
  }

  @Test
  public void exportedNoteLandsInDropboxFolder() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    String name = "note" + System.nanoTime();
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
    for (int i = 0; i < 2; i++) {
      new UploadTask(DropboxClientFactory.createClient("token"), RuntimeEnvironment.getApplication(), "", "createFolder", folder).execute();
      shadowOf(Looper.getMainLooper()).idle();
      assertEquals("Exported successfully", ShadowToast.getTextOfLatestToast());
    }
    assertTrue(new File(LocalWebServices.dropboxFolder(), "DPBBackup/" + folder).isDirectory());
  }
}

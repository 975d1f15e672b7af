/*
 * Robolectric tests for the lock screens: the splash route chosen by the stored passcode type,
 * creating, changing and unlocking numeric passcodes, the wrong-entry limit that leads to security
 * questions, and resetting the passcode through those questions. State passes through
 * PreferenceStore keys and the NotesDatabaseHelper database. The helpers read each screen's
 * outcome as the class name of the activity it started next.
 */
package com.obnotro.activities.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.obnotro.R;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import preferences.PreferenceStore;
import utils.AlarmScheduler;
import utils.NotesDatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class LockScreensTest {

  private final PreferenceStore prefs = new PreferenceStore(RuntimeEnvironment.getApplication());

  private void store(String type, String passcode) {
    prefs.putString("SP_TYPE_PASSWORD", type);
    prefs.putString("NUMERIC_PASSWORD", passcode);
    prefs.commit();
  }

  /**
   * getNextStartedActivity removes the intent it returns, so repeated calls see successive starts;
   * null means the screen started nothing.
   */
  private static String next(Activity a) {
    Intent i = shadowOf(a).getNextStartedActivity();
    return i == null ? null : i.getComponent().getClassName();
  }

  /** Types the text into the screen's field, taps its button and returns the activity it started. */
  private static String enter(Activity a, String text) {
    // SecurityQuestions has its own answer field and submit button; every other screen uses
    // edit_password and btn_continue.
    boolean q = a instanceof SecurityQuestions;
    ((EditText) a.findViewById(q ? R.id.txt_answers : R.id.edit_password)).setText(text);
    a.findViewById(q ? R.id.btn_submit_security_question : R.id.btn_continue).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    return next(a);
  }

  /** Opens ChoosePattern with the intent, taps Numeric and opens the screen it started. */
  private static Activity numericFrom(Intent choose) {
    Activity c = Robolectric.buildActivity(ChoosePattern.class, choose).setup().get();
    c.findViewById(R.id.btn_numericPassword).performClick();
    // Builds NumericPassword from the exact intent that ChoosePattern started, so any extras
    // ChoosePattern puts on it reach the numeric screen.
    return Robolectric.buildActivity(NumericPassword.class, shadowOf(c).getNextStartedActivity()).setup().get();
  }

  private String splashRoute() {
    Activity a = Robolectric.buildActivity(SplashScreen.class).setup().get();
    // Advances the main looper clock by ten seconds so that routing the splash screen posts with a
    // delay runs.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    assertTrue(a.isFinishing());
    return next(a);
  }

  @Test
  public void splashRoutesByStoredPasscodeType() {
    // With nothing stored the route is ChoosePattern; "NUMERIC" switches it to NumericPassword and
    // "PATTERN" to PatternPassword.
    assertEquals(ChoosePattern.class.getName(), splashRoute());
    store("NUMERIC", "1234");
    assertEquals(NumericPassword.class.getName(), splashRoute());
    store("PATTERN", "1236");
    assertEquals(PatternPassword.class.getName(), splashRoute());
  }

  @Test
  public void choosePatternStoresQuestionsOnceAndOpensTheChosenScreen() {
    Activity a = Robolectric.buildActivity(ChoosePattern.class).setup().get();
    // A second launch checks that the questions are not inserted again: the table still holds 10
    // rows.
    Robolectric.buildActivity(ChoosePattern.class).setup();
    assertEquals(10, DatabaseUtils.queryNumEntries(new NotesDatabaseHelper(a).getReadableDatabase(), "security_questions"));
    a.findViewById(R.id.btn_numericPassword).performClick();
    assertEquals(NumericPassword.class.getName(), next(a));
    a.findViewById(R.id.btn_patternPassword).performClick();
    assertEquals(PatternPassword.class.getName(), next(a));
  }

  @Test
  public void numericCreateConfirmThenUnlock() {
    Activity a = numericFrom(new Intent());
    // The first entry starts nothing; the matching second entry opens SendEmail and stores the
    // type. A later plain launch then unlocks to AddNotes.
    assertNull(enter(a, "1234"));
    assertEquals(SendEmail.class.getName(), enter(a, "1234"));
    assertEquals("NUMERIC", prefs.getString("SP_TYPE_PASSWORD", ""));
    Activity b = Robolectric.buildActivity(NumericPassword.class).setup().get();
    assertEquals(AddNotes.class.getName(), enter(b, "1234"));
  }

  @Test
  public void wrongEntriesStayThenFourthOpensQuestions() {
    store("NUMERIC", "1234");
    prefs.putString("SP_CHECK_ANS_ADDED", "SP_CHECK_ANS_ADDED");
    prefs.commit();
    Activity a = Robolectric.buildActivity(NumericPassword.class).setup().get();
    // Three wrong entries only show a toast. The fourth opens SecurityQuestions in "get" mode and
    // leaves the stored passcode untouched.
    for (int n = 0; n < 3; n++) assertNull(enter(a, "9999"));
    assertEquals("Wrong Password", ShadowToast.getTextOfLatestToast());
    assertEquals(SecurityQuestions.class.getName(), enter(a, "9999"));
    assertEquals("get", prefs.getString("SP_SECURITY_QUESTIONS", ""));
    assertEquals("1234", prefs.getString("NUMERIC_PASSWORD", ""));
  }

  @Test
  public void changeNumericPasscode() {
    store("NUMERIC", "1234");
    Activity a = Robolectric.buildActivity(NumericPassword.class, new Intent().putExtra("change_pwd", "yes")).setup().get();
    // In change mode the first entry must match the old passcode; after that the new passcode is
    // entered and confirmed.
    assertNull(enter(a, "0000"));
    assertEquals("Please enter correct old password", ShadowToast.getTextOfLatestToast());
    assertNull(enter(a, "1234"));
    assertNull(enter(a, "5678"));
    assertEquals(AddNotes.class.getName(), enter(a, "5678"));
    assertEquals("5678", prefs.getString("NUMERIC_PASSWORD", ""));
  }

  @Test
  public void backOnUnlockKeepsThePasscodeButDropsAnUnconfirmedOne() {
    store("NUMERIC", "1234");
    Robolectric.buildActivity(NumericPassword.class).setup().get().onBackPressed();
    assertEquals("1234", prefs.getString("NUMERIC_PASSWORD", ""));
    // Both keys are emptied so that the numeric screen treats the entry as a new passcode; backing
    // out before confirming leaves nothing stored.
    store("", "");
    Activity a = numericFrom(new Intent());
    enter(a, "5678");
    a.onBackPressed();
    assertEquals("", prefs.getString("NUMERIC_PASSWORD", ""));
  }

  @Test
  public void patternToNumericChangeComparesTheConfirmation() {
    store("PATTERN", "0125");
    Activity a = Robolectric.buildActivity(NumericPassword.class, new Intent().putExtra("change_pwd", "yes")).setup().get();
    // With a pattern stored, 1111 is followed by a mismatching 2222, which changes nothing;
    // entering 1111 again then completes the change and opens AddNotes.
    assertNull(enter(a, "1111"));
    assertNull(enter(a, "2222"));
    assertEquals("PATTERN", prefs.getString("SP_TYPE_PASSWORD", ""));
    assertEquals("0125", prefs.getString("NUMERIC_PASSWORD", ""));
    assertEquals(AddNotes.class.getName(), enter(a, "1111"));
    assertEquals("1111", prefs.getString("NUMERIC_PASSWORD", ""));
  }

  @Test
  public void securityAnswersSetThenAnsweredResetThePasscode() {
    // Launching ChoosePattern fills the security_questions table; the alarm scheduled here is
    // expected to be gone once the answers are saved.
    Robolectric.buildActivity(ChoosePattern.class).setup();
    store("NUMERIC", "1234");
    prefs.putString("SP_SECURITY_QUESTIONS", "set");
    prefs.commit();
    new AlarmScheduler(RuntimeEnvironment.getApplication()).schedule();
    Activity a = Robolectric.buildActivity(SecurityQuestions.class).setup().get();
    enter(a, "Paris, France");
    enter(a, "Rex");
    assertTrue(a.isFinishing());
    assertEquals("SP_CHECK_ANS_ADDED", prefs.getString("SP_CHECK_ANS_ADDED", ""));
    assertTrue(shadowOf(a.getSystemService(AlarmManager.class)).getScheduledAlarms().isEmpty());

    prefs.putString("SP_SECURITY_QUESTIONS", "get");
    prefs.commit();
    Activity b = Robolectric.buildActivity(SecurityQuestions.class).setup().get();
    assertEquals(a.getString(R.string.born), ((TextView) b.findViewById(R.id.txt_questions)).getText());
    // Answers are compared case-sensitively, so the lowercase form of the first answer is
    // rejected. "Rex", the second answer given, then starts ChoosePattern and clears the stored
    // passcode.
    assertNull(enter(b, "paris, france"));
    ((EditText) b.findViewById(R.id.txt_answers)).setText("Rex");
    b.findViewById(R.id.btn_submit_security_question).performClick();
    Intent reset = shadowOf(b).getNextStartedActivity();
    assertEquals(ChoosePattern.class.getName(), reset.getComponent().getClassName());
    assertEquals("", prefs.getString("NUMERIC_PASSWORD", ""));
    Activity c = numericFrom(reset);
    // Unlike the first-time flow, which ends in SendEmail, confirming a new passcode after the
    // reset leads to AddNotes.
    enter(c, "4321");
    assertEquals(AddNotes.class.getName(), enter(c, "4321"));
  }

  @Test
  public void demoScreenShowsItsLayout() {
    Activity a = Robolectric.buildActivity(DemoActivity.class).setup().get();
    assertTrue(((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0) instanceof LinearLayout);
  }
}

/*
 * Robolectric tests of the reminder. Running HandlingAlarmServices is expected to schedule a
 * weekly wake-up alarm, and the notification with id 1 that the alarm leads to should open
 * NumericPassword when a numeric passcode is stored, or ChoosePattern when none is. The first test
 * then unlocks with the passcode, expects SecurityQuestions to open next, and checks that
 * cancelReminder leaves no alarm scheduled.
 */
package com.obnotro.activities.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.EditText;
import com.obnotro.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import preferences.PreferenceStore;
import utils.AlarmScheduler;
import utils.HandlingAlarmServices;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

  private final Application app = RuntimeEnvironment.getApplication();

  @Test
  public void weeklyReminderFiresWithinAWeekAndOpensTheUnlockScreen() {
    // The passcode and its type are stored and committed before the service runs. The second test
    // shows that the notification points elsewhere when they are absent.
    PreferenceStore prefs = new PreferenceStore(app);
    prefs.putString("NUMERIC_PASSWORD", "1234");
    prefs.putString("SP_TYPE_PASSWORD", "NUMERIC");
    prefs.commit();
    Robolectric.buildIntentService(HandlingAlarmServices.class, new Intent()).create().handleIntent();
    ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
    ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
    assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
    assertEquals(AlarmManager.INTERVAL_DAY * 7, alarm.getIntervalMs());
    // The first trigger may fall anywhere from now to 7 days (604800000 ms) ahead, and the wait
    // becomes the failure message.
    long wait = alarm.getTriggerAtMs() - SystemClock.elapsedRealtime();
    assertTrue(String.valueOf(wait), wait >= 0 && wait <= AlarmManager.INTERVAL_DAY * 7);

    alarms.fireAlarm(alarm);
    // Runs the broadcast that fireAlarm queued on the main looper, so the notification exists
    // before it is read.
    shadowOf(Looper.getMainLooper()).idle();
    Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
    Intent open = shadowOf(n.contentIntent).getSavedIntent();
    assertEquals(NumericPassword.class.getName(), open.getComponent().getClassName());
    NumericPassword unlock = Robolectric.buildActivity(NumericPassword.class, open).setup().get();
    ((EditText) unlock.findViewById(R.id.edit_password)).setText("1234");
    unlock.findViewById(R.id.btn_continue).performClick();
    assertEquals(SecurityQuestions.class.getName(), shadowOf(unlock).getNextStartedActivity().getComponent().getClassName());
    assertEquals("set", prefs.getString("SP_SECURITY_QUESTIONS", ""));

    new AlarmScheduler(app).cancelReminder();
    assertTrue(alarms.getScheduledAlarms().isEmpty());
  }

  @Test
  public void reminderWithoutPasscodeOpensSetup() {
    // No passcode is stored in this test, so the same notification is expected to point at the
    // setup screen instead.
    new MyBroadcastReceiver().onReceive(app, new Intent());
    Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
    assertEquals(ChoosePattern.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
  }
}

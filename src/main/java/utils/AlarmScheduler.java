/*
 * Sets and clears a weekly repeating alarm that broadcasts to MyBroadcastReceiver. Both methods
 * build the same PendingIntent, with the same request code and target, and that match is what lets
 * cancelReminder remove the alarm set by schedule.
 */
package utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.obnotro.activities.activities.MyBroadcastReceiver;

public class AlarmScheduler {


    private Context context;

    public AlarmScheduler(Context context) {
        this.context = context;
    }

    public void schedule() {
        Intent intent = new Intent(context, MyBroadcastReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                234324243, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // First firing is due now, then about every seven days. Inexact timing lets the system
        // batch it, and the WAKEUP type wakes the device.
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime(), AlarmManager.INTERVAL_DAY * 7, pendingIntent);
    }

    public void cancelReminder() {
        Intent intent = new Intent(context, MyBroadcastReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                234324243, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // Removes any alarm whose PendingIntent matches this one.
        alarmManager.cancel(pendingIntent);
    }
}

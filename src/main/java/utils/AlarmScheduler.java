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
        Intent ishintent = new Intent(context, MyBroadcastReceiver.class);
        PendingIntent pintent = PendingIntent.getBroadcast(context,
                234324243, ishintent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarm = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        alarm.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime(), AlarmManager.INTERVAL_DAY * 7, pintent);
    }

    public void cancelReminder() {
        Intent ishintent = new Intent(context, MyBroadcastReceiver.class);
        PendingIntent pintent = PendingIntent.getBroadcast(context,
                234324243, ishintent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarm = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        alarm.cancel(pintent);
    }
}

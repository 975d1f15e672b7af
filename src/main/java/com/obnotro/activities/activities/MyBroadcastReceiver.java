/*
 * Posts a notification whenever a broadcast arrives and chooses from stored preferences which
 * password screen a tap opens. onReceive keeps the context and passes it to showNotification,
 * which reads the stored password and its type, builds the target Intent and posts it with sound,
 * vibration and lights.
 */
package com.obnotro.activities.activities;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;

import com.obnotro.R;

import preferences.PreferenceStore;

/**
 * Posts a notification asking the user to set security questions; tapping it opens the stored
 * password screen (ChoosePattern when none is stored).
 */
public class MyBroadcastReceiver
        extends BroadcastReceiver {
    private Context context;
    private PreferenceStore sharedPreferenceStore;
    private Intent notificationIntent;

    public void showNotification(Context context) {
        sharedPreferenceStore = new PreferenceStore(context);
        // The first entry is a delay, so these nine entries give four 500 ms pulses.
        long[] pattern = {500, 500, 500, 500, 500, 500, 500, 500, 500};// off 500 - on 500
        // When a numeric password is stored, SP_TYPE_PASSWORD picks the screen. NUMERIC in any
        // letter case opens NumericPassword, and any other value, including a missing one, opens
        // PatternPassword.
        if (sharedPreferenceStore.getString("NUMERIC_PASSWORD", "") != null && !(sharedPreferenceStore.getString("NUMERIC_PASSWORD", "").length() == 0)) {
            if (sharedPreferenceStore.getString("SP_TYPE_PASSWORD", "").equalsIgnoreCase("NUMERIC")) {
                notificationIntent = new Intent(context, NumericPassword.class);
            } else {
                notificationIntent = new Intent(context, PatternPassword.class);
            }
        } else {
            notificationIntent = new Intent(context, ChoosePattern.class);
        }
        notificationIntent.putExtra("FROM_NOTIFICATIONS", "prob");
        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
        // request code, so a tap always carries the Intent built in this call.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 234324243, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("Add Notes")
                .setContentText("Set your security Questions")
                .setVibrate(pattern)
                .setLights(Color.BLUE, 500, 500)
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setColor(Color.WHITE)
                .setDefaults(Notification.DEFAULT_LIGHTS);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 1 makes each new broadcast replace the previous notification instead of
        // adding another.
        notificationManager.notify(1, notificationBuilder.build());
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        showNotification(context);
    }
}

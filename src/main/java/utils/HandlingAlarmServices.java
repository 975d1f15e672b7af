/*
 * Background service that schedules the weekly alarm through AlarmScheduler for each intent it
 * receives, without reading the intent.
 */
package utils;

import android.app.IntentService;
import android.content.Intent;

public class HandlingAlarmServices extends IntentService {

    public HandlingAlarmServices() {
        super("HandlingAlarmServices");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        AlarmScheduler alarm = new AlarmScheduler(this);
        alarm.schedule();
    }
}

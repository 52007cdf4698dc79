package com.obvilin.app;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives the alarm broadcast and hands the work to AlarmService, which posts the study reminder
 * notification.
 */
public class AlarmReceiver extends WakefulBroadcastReceiver {
	NotificationManager notificationManager;
	
	
    @Override
    public void onReceive(Context context, Intent intent) {
        // startWakefulService holds a wake lock until AlarmService has posted the reminder.
        Intent service = new Intent(context, AlarmService.class);
        startWakefulService(context, service);
    }
}

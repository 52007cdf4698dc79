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
        // Started with plain startService, not startWakefulService, so no wake lock is held while
        // the service starts.
        Intent service = new Intent(context, AlarmService.class);
        context.startService(service);        
    }
}

/*
 * Posts one reminder notification each time the alarm receiver starts this service, then lets the
 * device sleep again and stops. onStart builds a notification whose tap opens MainActivity and
 * posts it under a fixed id. It then hands the intent back to AlarmReceiver.completeWakefulIntent
 * and calls stopSelf.
 */
package com.obvilin.app;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

public class AlarmService extends Service{       
    private NotificationManager notificationManager;
    private PendingIntent pendingIntent;
    /**
     * Same id on every post, so a new reminder replaces one still shown instead of stacking.
     */
    private static final int NOTIFICATION_ID = 1;

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);        
    	        
        Context applicationContext = getApplicationContext();
        
        notificationManager = (NotificationManager) applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
        //container to start the MainActivity
        Intent intentMulti = new Intent(this, MainActivity.class);
        
        pendingIntent = PendingIntent.getActivity(applicationContext, 0, intentMulti, 0);
        //generate the notification
        
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        
        builder.setContentTitle("STUDY TIMER");
        builder.setContentText(getString(R.string.cest_lheure_studytimer));
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setContentIntent(pendingIntent);
        
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        
	    notificationManager.notify(NOTIFICATION_ID, builder.build());
	    // Must come after notify: this releases the wake lock taken by startWakefulService, and
	    // the device may sleep once it is gone.
	    AlarmReceiver.completeWakefulIntent(intent);
	    stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // No binding is offered; the service is only started.
        return null;  
        
    }


    }

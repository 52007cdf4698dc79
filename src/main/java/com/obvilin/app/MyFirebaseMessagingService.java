/*
 * Handles Firebase Cloud Messaging events. A message whose data map is not empty becomes a local
 * notification: its text is data "body" and its tap target comes from data "click_action". A
 * notification payload is only logged. A new registration token reaches listeners inside the app
 * as a local "MyData" broadcast with a "token" extra, sent through the LocalBroadcastManager
 * created in onCreate.
 */
package com.obvilin.app;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "Notification From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Notification Message data payload: " + remoteMessage.getData());
            String body = remoteMessage.getData().get("body");
            Log.d(TAG, "Notification Message data payload: " + body);
            sendNotification(remoteMessage);
            scheduleJob();
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    private LocalBroadcastManager broadcaster;

    @Override
    public void onCreate() {
        // onCreate sets this once per service instance, and onNewToken uses it to reach receivers
        // in this app's process.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    private void scheduleJob() {
    }

    private void handleNow() {
        Log.d(TAG, "Short lived task is done.");
    }

    private void sendRegistrationToServer(String token) {
        Log.d(TAG, "Notification token sendRegistrationToServer : " + token);
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.d(TAG, "Notification token registNotif : " + token);

        // Receivers must register for the "MyData" action with LocalBroadcastManager to get the
        // token; the broadcast never leaves the app.
        Intent intent = new Intent("MyData");
        intent.putExtra("token",token);
        broadcaster.sendBroadcast(intent);
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param remoteMessage FCM message body received.
     *
     */
    private void sendNotification(RemoteMessage remoteMessage) {
        Intent intent;
        PendingIntent pendingIntent = null;

        Log.d(TAG, "Notification Load .... messageBody " + remoteMessage.getData().get("body"));
        // Any "click_action" containing "http" opens as a URL in a viewer; anything else, or no
        // "click_action" at all, reopens MainActivity.
        if(String.valueOf(remoteMessage.getData().get("click_action")).indexOf("http") > -1){
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(remoteMessage.getData().get("click_action")));
            int flags = 0;
            // With flags 0, a PendingIntent that already matches this intent, with the same action
            // and URL, is returned unchanged.
            pendingIntent = PendingIntent.getActivity(this, 0, intent, flags);
        }else{
            intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // FLAG_UPDATE_CURRENT refreshes an existing PendingIntent. CLEAR_TOP with SINGLE_TOP
            // brings a running MainActivity forward instead of stacking a new copy.
            pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        Log.d(TAG, "Notification Load .... messageBody " + remoteMessage.getData().get("body"));

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // From API 26 on, the notification is posted to this channel id; older versions ignore it.
        String channelId = "my_channel_01";

        // setAutoCancel removes the notification when it is tapped, and setNumber(1) with the
        // small badge icon feeds launcher badges.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.smallicon)
                        .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
                        .setContentTitle("Study Quizz")
                        .setContentText(remoteMessage.getData().get("body"))
                        .setAutoCancel(true)
                        .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
                        .setNumber(1)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence channelName = "Obvilin";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            // This runs on every message. Once the channel exists, Android keeps its sound and
            // importance, so changes here only take effect under a new channel id or after a
            // reinstall.
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build();
            // From API 26 on, the builder's sound is ignored and the channel's sound plays
            // instead.
            notificationBuilder.setSound(defaultSoundUri);
            notificationChannel.setSound(defaultSoundUri, audioAttributes);
            notificationChannel.setShowBadge(true);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        Log.d(TAG, "Notification Load ....");
        // The id is always 1, so each new message replaces the previous notification instead of
        // adding another.
        notificationManager.notify(1, notificationBuilder.build());
    }
}

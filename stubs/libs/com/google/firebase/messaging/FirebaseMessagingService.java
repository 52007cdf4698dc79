// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (not served by Maven Central): only the members this app calls.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Base of a push-message receiver. Nothing delivers pushes here; a test calls onMessageReceived or
 * onNewToken on the service itself.
 */
public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

/*
 * Robolectric tests of the app's system hooks: push messages and token registration, connectivity
 * broadcasts, the background SyncService and analytics events. Each test first creates a fresh
 * account with SettingsTest.loginNew, using a nanoTime-based address so runs never reuse an
 * account already on the shared server. Services are built with Robolectric.buildService and their
 * callbacks are called directly, not delivered by the system. Results are read from Robolectric
 * shadows (notifications, toasts, connectivity) or fetched from the server with App.server.
 */
package com.obvilin.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SystemTest {

    /** A push message, with or without click_action, posts its notification; a new token reaches the server through MainActivity. */
    @Test
    public void pushShowsNotificationAndRegistersToken() throws Exception {
        MainActivity main = SettingsTest.loginNew("push" + System.nanoTime() + "@example.com");
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        Map<String, String> data = new HashMap<String, String>();
        data.put("body", "Ton défi t'attend");
        data.put("click_action", "OPEN_APP");
        service.onMessageReceived(new com.google.firebase.messaging.RemoteMessage("server", data, null));
        Notification n = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        // Title and text are joined with | so that one assertion reports both.
        assertEquals("Study Quizz|Ton défi t'attend", n.extras.getString(Notification.EXTRA_TITLE) + "|" + n.extras.getString(Notification.EXTRA_TEXT));
        // The notification's pending intent must target MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        data.remove("click_action"); // a message with no click_action opens the app too
        data.put("body", "Nouveau message");
        service.onMessageReceived(new com.google.firebase.messaging.RemoteMessage("server", data, null));
        n = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("Nouveau message|" + MainActivity.class.getName(), n.extras.getString(Notification.EXTRA_TEXT) + "|"
                + shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        // A unique token shows that the value on the server comes from this call and not from an
        // earlier run.
        String token = "tok" + System.nanoTime();
        service.onNewToken(token);
        // Idling lets the registration request that MainActivity sends complete before the server
        // is queried.
        App.idle();
        String user = App.server("GET", "users/" + main.db.getUserConfig().getId(), null);
        // The users endpoint answers with a JSON array; its first object holds the stored
        // registration id.
        assertEquals(token, new JSONArray(user).getJSONObject(0).getString("gcm_regid"));
    }

    /** Connectivity broadcasts set isInternet and show their messages; offline, the notifications screen says so. */
    @Test
    public void connectivityChangesAreShown() throws Exception {
        MainActivity main = SettingsTest.loginNew("net" + System.nanoTime() + "@example.com");
        // The shadow lets the test switch the default network on and off.
        ShadowConnectivityManager cm = shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE));
        cm.setDefaultNetworkActive(false);
        // The broadcast is sent by hand; changing the shadow alone does not notify receivers.
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        App.idle();
        assertFalse(main.isInternet);
        assertEquals("You are not connected to Internet!", ShadowToast.getTextOfLatestToast());
        // Menu item 4 is the notifications screen, which shows its offline message while
        // isInternet is false.
        SettingsTest.menu(main, 4);
        assertEquals("Vous devez être connecté pour accéder à vos notifications !",
                ((TextView) main.findViewById(R.id.waitNotif)).getText().toString());

        cm.setDefaultNetworkActive(true);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        App.idle();
        assertTrue(main.isInternet);
        assertEquals("Now you are connected to Internet!", ShadowToast.getTextOfLatestToast());
    }

    /** SyncService, started by MainActivity, re-syncs the categories into the shared database from its timer; one stopped before its delayed start does nothing. */
    @Test
    public void backgroundSyncRefillsCategories() throws Exception {
        MainActivity main = SettingsTest.loginNew("sync" + System.nanoTime() + "@example.com");
        // This first service is stopped straight after its start command. The 2 s of looper time
        // that follow cover its delayed start, which per the method's comment must do nothing.
        Robolectric.buildService(SyncService.class).create().startCommand(0, 1).destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The second service is built from the intent that MainActivity started, so it runs with
        // the same extras.
        ServiceController<SyncService> sync = Robolectric.buildService(SyncService.class, SettingsTest.started(main, SyncService.class)).create();
        try {
            sync.startCommand(0, 1);
            // Passes once exactly 5 categories are stored under the keys "0" and "1", within 20 s.
            App.waitFor(() -> main.db.getCategories("0", "1").size() == 5, 20000);
        } finally {
            // Destroying the service in finally stops its timer even when the wait fails.
            sync.destroy();
        }
    }

    /** Mixpanel and Omniata events reach the analytics stand-in; the application's tracker comes from Google Analytics. */
    @Test
    public void analyticsRecordsEvents() throws Exception {
        MainActivity main = SettingsTest.loginNew("ana" + System.nanoTime() + "@example.com");
        String uid = "" + main.db.getUserConfig().getId();
        // The homepage event sent at log-in must carry the new user's id as a string.
        assertEquals(uid, main.mixpanel.getLastProperties("homepage").getString("uid"));
        SettingsTest.menu(main, 1);
        // Opening menu item 1 must record a page_view whose TYPE_PAGE is CLASSEMENT.
        assertEquals("CLASSEMENT", main.mixpanel.getLastProperties("page_view").getString("TYPE_PAGE"));
        assertEquals(main.getString(R.string.google_app_id),
                ((AnalyticsApplication) main.getApplication()).getDefaultTracker().getTrackingId());
    }
}

/*
 * Drives the settings screen, side-menu item 5, each test on a fresh server account from loginNew
 * with a nanoTime-based address, so no test sees another's changes. Field edits go through a
 * shared input field and a search list, and results are compared with the local UserConfig and the
 * server's user record as one joined string. The reminder tests check the stored text and the
 * shadow AlarmManager's schedule, then fire the alarm's PendingIntent. They then start
 * AlarmService by hand to get its notification.
 */
package com.obvilin.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.TimePicker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** Settings from the side menu: each account field is saved locally and sent to the server. */
    @Test
    public void settingsFieldsAreSavedAndSentToServer() throws Exception {
        // nanoTime makes the address new on each run, so users/create never meets an existing
        // account.
        String mail = "set" + System.nanoTime() + "@example.com";
        MainActivity main = loginNew(mail);
        int id = main.db.getUserConfig().getId();
        menu(main, 5);
        // edit clicks a field, types into the shared editInput and confirms with
        // menuButtonParameter.
        edit(main, R.id.editText_email, "new" + mail);
        edit(main, R.id.editText_nom, "Durand");
        edit(main, R.id.editText_prenom, "Zoé");
        App.click(main, R.id.containerSchool);
        ((SearchView) main.findViewById(R.id.searchView)).setQuery("moulin", false);
        pick(main, "Lycée Jean Moulin");
        App.click(main, R.id.containerGender);
        pick(main, main.getString(R.string.femme));
        // Reopening the gender list shows the arrow on row 1, the value just picked, which is
        // stored as 1.
        App.click(main, R.id.containerGender);
        ListView list = (ListView) main.findViewById(R.id.listViewSearch);
        assertEquals(View.VISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.fleche).getVisibility());
        // Closes the list before opening the track field.
        App.click(main, R.id.menuButtonParameter);
        App.click(main, R.id.containerUe);
        pick(main, "Première générale");
        // Choosing the track changes state in more than one place, so the wait lasts until the db
        // has 3 categories for ("0", "2"), the settings screen is back and ue is 2.
        App.waitFor(() -> main.db.getCategories("0", "2").size() == 3 && App.screen(main) instanceof ParametreFragment
                && main.db.getUserConfig().getUe() == 2, 20000);

        UserConfig c = main.db.getUserConfig();
        JSONObject u = new JSONArray(App.server("GET", "users/" + id, null)).getJSONObject(0);
        // Fields are joined into one string so a failure shows all of them: school 2, gender 1 and
        // ue 2 on both sides.
        assertEquals("new" + mail + "|Durand|Zoé|2|1|2", c.getEmail() + "|" + c.getNom() + "|" + c.getPrenom() + "|"
                + c.getSchool() + "|" + c.getGender() + "|" + c.getUe());
        assertEquals("new" + mail + "|Durand|Zoé|2|1|2", u.getString("email") + "|" + u.getString("lastName") + "|"
                + u.getString("firstName") + "|" + u.getInt("school_id") + "|" + u.getInt("gender") + "|" + u.getInt("ue_id"));
    }

    /** The five toggles each flip their stored flag. */
    @Test
    public void settingsTogglesFlipStoredFlags() throws Exception {
        MainActivity main = loginNew("tog" + System.nanoTime() + "@example.com");
        menu(main, 5);
        UserConfig b = main.db.getUserConfig();
        // Each of the five toggles is clicked once.
        for (int id : new int[]{R.id.notifFriend_value, R.id.notifChat_value, R.id.notifDefie_value, R.id.notifSonore_value, R.id.notifMusic_value}) {
            App.click(main, id);
        }
        UserConfig a = main.db.getUserConfig();
        // With each flag at 0 or 1, 1 - before is its flip; e.g. before "10110" expects "01001".
        assertEquals("" + (1 - b.getFriends()) + (1 - b.getChat()) + (1 - b.getDefis()) + (1 - b.getSonore()) + (1 - b.getMusique()),
                "" + a.getFriends() + a.getChat() + a.getDefis() + a.getSonore() + a.getMusique());
    }

    /** ACTIVER stores the time and sets a daily alarm; when it fires, the "STUDY TIMER" notification opens the app. */
    @Test
    public void reminderFiresStudyTimerNotification() throws Exception {
        MainActivity main = loginNew("rem" + System.nanoTime() + "@example.com");
        setReminder(main, 7, 30);
        // The stored time has no padding ("7:30") while the label pads the hour ("07:30").
        assertEquals("7:30", main.readData("studytimer"));
        assertEquals("07:30", ((TextView) main.findViewById(R.id.studyTimerValue)).getText().toString());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        // The trigger time must fall at 7:30 in local time and repeat every INTERVAL_DAY.
        assertEquals("7:30 " + AlarmManager.INTERVAL_DAY, at.get(Calendar.HOUR_OF_DAY) + ":" + at.get(Calendar.MINUTE) + " " + alarm.getIntervalMs());

        // Sends the PendingIntent as the alarm would; this leads to a start of AlarmService, which
        // Robolectric only records, so started() finds its intent and the service is built and run
        // by hand.
        alarm.operation.send();
        App.idle();
        Robolectric.buildService(AlarmService.class, started(main, AlarmService.class)).create().startCommand(0, 1);
        // Reads the first notification posted.
        Notification n = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("STUDY TIMER", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(main.getString(R.string.cest_lheure_studytimer), n.extras.getString(Notification.EXTRA_TEXT));
        // Tapping the notification opens MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    /** Désactiver stores "0" and leaves no alarm. */
    @Test
    public void reminderTurnedOffLeavesNoAlarm() throws Exception {
        MainActivity main = loginNew("off" + System.nanoTime() + "@example.com");
        setReminder(main, 19, 0);
        // Pressing studyTimerButton again once the reminder is set turns it off.
        App.click(main, R.id.studyTimerButton);
        assertEquals("0", main.readData("studytimer"));
        // No alarm may be left scheduled after turning off.
        assertTrue(shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
        assertEquals(main.getString(R.string.desactiver), ((TextView) main.findViewById(R.id.studyTimerValue)).getText().toString());
    }

    /** Feedback goes to the server, which stores it; the panel closes with its message. */
    @Test
    public void feedbackIsStoredOnServer() throws Exception {
        MainActivity main = loginNew("fb" + System.nanoTime() + "@example.com");
        menu(main, 5);
        App.click(main, R.id.containerFeedback);
        // A nanoTime suffix makes the text unique, so it can be found among the feedback earlier
        // runs stored.
        String text = "Super appli " + System.nanoTime();
        App.type(main, R.id.editText_feedback, text);
        App.click(main, R.id.button_feedback);
        assertEquals(main.getString(R.string.message_sent), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, main.findViewById(R.id.containerFEEDBACK).getVisibility());
        JSONArray all = new JSONArray(App.server("GET", "feedback", null));
        JSONObject f = null;
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("feedback").equals(text)) f = all.getJSONObject(i);
        }
        // The record must carry the account's id and the 36 sent with every request, joined into
        // one string.
        assertEquals(main.db.getUserConfig().getId() + "/36", f.getString("user_id") + "/" + f.getString("application_id"));
    }

    /** The terms page shows cgu.html; closing it without consent goes back to the home screen, with consent to the settings. */
    @Test
    public void termsShowCguThenReturnHome() throws Exception {
        MainActivity main = loginNew("cgu" + System.nanoTime() + "@example.com");
        menu(main, 5);
        App.click(main, R.id.containerCgu);
        assertEquals(View.VISIBLE, main.findViewById(R.id.containerCGU).getVisibility());
        // The WebView loads cgu.html from the app's assets.
        assertEquals("file:///android_asset/cgu.html", shadowOf((WebView) main.findViewById(R.id.cguWebview)).getLastLoadedUrl());
        // Opening the asset confirms the file is present in the assets.
        main.getAssets().open("cgu.html").close();
        // The new account has given no consent, so closing goes back home.
        App.click(main, R.id.imageButtonCloseCGU);
        assertTrue(App.screen(main) instanceof HomeFragment);

        // with consent given, closing it goes back to the settings list
        MainActivity alice = App.login("alice@example.com", "alice123");
        menu(alice, 5);
        App.click(alice, R.id.containerCgu);
        App.click(alice, R.id.imageButtonCloseCGU);
        // With consent, closing shows the settings scroll view and hides the parameter action bar.
        assertEquals(View.VISIBLE + "|" + View.GONE, alice.findViewById(R.id.scrollView1).getVisibility() + "|"
                + alice.findViewById(R.id.actionBar_parameter).getVisibility());
    }

    /**
     * Opens settings and the study-timer panel, sets the picker, then presses the button that
     * turns the reminder on.
     */
    private static void setReminder(MainActivity main, int hour, int minute) {
        menu(main, 5);
        App.click(main, R.id.containerStudyTimer);
        TimePicker picker = (TimePicker) main.findViewById(R.id.studyTimerTimePicker);
        picker.setCurrentHour(hour);
        picker.setCurrentMinute(minute);
        App.click(main, R.id.studyTimerButton);
    }

    private static void edit(MainActivity main, int field, String text) {
        App.click(main, field);
        // All text fields share editInput; menuButtonParameter confirms the edit.
        App.type(main, R.id.editInput, text);
        App.click(main, R.id.menuButtonParameter);
    }

    private static void pick(MainActivity main, String item) {
        ListView list = (ListView) main.findViewById(R.id.listViewSearch);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items are matched by equals on the adapter's items; an AssertionError follows when
            // none matches.
            if (list.getAdapter().getItem(i).equals(item)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                App.idle();
                return;
            }
        }
        throw new AssertionError(item + " is not in the list");
    }

    /** Opens a side-menu item. */
    static void menu(MainActivity main, int i) {
        main.openMenu();
        ListView list = (ListView) main.findViewById(R.id.menuList);
        // Same menu steps as the feed tests: open the menu, then click item i through a view built
        // by its adapter.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        App.idle();
    }

    /** The next started service of that class (earlier ones, such as SyncService, are skipped). */
    static Intent started(MainActivity main, Class<?> service) {
        Intent i;
        do {
            // Each call takes one intent off the shadow's queue, so the skipped services are gone
            // for any later call.
            i = shadowOf(main.getApplication()).getNextStartedService();
        } while (!i.getComponent().getClassName().equals(service.getName()));
        return i;
    }

    /** A new account of the server (track 1), logged in from the sign-up screen. */
    static MainActivity loginNew(String mail) throws Exception {
        TestServer.start();
        // The account is created on the server with track 1 before logging in with the same
        // password.
        App.server("POST", "users/create", "email=" + mail + "&password=pwd123&nickName=Test&ue_id=1");
        return App.login(mail, "pwd123");
    }
}

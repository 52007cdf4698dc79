/*
 * Robolectric tests that drive the logged-in home feed through its real views. Each test logs in,
 * finds clickable views by their visible text with recursive search helpers, and then clicks,
 * drags or picks side-menu items. It then checks the screen shown, the intents started and
 * counters read back from the server. Server counters are read before and after an action and
 * compared as increases, so the checks hold whatever earlier tests added. The click, menu and
 * gesture helpers each end with App.idle() before any assertion reads the views.
 */
package com.obvilin.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/** The home feed's cards, notifications, study cases, videos and the other-apps page (issue 10). */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    /** The feed shows each kind of card; its buttons open their screens; a pull starts a refresh. */
    @Test
    public void homeFeedShowsCardsAndPullRefreshes() {
        // containsAll only checks that each card label appears somewhere among the feed texts, not
        // their order or how often they appear.
        MainActivity main = App.login("alice@example.com", "alice123");
        assertTrue(App.texts(feed(main)).containsAll(java.util.Arrays.asList("STUDENT CASE", "QUIZZ ORIENTATION", "VIDÉO",
                "RÉVISE UNE MATIÈRE", "DÉFIE UN AMI", "BOB PETIT", "JOURNÉES PORTES OUVERTES")));
        // The revise card scrolls the page instead of opening a screen, so the check is that
        // scrollView1 has moved below its top, with scrollY above zero.
        click(find(feed(main), "RÉVISE UNE MATIÈRE"));
        assertTrue(main.findViewById(R.id.scrollView1).getScrollY() > 0);

        // The first card, wrapped for pull-to-refresh, keeps its height; a pull starts the refresh
        // (its end, which runs the sync, waits for a view animation Robolectric does not play).
        SwipeRefreshLayout pull = (SwipeRefreshLayout) feed(main).getChildAt(0);
        // A positive height shows the card still lays out inside its pull-to-refresh wrapper.
        assertTrue(pull.getHeight() > 0);
        // A 600-pixel downward drag from (400, 300), well past the layout's trigger distance, is
        // the pull.
        gesture(pull, 0, 600);
        assertTrue(pull.isRefreshing());
        // The challenge card replaces the feed with DefieFragment, so it is clicked last.
        click(find(feed(main), "DÉFIE UN AMI"));
        assertTrue(App.screen(main) instanceof DefieFragment);
    }

    /** An orientation card opens its quiz. */
    @Test
    public void orientationCardOpensItsQuiz() throws Exception {
        MainActivity main = App.login("alice@example.com", "alice123");
        // find matches a substring of the joined texts, so the first clickable view in layout
        // order whose texts hold the quiz title is clicked.
        click(find(feed(main), "Quel métier est fait pour toi ?"));
        assertTrue(App.screen(main) instanceof QuizzFragment);
        // The activity's oquizz field holds the quiz the card selected, so its title must equal
        // the card text.
        assertEquals("Quel métier est fait pour toi ?", main.oquizz.getString("title"));
    }

    /** Video cards load their muted player, count views and clicks, and open their link. */
    @Test
    public void videoCardsPlayCountAndOpenTheirLink() throws Exception {
        // The second entry of the list (index 1) is read before login, so the increases checked at
        // the end count the views and clicks this test causes.
        JSONObject before = new JSONArray(App.server("GET", "migration/evideo.php?applications_id=36", null)).getJSONObject(1);
        MainActivity main = App.login("alice@example.com", "alice123");
        View cta = find(feed(main), "Bien choisir ses vœux");
        // Climbs from the call-to-action to its nearest tagged ancestor, treated as the card, so
        // the player is searched only inside that card.
        View card = cta;
        while (card.getTag() == null) card = (View) card.getParent();
        // first searches depth-first, so this is the card's first player in layout order.
        YouTubePlayerView player = first((ViewGroup) card, YouTubePlayerView.class);
        assertEquals("9bZkp7q19f0", player.getPlayer().getVideoId());
        assertEquals(0, player.getPlayer().getVolume());
        // The child at index 2 of the call-to-action's parent unmutes the player: one tap takes
        // the volume from 0 to 100.
        click(((ViewGroup) cta.getParent()).getChildAt(2));
        assertEquals(100, player.getPlayer().getVolume());

        // The call-to-action starts a view intent carrying the card's link, read from the shadow's
        // queue of started activities.
        click(cta);
        Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals("https://media.example/orientation.html", link.getDataString());
        JSONObject after = new JSONArray(App.server("GET", "migration/evideo.php?applications_id=36", null)).getJSONObject(1);
        // Strictly greater rather than exactly one more, so views counted meanwhile by other
        // activity do not break the check.
        assertTrue(after.getInt("views") > before.getInt("views"));
        assertTrue(after.getInt("clicks") > before.getInt("clicks"));
    }

    /** Each of the three study-case layouts opens from the home card, moves on, counts and links. */
    @Test
    public void studyCasesOpenFromHomeCardCountAndLink() throws Exception {
        MainActivity main = App.login("alice@example.com", "alice123");
        // The three arrays are indexed by case c: the name on its card, the slug of its link and
        // the button that ends it.
        String[] names = {"LÉA MARTIN", "KARIM BENALI", "CHLOÉ DUBOIS"};
        String[] links = {"ecole-ingenieurs", "ifsi", "journalisme"};
        int[] ends = {R.id.button7, R.id.button9, R.id.btOk};
        for (int c = 0; c < 3; c++) {
            // The loop expects the shown case to change between home loads; it reopens home
            // through menu item 0 and fails after 40 tries.
            for (int k = 0; !shows(feed(main), names[c]); k++) {
                assertTrue(k < 40);
                menu(main, 0);
            }
            // Both counters are read before the case opens; the later reads of the same path must
            // come back at least 2 higher, e.g. 5 before needs 7 or more after.
            int views = count("studycase_views", c + 1), clicks = count("studycase_clicks", c + 1);
            click(find(feed(main), names[c]));
            assertTrue(App.screen(main) instanceof StudycaseFragment);
            // Case index 1 uses two buttons instead of a flipper: button10 then button11 hide
            // relativeLayout10 and show relativeLayout12.
            if (c == 1) {
                App.click(main, R.id.button10);
                App.click(main, R.id.button11);
                assertEquals(View.GONE, main.findViewById(R.id.relativeLayout10).getVisibility());
                assertEquals(View.VISIBLE, main.findViewById(R.id.relativeLayout12).getVisibility());
            } else {
                // The first case flips horizontally and the third vertically: a 600-pixel left
                // drag for c == 0, an upward one for c == 2, each of which must show child 1.
                ViewFlipper flipper = (ViewFlipper) main.findViewById(c == 0 ? R.id.studycase1ViewFlipper : R.id.studycase3ViewFlipper);
                gesture(flipper.getChildAt(0), c == 0 ? -600 : 0, c == 0 ? 0 : -600);
                assertEquals(1, flipper.getDisplayedChild());
            }
            App.click(main, ends[c]);
            assertEquals("https://media.example/" + links[c] + ".html", shadowOf(main).getNextStartedActivity().getDataString());
            // The last analytics "ads" event carries the case number as OBJID, 1 to 3 for c from 0
            // to 2.
            assertEquals(String.valueOf(c + 1), main.mixpanel.getLastProperties("ads").getString("OBJID"));
            assertTrue(count("studycase_views", c + 1) >= views + 2);
            assertTrue(count("studycase_clicks", c + 1) >= clicks + 2);
            // Home is reopened so the next case is searched in a fresh feed.
            menu(main, 0);
        }
    }

    /** The notifications screen lists the rows with today's date label; play, share and the open-day link work. */
    @Test
    public void notificationsListAndRowActions() throws Exception {
        MainActivity main = App.login("alice@example.com", "alice123");
        // Side-menu item 4 is the notifications screen.
        menu(main, 4);
        ListView list = (ListView) main.findViewById(R.id.listNotif);
        // The list is shown only once its request has answered, so the test waits up to 20000 ms
        // for it to become visible.
        App.waitFor(() -> list.getVisibility() == View.VISIBLE, 20000);
        // The first row's date label must match today formatted with the same "dd MMM" pattern in
        // the default locale.
        assertEquals(new SimpleDateFormat("dd MMM").format(new Date()),
                ((TextView) row(list, 0).findViewById(R.id.fdate)).getText().toString());

        // rowOf finds rows by their JSON type field, so the checks do not depend on the order in
        // which the server returns rows.
        click(row(list, rowOf(list, "jpo")));
        assertEquals("https://media.example/jpo.html", shadowOf(main).getNextStartedActivity().getDataString());
        View studytimer = row(list, rowOf(list, "studytimer"));
        click(studytimer.findViewById(R.id.ctShare));
        // The share button starts a chooser whose EXTRA_INTENT holds the send intent; its text is
        // checked only by its opening words.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Tu n'as pas encore beaucoup révisé"));
        click(studytimer.findViewById(R.id.ctPlay));
        assertTrue(App.screen(main) instanceof QuizzFragment);

        // a row recycled from the open-day card shows its own content; a notification of 12:30 counts from noon
        NotificationAdapter adapter = (NotificationAdapter) list.getAdapter();
        // Passes the open-day row's view as convertView for the study-timer position, as a
        // ListView does when it recycles rows; the adapter must reset visibilities rather than
        // keep the open-day layout.
        View reused = adapter.getView(rowOf(list, "studytimer"), row(list, rowOf(list, "jpo")), list);
        // Both visibilities are joined into one string so a mismatch shows the two values at once.
        assertEquals(View.VISIBLE + "|" + View.GONE, reused.findViewById(R.id.ctNotif).getVisibility() + "|" + reused.findViewById(R.id.ctjpo).getVisibility());
        Calendar noon = Calendar.getInstance();
        // Before 13:00, today's 12:30 may still be ahead or less than half an hour back, so the
        // date moves to yesterday. At 09:00, for example, the row is dated yesterday 12:30, about
        // 20.5 hours earlier.
        if (noon.get(Calendar.HOUR_OF_DAY) < 13) noon.add(Calendar.DAY_OF_YEAR, -1);
        noon.set(Calendar.HOUR_OF_DAY, 12);
        noon.set(Calendar.MINUTE, 30);
        // A copy of the study-timer item with the new date in yyyy-MM-dd HH:mm:ss is appended, so
        // it becomes the last row, at getCount() - 1.
        adapter.add(new JSONObject(adapter.getItem(rowOf(list, "studytimer")).toString())
                .put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(noon.getTime())));
        // The expected text comes from getTimeAgo at the same instant, so the check is that the
        // row passes its parsed date through it, whatever the wording.
        assertEquals(NotificationAdapter.getTimeAgo(noon.getTimeInMillis(), main),
                ((TextView) row(list, adapter.getCount() - 1).findViewById(R.id.dateView)).getText().toString());
    }

    /** When the notifications request fails, the screen shows its "no notification" text. */
    @Test
    public void failedNotificationsShowNoNotification() {
        MainActivity main = App.login("alice@example.com", "alice123");
        // Appending a path segment to the base URL makes the notifications request fail.
        main.server = main.server + "/missing";
        menu(main, 4);
        TextView none = (TextView) main.findViewById(R.id.noNotif);
        App.waitFor(() -> none.getVisibility() == View.VISIBLE, 20000);
        assertEquals(main.getString(R.string.no_notification), none.getText().toString());
        // On failure the list stays hidden while the text view shows the message.
        assertEquals(View.GONE, main.findViewById(R.id.listNotif).getVisibility());
    }

    /** The other-apps page opens each app's store link. */
    @Test
    public void otherAppsOpenTheirLinks() {
        MainActivity main = App.login("alice@example.com", "alice123");
        // Side-menu item 6 is the other-apps page.
        menu(main, 6);
        GridView grid = (GridView) main.findViewById(R.id.nosApplisGridView);
        Set<String> links = new HashSet<String>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Each position's view is built fresh and clicked, and every click starts one activity
            // whose URI is collected.
            grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
            links.add(shadowOf(main).getNextStartedActivity().getDataString());
        }
        // links is a set, so 12 means twelve distinct links; any two apps sharing a link would
        // shrink it.
        assertEquals(12, links.size());
        assertTrue(links.contains("https://play.google.com/store/apps/details?id=com.obvilin.bac"));
    }

    // ---- helpers

    private static ViewGroup feed(MainActivity main) {
        return (ViewGroup) main.findViewById(R.id.newHome);
    }

    /**
     * Opens the side menu and clicks item i through a view built by its adapter. The items used
     * here are 0 for home, 4 for notifications and 6 for other apps.
     */
    private static void menu(MainActivity main, int i) {
        main.openMenu();
        ListView list = (ListView) main.findViewById(R.id.menuList);
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        App.idle();
    }

    private static void click(View v) {
        v.performClick();
        App.idle();
    }

    /** The first view, in layout order, that has a click listener and shows the text. */
    private static View find(View v, String text) {
        // A view matches when it has a click listener and its texts, descendants included, contain
        // the text. The search is depth-first with the parent tested first, so a clickable card
        // wins over clickable children inside it.
        if (v.hasOnClickListeners() && shows(v, text)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Each text is joined with a newline, so a match made only of the end of one text and the
     * start of the next needs that newline in the searched string.
     */
    private static boolean shows(View v, String text) {
        return String.join("\n", App.texts(v)).contains(text);
    }

    /**
     * Depth-first: a child is tested before its own descendants, and null comes back when no view
     * has that type.
     */
    private static <T> T first(ViewGroup g, Class<T> type) {
        for (int i = 0; i < g.getChildCount(); i++) {
            View c = g.getChildAt(i);
            if (type.isInstance(c)) return type.cast(c);
            T found = c instanceof ViewGroup ? first((ViewGroup) c, type) : null;
            if (found != null) return found;
        }
        return null;
    }

    /** A quick drag by (dx, dy) on the view: a swipe, or a pull. */
    private static void gesture(View v, float dx, float dy) {
        // All events share the down time t, so they form a single gesture.
        long t = SystemClock.uptimeMillis();
        float x = 400, y = 300;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Four moves at quarter steps 10 ms apart: with dy = 600, y goes 450, 600, 750, 900, and
        // the up event lands at y + dy at t + 50.
        for (int s = 1; s <= 4; s++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * s, MotionEvent.ACTION_MOVE, x + dx * s / 4, y + dy * s / 4, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        App.idle();
    }

    /**
     * The row is built with no convertView, so it does not depend on what the list has on screen.
     */
    private static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    /**
     * Returns the first row whose type equals the argument, and throws an AssertionError naming
     * the type when none does.
     */
    private static int rowOf(ListView list, String type) throws Exception {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((JSONObject) list.getAdapter().getItem(i)).getString("type").equals(type)) return i;
        }
        throw new AssertionError("no " + type + " row");
    }

    private static int count(String counter, int id) throws Exception {
        // Reads the count field of the first element of the counter's reply for the case id.
        return new JSONArray(App.server("GET", counter + "/add/36/" + id + "/0", null)).getJSONObject(0).getInt("count");
    }
}

/*
 * Robolectric tests that drive the social screens (ranking, profile, friend search and duel, chat,
 * Facebook invite) through MainActivity after a log-in with App.login. Each test moves between
 * screens with menu(), which opens the side menu and clicks an item by position. It reads list
 * contents with row() and rows(), which build each row afresh from the list's adapter. Server
 * responses arrive asynchronously, so the tests wait with App.waitFor or App.idle before asserting
 * on view texts and on the last URL each WebView loaded.
 */
package com.obvilin.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Each test starts with its own log-in. Server data outlives a log-in within a test, and the chat
 * test relies on this when it signs in as a second user.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialTest {

    /** The ranking's in-school and inter-school tabs list the server's rows, best first, with my header. */
    @Test
    public void rankingShowsServerRanksInOrder() {
        MainActivity main = App.login("alice@example.com", "alice123");
        // Menu item 1 leads to the ranking. The wait below holds until that fragment is shown and
        // its progress HUD has closed, for up to 20000 ms.
        menu(main, 1);
        App.waitFor(() -> App.screen(main) instanceof ClassementFragment
                && !((ClassementFragment) App.screen(main)).mProgressHUD.isShowing(), 20000);
        // The graph address carries userid=1, so alice's stored user id is expected to be 1.
        assertTrue(loaded(main, R.id.webViewClassement).contains("/graph/?type=classement&userid=1&"));
        App.click(main, R.id.onglet3);
        // Columns are read in the order rank, name, score, which is the layout assertInOrder
        // expects.
        List<String[]> mates = rows(main, R.id.listClassment, R.id.countUser_number, R.id.nameRank, R.id.scoreRank);
        assertInOrder(mates);
        String mine = null;
        // If no row carries alice's name, mine stays null and the next assertion fails against the
        // header's text.
        for (String[] r : mates) if (r[1].equals("Alice Durand")) mine = r[0];
        assertEquals(mine, text(main, R.id.rank_number));
        App.click(main, R.id.onglet2);
        List<String[]> schools = rows(main, R.id.listClassment, R.id.countUser_number, R.id.nameRank, R.id.scoreRank);
        assertInOrder(schools);
        // Both schools must be listed; other schools may appear as well.
        assertTrue(names(schools, 1).containsAll(List.of("Lycée Victor Hugo", "Lycée Jean Moulin")));
    }

    /** MON COMPTE shows the stored user's figures and each subject's score from the server. */
    @Test
    public void profileShowsFiguresAndSubjectScores() {
        MainActivity main = App.login("david@example.com", "david123");
        menu(main, 2);
        App.waitFor(() -> main.findViewById(R.id.labelScore) != null && text(main, R.id.labelScore).equals("POINTS"), 20000);
        // The four figures are compared as one list, so a mismatch reports all of them at once.
        assertEquals(List.of("140", "2", "7.00", "0"), List.of(text(main, R.id.valueScore), text(main, R.id.valueQuizz),
                text(main, R.id.valueMoyenne), text(main, R.id.valueWin)));
        // a row is bound without waiting for the server; its score arrives afterwards
        View physics = row(main, R.id.listViewMatiere, names(rows(main, R.id.listViewMatiere, R.id.catName), 0).indexOf("PHYSIQUE-CHIMIE"));
        TextView score = (TextView) physics.findViewById(R.id.textView31);
        assertEquals("", score.getText().toString());
        // The captured TextView is polled, so this passes only if the late response writes into
        // that same view instance.
        App.waitFor(() -> score.getText().toString().equals("100"), 10000);
        assertEquals("10/10", ((TextView) physics.findViewById(R.id.textView32)).getText().toString());
        App.waitFor(() -> loaded(main, R.id.webViewActivity) != null, 10000);
        // The evolution graph is checked without its own wait, after the activity graph has
        // loaded; userid=4 is david's id.
        assertTrue(loaded(main, R.id.webViewEvolution).contains("type=evolution&userid=4&"));
        assertTrue(loaded(main, R.id.webViewActivity).contains("type=activity&userid=4&"));

        // leaving the profile before its graphs load
        menu(main, 2);
        menu(main, 0);
        // Advancing the looper by 7 s runs any delayed graph work the profile had scheduled. The
        // test passes only if that late work neither throws nor replaces the home screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertTrue(App.screen(main) instanceof HomeFragment);
    }

    /** The friends search finds a friend by part of the name; its "défier" opens the duel with that friend. */
    @Test
    public void friendsSearchFindsAFriendToChallenge() {
        MainActivity main = App.login("alice@example.com", "alice123");
        // a chapter played first: the duel's tiles offer it, under its subject
        QuizzTest.pickRow(main, R.id.listViewRevise, "Mathématiques");
        App.waitFor(() -> App.screen(main) instanceof CategoryFragment, 10000);
        QuizzTest.pickRow(main, R.id.listViewChapter, "Suites numériques");
        QuizzTest.quiz(main);
        menu(main, 3);
        SearchView search = (SearchView) main.findViewById(R.id.searchView);
        // A query that matches no friend must leave the list empty.
        search.setQuery("zzz", false);
        assertTrue(rows(main, R.id.listAmi, R.id.nameFriend).isEmpty());
        search.setQuery("petit", false);
        // The lowercase part "petit" finds "Bob Petit", so the match is partial and ignores case;
        // exactly one row must remain.
        assertEquals(List.of("Bob Petit"), names(rows(main, R.id.listAmi, R.id.nameFriend), 0));
        row(main, R.id.listAmi, 0).findViewById(R.id.defiBoutton).performClick();
        App.idle();
        assertTrue(App.screen(main) instanceof DefieFragment);
        assertEquals("Bob Petit", main.friendSelected.getName());
        // The third subject tile shows, in capitals, the subject of the chapter played above, and
        // clicking it selects that chapter.
        assertEquals("MATHÉMATIQUES", QuizzTest.text(main, R.id.categoriesTxt3));
        App.click(main, R.id.mcat3);
        assertEquals("Suites numériques", ((DefieFragment) App.screen(main)).catSelected.getTitle());
    }

    /** A message sent from a friend row's chat reaches the friend, who finds it in the CHAT tab. */
    @Test
    public void chatMessageArrivesOnTheOtherSide() {
        MainActivity alice = App.login("alice@example.com", "alice123");
        ChatFragment chat = openChatWithBob(alice);
        // nanoTime keeps the text unique, so an older message on the same server cannot satisfy
        // the check on Bob's side. The & and = characters have special meaning in URL and form
        // encoding, so the check also proves they arrive unaltered.
        String msg = "Coucou Bob & Carol = " + System.nanoTime();
        ((TextView) chat.getView().findViewById(R.id.editMessage)).setText(msg);
        chat.getView().findViewById(R.id.sendMessage).performClick();
        App.idle();

        // The second log-in switches to bob; he can only see the message if the server stored it.
        MainActivity bob = App.login("bob@example.com", "bob123");
        menu(bob, 3);
        App.click(bob, R.id.onglet2);
        // The check waits for at least one conversation and then assumes that row 0 is the one
        // with alice.
        App.waitFor(() -> ((ListView) bob.findViewById(R.id.listConvers)).getAdapter().getCount() > 0, 10000);
        row(bob, R.id.listConvers, 0).findViewById(R.id.friendBoutton).performClick();
        App.waitFor(() -> App.screen(bob) instanceof ChatFragment, 10000);
        assertTrue(names(rows(bob, R.id.listChat, R.id.message), 0).contains(msg));
    }

    /** Sending an empty message adds nothing to the conversation. */
    @Test
    public void emptyChatMessageIsNotSent() {
        MainActivity main = App.login("alice@example.com", "alice123");
        ChatFragment chat = openChatWithBob(main);
        // No text has been typed, so the click below sends an empty field.
        int before = ((ListView) main.findViewById(R.id.listChat)).getAdapter().getCount();
        chat.getView().findViewById(R.id.sendMessage).performClick();
        App.idle();
        assertEquals(before, ((ListView) main.findViewById(R.id.listChat)).getAdapter().getCount());
    }

    /** "Inviter tous vos amis" opens the Facebook invitation with the app link and the app's preview image. */
    @Test
    public void inviteOpensFacebookInvitation() {
        MainActivity main = App.login("alice@example.com", "alice123");
        menu(main, 3);
        App.click(main, R.id.relativeLayoutInvitAmi);
        // getLastShown returns the content of the dialog that the click opened.
        AppInviteContent content = AppInviteDialog.getLastShown();
        assertEquals(main.getString(R.string.app_link), content.getApplinkUrl());
        assertEquals("http://app-backend.example/Applications/AppIcon/app_36.png", content.getPreviewImageUrl());
    }

    /**
     * Filters the friends list by "Bob" and presses the chat button of its first row. The wait
     * also requires the fragment's view, because callers use getView() right away; the timeout is
     * 15000 ms.
     */
    private static ChatFragment openChatWithBob(MainActivity main) {
        menu(main, 3);
        ((SearchView) main.findViewById(R.id.searchView)).setQuery("Bob", false);
        row(main, R.id.listAmi, 0).findViewById(R.id.chatBoutton).performClick();
        App.waitFor(() -> App.screen(main) instanceof ChatFragment && App.screen(main).getView() != null, 15000);
        return (ChatFragment) App.screen(main);
    }

    private static void menu(MainActivity main, int i) {
        main.openMenu();
        ListView list = (ListView) main.findViewById(R.id.menuList);
        // performItemClick needs a row view, so one is built from the adapter; i serves as both
        // position and id. App.idle then runs the fragment change before returning.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        App.idle();
    }

    private static View row(MainActivity main, int listId, int i) {
        ListView list = (ListView) main.findViewById(listId);
        // A null convertView makes the adapter build a new view. This way rows outside the visible
        // area can be read too.
        return list.getAdapter().getView(i, null, list);
    }

    /** For each row of a list, the texts of the given views. */
    private static List<String[]> rows(MainActivity main, int listId, int... ids) {
        // Idling first applies pending adapter updates before the rows are counted.
        App.idle();
        List<String[]> out = new ArrayList<String[]>();
        for (int i = 0; i < ((ListView) main.findViewById(listId)).getAdapter().getCount(); i++) {
            View v = row(main, listId, i);
            String[] r = new String[ids.length];
            // Each id must name a TextView in the row; a missing id makes findViewById return null
            // and throws.
            for (int k = 0; k < ids.length; k++) r[k] = ((TextView) v.findViewById(ids[k])).getText().toString();
            out.add(r);
        }
        return out;
    }

    private static List<String> names(List<String[]> rows, int col) {
        List<String> out = new ArrayList<String>();
        for (String[] r : rows) out.add(r[col]);
        return out;
    }

    /** Rows of (rank, name, score): ranks 1, 2, ... and scores never rising. */
    private static void assertInOrder(List<String[]> rows) {
        // At least two rows are required, because an order check on fewer rows proves nothing.
        assertTrue(rows.size() >= 2);
        for (int k = 0; k < rows.size(); k++) {
            // Ties are allowed. For example, scores 50, 50, 40 with ranks 1, 2, 3 pass, and 40
            // followed by 50 fails. A score that is not an integer throws NumberFormatException.
            assertEquals(String.valueOf(k + 1), rows.get(k)[0]);
            if (k > 0) assertTrue(Integer.parseInt(rows.get(k - 1)[2]) >= Integer.parseInt(rows.get(k)[2]));
        }
    }

    private static String loaded(MainActivity main, int id) {
        return shadowOf((WebView) main.findViewById(id)).getLastLoadedUrl();
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}

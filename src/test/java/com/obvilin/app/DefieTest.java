/*
 * Tests challenges between two players with the test server as the shared state: one player
 * creates a challenge and plays it, then another logs in and answers it, and the server's
 * challenge record shows who won and the scores. Challenges are also seeded straight on the server
 * through App.server, to test answering from the pending list and from a notification button. The
 * server helper finds one challenge in the server's sync listing by id. The notifications,
 * lastChat and menu helpers read the results back through the menu screens, to check the notice
 * and chat message each side gets.
 */
package com.obvilin.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Challenges (issue 8): create one, answer one from each entry point, and see who won on both sides. */
@RunWith(RobolectricTestRunner.class)
public class DefieTest {

    /** Alice challenges Bob from "DÉFIE UN AMI" and scores 7; Bob answers from his home duel card with 5; Alice won. */
    @Test
    public void creatorChallengesAFriendAndWins() throws Exception {
        MainActivity alice = App.login("alice@example.com", "alice123");
        // The win count is read before playing, so the later check compares against it (+1) and
        // does not rely on an absolute number.
        int wins = alice.db.getUserConfig().getVictoire();
        QuizzTest.clickText(alice, "DÉFIE UN AMI");
        ViewGroup friends = (ViewGroup) alice.findViewById(R.id.rejouerdefies_list);
        // The friend list loads asynchronously; typing the search before any rows exist would have
        // nothing to filter.
        App.waitFor(() -> friends.getChildCount() > 0, 10000);
        App.type(alice, R.id.searchfriendtext, "petit");
        assertEquals(1, friends.getChildCount());
        assertTrue(App.texts(friends.getChildAt(0)).contains("BOB PETIT"));
        friends.getChildAt(0).performClick();
        App.click(alice, R.id.mcat1);
        App.click(alice, R.id.button2);
        // mDefie is set once the new challenge exists; its id links the UI to the server record.
        App.waitFor(() -> alice.mDefie != null, 10000);
        int id = alice.mDefie.getId();
        String cat = alice.db.getCategoryWithId("" + alice.mDefie.getIdCat()).getTitle();
        assertEquals("BOB", QuizzTest.text(alice, R.id.ltextViewUser2));
        QuizzFragment quiz = QuizzTest.quiz(alice);
        assertEquals(10, quiz.questions.size());
        // The server's comma-separated question ids must match the order in the quiz, as built by
        // ids.
        String questions = server(id).getString("questions");
        assertEquals(questions, ids(quiz));
        // Seven of ten answers are true, so this player scores 7.
        QuizzTest.play(alice, quiz, new boolean[]{true, true, false, true, true, false, true, true, false, true});
        assertEquals("En attente de la réponse de ton adversaire.", QuizzTest.text(alice, R.id.quizzQuestion));

        MainActivity bob = App.login("bob@example.com", "bob123");
        // Picks the clickable view on the home screen whose texts include the challenger's name,
        // which is the duel card.
        View card = QuizzTest.find(bob.findViewById(R.id.newHome), v -> v.hasOnClickListeners() && App.texts(v).contains("ALICE DURAND"));
        card.performClick();
        App.idle();
        assertEquals(id, bob.mDefie.getId());
        quiz = QuizzTest.quiz(bob);
        assertEquals(questions, ids(quiz));
        // Five true answers give 5, so the answering player loses 5 to 7.
        QuizzTest.play(bob, quiz, new boolean[]{true, false, false, true, true, false, true, false, false, true});
        assertEquals("Tu as perdu ce défi (5 à 7).", QuizzTest.text(bob, R.id.quizzQuestion));
        JSONObject settled = server(id);
        // who_win holds the winner's user id; the creator's account is id 1.
        assertEquals(List.of(1, 7, 5), List.of(settled.getInt("who_win"), settled.getInt("score_win"), settled.getInt("score_loose")));
        String lost = notifications(bob).get(0);
        assertTrue(lost, lost.contains("Tu as perdu ton défi contre Alice Durand en ") && lost.contains(cat + " (5 à 7)."));
        // The chat message title: the category upper-cased, then the creator's score before the
        // opponent's.
        String result = "DÉFI EN " + cat.toUpperCase() + " : 7 À 5";
        assertEquals(List.of(result, "Perdu"), lastChat(bob, "Alice", result));

        // Bob logs out (PARAMÈTRES), Alice logs in again: her win came with the sync
        menu(bob, 5);
        // Logging out frees the session before the creator logs in again and syncs.
        App.click(bob, R.id.btDeconnexion);
        MainActivity again = App.login("alice@example.com", "alice123");
        assertEquals(wins + 1, again.db.getUserConfig().getVictoire());
        String won = notifications(again).get(0);
        assertTrue(won, won.contains("Tu as gagné ton défi contre Bob Petit en ") && won.contains(cat + " (7 à 5) !"));
        assertEquals(List.of(result, "Gagné"), lastChat(again, "Bob", result));
    }

    /** A bot's challenge waits in DÉFIS; Alice answers it from its row, against the bot, and wins 6 to 4. */
    @Test
    public void opponentAnswersAPendingChallenge() throws Exception {
        // user_id 0 makes the creator a bot and dest_id 1 sends the challenge to the logged-in
        // account; "+" in form encoding is a space, so answers_dest is sent blank. The reply is an
        // array whose first object carries the new id.
        int id = new JSONArray(App.server("POST", "defies/add", "id=0&category_id=502&user_id=0&dest_id=1&application_id=36"
                + "&questions=50201,50202,50203,50204,50205,50206,50207,50208,50209,50210"
                + "&answers_user=2,1,0,3,3,3,3,0,3,3&answers_dest=+")).getJSONObject(0).getInt("id");
        MainActivity alice = App.login("alice@example.com", "alice123");
        // The bot's display name comes from botsName, indexed by the stored challenge's hidden
        // value.
        String bot = alice.botsName[alice.db.getDefieWithId("" + id).getHidden()].toUpperCase();
        QuizzTest.clickText(alice, "DÉFIE UN AMI");
        ViewGroup pending = (ViewGroup) alice.findViewById(R.id.repondredefies_list);
        App.waitFor(() -> pending.getChildCount() > 0, 10000);
        View row = pending.getChildAt(pending.getChildCount() - 1); // bots come last, the newest last
        assertTrue(App.texts(row).containsAll(List.of(bot, "LE CORPS HUMAIN")));
        row.performClick();
        assertEquals(id, alice.mDefie.getId());
        assertEquals(bot, QuizzTest.text(alice, R.id.ltextViewUser2));
        QuizzFragment quiz = QuizzTest.quiz(alice);
        assertEquals("50201,50202,50203,50204,50205,50206,50207,50208,50209,50210", ids(quiz));
        // Six true answers win against the bot's stored score of 4.
        QuizzTest.play(alice, quiz, new boolean[]{true, true, false, true, true, false, true, false, false, true});
        assertEquals("Tu as gagné ce défi (6 à 4) !", QuizzTest.text(alice, R.id.quizzQuestion));
        JSONObject settled = server(id);
        assertEquals(List.of(1, 6, 4), List.of(settled.getInt("who_win"), settled.getInt("score_win"), settled.getInt("score_loose")));
    }

    /** The "à défier" button of a challenge notification opens that challenge: face-off, countdown, its questions. */
    @Test
    public void notificationButtonOpensTheChallenge() throws Exception {
        // The questions are sent empty, yet the checks below expect ten questions that match the
        // server's record.
        int id = new JSONArray(App.server("POST", "defies/add", "id=0&category_id=102&user_id=2&dest_id=1&application_id=36"
                + "&questions=&answers_user=1,1,1,1,1,1,1,1,1,1&answers_dest=+")).getJSONObject(0).getInt("id");
        MainActivity alice = App.login("alice@example.com", "alice123");
        menu(alice, 4);
        ListView list = (ListView) alice.findViewById(R.id.listNotif);
        App.waitFor(() -> list.getVisibility() == View.VISIBLE, 20000);
        int i = 0;
        while (!App.texts(list.getAdapter().getView(i, null, list)).toString().contains("te lance un défi")) i++;
        View button = list.getAdapter().getView(i, null, list).findViewById(R.id.btDefier);
        assertTrue(App.texts(button).contains("à défier"));
        button.performClick();
        App.idle();
        assertTrue(App.screen(alice) instanceof DefieFragment);
        assertEquals(id, alice.mDefie.getId());
        assertEquals("BOB PETIT", QuizzTest.text(alice, R.id.ltextViewUser2));
        QuizzFragment quiz = QuizzTest.quiz(alice);
        assertEquals(QuizzFragment.CHALLENGE, quiz.mode);
        assertEquals(server(id).getString("questions"), ids(quiz));
        assertEquals(10, quiz.questions.size());
    }

    private static String ids(QuizzFragment quiz) {
        StringBuilder b = new StringBuilder();
        // Joins the question ids with commas and no trailing comma: ids 50201 and 50202 give
        // "50201,50202".
        for (Fqcm q : quiz.questions) b.append(b.length() == 0 ? "" : ",").append(q.getId());
        return b.toString();
    }

    private static JSONObject server(int id) throws Exception {
        // Fetches the whole listing and scans it; an id that is not there fails the test with that
        // id in the message.
        JSONArray all = new JSONArray(App.server("GET", "defies/sync2/36/0/1", null));
        for (int i = 0; i < all.length(); i++) if (all.getJSONObject(i).getInt("id") == id) return all.getJSONObject(i);
        throw new AssertionError("no defie " + id);
    }

    /** The texts of the notification rows, newest first. */
    private static List<String> notifications(MainActivity main) {
        // Menu position 4 is the notifications screen, and its list becomes visible only once
        // loaded.
        menu(main, 4);
        ListView list = (ListView) main.findViewById(R.id.listNotif);
        App.waitFor(() -> list.getVisibility() == View.VISIBLE, 20000);
        List<String> out = new ArrayList<String>();
        // Each row is built fresh from the adapter and read as the string form of its text list,
        // which is what the tests search.
        for (int i = 0; i < list.getAdapter().getCount(); i++) out.add(App.texts(list.getAdapter().getView(i, null, list)).toString());
        return out;
    }

    /** The message and label of the last bubble with the other player (SOCIAL, CHAT tab), once it is that message. */
    private static List<String> lastChat(MainActivity main, String friend, String message) {
        menu(main, 3);
        App.click(main, R.id.onglet2);
        ListView rooms = (ListView) main.findViewById(R.id.listConvers);
        // The conversation list loads asynchronously; the loop below needs its rows.
        App.waitFor(() -> rooms.getAdapter().getCount() > 0, 10000);
        for (int i = 0; i < rooms.getAdapter().getCount(); i++) {
            View row = rooms.getAdapter().getView(i, null, rooms);
            // Opens every row whose texts name the player; with several matches, the last click is
            // the one that counts.
            if (App.texts(row).toString().contains(friend)) row.findViewById(R.id.friendBoutton).performClick();
        }
        App.waitFor(() -> App.screen(main) instanceof ChatFragment && main.findViewById(R.id.listChat) != null, 15000);
        ListView chat = (ListView) main.findViewById(R.id.listChat);
        // The chat loads later than the screen, so this waits until the last bubble's first text
        // is the expected message.
        App.waitFor(() -> last(chat).get(0).equals(message), 15000);
        List<String> t = last(chat);
        // The first text is the message and the last is the win or loss label.
        return List.of(t.get(0), t.get(t.size() - 1));
    }

    private static List<String> last(ListView chat) {
        // Builds a fresh view for the last adapter position rather than reading what is on screen.
        return App.texts(chat.getAdapter().getView(chat.getAdapter().getCount() - 1, null, chat));
    }

    /** Leaving the friend list right after a search, before its delayed first load, leaves home working. */
    @Test
    public void friendListLeftBeforeItsDelayedLoad() {
        MainActivity alice = App.login("alice@example.com", "alice123");
        QuizzTest.clickText(alice, "DÉFIE UN AMI");
        App.type(alice, R.id.searchfriendtext, "petit");
        menu(alice, 0);
        // Moves the main looper's clock 4 s ahead, so a load delayed past leaving the screen runs
        // while home is showing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(App.screen(alice) instanceof HomeFragment);
    }

    private static void menu(MainActivity main, int i) {
        main.openMenu();
        ListView list = (ListView) main.findViewById(R.id.menuList);
        // Passes the adapter's own view for position i, so the menu's click handler gets a real
        // row.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        App.idle();
    }
}

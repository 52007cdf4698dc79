package com.obvilin.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SearchView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Challenges (issue 8): create one, answer one from each entry point, and see who won on both sides. */
@RunWith(RobolectricTestRunner.class)
public class DefieTest {

    /** Alice challenges Bob from "DÉFIE UN AMI" and scores 7; Bob answers from his home duel card with 5; Alice won. */
    @Test
    public void creatorChallengesAFriendAndWins() throws Exception {
        MainActivity alice = App.login("alice@example.com", "alice123");
        int wins = alice.db.getUserConfig().getVictoire();
        QuizzTest.clickText(alice, "DÉFIE UN AMI");
        ViewGroup friends = (ViewGroup) alice.findViewById(R.id.rejouerdefies_list);
        App.waitFor(() -> friends.getChildCount() > 0, 10000);
        App.type(alice, R.id.searchfriendtext, "petit");
        assertEquals(1, friends.getChildCount());
        assertTrue(App.texts(friends.getChildAt(0)).contains("BOB PETIT"));
        friends.getChildAt(0).performClick();
        App.click(alice, R.id.mcat1);
        App.click(alice, R.id.button2);
        App.waitFor(() -> alice.mDefie != null, 10000);
        int id = alice.mDefie.getId();
        assertEquals("BOB", QuizzTest.text(alice, R.id.ltextViewUser2));
        QuizzFragment quiz = QuizzTest.quiz(alice);
        assertEquals(QuizzFragment.CHALLENGE, quiz.mode);
        String questions = server(id).getString("questions");
        assertEquals(questions, ids(quiz));
        QuizzTest.play(alice, quiz, new boolean[]{true, true, false, true, true, false, true, true, false, true});
        assertEquals("En attente de la réponse de ton adversaire.", QuizzTest.text(alice, R.id.quizzQuestion));

        MainActivity bob = App.login("bob@example.com", "bob123");
        View card = QuizzTest.find(bob.findViewById(R.id.newHome), v -> v.hasOnClickListeners() && App.texts(v).contains("ALICE DURAND"));
        card.performClick();
        App.idle();
        assertEquals(id, bob.mDefie.getId());
        quiz = QuizzTest.quiz(bob);
        assertEquals(questions, ids(quiz));
        QuizzTest.play(bob, quiz, new boolean[]{true, false, false, true, true, false, true, false, false, true});
        assertEquals("Tu as perdu ce défi (5 à 7).", QuizzTest.text(bob, R.id.quizzQuestion));
        JSONObject settled = server(id);
        assertEquals(List.of(1, 7, 5), List.of(settled.getInt("who_win"), settled.getInt("score_win"), settled.getInt("score_loose")));

        MainActivity again = App.login("alice@example.com", "alice123");
        assertEquals(wins + 1, again.db.getUserConfig().getVictoire());
        ListView notifs = notifications(again);
        for (int i = 0; i < notifs.getAdapter().getCount(); i++) System.out.println("NOTIF " + App.texts(notifs.getAdapter().getView(i, null, notifs)));
    }

    private static String ids(QuizzFragment quiz) {
        StringBuilder b = new StringBuilder();
        for (Fqcm q : quiz.questions) b.append(b.length() == 0 ? "" : ",").append(q.getId());
        return b.toString();
    }

    private static JSONObject server(int id) throws Exception {
        JSONArray all = new JSONArray(QuizzTest.get("defies/sync2/36/0/1"));
        for (int i = 0; i < all.length(); i++) if (all.getJSONObject(i).getInt("id") == id) return all.getJSONObject(i);
        throw new AssertionError("no defie " + id);
    }

    private static ListView notifications(MainActivity main) {
        main.openMenu();
        ListView menu = (ListView) main.findViewById(R.id.menuList);
        menu.performItemClick(menu.getAdapter().getView(4, null, menu), 4, 4);
        ListView list = (ListView) main.findViewById(R.id.listNotif);
        App.waitFor(() -> list.getVisibility() == View.VISIBLE, 20000);
        return list;
    }
}

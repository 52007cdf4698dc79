/*
 * Drives the quiz fragment in its chapter, challenge, orientation and sponsored modes, answering
 * through the answers ListView and the main quiz button. The shared play loop picks a good or
 * wrong answer per question from a plan and validates. It then checks the correction text and
 * which rows stay visible, and moves on, so the button alternates between validating and
 * continuing. Results are checked on screen, in the local db and in the server's JSON read back
 * through App.server, with counters compared before and after.
 */
package com.obvilin.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

/** The quiz screen in each of its modes: chapter, challenge, orientation, sponsored (issues 7, 8). */
@RunWith(RobolectricTestRunner.class)
public class QuizzTest {

    /** 7 good answers of 10 in a chapter: the correction, QUIZZ and QUIZZ_ANSWERS, the server's stats. */
    @Test
    public void chapterQuizIsCorrectedStoredAndSent() throws Exception {
        // The server's user 1 is read before anything is played so its score and quiz count can be
        // compared as increases.
        JSONObject before = serverUser(1);
        MainActivity main = App.login("alice@example.com", "alice123");
        // level() treats blank levels or a missing category entry as 0.
        int levelBefore = level(main.db.getUserConfig().getLevels(), "101");

        // the home screen's subject list (listViewRevise), then the chapters of the subject
        pickRow(main, R.id.listViewRevise, "Mathématiques");
        // Picking a subject opens CategoryFragment only after a delay, hence the wait before
        // picking a chapter.
        App.waitFor(() -> App.screen(main) instanceof CategoryFragment, 10000);
        pickRow(main, R.id.listViewChapter, "Suites numériques");
        QuizzFragment quiz = quiz(main);
        assertEquals(QuizzFragment.CHAPTER, quiz.mode);
        assertEquals(10, quiz.questions.size());

        // Three false entries give 7 good answers out of 10.
        boolean[] plan = {true, true, false, true, true, false, true, true, false, true};
        play(main, quiz, plan);

        assertEquals("TON SCORE : 7/10", text(main, R.id.quizzProgress));
        ArrayList<Quizz> stored = main.db.getQuizz();
        // The quiz just played is the last stored row.
        Quizz last = stored.get(stored.size() - 1);
        assertEquals(101, last.getCategoryId());
        assertEquals("7", last.getNote());
        ArrayList<QuizzAnswers> answers = main.db.getQuizzAnswers(last.getId());
        assertEquals(10, answers.size());
        int good = 0;
        // Summing getIsTrue counts the good answers, as each answer is marked 1 or 0.
        for (QuizzAnswers a : answers) good += a.getIsTrue();
        assertEquals(7, good);

        JSONObject after = serverUser(1);
        assertEquals(before.getInt("nbquizz") + 1, after.getInt("nbquizz"));
        // Seven good answers add 70 to the server score, 10 points each.
        assertEquals(before.getInt("score") + 70, after.getInt("score"));
        // the app's own sync brought the server's figures back
        UserConfig user = main.db.getUserConfig();
        assertEquals(after.getInt("score"), user.getScore());
        assertEquals(after.getInt("nbquizz"), user.getNbquizz());
        assertEquals(after.getString("moyenne"), user.getMoyenne());
        // The local level of category 101 rises by one per good answer, so it rises by 7.
        assertEquals(levelBefore + 7, level(user.getLevels(), "101"));

        App.click(main, R.id.quizzButton);
        assertTrue(App.screen(main) instanceof HomeFragment);
    }

    /** A non-premium account never gets the premium question of a chapter. */
    @Test
    public void premiumQuestionsStayOutForNonPremiumAccount() {
        MainActivity main = App.login("alice@example.com", "alice123");
        assertEquals("", main.db.getUserConfig().getPremium());
        // Three runs, each clearing the challenge and the other two quiz sources, so loadQuizz
        // starts a chapter quiz for 102 every time.
        for (int run = 0; run < 3; run++) {
            // The category is written as its id followed by '#', the same form the challenge test
            // builds from getIdCat.
            main.writeData("102#", "currentCategory");
            main.mDefie = null;
            main.oquizz = null;
            main.squizz = null;
            main.loadQuizz();
            QuizzFragment quiz = quiz(main);
            // the premium question is in the local table, and left out of the quiz
            assertNotNull(main.db.getFqcmWithId(10211));
            Set<Integer> ids = new HashSet<Integer>();
            for (Fqcm q : quiz.questions) ids.add(q.getId());
            Set<Integer> regular = new HashSet<Integer>();
            for (int n = 1; n <= 10; n++) regular.add(10200 + n);
            assertEquals(regular, ids);
            // menuButton returns home before the next run.
            App.click(main, R.id.menuButton);
            App.waitFor(() -> App.screen(main) instanceof HomeFragment, 5000);
        }
    }

    /** Alice answers a challenge Bob sent: her answers go to the server, which names the winner. */
    @Test
    public void challengeAnswersAreSentAndSettled() throws Exception {
        // Posts a challenge from user 2 to user 1 in category 103 with questions 10301 to 10310
        // and -1 as each sender answer; the id it returns is then looked up in the local db after
        // login.
        JSONObject sent = new JSONArray(App.server("POST", "defies/add", "id=0&category_id=103&user_id=2&dest_id=1"
                + "&questions=10301,10302,10303,10304,10305,10306,10307,10308,10309,10310"
                + "&answers_user=-1,-1,-1,-1,-1,-1,-1,-1,-1,-1&answers_dest=+&application_id=36")).getJSONObject(0);
        int id = sent.getInt("id");
        MainActivity main = App.login("alice@example.com", "alice123");
        Defie defie = main.db.getDefieWithId("" + id);
        // The local copy holds no answers from the receiving side yet.
        assertEquals("", defie.getAnswersDest());

        // what DefieFragment does when its countdown ends
        main.mDefie = defie;
        // With mDefie set and oquizz and squizz cleared, loadQuizz builds the quiz from the
        // challenge, as the CHALLENGE mode check confirms.
        main.writeData(defie.getIdCat() + "#", "currentCategory");
        main.oquizz = null;
        main.squizz = null;
        main.loadQuizz();
        QuizzFragment quiz = quiz(main);
        assertEquals(QuizzFragment.CHALLENGE, quiz.mode);
        // The questions come in the order they were posted.
        for (int k = 0; k < 10; k++) assertEquals(10301 + k, quiz.questions.get(k).getId());
        // A single wrong answer, at index 1, leaves 9 good.
        boolean[] plan = {true, false, true, true, true, true, true, true, true, true};
        play(main, quiz, plan);

        assertEquals("TON SCORE : 9/10", text(main, R.id.quizzProgress));
        // The sender's -1 answers score 0, giving the 9 to 0 message.
        assertEquals("Tu as gagné ce défi (9 à 0) !", text(main, R.id.quizzQuestion));
        JSONObject server = null;
        // The challenge is found in the server's sync list by the id the post returned.
        JSONArray all = new JSONArray(App.server("GET", "defies/sync2/36/0/1", null));
        for (int i = 0; i < all.length(); i++) if (all.getJSONObject(i).getInt("id") == id) server = all.getJSONObject(i);
        // who_win holds 1, the id of the receiving account, and score_win its 9 good answers.
        assertEquals(1, server.getInt("who_win"));
        assertEquals(9, server.getInt("score_win"));
        assertEquals(10, server.getString("answers_dest").split(",").length);
        Defie local = main.db.getDefieWithId("" + id);
        // The local copy holds the same winner and score.
        assertEquals(1, local.getWhoWin());
        assertEquals(9, local.getScoreWin());
    }

    /** The orientation card's quiz runs to its end and shows the profile most answers point to. */
    @Test
    public void orientationQuizShowsItsResult() throws Exception {
        MainActivity main = App.login("alice@example.com", "alice123");
        clickText(main, "Quel métier est fait pour toi ?");
        QuizzFragment quiz = quiz(main);
        assertEquals(QuizzFragment.ORIENTATION, quiz.mode);
        assertEquals(5, quiz.questions.size());
        ListView list = (ListView) main.findViewById(R.id.quizzAnswers);
        for (int k = 0; k < 5; k++) {
            assertEquals("QUESTION " + (k + 1) + "/5", text(main, R.id.quizzProgress));
            int pick = k == 4 ? 0 : 2; // four "C" answers, one "A"
            list.performItemClick(list.getAdapter().getView(pick, null, list), pick, pick);
            // Orientation mode has no correction step, so one button click per question moves on,
            // where play clicks twice.
            App.click(main, R.id.quizzButton);
        }
        assertEquals("TON RÉSULTAT", text(main, R.id.quizzProgress));
        // Only the start of the result text is checked: the profile name ahead of its description.
        assertTrue(text(main, R.id.quizzQuestion).startsWith("Santé et social"));
        App.click(main, R.id.quizzButton);
        assertTrue(App.screen(main) instanceof HomeFragment);
    }

    /** The sponsored banner opens its presentation, then its 5 questions; the answers go to the server. */
    @Test
    public void sponsoredQuizRunsToItsScore() throws Exception {
        MainActivity main = App.login("alice@example.com", "alice123");
        // The banner is told apart from other clickable RelativeLayouts in the feed by having no
        // text and exactly one child.
        View banner = find(main.findViewById(R.id.newHome), v -> v instanceof RelativeLayout && v.hasOnClickListeners()
                && ((ViewGroup) v).getChildCount() == 1 && App.texts(v).isEmpty());
        banner.performClick();
        App.idle();
        QuizzFragment quiz = quiz(main);
        assertEquals(QuizzFragment.SPONSORED, quiz.mode);
        ListView list = (ListView) main.findViewById(R.id.quizzAnswers);
        assertTrue(list.getAdapter() instanceof SquizzAdapter);
        // The quiz first shows its presentation with COMMENCER; the first click loads the 5
        // questions.
        assertEquals("COMMENCER", text(main, R.id.quizzButton));
        App.click(main, R.id.quizzButton);
        assertEquals(5, quiz.questions.size());
        play(main, quiz, new boolean[]{true, true, true, false, true});

        assertEquals("TON SCORE : 4/5", text(main, R.id.quizzProgress));
        // After the score the image is shown and the question text names the school, and clicking
        // that text opens its link.
        assertEquals(View.VISIBLE, main.findViewById(R.id.quizzImage).getVisibility());
        assertTrue(text(main, R.id.quizzQuestion).contains("Découvrir l'école"));
        // The sponsored quiz is marked as no longer running once its score shows.
        assertFalse(main.squizz.getIsrun());
        App.click(main, R.id.quizzQuestion);
        assertEquals("https://media.example/ecole-ingenieurs.html",
                org.robolectric.Shadows.shadowOf(main).getNextStartedActivity().getDataString());
    }

    // ---- helpers

    static QuizzFragment quiz(MainActivity main) {
        // Waits up to 10 s for both the fragment and its button to exist.
        App.waitFor(() -> App.screen(main) instanceof QuizzFragment && main.findViewById(R.id.quizzButton) != null, 10000);
        return (QuizzFragment) App.screen(main);
    }

    /**
     * Answers each question (its good answer where the plan says so, a wrong one otherwise),
     * validates, checks the correction and goes on.
     */
    static void play(MainActivity main, QuizzFragment quiz, boolean[] plan) {
        ListView list = (ListView) main.findViewById(R.id.quizzAnswers);
        for (int k = 0; k < plan.length; k++) {
            // The plan's length is the expected total in the progress label, e.g. "QUESTION 3/10".
            assertEquals("QUESTION " + (k + 1) + "/" + plan.length, text(main, R.id.quizzProgress));
            int pick = -1;
            // Takes the first answer whose truth matches the plan: the good one when plan[k] is
            // true, the first wrong one otherwise.
            for (int a = 0; a < quiz.answers.size() && pick < 0; a++) {
                if ((quiz.answers.get(a).getMTrue() == 1) == plan[k]) pick = a;
            }
            list.performItemClick(list.getAdapter().getView(pick, null, list), pick, pick);
            // The first click validates and switches the activity into correction mode.
            App.click(main, R.id.quizzButton);

            assertTrue(main.modeCorrection);
            String correction = text(main, R.id.quizzCorrection);
            assertTrue(correction.startsWith(plan[k] ? "BONNE RÉPONSE" : "MAUVAISE RÉPONSE"));
            // The correction is HTML, so fromHtml turns it into plain text before it is searched
            // in the shown correction.
            assertTrue(correction.contains(android.text.Html.fromHtml(quiz.questions.get(k).getCorrection()).toString().trim()));
            // the good answer and a wrong pick stay, the other answers are hidden
            View recycled = null; // each row reuses the previous one's view, as the list does
            for (int a = 0; a < quiz.answers.size(); a++) {
                // Passing the previous row's view as convertView catches an adapter that keeps a
                // visibility set for another row.
                recycled = list.getAdapter().getView(a, recycled, list);
                View row = recycled.findViewById(R.id.answer_container);
                boolean shown = quiz.answers.get(a).getMTrue() == 1 || a == pick;
                assertEquals(shown ? View.VISIBLE : View.GONE, row.getVisibility());
            }
            // The second click leaves correction mode for the next question.
            App.click(main, R.id.quizzButton);
            assertFalse(main.modeCorrection);
        }
    }

    static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    static int level(String levels, String category) throws Exception {
        // levels is a JSON object keyed by category id whose entries carry a count n, e.g.
        // {"101":{"n":3}} gives 3 for "101"; a blank string is read as an empty object.
        JSONObject l = new JSONObject(levels.equals("") ? "{}" : levels);
        return l.has(category) ? l.getJSONObject(category).getInt("n") : 0;
    }

    /** Clicks the row of a category list whose category has that title. */
    static void pickRow(MainActivity main, int listId, String label) {
        // Waits up to 5 s for the list view to exist before reading its adapter.
        App.waitFor(() -> main.findViewById(listId) != null, 5000);
        ListView list = (ListView) main.findViewById(listId);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Matches on the adapter's Category title rather than the row's text.
            if (((Category) list.getAdapter().getItem(i)).getTitle().equals(label)) {
                list.performItemClick(row, i, i);
                App.idle();
                return;
            }
        }
        throw new AssertionError("no row " + label);
    }

    static void clickText(MainActivity main, String label) {
        // Unlike a substring search, this needs the label as one whole text of the clickable view.
        View v = find(main.findViewById(R.id.newHome), x -> x.hasOnClickListeners() && App.texts(x).contains(label));
        assertNotNull(label, v);
        v.performClick();
        App.idle();
    }

    static View find(View v, Predicate<View> p) {
        // Depth-first, with the parent tested before its children; null when nothing matches.
        if (p.test(v)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), p);
            if (found != null) return found;
        }
        return null;
    }

    static JSONObject serverUser(int id) throws Exception {
        // Starts the test server first, as this read can be the test's first server call.
        TestServer.start();
        return new JSONArray(App.server("GET", "users/" + id, null)).getJSONObject(0);
    }
}

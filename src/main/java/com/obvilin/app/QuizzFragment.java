package com.obvilin.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The quiz screen that loadQuizz and loadSquizz open. Its mode is read from the activity:
 * a challenge when main.mDefie is set (its 10 questions), the orientation quiz when main.oquizz
 * is set (the object of migration/orientation.php), the sponsored quiz when loadSquizz started
 * main.squizz (isrun), otherwise the chapter stored in "currentCategory" (10 questions).
 * Each question is answered by picking one answer and validating; main.modeCorrection then makes
 * FqcmAnswersAdapter colour the good answer and the wrong pick, with the question's correction
 * and docs. At the end the score is stored and sent as the mode needs it.
 */
public class QuizzFragment extends Fragment {

	/**
	 * Set by loadQuestions. Only CHAPTER, CHALLENGE and SPONSORED store or send a score; every
	 * other mode ends in orientationResult.
	 */
	public static final int CHAPTER = 0, CHALLENGE = 1, ORIENTATION = 2, SPONSORED = 3;
	/** What the button does: start (sponsored presentation), validate, next question, go home. */
	public static final int STEP_START = 0, STEP_ANSWER = 1, STEP_CORRECTION = 2, STEP_END = 3;

	private View rootView;
	public MainActivity main;

	public int mode = CHAPTER;
	public int step = STEP_START;
	public ArrayList<Fqcm> questions = new ArrayList<Fqcm>();
	public ArrayList<FqcmAnswer> answers = new ArrayList<FqcmAnswer>();
	/**
	 * Stays -1 until showQuestion runs. The presentation and the empty screen never index the
	 * arrays with it.
	 */
	public int current = -1;
	/** Per question: the index of the answer picked (-1 none) and whether it was a good one. */
	public int[] chosen = new int[0];
	public boolean[] good = new boolean[0];
	public int score = 0;
	public String categoryId = "0";
	public String title = "QUIZZ";

	private Defie defie;
	private Squizz squizz;
	private JSONObject oquizz;
	/** Orientation quiz: for each question, the profile key of each answer. */
	private ArrayList<String[]> profiles = new ArrayList<String[]>();

	private TextView progress, question, correction;
	private ImageView image;
	private ListView list;
	private Button button;
	private FqcmAnswersAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.quizz, container, false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		main = (MainActivity) getActivity();
		// Dismisses the progress HUD that is still showing when this screen opens.
		if (main.mProgressHUD != null) {
			main.mProgressHUD.dismiss();
		}
		// This flag is read activity-wide by FqcmAnswersAdapter, so every quiz starts with
		// uncoloured rows.
		main.modeCorrection = false;
		// Without a user there is nothing to store the score for. Returning here also leaves the
		// views unbound.
		if (main.db == null || main.db.getUserConfig() == null) {
			goHome();
			return;
		}

		progress = (TextView) rootView.findViewById(R.id.quizzProgress);
		question = (TextView) rootView.findViewById(R.id.quizzQuestion);
		correction = (TextView) rootView.findViewById(R.id.quizzCorrection);
		image = (ImageView) rootView.findViewById(R.id.quizzImage);
		list = (ListView) rootView.findViewById(R.id.quizzAnswers);
		button = (Button) rootView.findViewById(R.id.quizzButton);
		progress.setTypeface(main.knockout);
		button.setTypeface(main.knockout);
		question.setTypeface(main.roboto);
		correction.setTypeface(main.roboto);
		correction.setMovementMethod(new ScrollingMovementMethod());

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				pick(position);
			}
		});
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				next();
			}
		});

		// Must run before the arrays are sized, because chosen and good are indexed by question
		// position. It also sets the title shown in the action bar.
		loadQuestions();
		main.loadActionBar(1, title.toUpperCase());
		chosen = new int[questions.size()];
		good = new boolean[questions.size()];
		// -1 means no pick; validate refuses to go on while the entry is still -1.
		for (int k = 0; k < chosen.length; k++) {
			chosen[k] = -1;
		}

		if (questions.isEmpty()) {
			// STEP_END makes the button go home, since there is no question to show.
			step = STEP_END;
			progress.setText(title.toUpperCase());
			question.setText("Aucune question n'est disponible pour ce quizz.");
			button.setText("RETOUR À L'ACCUEIL");
		} else if (mode == SPONSORED) {
			showPresentation();
		} else {
			showQuestion(0);
		}
	}

	@Override
	public void onDestroyView() {
		// Clears the activity-wide colouring flag so that no other list keeps correction colours
		// after this screen.
		super.onDestroyView();
		if (main != null) {
			main.modeCorrection = false;
		}
	}

	// ---- loading

	private void loadQuestions() {
		// The order of these checks decides the mode: sponsored, then challenge, then orientation,
		// then chapter. goHome clears the flags so the next quiz falls back to chapter.
		if (main.squizz != null && main.squizz.getIsrun()) {
			mode = SPONSORED;
			squizz = main.squizz;
			title = "QUIZZ";
			questions = main.db.getFqcmsFromSquizz(squizz.getId());
		} else if (main.mDefie != null) {
			mode = CHALLENGE;
			defie = main.mDefie;
			title = "DÉFI";
			categoryId = "" + defie.getIdCat();
			questions = challengeQuestions();
			// Some challenge questions are not stored locally. The chapter is synced and the list
			// read once more, and it may still be short.
			if (questions.size() < defie.getQuestions().split(",").length) {
				syncQuestions(categoryId);
				questions = challengeQuestions();
			}
		} else if (main.oquizz != null) {
			mode = ORIENTATION;
			oquizz = main.oquizz;
			title = oquizz.optString("title", "QUIZZ ORIENTATION");
			questions = orientationQuestions();
		} else {
			mode = CHAPTER;
			categoryId = main.readData("currentCategory");
			Category category = main.db.getCategoryWithId(categoryId);
			if (category != null) {
				title = category.getTitle();
			}
			questions = main.db.getFqcmsForQuizz(categoryId);
			// Syncs the chapter and reloads once if fewer than 10 questions are stored. The result
			// may still hold fewer.
			if (questions.size() < 10) {
				syncQuestions(categoryId);
				questions = main.db.getFqcmsForQuizz(categoryId);
			}
		}
	}

	/** The questions of a chapter come from the server (migration/quizz.php) into FICHES_QCM. */
	private void syncQuestions(String catId) {
		// A failed sync is only printed, and the quiz runs with the questions already stored.
		try {
			new Middleware(main).syncFqcms(main.appID, "0", new String[]{"Contributors"}, catId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** The challenge's questions, in the order of its id list (the order of its answers). */
	private ArrayList<Fqcm> challengeQuestions() {
		ArrayList<Fqcm> l = new ArrayList<Fqcm>();
		// Ids that are not numbers and ids with no local row are skipped, so the list can be
		// shorter than the id list. sendDefie maps the picks back by id.
		for (String id : defie.getQuestions().split(",")) {
			try {
				Fqcm q = main.db.getFqcmWithId(Integer.parseInt(id.trim()));
				if (q != null) {
					l.add(q);
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return l;
	}

	/**
	 * The orientation quiz's questions: "questions" of the object, each with its "question",
	 * its "answers" (texts, or objects with "label" and the "profile" the answer counts for).
	 */
	private ArrayList<Fqcm> orientationQuestions() {
		ArrayList<Fqcm> l = new ArrayList<Fqcm>();
		JSONArray qs = oquizz.optJSONArray("questions");
		// A missing "questions" array gives an empty list, which leads to the "no question"
		// screen.
		for (int k = 0; qs != null && k < qs.length(); k++) {
			JSONObject q = qs.optJSONObject(k);
			if (q == null) {
				continue;
			}
			JSONArray as = q.optJSONArray("answers");
			int n = as == null ? 0 : as.length();
			String[] labels = new String[n], keys = new String[n], mask = new String[n];
			for (int a = 0; a < n; a++) {
				// An answer is either a plain string or an object. A plain string counts for
				// profile "".
				JSONObject ao = as.optJSONObject(a);
				labels[a] = ao == null ? as.optString(a) : ao.optString("label", ao.optString("answer", ""));
				keys[a] = ao == null ? "" : ao.optString("profile", "");
				// Every mask entry is "0", so no orientation answer is ever good and good[] stays
				// all false. The result comes from the profiles instead.
				mask[a] = "0";
			}
			Fqcm f = new Fqcm();
			// Without an "id", the question takes its 1-based position.
			f.setId(q.optInt("id", k + 1));
			f.setQuestion(q.optString("question", q.optString("label", "")));
			// Joined with "|" because showQuestion splits on it. A label holding "|" would
			// therefore show as two answers.
			f.setAnswers(android.text.TextUtils.join("|", labels));
			f.setAnswersMask(android.text.TextUtils.join("|", mask));
			f.setCorrection(q.optString("correction", ""));
			f.setDocs(q.optString("docs", ""));
			l.add(f);
			// Kept parallel to the returned list: skipped questions add to neither, so
			// profiles.get(k) belongs to question k.
			profiles.add(keys);
		}
		return l;
	}

	// ---- screens

	/** The sponsored quiz opens on its presentation: the banner through SquizzAdapter. */
	private void showPresentation() {
		step = STEP_START;
		ArrayList<Squizz> items = new ArrayList<Squizz>();
		items.add(squizz);
		// This list shows the banner. A click on it reaches pick, which ignores it because the
		// step is STEP_START.
		list.setAdapter(new SquizzAdapter(main, R.layout.squizz_home_item, items));
		progress.setText(title.toUpperCase());
		question.setText(squizz.getPresentation().equals("")
				? questions.size() + " questions" : squizz.getPresentation());
		button.setText("COMMENCER");
	}

	public void showQuestion(int index) {
		step = STEP_ANSWER;
		current = index;
		// Switched off before the new adapter is built, so its rows are drawn without correction
		// colours.
		main.modeCorrection = false;
		Fqcm q = questions.get(index);

		answers = new ArrayList<FqcmAnswer>();
		// The regex needs "\\|" because a bare "|" is alternation. Trailing empty entries are
		// dropped by split.
		String[] labels = q.getAnswers().split("\\|");
		String[] mask = q.getAnswersMask().split("\\|");
		for (int k = 0; k < labels.length; k++) {
			// isTrue starts at 0. pick sets it to 1 for the selection, and validate sets it to 2
			// for a wrong pick.
			FqcmAnswer a = new FqcmAnswer(labels[k], 0);
			// A mask shorter than the labels leaves the extra answers wrong. "1" or "true" in any
			// case marks a good answer.
			String m = k < mask.length ? mask[k].trim() : "0";
			a.setMTrue(m.equals("1") || m.equalsIgnoreCase("true") ? 1 : 0);
			answers.add(a);
		}

		progress.setText("QUESTION " + (index + 1) + "/" + questions.size());
		question.setText(Html.fromHtml(q.getQuestion()));
		correction.setVisibility(View.GONE);
		image.setVisibility(View.GONE);
		adapter = new FqcmAnswersAdapter("quizz", main, R.layout.fqcm_answer_item, answers);
		list.setAdapter(adapter);
		button.setText("VALIDER");
	}

	/** One answer is picked per question; the pick is shown until it is validated. */
	public void pick(int position) {
		// Clicks count only while a question is waiting for an answer. They are ignored on the
		// presentation, during correction and at the end.
		if (step != STEP_ANSWER || position < 0 || position >= answers.size()) {
			return;
		}
		chosen[current] = position;
		for (int k = 0; k < answers.size(); k++) {
			answers.get(k).setIsTrue(k == position ? 1 : 0);
		}
		// Only the visible rows are repainted, in place and without notifying the adapter. Child c
		// shows position firstVisible + c, because rows are recycled.
		for (int c = 0; c < list.getChildCount(); c++) {
			int p = list.getFirstVisiblePosition() + c;
			View row = list.getChildAt(c).findViewById(R.id.answer_container);
			if (row != null && p < answers.size()) {
				if (answers.get(p).getIsTrue() == 1) {
					row.setBackgroundColor(0xFFBFDCF5);
				} else {
					row.setBackgroundResource(R.drawable.corner_answer_normal);
				}
			}
		}
	}

	/** The button: start, validate, next question or go home, as the step asks. */
	public void next() {
		// The step drives the button: STEP_START leads to the first question and STEP_ANSWER to
		// validation. STEP_CORRECTION leads to the next question or finish, and STEP_END goes
		// home.
		switch (step) {
			case STEP_START:
				showQuestion(0);
				break;
			case STEP_ANSWER:
				validate();
				break;
			case STEP_CORRECTION:
				main.modeCorrection = false;
				if (current + 1 < questions.size()) {
					showQuestion(current + 1);
				} else {
					finish();
				}
				break;
			default:
				goHome();
		}
	}

	/** Shows the correction: the good answers in green, a wrong pick in red, the explanation. */
	public void validate() {
		// -1 means nothing is picked yet; the step stays STEP_ANSWER.
		int pick = chosen[current];
		if (pick < 0) {
			main.loadMessage("Choisis une réponse.");
			return;
		}
		FqcmAnswer a = answers.get(pick);
		// The pick is good when its mask entry was "1" or "true".
		good[current] = a.getMTrue() == 1;
		if (mode == ORIENTATION) {
			// an orientation question has no wrong answer: it goes straight on
			step = STEP_CORRECTION;
			next();
			return;
		}
		if (!good[current]) {
			// The value 2 marks the wrong pick for the adapter's correction colours.
			a.setIsTrue(2);
		}
		main.modeCorrection = true;
		adapter.notifyDataSetChanged();

		Fqcm q = questions.get(current);
		String text = good[current] ? "BONNE RÉPONSE !" : "MAUVAISE RÉPONSE...";
		// The correction may be null and is HTML. Only its plain text is kept.
		String expl = Html.fromHtml(q.getCorrection() == null ? "" : q.getCorrection()).toString().trim();
		if (!expl.equals("")) {
			text += "\n" + expl;
		}
		// The text "null" counts as an absent docs value, like blank text.
		if (q.getDocs() != null && !q.getDocs().trim().equals("") && !q.getDocs().equals("null")) {
			text += "\n" + Html.fromHtml(q.getDocs()).toString().trim();
		}
		correction.setText(text);
		correction.setTextColor(good[current] ? 0xFF2E9E4F : 0xFFD23C3C);
		correction.setVisibility(View.VISIBLE);
		step = STEP_CORRECTION;
		// The last question's button leads to the score instead of the next question.
		button.setText(current + 1 < questions.size() ? "QUESTION SUIVANTE" : "VOIR MON SCORE");
	}

	/** The end: the score, stored and sent as the mode needs it. */
	public void finish() {
		step = STEP_END;
		main.modeCorrection = false;
		score = 0;
		// Orientation picks are never good, so the orientation score is always 0 and is not shown.
		for (boolean g : good) {
			if (g) {
				score++;
			}
		}
		String message = "";
		// A failure while storing or sending is only printed. The message stays "" and the score
		// is still shown.
		try {
			if (mode == CHAPTER) {
				message = saveQuizz();
			} else if (mode == CHALLENGE) {
				message = sendDefie();
			} else if (mode == SPONSORED) {
				message = sendSquizz();
			} else {
				message = orientationResult();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		list.setAdapter(null);
		correction.setVisibility(View.GONE);
		progress.setText(mode == ORIENTATION ? "TON RÉSULTAT" : "TON SCORE : " + score + "/" + questions.size());
		question.setText(message);
		button.setText("RETOUR À L'ACCUEIL");
	}

	/** A chapter quiz goes to QUIZZ and QUIZZ_ANSWERS, then to the server (quizz/addQuizz). */
	private String saveQuizz() throws Exception {
		// Seconds, which is the unit of the created fields.
		int now = (int) (System.currentTimeMillis() / 1000L);
		Quizz quizz = new Quizz();
		quizz.setCategoryId(toInt(categoryId));
		quizz.setCreated(now);
		quizz.setNote(note());
		// The returned row id becomes the quizz id of every answer row; quizz's own id is never
		// set here.
		int quizzId = (int) main.db.insertQuizz(quizz);
		for (int k = 0; k < questions.size(); k++) {
			QuizzAnswers qa = new QuizzAnswers();
			qa.setQuizzId(quizzId);
			qa.setFqcmId(questions.get(k).getId());
			qa.setCreated(now);
			qa.setIsTrue(good[k] ? 1 : 0);
			// The stored answer is the index of the pick in the question's answers.
			qa.setAnswer(chosen[k]);
			main.db.insertQuizzAnswers(qa);
		}
		// The score is read before and after the sync, and the gain is shown only if it grew. For
		// example, 120 then 135 gives "+15 points, tu as maintenant 135 points !".
		int before = main.db.getUserConfig().getScore();
		new Middleware(main).syncQuizz(main.appID, "" + main.db.getSyncTimeWithKey("quizz"),
				new String[]{"Contributors"});
		int after = main.db.getUserConfig().getScore();
		return after > before ? "+" + (after - before) + " points, tu as maintenant " + after + " points !" : "";
	}

	/**
	 * A challenge sends the picked answer of each of its questions (its index, in the order of
	 * the question list) as answers_user for its creator or answers_dest for its opponent; the
	 * server scores both sides and names the winner, which the defies sync brings back.
	 */
	private String sendDefie() throws Exception {
		// Picks are keyed by question id because the local list may lack some ids. A duplicate id
		// keeps its last pick.
		Map<Integer, Integer> byId = new HashMap<Integer, Integer>();
		for (int k = 0; k < questions.size(); k++) {
			byId.put(questions.get(k).getId(), chosen[k]);
		}
		StringBuilder tokens = new StringBuilder();
		// Tokens follow the challenge's own id order, and an id with no local question sends -1.
		// For ids "4,9,7" with 9 missing and picks 2 and 1, this gives "2,-1,1".
		for (String id : defie.getQuestions().split(",")) {
			Integer c = byId.get(toInt(id));
			tokens.append(tokens.length() == 0 ? "" : ",").append(c == null ? -1 : c);
		}
		int me = main.db.getUserConfig().getId();
		// The creator's picks go to answers_user; anyone else's go to answers_dest.
		if (defie.getUserId() == me) {
			defie.setAnswersUser(tokens.toString());
		} else {
			defie.setAnswersDest(tokens.toString());
		}
		// The local row is updated first, then sent to the server.
		main.db.updateDefie(defie.getId(), defie);
		new Middleware(main).updateDefie("" + defie.getId(), defie.getArrayForUpdate());

		Defie d = main.db.getDefieWithId("" + defie.getId());
		// A blank side in the stored row means the opponent has not played yet, so no result is
		// shown.
		if (d == null || d.getAnswersUser().trim().equals("") || d.getAnswersDest().trim().equals("")) {
			return "En attente de la réponse de ton adversaire.";
		}
		int mine = d.getWhoWin() == me ? d.getScoreWin() : d.getScoreLoose();
		int other = d.getWhoWin() == me ? d.getScoreLoose() : d.getScoreWin();
		if (d.getWhoWin() == me) {
			return "Tu as gagné ce défi (" + mine + " à " + other + ") !";
		} else if (d.getWhoWin() == 0) {
			return "Égalité (" + d.getScoreWin() + " partout).";
		}
		return "Tu as perdu ce défi (" + mine + " à " + other + ").";
	}

	/** The sponsored quiz sends its answers (squizz/addQuizz) and shows its score image. */
	private String sendSquizz() throws Exception {
		UserConfig user = main.db.getUserConfig();
		ArrayList<String> arg = new ArrayList<String>();
		arg.add("Contributors");
		// Each entry is "key##value" after "Contributors". Answers are indexed in play order.
		arg.add("squizz_id##" + squizz.getId());
		arg.add("user_id##" + user.getId());
		arg.add("application_id##" + main.appID);
		arg.add("note##" + score);
		arg.add("total##" + questions.size());
		arg.add("created##" + System.currentTimeMillis() / 1000L);
		for (int k = 0; k < questions.size(); k++) {
			arg.add("answers[" + k + "][question_id]##" + questions.get(k).getId());
			arg.add("answers[" + k + "][answer]##" + chosen[k]);
			arg.add("answers[" + k + "][is_true]##" + (good[k] ? 1 : 0));
		}
		new Middleware(main).putSquizz(arg.toArray(new String[arg.size()]));

		if (!squizz.getImageScore().equals("")) {
			// A path that does not start with "http" is taken as relative to EXTERNALURL.
			String url = squizz.getImageScore().startsWith("http")
					? squizz.getImageScore() : main.EXTERNALURL + squizz.getImageScore();
			image.setVisibility(View.VISIBLE);
			Picasso.with(main).load(url).into(image);
		}
		// Cleared so that loadQuestions no longer opens this quiz in sponsored mode.
		squizz.setIsrun(false);
		// its link (label and url of the sponsor) opens from the message
		if (!squizz.getBttarget().equals("")) {
			View.OnClickListener open = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(squizz.getBttarget())));
				}
			};
			image.setOnClickListener(open);
			question.setOnClickListener(open);
		}
		String message = squizz.getMessage();
		if (!squizz.getBtlabel().equals("")) {
			// The button label is added on its own line, or stands alone if the message is empty.
			message += (message.equals("") ? "" : "\n") + squizz.getBtlabel();
		}
		return message;
	}

	/** The orientation result: the profile most of the picks count for. */
	private String orientationResult() throws JSONException {
		// Insertion order plus the strict ">" below makes a tie go to the profile counted first.
		// For A, B, A, B the result is A.
		Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
		for (int k = 0; k < questions.size() && k < profiles.size(); k++) {
			// Skips a question with no pick and a pick beyond that question's profile keys.
			if (chosen[k] >= 0 && chosen[k] < profiles.get(k).length) {
				String key = profiles.get(k)[chosen[k]];
				counts.put(key, (counts.containsKey(key) ? counts.get(key) : 0) + 1);
			}
		}
		String best = null;
		for (Map.Entry<String, Integer> e : counts.entrySet()) {
			if (best == null || e.getValue() > counts.get(best)) {
				best = e.getKey();
			}
		}
		// "results": one {profile, title, text} per profile (an object keyed by profile works too)
		JSONObject result = null;
		JSONArray ra = oquizz.optJSONArray("results");
		// There is no break, so the last matching entry in the array wins.
		for (int k = 0; best != null && ra != null && k < ra.length(); k++) {
			JSONObject r = ra.optJSONObject(k);
			if (r != null && best.equals(r.optString("profile"))) {
				result = r;
			}
		}
		if (best != null && result == null && oquizz.optJSONObject("results") != null) {
			result = oquizz.optJSONObject("results").optJSONObject(best);
		}
		if (result != null) {
			String t = result.optString("title", "");
			String d = result.optString("text", result.optString("description", ""));
			// Shows the title and text on two lines, or whichever of them is non-empty.
			return t.equals("") ? d : (d.equals("") ? t : t + "\n" + d);
		}
		// With no matching result entry, the raw profile key is shown, or "" when no pick was
		// counted.
		return best == null ? "" : best;
	}

	// ---- helpers

	/** The note on 10 sent with the quiz: the count of good answers for a quiz of 10 questions. */
	private String note() {
		if (questions.isEmpty()) {
			return "0";
		}
		// Gives the score on 10 with one decimal. For 7 of 12: 700 / 12 = 58.33, which rounds to
		// 58, giving "5.8". 10 of 10 gives "10", with no ".0".
		double n = Math.round(score * 100.0 / questions.size()) / 10.0;
		return n == Math.rint(n) ? "" + (long) n : "" + n;
	}

	/**
	 * Text that is blank or not a number becomes 0.
	 */
	private static int toInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Clears every mode flag so the next opening of the quiz screen reads chapter mode. A failure
	 * loading the home screen is only printed.
	 */
	private void goHome() {
		main.modeCorrection = false;
		main.mDefie = null;
		main.oquizz = null;
		if (main.squizz != null) {
			main.squizz.setIsrun(false);
		}
		try {
			main.loadHome(false, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

/*
 * Builds the settings screen inside MainActivity. onCreateView inflates the layout into rootView,
 * and onActivityCreated then fills labels, fonts and current values from the user config in
 * main.db and wires the rows. The selection, text, timer, feedback and legal rows open an in-place
 * panel by hiding scrollView1 and showing actionBar_parameter plus one container. The panel's
 * menuButtonParameter handler hides them again, restores the main action bar and re-binds
 * main.menuButton to loadHome. Edits are written into the shared config object, saved with
 * db.updateUserConfig and pushed with Middleware.syncUserLoad, while main.appID decides which rows
 * show, their labels and which legal page is loaded.
 */
package com.obvilin.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.facebook.login.LoginManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;

/**
 * Fragment whose state lives in rootView, main and config; every public method below assumes
 * onActivityCreated has already set main and config and that rootView holds the inflated parametre
 * layout.
 */
public class ParametreFragment extends Fragment {

	/**
	 * Layout inflated in onCreateView; every findViewById in this class goes through it, so the
	 * panel methods only work while this view exists.
	 */
	private View rootView;
	/**
	 * Host activity, cast from getActivity() in onActivityCreated; it supplies the database,
	 * fonts, action bar, menu button, progress dialog and the readData/writeData calls used
	 * throughout.
	 */
	public MainActivity main;
	/**
	 * User settings row read from main.db. Listeners change it in place and write it back with
	 * updateUserConfig; they read this field at click time, so they all work on the same object.
	 */
	public UserConfig config;
	/**
	 * School list behind the school panel; the search box replaces it with filtered results, so
	 * clicks resolve against the list currently on screen. loadSelectUe uses its own local list of
	 * the same name.
	 */
	public ArrayList<School> tpmData;

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Runs after onCreateView, so rootView is ready; sets up the whole screen in one pass and
	 * registers listeners that capture the final views declared here.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// main has to be set before anything else because every later step and listener reads it.
		main = (MainActivity) getActivity();
		main.loadActionBar(0, "PARAMÈTRES");
		main.menuButton.setBackgroundResource(R.drawable.close_correction);
		// The activity's menu button becomes a close button leading to loadHome; each panel close
		// handler below re-installs this same listener when it returns to the list. Its checked
		// exceptions are only printed.
		main.menuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					main.loadHome(false, false);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				}
			}
		});
		if (main.menuIsShow) {
			main.closeMenu();
		}

		// config is read once here, and the listeners created below use whatever object this field
		// holds.
		config = main.db.getUserConfig();

		main.showSync = false;

		// App 54 gets a default school, gender and first UE when none is set yet
		if (main.appID.equals("54") && config.getSchool() == 0) {
			// Gender 2 is shown as "Indéfinis" by the mapping further down; the first entry of
			// getUe() must exist here, or get(0) throws IndexOutOfBoundsException.
			config.setGender(2);
			config.setSchool(52499);
			config.setUe(main.db.getUe().get(0).getId());
			main.db.updateUserConfig(config);
			// Re-read after the update so config holds the row as the database stored it.
			config = main.db.getUserConfig();
		}

		TextView tonCompteTxt = (TextView) rootView.findViewById(R.id.tonCompte_txt);
		TextView profilTxt = (TextView) rootView.findViewById(R.id.profil_txt);
		TextView generalTxt = (TextView) rootView.findViewById(R.id.general_txt);
		TextView comptesSociauxTxt = (TextView) rootView.findViewById(R.id.comptesSociaux);
		TextView autresTxt = (TextView) rootView.findViewById(R.id.autres_txt);

		// Section headers use the knockout font with subpixel rendering, and the lines below force
		// their layout text to upper case.
		tonCompteTxt.setTypeface(main.knockout);
		tonCompteTxt.getPaint().setSubpixelText(true);

		profilTxt.setTypeface(main.knockout);
		profilTxt.getPaint().setSubpixelText(true);

		generalTxt.setTypeface(main.knockout);
		generalTxt.getPaint().setSubpixelText(true);

		comptesSociauxTxt.setTypeface(main.knockout);
		comptesSociauxTxt.getPaint().setSubpixelText(true);

		autresTxt.setTypeface(main.knockout);
		autresTxt.getPaint().setSubpixelText(true);

		tonCompteTxt.setText(tonCompteTxt.getText().toString().toUpperCase());
		profilTxt.setText(profilTxt.getText().toString().toUpperCase());
		generalTxt.setText(generalTxt.getText().toString().toUpperCase());
		comptesSociauxTxt.setText(comptesSociauxTxt.getText().toString().toUpperCase());
		autresTxt.setText(autresTxt.getText().toString().toUpperCase());

		// Email, last-name and first-name fields; they are final so the click listeners at the end
		// can pass them to the input panels, which write saved text back into them.
		final EditText editText_email = (EditText) rootView.findViewById(R.id.editText_email);
		final EditText editText_nom = (EditText) rootView.findViewById(R.id.editText_nom);
		final EditText editText_prenom = (EditText) rootView.findViewById(R.id.editText_prenom);

		// A single space in the config marks an empty value, so those fields keep whatever the
		// layout set instead of showing a blank.
		if (!config.getEmail().equals(" ")) {
			editText_email.setText(config.getEmail());
		}

		if (!config.getNom().equals(" ")) {
			editText_nom.setText(config.getNom());
		}

		if (!config.getPrenom().equals(" ")) {
			editText_prenom.setText(config.getPrenom());
		}

		editText_email.setTypeface(main.roboto);
		editText_email.getPaint().setSubpixelText(true);

		editText_nom.setTypeface(main.roboto);
		editText_nom.getPaint().setSubpixelText(true);

		editText_prenom.setTypeface(main.roboto);
		editText_prenom.getPaint().setSubpixelText(true);

		// The *_value views are final because the select panels write the chosen title or gender
		// back into them.
		TextView schoolTxt = (TextView) rootView.findViewById(R.id.school_txt);
		final TextView school_value = (TextView) rootView.findViewById(R.id.school_value);
		TextView ueTxt = (TextView) rootView.findViewById(R.id.ue_txt);
		final TextView ue_value = (TextView) rootView.findViewById(R.id.ue_value);
		TextView genderTxt = (TextView) rootView.findViewById(R.id.gender_txt);
		final TextView gender_value = (TextView) rootView.findViewById(R.id.gender_value);
		TextView cguTxt = (TextView) rootView.findViewById(R.id.cgu_txt);
		TextView feedbackTxt = (TextView) rootView.findViewById(R.id.feedback_txt);
		TextView fbTxt = (TextView) rootView.findViewById(R.id.fb_txt);
		TextView fbValue = (TextView) rootView.findViewById(R.id.fb_value);
		TextView notifFriendTxt = (TextView) rootView.findViewById(R.id.notifFriend_txt);
		TextView notifChatTxt = (TextView) rootView.findViewById(R.id.notifChat_txt);
		TextView notifDefieTxt = (TextView) rootView.findViewById(R.id.notifDefie_txt);
		TextView notifSonoreTxt = (TextView) rootView.findViewById(R.id.notifSonore_txt);
		TextView notifMusicTxt = (TextView) rootView.findViewById(R.id.notifMusic_txt);
		TextView suppressionTxt = (TextView) rootView.findViewById(R.id.suppression_txt);
		TextView deconnexionTxt = (TextView) rootView.findViewById(R.id.deconnexion_txt);
		WebView cguWebview = (WebView) rootView.findViewById(R.id.cguWebview);
		TextView feedbackTitle = (TextView) rootView.findViewById(R.id.feedbackTitle);
		final TextView studyTimerValue = (TextView) rootView.findViewById(R.id.studyTimerValue);
		TextView studyTimerTitle = (TextView) rootView.findViewById(R.id.studyTimerTitle);

		final EditText EditText_feedback = (EditText) rootView.findViewById(R.id.editText_feedback);

		Button feedbackButton = (Button) rootView.findViewById(R.id.button_feedback);

		// Sentence-cases each label, with the first character upper and the rest lower, e.g.
		// "GENRE" becomes "Genre"; an empty label text would make substring(0, 1) throw.
		schoolTxt.setText(schoolTxt.getText().toString().substring(0, 1).toUpperCase() + schoolTxt.getText().toString().toLowerCase().substring(1));
		ueTxt.setText(ueTxt.getText().toString().substring(0, 1).toUpperCase() + ueTxt.getText().toString().toLowerCase().substring(1));
		genderTxt.setText(genderTxt.getText().toString().substring(0, 1).toUpperCase() + genderTxt.getText().toString().toLowerCase().substring(1));
		cguTxt.setText(cguTxt.getText().toString().substring(0, 1).toUpperCase() + cguTxt.getText().toString().toLowerCase().substring(1));
		feedbackTxt.setText(feedbackTxt.getText().toString().substring(0, 1).toUpperCase() + feedbackTxt.getText().toString().toLowerCase().substring(1));

		// The premium row starts hidden and is only brought back for app 54 when the stored
		// premium flag is "" or "0".
		RelativeLayout btPremium = (RelativeLayout) rootView.findViewById(R.id.btPremium);
		btPremium.setVisibility(View.GONE);

		// Per-application layout. Each appID block hides rows or renames labels for that build;
		// the blocks are independent, so an appID not listed keeps the full layout.
		if (main.appID.equals("54")) {
			editText_nom.setVisibility(View.GONE);
			profilTxt.setVisibility(View.GONE);
			LinearLayout profilLine = (LinearLayout) rootView.findViewById(R.id.profilline);
			profilLine.setVisibility(View.GONE);
			TextView btPremiumTxt = (TextView) rootView.findViewById(R.id.btPremium_txt);
			btPremiumTxt.setTypeface(main.knockout);
			btPremiumTxt.getPaint().setSubpixelText(true);

			if (main.db.getUserConfig().getPremium().equals("") || main.db.getUserConfig().getPremium().equals("0")) {
				btPremium.setVisibility(View.VISIBLE);
			}
		}

		// Runs after the sentence-casing above, so the literal label set here is shown exactly as
		// written; the 53 block below relies on the same order.
		if (main.appID.equals("50")) {
			schoolTxt.setText("Entreprise");
			ImageView cguSeparator = (ImageView) rootView.findViewById(R.id.cgu_separator);
			RelativeLayout cguContainer = (RelativeLayout) rootView.findViewById(R.id.containerCgu);
			cguContainer.setVisibility(View.GONE);
			cguSeparator.setVisibility(View.GONE);
		}

		if (main.appID.equals("56")) {
			RelativeLayout studyTimer = (RelativeLayout) rootView.findViewById(R.id.containerStudyTimer);
			studyTimer.setVisibility(View.GONE);
		}

		if (main.appID.equals("68")) {
			RelativeLayout genderContainer = (RelativeLayout) rootView.findViewById(R.id.containerGender);
			RelativeLayout studyTimer = (RelativeLayout) rootView.findViewById(R.id.containerStudyTimer);
			studyTimer.setVisibility(View.GONE);
			editText_nom.setVisibility(View.GONE);
			genderContainer.setVisibility(View.GONE);
		}

		if (main.appID.equals("53")) {
			schoolTxt.setText("Situation");
			ueTxt.setText("Concours");
		}


		// The legal-text WebView is configured and loaded up front, so opening the CGU panel later
		// only changes visibility.
		cguWebview.getSettings().setJavaScriptEnabled(true);
		cguWebview.getSettings().setSupportMultipleWindows(false);
		cguWebview.getSettings().setDefaultTextEncodingName("utf-8");

		// Apps 54, 56 and 68 load a remote page; every other appID shows the cgu.html bundled in
		// the app's assets.
		if (main.appID.equals("54")) {
			cguWebview.loadUrl("https://www.exam-alpha.example/politique-de-confidentialite/");
		} else if (main.appID.equals("56")) {
			cguWebview.loadUrl("http://www.exam-beta.example/mentions-legales/");
		} else if (main.appID.equals("68")) {
			cguWebview.loadUrl("https://exam-gamma.example/mentions-legales");
		} else {
			cguWebview.loadUrl("file:///android_asset/cgu.html");
		}

		studyTimerValue.setTypeface(main.roboto);
		studyTimerValue.getPaint().setSubpixelText(true);

		studyTimerTitle.setTypeface(main.roboto);
		studyTimerTitle.getPaint().setSubpixelText(true);

		// The stored study timer counts as off when it reads "0" or ""; otherwise it is an "H:M"
		// string formatted by gwToHour, e.g. "7:5" shows as "07:05".
		if (!main.readData("studytimer").equals("0") && !main.readData("studytimer").equals("")) {
			studyTimerValue.setText(gwToHour(main.readData("studytimer")));
		} else {
			studyTimerValue.setText(main.getString(R.string.desactiver));
		}

		feedbackTitle.setTypeface(main.knockout);
		feedbackTitle.getPaint().setSubpixelText(true);
		EditText_feedback.setTypeface(main.roboto);
		EditText_feedback.getPaint().setSubpixelText(true);

		feedbackButton.setTypeface(main.knockout);
		feedbackButton.getPaint().setSubpixelText(true);

		feedbackButton.setText(feedbackButton.getText().toString().toUpperCase());

		// Sending feedback posts the typed text with Middleware.postFeedback, then confirms to the
		// user and closes the feedback panel.
		feedbackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Seconds since the epoch, narrowed to int, used as both the created and the
				// modified value.
				int unixTime = (int) (System.currentTimeMillis() / 1000L);
				try {
					Middleware middle = new Middleware(main);
					// Eight-entry payload: a leading "Contributors" entry, then "key##value"
					// strings for user id, app id, the two timestamps, the hidden and deleted
					// flags, and the typed feedback.
					String[] urls = new String[8];
					urls[0] = "Contributors";
					urls[1] = "user_id##" + main.db.getUserConfig().getId();
					urls[2] = "application_id##" + main.appID;
					urls[3] = "created##" + unixTime;
					urls[4] = "modified##" + unixTime;
					urls[5] = "hidden##0";
					urls[6] = "deleted##0";
					urls[7] = "feedback##" + EditText_feedback.getText().toString();

					middle.postFeedback(urls);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Placed after the try/catch, so the sent message is shown and the panel closes
				// even when postFeedback threw one of the caught exceptions.
				main.loadMessage(main.getString(R.string.message_sent));
				closeFEEDBACK();
			}
		});

		// For app 68 the value shown is the free text kept in the config's data field, but only
		// while config's UE id still resolves in the database; other apps show the UE title.
		// Titles go through Html.fromHtml, and a missing UE or school gives an empty label.
		final Spanned ueSpanned = Html.fromHtml(main.db.getUeWithId(config.getUe()) != null ? (main.appID.equals("68") ? main.db.getUserConfig().getData() : main.db.getUeWithId(config.getUe()).getTitle()) : "");
		ue_value.setText(ueSpanned);
		final Spanned schoolSpanned = Html.fromHtml(main.db.getSchoolWithId(config.getSchool()) != null ? main.db.getSchoolWithId(config.getSchool()).getTitle() : "");
		school_value.setText(schoolSpanned);


		schoolTxt.setTypeface(main.roboto);
		schoolTxt.getPaint().setSubpixelText(true);

		school_value.setTypeface(main.roboto);
		school_value.getPaint().setSubpixelText(true);

		ueTxt.setTypeface(main.roboto);
		ueTxt.getPaint().setSubpixelText(true);

		// Gender codes: 0 maps to R.string.homme, 1 to R.string.femme and any other value to
		// "Indéfinis"; loadSelectGender repeats this mapping and writes the reverse one.
		String genderText;
		if (config.getGender() == 0) {
			genderText = main.getString(R.string.homme);
		} else if (config.getGender() == 1) {
			genderText = main.getString(R.string.femme);
		} else {
			genderText = "Indéfinis";
		}

		gender_value.setText(genderText);

		deconnexionTxt.setTypeface(main.knockout);
		deconnexionTxt.getPaint().setSubpixelText(true);

		suppressionTxt.setTypeface(main.knockout);
		suppressionTxt.getPaint().setSubpixelText(true);

		deconnexionTxt.setText(deconnexionTxt.getText().toString().toUpperCase());
		suppressionTxt.setText(suppressionTxt.getText().toString().toUpperCase());

		ue_value.setTypeface(main.roboto);
		ue_value.getPaint().setSubpixelText(true);

		genderTxt.setTypeface(main.roboto);
		genderTxt.getPaint().setSubpixelText(true);

		gender_value.setTypeface(main.roboto);
		gender_value.getPaint().setSubpixelText(true);

		cguTxt.setTypeface(main.roboto);
		cguTxt.getPaint().setSubpixelText(true);

		feedbackTxt.setTypeface(main.roboto);
		feedbackTxt.getPaint().setSubpixelText(true);

		fbTxt.setTypeface(main.roboto);
		fbTxt.getPaint().setSubpixelText(true);

		fbValue.setTypeface(main.roboto);
		fbValue.getPaint().setSubpixelText(true);

		notifFriendTxt.setTypeface(main.roboto);
		notifFriendTxt.getPaint().setSubpixelText(true);

		notifChatTxt.setTypeface(main.roboto);
		notifChatTxt.getPaint().setSubpixelText(true);

		notifDefieTxt.setTypeface(main.roboto);
		notifDefieTxt.getPaint().setSubpixelText(true);

		notifSonoreTxt.setTypeface(main.roboto);
		notifSonoreTxt.getPaint().setSubpixelText(true);

		notifMusicTxt.setTypeface(main.roboto);
		notifMusicTxt.getPaint().setSubpixelText(true);

		// Final so each toggle's listener can swap its own background drawable.
		final ToggleButton notifFriend_value = (ToggleButton) rootView.findViewById(R.id.notifFriend_value);
		final ToggleButton notifChat_value = (ToggleButton) rootView.findViewById(R.id.notifChat_value);
		final ToggleButton notifDefie_value = (ToggleButton) rootView.findViewById(R.id.notifDefie_value);
		final ToggleButton notifSonore_value = (ToggleButton) rootView.findViewById(R.id.notifSonore_value);
		final ToggleButton notifMusic_value = (ToggleButton) rootView.findViewById(R.id.notifMusic_value);

		System.out.println("CONFIG ====> " + config.getFbid());
		// An fbid of "0" or "" is shown as not linked; for app 56 this also overwrites the gender
		// value with "Indéfinis", whatever code is stored.
		if (config.getFbid().equals("0") || config.getFbid().equals("")) {
			fbValue.setText("non-lié");
            if(main.appID.equals("56"))
                gender_value.setText("Indéfinis");
		}

		// Each toggle's look comes from the stored flag rather than the ToggleButton's checked
		// state; only the value 1 shows as on.
		if (config.getFriends() == 1) {
			notifFriend_value.setBackgroundResource(R.drawable.toogleon);
		} else {
			notifFriend_value.setBackgroundResource(R.drawable.toggleoff);
		}

		if (config.getChat() == 1) {
			notifChat_value.setBackgroundResource(R.drawable.toogleon);
		} else {
			notifChat_value.setBackgroundResource(R.drawable.toggleoff);
		}

		if (config.getDefis() == 1) {
			notifDefie_value.setBackgroundResource(R.drawable.toogleon);
		} else {
			notifDefie_value.setBackgroundResource(R.drawable.toggleoff);
		}

		if (config.getSonore() == 1) {
			notifSonore_value.setBackgroundResource(R.drawable.toogleon);
		} else {
			notifSonore_value.setBackgroundResource(R.drawable.toggleoff);
		}

		if (config.getMusique() == 1) {
			notifMusic_value.setBackgroundResource(R.drawable.toogleon);
		} else {
			notifMusic_value.setBackgroundResource(R.drawable.toggleoff);
		}

		// Each toggle handler ignores isChecked and flips the stored flag instead: 1 becomes 0 and
		// anything else becomes 1. The row is saved, the background follows, and then syncUserLoad
		// is called with the app ID, "0" and {"Contributors"}. The four toggles below do the same
		// on their own flags.
		notifFriend_value.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (config.getFriends() == 1) {
					config.setFriends(0);
					main.db.updateUserConfig(config);
					notifFriend_value.setBackgroundResource(R.drawable.toggleoff);
				} else {
					config.setFriends(1);
					main.db.updateUserConfig(config);
					notifFriend_value.setBackgroundResource(R.drawable.toogleon);
				}
				String[] urls = {"Contributors"};
				try {
					new Middleware(main).syncUserLoad(main.appID, "0", urls);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		// Same flip, save and sync as the friends toggle, applied to the chat flag.
		notifChat_value.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (config.getChat() == 1) {
					config.setChat(0);
					main.db.updateUserConfig(config);
					notifChat_value.setBackgroundResource(R.drawable.toggleoff);
				} else {
					config.setChat(1);
					main.db.updateUserConfig(config);
					notifChat_value.setBackgroundResource(R.drawable.toogleon);
				}
				String[] urls = {"Contributors"};
				try {
					new Middleware(main).syncUserLoad(main.appID, "0", urls);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		// Same flip, save and sync, applied to the defis flag.
		notifDefie_value.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (config.getDefis() == 1) {
					config.setDefis(0);
					main.db.updateUserConfig(config);
					notifDefie_value.setBackgroundResource(R.drawable.toggleoff);
				} else {
					config.setDefis(1);
					main.db.updateUserConfig(config);
					notifDefie_value.setBackgroundResource(R.drawable.toogleon);
				}
				String[] urls = {"Contributors"};
				try {
					new Middleware(main).syncUserLoad(main.appID, "0", urls);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		// Same flip, save and sync, applied to the sound flag.
		notifSonore_value.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (config.getSonore() == 1) {
					config.setSonore(0);
					main.db.updateUserConfig(config);
					notifSonore_value.setBackgroundResource(R.drawable.toggleoff);
				} else {
					config.setSonore(1);
					main.db.updateUserConfig(config);
					notifSonore_value.setBackgroundResource(R.drawable.toogleon);
				}
				String[] urls = {"Contributors"};
				try {
					new Middleware(main).syncUserLoad(main.appID, "0", urls);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		// Same flip, save and sync, applied to the music flag.
		notifMusic_value.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (config.getMusique() == 1) {
					config.setMusique(0);
					main.db.updateUserConfig(config);
					notifMusic_value.setBackgroundResource(R.drawable.toggleoff);
				} else {
					config.setMusique(1);
					main.db.updateUserConfig(config);
					notifMusic_value.setBackgroundResource(R.drawable.toogleon);
				}
				String[] urls = {"Contributors"};
				try {
					new Middleware(main).syncUserLoad(main.appID, "0", urls);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		// A "loadCGU" value of "OK" forces the legal panel open on arrival; the key is overwritten
		// with "NOK#" before loadCGU runs.
		if (main.readData("loadCGU").equals("OK")) {
			main.writeData("NOK#", "loadCGU");
			loadCGU();
		}

		// The CGU row reopens the same panel on demand; closeCGU and the panel's own close button
		// decide whether to return to the list or go home.
		RelativeLayout containerCgu = (RelativeLayout) rootView.findViewById(R.id.containerCgu);
		containerCgu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadCGU();
			}
		});

		ImageView imageButtonCloseCGU = (ImageView) rootView.findViewById(R.id.imageButtonCloseCGU);
		imageButtonCloseCGU.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeCGU();
			}
		});

		// containerFeedback is the row on the list; the panel it opens is a different view,
		// containerFEEDBACK.
		RelativeLayout containerFEEDBACK = (RelativeLayout) rootView.findViewById(R.id.containerFeedback);
		containerFEEDBACK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadFEEDBACK();
			}
		});

		ImageView imageButtonCloseFEEDBACK = (ImageView) rootView.findViewById(R.id.imageButtonCloseFEEDBACK);
		imageButtonCloseFEEDBACK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeFEEDBACK();
			}
		});

		// Logout: clears the stored credentials, switches to sign-up, ends any Facebook session
		// and then calls cleanDBUser.
		RelativeLayout btDeconnexion = (RelativeLayout) rootView.findViewById(R.id.btDeconnexion);
		btDeconnexion.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Marks the session as signed out and blanks the stored password before moving to
				// sign-up.
				main.writeData("nok#", "auth");
				main.writeData("#", "mpassword");
				main.loadSignup();
				// The Facebook id is read before cleanDBUser runs; a stored "0" skips the SDK
				// logout.
				if (!main.db.getUserConfig().getFbid().equals("0")) {
					disconnectFromFacebook();
				}
				main.db.cleanDBUser();
			}

		});

		// Account deletion goes through a confirmation dialog before anything is changed.
		RelativeLayout btDeleteAccount = (RelativeLayout) rootView.findViewById(R.id.btDeleteAccount);
		btDeleteAccount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is not cancelable, so back or an outside tap cannot dismiss it;
				// ANNULER only closes it, and only CONFIRMER deletes.
				AlertDialog.Builder alert_box = new AlertDialog.Builder(main);
				alert_box.setMessage("Êtes-vous sûr de vouloir supprimer votre compte ?");
				alert_box.setNegativeButton("ANNULER", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
					}
				});
				alert_box.setPositiveButton("CONFIRMER", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// Signs out and shows sign-up first; the id and email for the delete call
						// are then read from the database.
						main.writeData("nok#", "auth");
						main.loadSignup();
						if (!main.db.getUserConfig().getFbid().equals("0")) {
							disconnectFromFacebook();
						}
						String[] urls = {"Contributors"};
						Middleware middle = new Middleware(main);
						try {
							// cleanDBUser sits inside the try after deleteAccount, so local user
							// data is cleared only when that call returns without one of the
							// caught exceptions.
							middle.deleteAccount(main.db.getUserConfig().getId(), main.db.getUserConfig().getEmail());
							main.db.cleanDBUser();
						} catch (IOException e) {
							e.printStackTrace();
						} catch (InterruptedException e) {
							e.printStackTrace();
						} catch (ExecutionException e) {
							e.printStackTrace();
						}
					}
				});
				alert_box.setCancelable(false);
				alert_box.create().show();
			}

		});

		// Each row hands its value view to a panel method so the panel can write the new choice
		// back into it when it closes.
		RelativeLayout btGender = (RelativeLayout) rootView.findViewById(R.id.containerGender);
		btGender.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadSelectGender(gender_value);
			}
		});

		RelativeLayout btUE = (RelativeLayout) rootView.findViewById(R.id.containerUe);
		btUE.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadSelectUe(ue_value);
			}
		});

		RelativeLayout btStudyTimer = (RelativeLayout) rootView.findViewById(R.id.containerStudyTimer);
		btStudyTimer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadConfigStudyTimer(studyTimerValue);
			}
		});

		RelativeLayout btSchool = (RelativeLayout) rootView.findViewById(R.id.containerSchool);
		btSchool.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadSelectSchool(school_value);
			}
		});

		// Tapping one of these text fields opens the input panel, which on save writes the new
		// text back into the tapped field.
		EditText email_btn = (EditText) rootView.findViewById(R.id.editText_email);
		email_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadInputMail(editText_email);
			}
		});

		EditText btInputNom = (EditText) rootView.findViewById(R.id.editText_nom);
		btInputNom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadInputNom(editText_nom);
			}
		});

		EditText btInputPrenom = (EditText) rootView.findViewById(R.id.editText_prenom);
		btInputPrenom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadInputPreNom(editText_prenom);
			}
		});

		// Dismisses any progress dialog still held by the activity, e.g. the one loadSelectUe
		// shows, once setup has finished.
		if(main!=null && main.mProgressHUD!=null)
			main.mProgressHUD.cancel();
	}

	// Formats a stored "H:M" time as zero-padded "HH:MM"
	public String gwToHour(String options){
		// Splits on ':' and left-pads each of the first two parts to two digits, e.g. "7:5" gives
		// "07:05" and "19:30" stays as is; input without a ':' leaves only planning[0], and
		// reading planning[1] throws.
		String[] planning = options.split(":");
		if(planning[0].length()==1){
			planning[0] = "0"+planning[0];
		}
		if(planning[1].length()==1){
			planning[1] = "0"+planning[1];
		}
		return planning[0]+":"+planning[1];
	}

	/**
	 * Opens the shared text-input panel for the first name: the list and main bar hide,
	 * actionBar_parameter and containerInput show, and editInput starts with the field's current
	 * text. The panel's menuButtonParameter acts as the save button, and its listener is replaced
	 * on every open, so whichever input method ran last decides which config field it writes.
	 */
	public void loadInputPreNom(final EditText editText){
		main.loadActionBar(2, "");

		final ScrollView scrollview = (ScrollView) rootView.findViewById(R.id.scrollView1);
		scrollview.setVisibility(ScrollView.GONE);

		final RelativeLayout actionBar = (RelativeLayout) rootView.findViewById(R.id.actionBar_parameter);
		actionBar.setVisibility(RelativeLayout.VISIBLE);

		final RelativeLayout rLayout = (RelativeLayout) rootView.findViewById(R.id.containerInput);
		rLayout.setVisibility(RelativeLayout.VISIBLE);

		ImageButton button = (ImageButton) rootView.findViewById(R.id.menuButtonParameter);

		TextView appNameTxt = (TextView)  rootView.findViewById(R.id.appNameParameter);
		appNameTxt.setText(("Prénom").toUpperCase());
		appNameTxt.setTypeface(main.knockout);
		appNameTxt.getPaint().setSubpixelText(true);

		final EditText editInput = (EditText) rootView.findViewById(R.id.editInput);
		editInput.setText(editText.getText().toString());
		editInput.setTypeface(main.knockout);
		editInput.getPaint().setSubpixelText(true);
		editInput.setHint(("Prénom").toUpperCase());

		// Saving copies editInput into config, stores it, mirrors it into the settings field,
		// restores the list and action bar, and then syncs.
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				config.setPrenom(editInput.getText().toString());
				main.db.updateUserConfig(config);
				editText.setText(editInput.getText().toString());
				actionBar.setVisibility(RelativeLayout.GONE);
				rLayout.setVisibility(RelativeLayout.GONE);
				// After loadActionBar(0, ...) the handler re-binds main.menuButton so it again
				// closes the screen to home, as set up in onActivityCreated; every panel close
				// path below repeats this.
				main.loadActionBar(0, "");
				main.menuButton.setBackgroundResource(R.drawable.close_correction);
				main.menuButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							main.loadHome(false, false);
						} catch (IOException e) {
							e.printStackTrace();
						} catch (InterruptedException e) {
							e.printStackTrace();
						} catch (ExecutionException e) {
							e.printStackTrace();
						}
					}
				});
				scrollview.setVisibility(ScrollView.VISIBLE);
				String[] urls = {"Contributors"};
				try {
					new Middleware(main).syncUserLoad(main.appID, "0", urls);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * Same panel and flow as loadInputPreNom, with the saved text written through setNom instead.
	 */
	public void loadInputNom(final EditText editText){
		main.loadActionBar(2, "");

		final ScrollView scrollview = (ScrollView) rootView.findViewById(R.id.scrollView1);
		scrollview.setVisibility(ScrollView.GONE);

		final RelativeLayout actionBar = (RelativeLayout) rootView.findViewById(R.id.actionBar_parameter);
		actionBar.setVisibility(RelativeLayout.VISIBLE);

		final RelativeLayout rLayout = (RelativeLayout) rootView.findViewById(R.id.containerInput);
		rLayout.setVisibility(RelativeLayout.VISIBLE);

		ImageButton button = (ImageButton) rootView.findViewById(R.id.menuButtonParameter);

		TextView appNameTxt = (TextView)  rootView.findViewById(R.id.appNameParameter);
		appNameTxt.setText(("Nom").toUpperCase());
		appNameTxt.setTypeface(main.knockout);
		appNameTxt.getPaint().setSubpixelText(true);

		final EditText editInput = (EditText) rootView.findViewById(R.id.editInput);
		editInput.setText(editText.getText().toString());
		editInput.setTypeface(main.knockout);
		editInput.getPaint().setSubpixelText(true);
		editInput.setHint(("Nom").toUpperCase());

		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				config.setNom(editInput.getText().toString());
				main.db.updateUserConfig(config);
				editText.setText(editInput.getText().toString());
				actionBar.setVisibility(RelativeLayout.GONE);
				rLayout.setVisibility(RelativeLayout.GONE);
				main.loadActionBar(0, "");
				main.menuButton.setBackgroundResource(R.drawable.close_correction);
				main.menuButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							main.loadHome(false, false);
						} catch (IOException e) {
							e.printStackTrace();
						} catch (InterruptedException e) {
							e.printStackTrace();
						} catch (ExecutionException e) {
							e.printStackTrace();
						}
					}
				});
				scrollview.setVisibility(ScrollView.VISIBLE);
				String[] urls = {"Contributors"};
				try {
					new Middleware(main).syncUserLoad(main.appID, "0", urls);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Opens the study-timer panel with a 24-hour TimePicker; the button switches the reminder on
	 * or off, and its label doubles as the on/off state.
	 */
	public void loadConfigStudyTimer(final TextView editText){
		main.loadActionBar(2, "");

		final ScrollView scrollview = (ScrollView) rootView.findViewById(R.id.scrollView1);
		scrollview.setVisibility(ScrollView.GONE);

		final RelativeLayout actionBar = (RelativeLayout) rootView.findViewById(R.id.actionBar_parameter);
		actionBar.setVisibility(RelativeLayout.VISIBLE);

		final RelativeLayout rLayout = (RelativeLayout) rootView.findViewById(R.id.containerConfigSutdyTimer);
		rLayout.setVisibility(RelativeLayout.VISIBLE);

		ImageButton button = (ImageButton) rootView.findViewById(R.id.menuButtonParameter);

		TextView appNameTxt = (TextView)  rootView.findViewById(R.id.appNameParameter);
		appNameTxt.setText(("StudyTimer").toUpperCase());
		appNameTxt.setTypeface(main.knockout);
		appNameTxt.getPaint().setSubpixelText(true);

		TextView text1 = (TextView)  rootView.findViewById(R.id.studyTimerText1);
		TextView text2 = (TextView)  rootView.findViewById(R.id.studyTimerText2);
		text1.setTypeface(main.roboto);
		text1.getPaint().setSubpixelText(true);
		text2.setTypeface(main.roboto);
		text2.getPaint().setSubpixelText(true);

		final TimePicker timePicker = (TimePicker) rootView.findViewById(R.id.studyTimerTimePicker);
		timePicker.setIs24HourView(true);

		final Button studyTimerButton = (Button) rootView.findViewById(R.id.studyTimerButton);


		// While the button shows the upper-cased R.string.desactiver label, which the activate
		// branch below sets, moving the picker saves the time as "H:M#" under "studytimer" and
		// refreshes the list value. The alarm itself is only scheduled by that activate branch.
		timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			@Override
			public void onTimeChanged(TimePicker timePicker, int i, int i1) {
				if(studyTimerButton.getText().toString().equals(main.getString(R.string.desactiver).toUpperCase())){
					main.writeData((timePicker.getCurrentHour())+":"+timePicker.getCurrentMinute()+"#", "studytimer");
					editText.setText(gwToHour(main.readData("studytimer")));
				}
			}
		});

		studyTimerButton.setTypeface(main.roboto);
		studyTimerButton.getPaint().setSubpixelText(true);

		// A stored time is split on ':' and parsed back into the picker, e.g. "21:15" sets 21 and
		// 15; with nothing stored, the picker starts at 19:00 and the button reads "ACTIVER".
		if (!main.readData("studytimer").equals("0") && !main.readData("studytimer").equals("")) {
			String data = main.readData("studytimer");
			String[] executeTimer = data.split(":");
			timePicker.setCurrentHour(Integer.parseInt(executeTimer[0]));
			timePicker.setCurrentMinute(Integer.parseInt(executeTimer[1]));
			studyTimerButton.setText(main.getString(R.string.desactiver));
		} else {
			studyTimerButton.setText("ACTIVER");
			timePicker.setCurrentHour(19);
			timePicker.setCurrentMinute(0);
		}

		studyTimerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The label decides the branch. "ACTIVER" turns the reminder on by saving the
				// time, calling setAlarm and showing it formatted; any other label turns it off by
				// writing "0#", calling delAlarm and showing the deactivated label.
				if(studyTimerButton.getText().toString().equals("ACTIVER")){
					studyTimerButton.setText(main.getString(R.string.desactiver).toUpperCase());
					main.writeData((timePicker.getCurrentHour())+":"+timePicker.getCurrentMinute()+"#", "studytimer");
					main.setAlarm(timePicker.getCurrentHour(), timePicker.getCurrentMinute());
					editText.setText(gwToHour(main.readData("studytimer")));
				}else{
					studyTimerButton.setText("ACTIVER");
					main.writeData("0#", "studytimer");
					main.delAlarm();
					editText.setText(main.getString(R.string.desactiver));
				}
			}
		});



		// Closing this panel only restores the list; the timer was already saved by the button and
		// picker listeners, so nothing is synced here.
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				actionBar.setVisibility(RelativeLayout.GONE);
				rLayout.setVisibility(RelativeLayout.GONE);
				main.loadActionBar(0, "");
				main.menuButton.setBackgroundResource(R.drawable.close_correction);
				main.menuButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							main.loadHome(false, false);
						} catch (IOException e) {
							e.printStackTrace();
						} catch (InterruptedException e) {
							e.printStackTrace();
						} catch (ExecutionException e) {
							e.printStackTrace();
						}
					}
				});
				scrollview.setVisibility(ScrollView.VISIBLE);
			}
		});
	}

	/**
	 * Same input panel and flow as the name methods; the saved text goes to setEmail and is synced
	 * the same way.
	 */
	public void loadInputMail(final EditText editText){
		main.loadActionBar(2, "");

		final ScrollView scrollview = (ScrollView) rootView.findViewById(R.id.scrollView1);
		scrollview.setVisibility(ScrollView.GONE);

		final RelativeLayout actionBar = (RelativeLayout) rootView.findViewById(R.id.actionBar_parameter);
		actionBar.setVisibility(RelativeLayout.VISIBLE);

		final RelativeLayout rLayout = (RelativeLayout) rootView.findViewById(R.id.containerInput);
		rLayout.setVisibility(RelativeLayout.VISIBLE);

		ImageButton button = (ImageButton) rootView.findViewById(R.id.menuButtonParameter);

		TextView appNameTxt = (TextView)  rootView.findViewById(R.id.appNameParameter);
		appNameTxt.setText("Email".toUpperCase());
		appNameTxt.setTypeface(main.knockout);
		appNameTxt.getPaint().setSubpixelText(true);

		final EditText editInput = (EditText) rootView.findViewById(R.id.editInput);
		editInput.setText(editText.getText().toString());
		editInput.setTypeface(main.knockout);
		editInput.getPaint().setSubpixelText(true);
		editInput.setHint(("Email").toUpperCase());

		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				config.setEmail(editInput.getText().toString());
				main.db.updateUserConfig(config);
				editText.setText(editInput.getText().toString());
				actionBar.setVisibility(RelativeLayout.GONE);
				rLayout.setVisibility(RelativeLayout.GONE);
				main.loadActionBar(0, "");
				main.menuButton.setBackgroundResource(R.drawable.close_correction);
				main.menuButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							main.loadHome(false, false);
						} catch (IOException e) {
							e.printStackTrace();
						} catch (InterruptedException e) {
							e.printStackTrace();
						} catch (ExecutionException e) {
							e.printStackTrace();
						}
					}
				});
				scrollview.setVisibility(ScrollView.VISIBLE);
				String[] urls = {"Contributors"};
				try {
					new Middleware(main).syncUserLoad(main.appID, "0", urls);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Shows the select panel with every school title from the database. Typing filters the list, a
	 * tap saves the school id and syncs, and the close button just shows the stored school again.
	 */
	public void loadSelectSchool(final TextView textView){
		main.loadActionBar(2, "");

		final ScrollView scrollview = (ScrollView) rootView.findViewById(R.id.scrollView1);
		scrollview.setVisibility(ScrollView.GONE);

		final RelativeLayout actionBar = (RelativeLayout) rootView.findViewById(R.id.actionBar_parameter);
		actionBar.setVisibility(RelativeLayout.VISIBLE);

		final LinearLayout rLayout = (LinearLayout) rootView.findViewById(R.id.containerSelect);
		rLayout.setVisibility(RelativeLayout.VISIBLE);

		ImageButton button = (ImageButton) rootView.findViewById(R.id.menuButtonParameter);

		TextView appNameTxt = (TextView)  rootView.findViewById(R.id.appNameParameter);
		// App 50 titles the panel "ENTREPRISE"; all others use "ÉTABLISSEMENT".
		appNameTxt.setText("établissement".toUpperCase());
		if(main.appID.equals("50")){
			appNameTxt.setText("entreprise".toUpperCase());
		}
		appNameTxt.setTypeface(main.knockout);
		appNameTxt.getPaint().setSubpixelText(true);

		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				actionBar.setVisibility(RelativeLayout.GONE);
				rLayout.setVisibility(RelativeLayout.GONE);
				main.loadActionBar(0, "");
				main.menuButton.setBackgroundResource(R.drawable.close_correction);
				main.menuButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							main.loadHome(false, false);
						} catch (IOException e) {
							e.printStackTrace();
						} catch (InterruptedException e) {
							e.printStackTrace();
						} catch (ExecutionException e) {
							e.printStackTrace();
						}
					}
				});
				// Closing without a pick rebuilds the label from the stored school as plain text,
				// so it still reflects any earlier choice.
				String txt = (main.db.getSchoolWithId(config.getSchool()) != null ? main.db.getSchoolWithId(config.getSchool()).getTitle() : "");
				textView.setText(Html.fromHtml(txt).toString());
				scrollview.setVisibility(ScrollView.VISIBLE);
			}
		});

		// Titles are copied from the field tpmData, which the click handler later searches for the
		// tapped title.
		ArrayList<String> aMschool = new ArrayList<String>();
		tpmData = main.db.getSchool();
		for (int i = 0; i < tpmData.size(); i++) {
			aMschool.add(tpmData.get(i).getTitle());
		}



		// listViewSearch and containerSelect are shared by the school, UE and gender panels; each
		// call replaces the adapter and the item click listener.
		final ListView listView =(ListView) rootView.findViewById(R.id.listViewSearch);
		listView.setAdapter(new SelectAdapter("school", main, android.R.layout.simple_list_item_1, aMschool));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int mposition, long l) {
				// The id is found by scanning tpmData for the title at the clicked position,
				// compared with == so it must be the same String instance; the last match wins,
				// and no match stores school 0.
				int idSchool = 0;
				for (int i = 0; i < tpmData.size(); i++) {
					if (listView.getAdapter().getItem(mposition) == tpmData.get(i).getTitle())
						idSchool = tpmData.get(i).getId();
				}
				config.setSchool(idSchool);
				main.db.updateUserConfig(config);
				actionBar.setVisibility(RelativeLayout.GONE);
				rLayout.setVisibility(RelativeLayout.GONE);
				main.loadActionBar(0, "");
				main.menuButton.setBackgroundResource(R.drawable.close_correction);
				main.menuButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							main.loadHome(false, false);
						} catch (IOException e) {
							e.printStackTrace();
						} catch (InterruptedException e) {
							e.printStackTrace();
						} catch (ExecutionException e) {
							e.printStackTrace();
						}
					}
				});
				String txt = (main.db.getSchoolWithId(config.getSchool()) != null ? main.db.getSchoolWithId(config.getSchool()).getTitle() : "");
				textView.setText(Html.fromHtml(txt).toString());
				scrollview.setVisibility(ScrollView.VISIBLE);
				// The sync runs after the label and list are restored, so the choice is already
				// stored and shown.
				String[] urls = {"Contributors"};
				try {
					new Middleware(main).syncUserLoad(main.appID, "0", urls);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		// The search box is made visible here; the UE and gender panels hide it again because they
		// reuse the same containerSelect view.
		SearchView searchView = (SearchView) rootView.findViewById(R.id.searchView);
		searchView.setVisibility(SearchView.VISIBLE);
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String s) {
				return false;
			}

			@Override
			public boolean onQueryTextChange(String s) {
				ArrayList<String> aMschool = new ArrayList<String>();
				// Each keystroke re-queries getSchoolFromStr and replaces both tpmData and the
				// adapter, so after filtering, the click handler looks up ids among the filtered
				// schools only; returning false keeps the SearchView's default handling.
				tpmData = main.db.getSchoolFromStr(s);
				for (int i = 0; i < tpmData.size(); i++) {
					aMschool.add(tpmData.get(i).getTitle());
				}
				listView.setAdapter(new SelectAdapter("school", main, android.R.layout.simple_list_item_1, aMschool));
				return false;
			}
		});
	}

	/**
	 * Same select panel without search, listing UEs. A tap shows a progress dialog and, after a
	 * delay, stores the choice and runs a category sync followed by a user sync.
	 */
	public void loadSelectUe(final TextView textView) {
		main.loadActionBar(2, "");

		final ScrollView scrollview = (ScrollView) rootView.findViewById(R.id.scrollView1);
		scrollview.setVisibility(ScrollView.GONE);

		final RelativeLayout actionBar = (RelativeLayout) rootView.findViewById(R.id.actionBar_parameter);
		actionBar.setVisibility(RelativeLayout.VISIBLE);

		final LinearLayout rLayout = (LinearLayout) rootView.findViewById(R.id.containerSelect);
		rLayout.setVisibility(RelativeLayout.VISIBLE);

		ImageButton button = (ImageButton) rootView.findViewById(R.id.menuButtonParameter);

		TextView appNameTxt = (TextView) rootView.findViewById(R.id.appNameParameter);
		appNameTxt.setText("filière".toUpperCase());
		appNameTxt.setTypeface(main.knockout);
		appNameTxt.getPaint().setSubpixelText(true);

		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				actionBar.setVisibility(RelativeLayout.GONE);
				rLayout.setVisibility(RelativeLayout.GONE);
				main.loadActionBar(0, "");
				main.menuButton.setBackgroundResource(R.drawable.close_correction);
				main.menuButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							main.loadHome(false, false);
						} catch (IOException e) {
							e.printStackTrace();
						} catch (InterruptedException e) {
							e.printStackTrace();
						} catch (ExecutionException e) {
							e.printStackTrace();
						}
					}
				});
				// On close, the label is reset to the title of the UE with config's id, used as
				// is.
				String txt = (main.db.getUeWithId(config.getUe()) != null ? main.db.getUeWithId(config.getUe()).getTitle() : "");
				textView.setText(txt);
				scrollview.setVisibility(ScrollView.VISIBLE);
			}
		});

		SearchView searchView =(SearchView) rootView.findViewById(R.id.searchView);
		searchView.setVisibility(SearchView.GONE);

		ArrayList<String> aMue = new ArrayList<String>();
		// A local tpmData hides the field, so the school search state is left alone; the delayed
		// click task reads this local list.
		final ArrayList<Ue> tpmData = main.db.getUe();
		for(int i = 0; i < tpmData.size(); i++) {
			if(main.appID.equals("68")){
				// App 68 stores several comma-separated entries in one UE title
				String[] ues = tpmData.get(i).getTitle().split(",");
				System.out.println("aMue => "+ues.length);
				// Each piece is trimmed and upper-cased, e.g. a title "Alpha, beta" adds "ALPHA"
				// and "BETA"; the chosen piece is later saved as config data rather than as a UE
				// id.
				for (int j = 0; j < ues.length; j++) {
					aMue.add(ues[j].trim().toUpperCase());
					System.out.println("aMue => "+ues[j].trim());
				}
			}else{
				aMue.add(tpmData.get(i).getTitle());
			}
		}

		final ListView listView =(ListView) rootView.findViewById(R.id.listViewSearch);
		listView.setAdapter(new SelectAdapter("ue", main, android.R.layout.simple_list_item_1, aMue));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, final int mposition, long l) {
				// The dialog is kept in main.mProgressHUD, which onActivityCreated cancels when
				// this screen is set up again.
				main.mProgressHUD = ProgressHUD.show(main, "Merci de patienter ...", true, false, null);
				main.mProgressHUD.show();
				// The work is posted 3000 ms later on a Handler created on this thread, so it runs
				// on the UI thread after the dialog has appeared; mposition is final so the
				// Runnable can capture it.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// Other apps map the clicked title to a UE id with the same == scan as
						// schools, storing 0 when nothing matches; app 68 saves the clicked text
						// itself into config data.
						if(!main.appID.equals("68")){
							int idUE = 0;
							for(int i = 0; i < tpmData.size(); i++) {
								if (listView.getAdapter().getItem(mposition) == tpmData.get(i).getTitle())
									idUE = tpmData.get(i).getId();
							}
							config.setUe(idUE);
						}else{
							String data = (String) listView.getAdapter().getItem(mposition);
							config.setData(data);
						}
						// config is stored first. The category sync then gets the stored
						// "category" sync time and a "fromparameters" entry, and the user sync
						// follows whether or not the category sync threw.
						main.db.updateUserConfig(config);
						try {
							String[] urls = {"Contributors", "fromparameters"};
							new Middleware(main).syncCategories(main.appID, "" + main.db.getSyncTimeWithKey("category"), urls);
						} catch (IOException e) {
							e.printStackTrace();
						} catch (InterruptedException e) {
							e.printStackTrace();
						} catch (ExecutionException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						String[] urls1 = {"Contributors"};
						try {
							new Middleware(main).syncUserLoad(main.appID, "0", urls1);
						} catch (IOException e) {
							e.printStackTrace();
						} catch (InterruptedException e) {
							e.printStackTrace();
						} catch (ExecutionException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, 3000);
			}
		});
	}

	/**
	 * Select panel with three fixed entries, homme, femme and "Indéfinis", and no search field; a
	 * tap saves the code, shows the text and syncs.
	 */
	public void loadSelectGender(final TextView textView) {
		main.loadActionBar(2, "");

		final ScrollView scrollview = (ScrollView) rootView.findViewById(R.id.scrollView1);
		scrollview.setVisibility(ScrollView.GONE);

		final RelativeLayout actionBar = (RelativeLayout) rootView.findViewById(R.id.actionBar_parameter);
		actionBar.setVisibility(RelativeLayout.VISIBLE);

		final LinearLayout rLayout = (LinearLayout) rootView.findViewById(R.id.containerSelect);
		rLayout.setVisibility(RelativeLayout.VISIBLE);

		ImageButton button = (ImageButton) rootView.findViewById(R.id.menuButtonParameter);

		TextView appNameTxt = (TextView) rootView.findViewById(R.id.appNameParameter);
		appNameTxt.setText(main.getString(R.string.sexe).toUpperCase());
		appNameTxt.setTypeface(main.knockout);
		appNameTxt.getPaint().setSubpixelText(true);

		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				actionBar.setVisibility(RelativeLayout.GONE);
				rLayout.setVisibility(RelativeLayout.GONE);
				main.loadActionBar(0, "");
				main.menuButton.setBackgroundResource(R.drawable.close_correction);
				main.menuButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							main.loadHome(false, false);
						} catch (IOException e) {
							e.printStackTrace();
						} catch (InterruptedException e) {
							e.printStackTrace();
						} catch (ExecutionException e) {
							e.printStackTrace();
						}
					}
				});

				String genderText;
				if (config.getGender() == 0) {
					genderText = main.getString(R.string.homme);
				} else if (config.getGender() == 1) {
					genderText = main.getString(R.string.femme);
				} else {
					genderText = "Indéfinis";
				}
				textView.setText(genderText);
				scrollview.setVisibility(ScrollView.VISIBLE);
			}
		});

		SearchView searchView =(SearchView) rootView.findViewById(R.id.searchView);
		searchView.setVisibility(SearchView.GONE);

		final ArrayList<String> aMgender = new ArrayList<String>();
		aMgender.add(main.getString(R.string.homme));
		aMgender.add(main.getString(R.string.femme));
		aMgender.add("Indéfinis");

		final ListView listView =(ListView) rootView.findViewById(R.id.listViewSearch);
		listView.setAdapter(new SelectAdapter("gender", main, android.R.layout.simple_list_item_1, aMgender));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int mposition, long l) {
				// The clicked text maps back to a code: homme gives 0, femme gives 1, and anything
				// else stays 2, the same codes the display mapping reads.
				int idGender = 2;
				if (main.getString(R.string.homme).equals(listView.getAdapter().getItem(mposition)))
					idGender = 0;
				if (main.getString(R.string.femme).equals(listView.getAdapter().getItem(mposition)))
					idGender = 1;
				config.setGender(idGender);
				main.db.updateUserConfig(config);
				System.out.println("In SELECT Onclick=>" + idGender + "=>" + listView.getAdapter().getItem(mposition) + "=>" + main.db.getUserConfig().getGender());
				listView.setAdapter(new SelectAdapter("gender", main, android.R.layout.simple_list_item_1, aMgender));
				actionBar.setVisibility(RelativeLayout.GONE);
				rLayout.setVisibility(RelativeLayout.GONE);
				main.loadActionBar(0, "");
				main.menuButton.setBackgroundResource(R.drawable.close_correction);
				main.menuButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							main.loadHome(false, false);
						} catch (IOException e) {
							e.printStackTrace();
						} catch (InterruptedException e) {
							e.printStackTrace();
						} catch (ExecutionException e) {
							e.printStackTrace();
						}
					}
				});
				String genderText;
				if (config.getGender() == 0) {
					genderText = main.getString(R.string.homme);
				} else if (config.getGender() == 1) {
					genderText = main.getString(R.string.femme);
				} else {
					genderText = "Indéfinis";
				}
				textView.setText(genderText);
				scrollview.setVisibility(ScrollView.VISIBLE);
				String[] urls = {"Contributors"};
				try {
					new Middleware(main).syncUserLoad(main.appID, "0", urls);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Hides the feedback panel and returns to the list the same way the panel's own close button
	 * does; the send button calls it after posting.
	 */
	public void closeFEEDBACK() {
		RelativeLayout rLayout = (RelativeLayout) rootView.findViewById(R.id.containerFEEDBACK);
		final ScrollView scrollview = (ScrollView) rootView.findViewById(R.id.scrollView1);
		final RelativeLayout actionBar = (RelativeLayout) rootView.findViewById(R.id.actionBar_parameter);
		actionBar.setVisibility(RelativeLayout.GONE);
		rLayout.setVisibility(RelativeLayout.GONE);
		main.loadActionBar(0, "");
		main.menuButton.setBackgroundResource(R.drawable.close_correction);
		main.menuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					main.loadHome(false, false);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				}
			}
		});
		scrollview.setVisibility(ScrollView.VISIBLE);
	}

	/**
	 * Opens the feedback panel, which holds the text box and send button wired in
	 * onActivityCreated; the close button only hides it and leaves any typed text in the box.
	 */
	public void loadFEEDBACK() {
		main.loadActionBar(2, "");

		final ScrollView scrollview = (ScrollView) rootView.findViewById(R.id.scrollView1);
		scrollview.setVisibility(ScrollView.GONE);

		final RelativeLayout actionBar = (RelativeLayout) rootView.findViewById(R.id.actionBar_parameter);
		actionBar.setVisibility(RelativeLayout.VISIBLE);

		final RelativeLayout rLayout = (RelativeLayout) rootView.findViewById(R.id.containerFEEDBACK);
		rLayout.setVisibility(RelativeLayout.VISIBLE);

		ImageButton button = (ImageButton) rootView.findViewById(R.id.menuButtonParameter);

		TextView appNameTxt = (TextView) rootView.findViewById(R.id.appNameParameter);
		appNameTxt.setText("FEEDBACK");
		appNameTxt.setTypeface(main.knockout);
		appNameTxt.getPaint().setSubpixelText(true);

		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				actionBar.setVisibility(RelativeLayout.GONE);
				rLayout.setVisibility(RelativeLayout.GONE);
				main.loadActionBar(0, "");
				main.menuButton.setBackgroundResource(R.drawable.close_correction);
				main.menuButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							main.loadHome(false, false);
						} catch (IOException e) {
							e.printStackTrace();
						} catch (InterruptedException e) {
							e.printStackTrace();
						} catch (ExecutionException e) {
							e.printStackTrace();
						}
					}
				});
				scrollview.setVisibility(ScrollView.VISIBLE);
			}
		});
	}

	// Without an accepted rgpd1 consent the user is sent back home instead of staying here
	public void closeCGU() {
		// rgpd1 counts as not accepted when it is "", "0" or the text "null"; the same three-way
		// check guards the panel's close button in loadCGU.
		if (main.db.getUserConfig().getRgpd1().equals("") || main.db.getUserConfig().getRgpd1().equals("0") || main.db.getUserConfig().getRgpd1().toString().equals("null")) {
			try {
				main.loadHome(false, false);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			}
		} else {
			((RelativeLayout) rootView.findViewById(R.id.containerCGU)).setVisibility(RelativeLayout.GONE);
			// Back to the settings list and the main action bar, as the panel's own close button does.
			rootView.findViewById(R.id.actionBar_parameter).setVisibility(View.GONE);
			main.loadActionBar(0, "");
			rootView.findViewById(R.id.scrollView1).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shows the preloaded legal WebView in its own panel; it is opened from the CGU row or forced
	 * on arrival by the "loadCGU" flag.
	 */
	public void loadCGU() {
		main.loadActionBar(2, "");

		final ScrollView scrollview = (ScrollView) rootView.findViewById(R.id.scrollView1);
		scrollview.setVisibility(ScrollView.GONE);

		final RelativeLayout actionBar = (RelativeLayout) rootView.findViewById(R.id.actionBar_parameter);
		actionBar.setVisibility(RelativeLayout.VISIBLE);

		final RelativeLayout rLayout = (RelativeLayout) rootView.findViewById(R.id.containerCGU);
		rLayout.setVisibility(RelativeLayout.VISIBLE);

		ImageButton button = (ImageButton) rootView.findViewById(R.id.menuButtonParameter);

		TextView appNameTxt = (TextView) rootView.findViewById(R.id.appNameParameter);
		appNameTxt.setText(main.getString(R.string.cgu));
		appNameTxt.setTypeface(main.knockout);
		appNameTxt.getPaint().setSubpixelText(true);

		// Close follows closeCGU's rule: without accepted consent the user goes home; otherwise
		// the list returns and main.menuButton is re-bound to close the screen.
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (main.db.getUserConfig().getRgpd1().equals("") || main.db.getUserConfig().getRgpd1().equals("0") || main.db.getUserConfig().getRgpd1().toString().equals("null")) {
					try {
						main.loadHome(false, false);
					} catch (IOException e) {
						e.printStackTrace();
					} catch (InterruptedException e) {
						e.printStackTrace();
					} catch (ExecutionException e) {
						e.printStackTrace();
					}
				} else {
					actionBar.setVisibility(RelativeLayout.GONE);
					rLayout.setVisibility(RelativeLayout.GONE);
					main.loadActionBar(0, "");
					main.menuButton.setBackgroundResource(R.drawable.close_correction);
					main.menuButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								main.loadHome(false, false);
							} catch (IOException e) {
								e.printStackTrace();
							} catch (InterruptedException e) {
								e.printStackTrace();
							} catch (ExecutionException e) {
								e.printStackTrace();
							}
						}
					});
					scrollview.setVisibility(ScrollView.VISIBLE);
				}

			}
		});
	}

	/**
	 * Inflates the settings layout without attaching it, since the fragment manager adds the
	 * returned view; storing it in rootView lets the later methods find their views.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.parametre, container, false);
		return rootView;
	}

	/**
	 * Ends the Facebook SDK session through LoginManager; called on logout and on account deletion
	 * when the stored fbid is not "0".
	 */
	public void disconnectFromFacebook() {
		LoginManager.getInstance().logOut();
	}
}

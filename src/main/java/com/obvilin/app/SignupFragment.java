/*
 * Builds and drives the signup and login entry screen: onActivityCreated resets stored session
 * data, logs out any previous Facebook user, fills in labels and fonts, then styles the layout
 * according to main.appID. Most app IDs get a four-slide tour that changeBg advances, either from
 * left or right swipes on the background or from SyncRunnable, which tourHandler re-posts every
 * 4000 and which advances only once the user has been idle for more than 4000 since the last
 * swipe. Seven IDs instead get a static branded screen, and changeBg does nothing for them. The
 * lifecycle callbacks cancel the pending tick, and onResume posts it again, so at most one tick is
 * queued. Animation timing, Facebook login and stored data are all handled through the
 * MainActivity instance held in main.
 */
package com.obvilin.app;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.login.LoginManager;

import java.util.ArrayList;

/**
 * Every lookup goes through rootView from onCreateView, and every helper goes through main from
 * onActivityCreated, so no method here may run before both are set.
 */
public class SignupFragment extends Fragment {

  /**
   * Host activity cast in onActivityCreated; the listeners, changeBg and SyncRunnable all
   * dereference it.
   */
  public MainActivity main;
  /**
   * Current tour slide, kept in 1..4; changeBg increments it and wraps 4 back to 1.
   */
  public int act = 1;
  /**
   * Time of the last swipe, or of setup, narrowed to int; SyncRunnable measures idle time from it.
   */
  public int currentTimeMillis = 0;
  /**
   * Idle time in milliseconds computed on each SyncRunnable tick.
   */
  public int diff = 0;
  Animation fadeIn;
  Animation fadeOut;
  private View rootView;
  public ProgressHUD mProgressHUD;
  /**
   * A single instance is posted and removed everywhere, so removeCallbacks can always find the
   * queued tick.
   */
  private Runnable tourAdvance = new SyncRunnable();
  /**
   * The no-argument Handler binds to the looper of the constructing thread; the ticks touch views,
   * so that must be the UI thread.
   */
  private Handler tourHandler = new Handler();
  /**
   * Shared loop counter for the staggered slide animations, reset to 0 before each loop.
   */
  public int iterator = 0;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // attachToRoot is false because the fragment manager adds the view itself; the inflated root
    // is kept for all later findViewById calls.
    rootView = inflater.inflate(R.layout.signup, container, false);
    return rootView;
  }

  @Override
  public void onPause() {
    // Stops auto-advance while the fragment is not in front; onResume posts it again.
    tourHandler.removeCallbacks(tourAdvance);
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
    // The auto-advance dropped by onPause starts again; removing first keeps a single one queued.
    tourHandler.removeCallbacks(tourAdvance);
    tourHandler.postDelayed(tourAdvance, 4000);
  }

  @Override
  public void onStop() {
    // Removing the tick again is harmless, since removeCallbacks on a runnable that is not queued
    // does nothing.
    tourHandler.removeCallbacks(tourAdvance);
    super.onStop();
  }

  @Override
  public void onDestroy() {
    tourHandler.removeCallbacks(tourAdvance);
    super.onDestroy();
  }

  @Override
  public void onDestroyView() {
    // A tick left pending past this point would reach changeBg after its views are torn down.
    tourHandler.removeCallbacks(tourAdvance);
    super.onDestroyView();
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // Throws ClassCastException if the host is not a MainActivity.
    main = (MainActivity) getActivity();
    // writeData takes the value first and the key second; these three keys are written before
    // anything else on this screen runs.
    main.writeData("0#", "interstitialCorrection");
    main.loadActionBar(2, "");
    main.writeData("0#", "signup");
    main.writeData("nok#", "auth");


    // Signs out of Facebook only when a stored user config exists and its fbid is not "0"; the
    // null checks keep a missing db or config from throwing.
    if (main.db != null && main.db.getUserConfig() != null && !main.db.getUserConfig().getFbid().equals("0")) {
      LoginManager.getInstance().logOut();
    }

    if (main.db != null) {
      // The stored user is wiped on every entry, so this screen always starts signed out.
      main.db.cleanDBUser();
    }

    TextView txtSignup1 = (TextView) rootView.findViewById(R.id.txtSignup1);
    TextView txtSignup2 = (TextView) rootView.findViewById(R.id.txtSignup2);
    TextView btFbConnect_txt = (TextView) rootView.findViewById(R.id.btFbConnect_txt);
    TextView textView67 = (TextView) rootView.findViewById(R.id.textView67);

    btFbConnect_txt.setText(main.getString(R.string.connection_avec_facebook2));
    btFbConnect_txt.setTypeface(main.roboto);

    txtSignup1.setTypeface(main.roboto);
    txtSignup2.setTypeface(main.roboto);

    // Slide 1 text is set here because changeBg first runs only after a tick or a swipe.
    String tourtitle = getString(R.string.tourTitle1);
    String tourtext = getString(R.string.tourText1);

    txtSignup2.setText(tourtext);
    txtSignup1.setText(tourtitle.toUpperCase());

    RelativeLayout btAllready = (RelativeLayout) rootView.findViewById(R.id.btAllready);
    TextView btAllreadyTxt = (TextView) rootView.findViewById(R.id.btAllreadyTxt);
    btAllreadyTxt.setText(main.getString(R.string.allready_member));

    TextView btLogin_txt = (TextView) rootView.findViewById(R.id.btLogin_txt);
    btLogin_txt.setText(main.getString(R.string.creer_un_compte));

    // Same id as btFbConnect_txt above, so both variables refer to one view.
    TextView btFbConnect_txt1 = (TextView) rootView.findViewById(R.id.btFbConnect_txt);
    btFbConnect_txt1.setText(main.getString(R.string.connection_avec_facebook2));

    TextView txtSignup3 = (TextView) rootView.findViewById(R.id.titleLogin);

    EditText inputMail = (EditText) rootView.findViewById(R.id.inputMail);
    EditText inputMail2 = (EditText) rootView.findViewById(R.id.inputMail2);
    EditText inputPassword = (EditText) rootView.findViewById(R.id.inputPassword);
    EditText inputRepeatPassword = (EditText) rootView.findViewById(R.id.inputRepeatPassword);
    EditText inputPwd3 = (EditText) rootView.findViewById(R.id.inputPwd3);
    EditText inputNickName = (EditText) rootView.findViewById(R.id.inputNickName);

    Button buttonConnexion = (Button) rootView.findViewById(R.id.buttonConnexion);
    Button buttonCreation = (Button) rootView.findViewById(R.id.buttonCreation);
    Button buttonMdp = (Button) rootView.findViewById(R.id.buttonMdp);

    buttonCreation.setText(main.getString(R.string.creer_un_compte));
    if (main.appID.equals("68")) btLogin_txt.setTextColor(Color.parseColor("#ffffff"));
    buttonMdp.setText(main.getString(R.string.mdp_oublie));
    buttonConnexion.setText(main.getString(R.string.me_connecter));

    btLogin_txt.setTypeface(main.roboto);
    txtSignup3.setTypeface(main.roboto);
    btFbConnect_txt1.setTypeface(main.roboto);

    inputMail.setTypeface(main.roboto);

    // The code treats "0" as "no saved email"; otherwise the saved address prefills both the login
    // field and the second email field.
    if (!main.readData("useremail").equals("0")) {
      inputMail.setText(main.readData("useremail"));
      inputMail2.setText(main.readData("useremail"));
    }

    inputPassword.setTypeface(main.roboto);
    inputRepeatPassword.setTypeface(main.roboto);
    inputNickName.setTypeface(main.roboto);
    buttonConnexion.setTypeface(main.roboto);
    buttonCreation.setTypeface(main.roboto);
    buttonMdp.setTypeface(main.roboto);
    inputPassword.setHint(main.getString(R.string.mdp));
    inputRepeatPassword.setHint(main.getString(R.string.mdp));
    inputNickName.setHint(main.getString(R.string.nom_utilisateur));
    // First auto-advance tick; onResume removes and re-posts it, so only one stays queued.
    tourHandler.postDelayed(tourAdvance, 4000);

    // LISTENERS
    RelativeLayout btFbConnect = (RelativeLayout) rootView.findViewById(R.id.btFbConnect);
    btFbConnect.setOnClickListener(new FbConnectClickListener());

    RelativeLayout signupBG = (RelativeLayout) rootView.findViewById(R.id.signupBG);

    // Asks the parent containers not to intercept touches, so swipes reach the background's
    // listener.
    signupBG.requestDisallowInterceptTouchEvent(true);

    // Starts the idle clock that SyncRunnable compares against.
    currentTimeMillis = (int) System.currentTimeMillis();
    // onTouch returns the gesture detector's result, which decides whether the event counts as
    // consumed.
    signupBG.setOnTouchListener(new OnSwipeTouchListener(main) {
      public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
      }

      // Maps act so that the increment inside changeBg lands on the previous slide: 1 becomes 3
      // and then 4; 2 becomes 4, then 5, which wraps to 1; 3 becomes 1 and then 2; 4 becomes 2 and
      // then 3. It also resets the idle clock, so the timer does not skip ahead right after a
      // swipe.
      public void onSwipeRight() {
        currentTimeMillis = (int) System.currentTimeMillis();
        if (act == 1) {
          act = 3;
        } else if (act == 2) {
          act = 4;
        } else if (act == 3) {
          act = 1;
        } else if (act == 4) {
          act = 2;
        }

        changeBg();
      }

      // No remapping here; the increment inside changeBg moves forward, for example from 4, which
      // wraps to 1.
      public void onSwipeLeft() {
        currentTimeMillis = (int) System.currentTimeMillis();
        changeBg();
      }


      // Vertical swipes are ignored.
      public void onSwipeTop() {
      }

      public void onSwipeBottom() {
      }

    });


   // LOAD VIEWS
    RelativeLayout view1 = (RelativeLayout) rootView.findViewById(R.id.view1);
    RelativeLayout view2 = (RelativeLayout) rootView.findViewById(R.id.view2);
    RelativeLayout view3 = (RelativeLayout) rootView.findViewById(R.id.view3);
    RelativeLayout view4 = (RelativeLayout) rootView.findViewById(R.id.view4);

    ImageView screen1_2 = (ImageView) rootView.findViewById(R.id.screen1_2);
    ImageView logostudyquizz = (ImageView) rootView.findViewById(R.id.logostudyquizz);

    LinearLayout txtSignup_container =(LinearLayout) rootView.findViewById(R.id.txtSignup_container);
    RelativeLayout btLogin = (RelativeLayout) rootView.findViewById(R.id.btLogin);

    // Same id as btFbConnect, looked up again under a second name.
    RelativeLayout btFbConnect2 = (RelativeLayout) rootView.findViewById(R.id.btFbConnect);
    // This ID hides the logo and swaps the background image, but it is not in the list below, so
    // it keeps the tour, and changeBg still animates it.
    if (main.appID.equals("39")) {
      logostudyquizz.setVisibility(View.GONE);
      ImageView signupBGimg1 = (ImageView) rootView.findViewById(R.id.signupBGimg1);
      signupBGimg1.setImageResource(R.drawable.launchimage28);
    }

    ImageView dot1 = (ImageView) rootView.findViewById(R.id.dot1);
    ImageView dot2 = (ImageView) rootView.findViewById(R.id.dot2);
    ImageView dot3 = (ImageView) rootView.findViewById(R.id.dot3);
    ImageView dot4 = (ImageView) rootView.findViewById(R.id.dot4);

    ImageView signupBGimg1 = (ImageView) rootView.findViewById(R.id.signupBGimg1);

    // These seven IDs get the static screen: the knockout typeface with subpixel text on every
    // label, and the tour, dots and Facebook button hidden, followed by per-ID tweaks. changeBg
    // skips exactly the same seven, so both lists must be changed together.
    if (main.appID.equals("49") || main.appID.equals("50") || main.appID.equals("53") || main.appID.equals("55") || main.appID.equals("56") || main.appID.equals("54") || main.appID.equals("68")) {

      btFbConnect_txt.setTypeface(main.knockout);
      btFbConnect_txt.getPaint().setSubpixelText(true);

      txtSignup1.setTypeface(main.knockout);
      txtSignup1.getPaint().setSubpixelText(true);

      txtSignup2.setTypeface(main.knockout);
      txtSignup2.getPaint().setSubpixelText(true);

      btLogin_txt.setTypeface(main.knockout);
      btLogin_txt.getPaint().setSubpixelText(true);

      txtSignup3.setTypeface(main.knockout);
      txtSignup3.getPaint().setSubpixelText(true);

      btFbConnect_txt1.setTypeface(main.knockout);
      btFbConnect_txt1.getPaint().setSubpixelText(true);

      buttonConnexion.setTypeface(main.knockout);
      buttonConnexion.getPaint().setSubpixelText(true);

      buttonCreation.setTypeface(main.knockout);
      buttonCreation.getPaint().setSubpixelText(true);

      buttonMdp.setTypeface(main.knockout);
      buttonMdp.getPaint().setSubpixelText(true);

      logostudyquizz.setVisibility(View.GONE);

      if (main.appID.equals("50")) signupBGimg1.setImageResource(R.drawable.launchimage50);
      if (main.appID.equals("55")) signupBGimg1.setImageResource(R.drawable.launchimage55);
      if (main.appID.equals("54")) signupBGimg1.setImageResource(R.drawable.launchimage54);
      if (main.appID.equals("56")) signupBGimg1.setImageResource(R.drawable.launchimage56);
      if (main.appID.equals("68")) {
        signupBGimg1.setImageResource(R.drawable.launchimage68);
        btLogin.setBackgroundResource(R.drawable.corner_answer_atoutplus3);
      }

      // The Facebook button is hidden by default here; 55, 54 and 56 turn it back on just below.
      btFbConnect2.setVisibility(View.GONE);

      txtSignup_container.setVisibility(View.GONE);
      screen1_2.setVisibility(View.GONE);
      dot1.setVisibility(View.GONE);
      dot2.setVisibility(View.GONE);
      dot3.setVisibility(View.GONE);
      dot4.setVisibility(View.GONE);


      // The margin is given in dp and converted with the screen density, so 30 dp at density 2.0
      // becomes 60 px. The existing params are edited and reapplied, which keeps the layout's
      // other rules.
      RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) btAllready.getLayoutParams();
      int mgPx2 = (int) (30 * main.getResources().getDisplayMetrics().density);
      rlp.setMargins(0, 0, 0, mgPx2);
      btAllready.setLayoutParams(rlp);

      // Must follow the hiding above, because 49 restores the screenshot and the tour text that
      // were just hidden.
      if (main.appID.equals("49")) {
        signupBGimg1.setImageResource(R.drawable.launchimage49);
        screen1_2.setVisibility(View.VISIBLE);
        txtSignup_container.setVisibility(View.VISIBLE);
      }

      // The 5 dp margin replaces the 30 dp set a few lines earlier.
      if (main.appID.equals("55") || main.appID.equals("54") || main.appID.equals("56")) {
        btFbConnect2.setVisibility(View.VISIBLE);

        btAllreadyTxt.setTextColor(Color.parseColor("#000000"));

        RelativeLayout.LayoutParams rlp2 = (RelativeLayout.LayoutParams) btAllready.getLayoutParams();
        int mgPx22 = (int) (5 * main.getResources().getDisplayMetrics().density);
        rlp2.setMargins(0, 0, 0, mgPx22);
        btAllready.setLayoutParams(rlp2);
      }

      if (main.appID.equals("54")) {

        // Declared final because the forgot-password click listener below captures it.
        final TextView txtAppName = (TextView) rootView.findViewById(R.id.textView70);
        TextView txtIntro = (TextView) rootView.findViewById(R.id.textView72);
        // Same view as textView67 from the top of the method.
        TextView textView67b = (TextView) rootView.findViewById(R.id.textView67);

        txtAppName.setTextColor(Color.parseColor("#265ca0"));
        txtIntro.setTextColor(Color.parseColor("#265ca0"));
        textView67b.setTextColor(Color.parseColor("#265ca0"));

        btAllreadyTxt.setTextColor(Color.parseColor("#FFFFFF"));
        btAllreadyTxt.setTypeface(main.duroregular);
        btAllreadyTxt.setTextSize(17.0f);
        btLogin.setBackgroundResource(R.drawable.bgfullbluesesame);

        btLogin_txt.setTextColor(Color.parseColor("#FFFFFF"));
        btLogin_txt.setTypeface(main.durobold);
        btLogin_txt.setText("Je crée mon compte");

        btFbConnect_txt1.setTextColor(Color.parseColor("#FFFFFF"));
        btFbConnect_txt1.setTypeface(main.durobold);
        btFbConnect_txt1.setText("Je me connecte avec Facebook");
        btFbConnect2.setBackgroundResource(R.drawable.bgfullbluefacebook);


        txtSignup_container.setVisibility(View.GONE);

        // Reuses textView67 as a "forgot password" link.
        final TextView btForgetPassword = textView67;

        btForgetPassword.setTypeface(main.duroregular);
        btForgetPassword.setText(Html.fromHtml("<u>Mot de passe oublié ?</ul>"));

        // The tap switches the form to password recovery: it shows the second email field, hides
        // inputPwd3, changes the title and hides the link itself. It also sets the activity's
        // forgotActive flag, which nothing in this class clears.
        btForgetPassword.setOnClickListener(new View.OnClickListener() {
          public void onClick(View v) {
            // The fields are looked up again at click time because the outer locals are not final
            // and cannot be captured.
            EditText inputPwd3 = (EditText) rootView.findViewById(R.id.inputPwd3);

            EditText inputMail = (EditText) rootView.findViewById(R.id.inputMail2);

            inputMail.setVisibility(View.VISIBLE);
            inputPwd3.setVisibility(View.GONE);

            txtAppName.setText("MOT DE PASSE OUBLIÉ ?");
            btForgetPassword.setVisibility(View.GONE);

            main.forgotActive = true;
          }
        });
      }


      if (main.appID.equals("56")) {
        btLogin_txt.setTextColor(Color.parseColor("#ffffff"));
        btLogin.setBackgroundResource(R.drawable.bgfull56_2);
        btLogin_txt.setTextSize(24.0f);
        btFbConnect_txt1.setTextSize(24.0f);

      }

      // Both buttons get new params, so any rules from the layout file are dropped. Each is 70 dp
      // high with 30 dp side margins and aligned to the bottom. btLogin sits 140 dp from the
      // bottom and btAllready 50 dp, which stacks the login button above.
      if (main.appID.equals("68")) {
        btLogin_txt.setText(Html.fromHtml("INSCRIPTION"));

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (70 * main.getResources().getDisplayMetrics().density));
        lp.setMargins((int) (30 * main.getResources().getDisplayMetrics().density), 0, (int) (30 * main.getResources().getDisplayMetrics().density), (int) (140 * main.getResources().getDisplayMetrics().density));
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        btLogin.setLayoutParams(lp);


        btLogin_txt.setTextSize(28.0f);

        btAllready.setBackgroundResource(R.drawable.corner_answer_atoutplus3_line);

        btLogin_txt.setTextColor(Color.parseColor("#ffffff"));
        btAllreadyTxt.setTextColor(Color.parseColor("#fd8023"));
        btAllreadyTxt.setText("JE ME CONNECTE");
        btAllreadyTxt.setTextSize(28.0f);


        RelativeLayout.LayoutParams lpp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (70 * main.getResources().getDisplayMetrics().density));
        lpp.setMargins((int) (30 * main.getResources().getDisplayMetrics().density), 0, (int) (30 * main.getResources().getDisplayMetrics().density), (int) (50 * main.getResources().getDisplayMetrics().density));
        lpp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        btAllready.setLayoutParams(lpp);


        btAllreadyTxt.setTypeface(main.knockout);
        btAllreadyTxt.getPaint().setSubpixelText(true);


      }


      // Three bottom-aligned blocks are stacked by their bottom margins: the note is 60 dp high at
      // 20 dp, btAllready is 60 dp at 100 dp, and btLogin is 60 dp at 170 dp. That leaves a 20 dp
      // gap between the note and btAllready and a 10 dp gap above btAllready.
      if (main.appID.equals("53")) {
        TextView btTxtSup = (TextView) rootView.findViewById(R.id.btTxtSup);
        btTxtSup.setText("*Si vous êtes déjà inscrit au site Examen Plus, pas besoin de vous ré-inscrire. Utilisez les identifiants de Examen Plus pour vous connecter.");
        btTxtSup.setVisibility(View.VISIBLE);
        btTxtSup.setTextSize(15.0f);
        btTxtSup.setTypeface(main.roboto);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (60 * main.getResources().getDisplayMetrics().density));
        lp.setMargins((int) (30 * main.getResources().getDisplayMetrics().density),
            0,
            (int) (30 * main.getResources().getDisplayMetrics().density),
            (int) (20 * main.getResources().getDisplayMetrics().density));
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        btTxtSup.setLayoutParams(lp);


        // fromHtml renders the sup tag, so the asterisk is raised to point at the note set above.
        btLogin_txt.setText(Html.fromHtml("INSCRIPTION<sup>*</sup>"));
        btLogin_txt.setTextSize(24.0f);
        signupBGimg1.setImageResource(R.drawable.launchimage53);
        btLogin.setBackgroundResource(R.drawable.corner_answer_maif1);

        RelativeLayout.LayoutParams lpp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (60 * main.getResources().getDisplayMetrics().density));
        lpp.setMargins((int) (30 * main.getResources().getDisplayMetrics().density),
            0,
            (int) (30 * main.getResources().getDisplayMetrics().density),
            (int) (170 * main.getResources().getDisplayMetrics().density));
        lpp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        btLogin.setLayoutParams(lpp);


        btAllready.setBackgroundResource(R.drawable.corner_answer_maif2);

        btLogin_txt.setTextColor(Color.parseColor("#ffffff"));
        btAllreadyTxt.setTextColor(Color.parseColor("#ffffff"));
        btAllreadyTxt.setText("CONNEXION");
        btAllreadyTxt.setTextSize(24.0f);


        RelativeLayout.LayoutParams lppp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (60 * main.getResources().getDisplayMetrics().density));
        lppp.setMargins((int) (30 * main.getResources().getDisplayMetrics().density),
            0,
            (int) (30 * main.getResources().getDisplayMetrics().density),
            (int) (100 * main.getResources().getDisplayMetrics().density));

        lppp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        btAllready.setLayoutParams(lppp);


        btAllreadyTxt.setTypeface(main.knockout);
        btAllreadyTxt.getPaint().setSubpixelText(true);

      }


      // Entry animations for the static screen. The text container, btLogin and btAllready get
      // multipliers 1, 2 and 4, leaving 3 for the Facebook button that only 54 animates.
      screen1_2.setAnimation(main.getAnim("fadeIn"));
      logostudyquizz.startAnimation(main.getAnim("fromTop"));

      setDelayAnim(txtSignup_container, main.getAnim("fromTop"), 1, 500);


      setDelayAnim(btLogin, main.getAnim("fromTop"), 2, 500);

      setDelayAnim(btAllready, main.getAnim("fromTop"), 4, 500);

      // For 54 this repeats the visibility already set in the 55/54/56 block, then adds the
      // staggered entry.
      if (main.appID.equals("54")) {
        btFbConnect2.setVisibility(View.VISIBLE);
        setDelayAnim(btFbConnect2, main.getAnim("fromTop"), 3, 500);
      }

    } else {
      // Tour IDs animate only the screenshot, logo and text container here; slide changes happen
      // later in changeBg.
      screen1_2.setAnimation(main.getAnim("fadeIn"));
      logostudyquizz.startAnimation(main.getAnim("fromTop"));

      setDelayAnim(txtSignup_container, main.getAnim("fromTop"), 1, 500);
    }
  }

  /**
   * Moves the tour forward one slide: increments act with a wrap, shows only the matching view,
   * marks its dot, loads the slide's title and text, and starts its animations. Called by
   * SyncRunnable and both horizontal swipes; for the static IDs the first branch is empty, so
   * nothing changes.
   */
  public void changeBg() {


    ImageView dot1 = (ImageView) rootView.findViewById(R.id.dot1);
    ImageView dot2 = (ImageView) rootView.findViewById(R.id.dot2);
    ImageView dot3 = (ImageView) rootView.findViewById(R.id.dot3);
    ImageView dot4 = (ImageView) rootView.findViewById(R.id.dot4);


    RelativeLayout signupBG = (RelativeLayout) rootView.findViewById(R.id.signupBG);

    // these app variants show a static screen without the tour slides
    if (main.appID.equals("49") || main.appID.equals("50") || main.appID.equals("53") || main.appID.equals("54") || main.appID.equals("55") || main.appID.equals("56") || main.appID.equals("68")) {
    } else {


      // The increment comes before the slide is chosen, which is why onSwipeRight pre-shifts act.
      act++;
      if (act > 4) act = 1;
      RelativeLayout view1 = (RelativeLayout) rootView.findViewById(R.id.view1);
      RelativeLayout view2 = (RelativeLayout) rootView.findViewById(R.id.view2);
      RelativeLayout view3 = (RelativeLayout) rootView.findViewById(R.id.view3);
      RelativeLayout view4 = (RelativeLayout) rootView.findViewById(R.id.view4);
      RelativeLayout btAllready = (RelativeLayout) rootView.findViewById(R.id.btAllready);

      ImageView screen1_2 = (ImageView) rootView.findViewById(R.id.screen1_2);
      ImageView logostudyquizz = (ImageView) rootView.findViewById(R.id.logostudyquizz);


      ImageView screen2_2 = (ImageView) rootView.findViewById(R.id.screen2_2);

      ImageView screen3_1 = (ImageView) rootView.findViewById(R.id.screen3_1);
      ImageView screen4_2_bis = (ImageView) rootView.findViewById(R.id.screen4_2_bis);
      ImageView screen4_2 = (ImageView) rootView.findViewById(R.id.screen4_2);
      ImageView screen4_3 = (ImageView) rootView.findViewById(R.id.screen4_3);
      ImageView screen4_4 = (ImageView) rootView.findViewById(R.id.screen4_4);
      ImageView screen4_5 = (ImageView) rootView.findViewById(R.id.screen4_5);
      ImageView screen4_6 = (ImageView) rootView.findViewById(R.id.screen4_6);
      ImageView screen4_7 = (ImageView) rootView.findViewById(R.id.screen4_7);
      ImageView screen4_8 = (ImageView) rootView.findViewById(R.id.screen4_8);

      ImageView screen3_2 = (ImageView) rootView.findViewById(R.id.screen3_2);
      ImageView screen3_3 = (ImageView) rootView.findViewById(R.id.screen3_3);
      ImageView screen3_4 = (ImageView) rootView.findViewById(R.id.screen3_4);
      ImageView screen3_5 = (ImageView) rootView.findViewById(R.id.screen3_5);
      ImageView screen3_6 = (ImageView) rootView.findViewById(R.id.screen3_6);
      ImageView screen3_7 = (ImageView) rootView.findViewById(R.id.screen3_7);


      TextView txtSignup1 = (TextView) rootView.findViewById(R.id.txtSignup1);
      TextView txtSignup2 = (TextView) rootView.findViewById(R.id.txtSignup2);

      TextView btFbConnect_txt = (TextView) rootView.findViewById(R.id.btFbConnect_txt);
      btFbConnect_txt.setText(main.getString(R.string.connection_avec_facebook2));

      txtSignup1.setTypeface(main.roboto);
      txtSignup2.setTypeface(main.roboto);
      btFbConnect_txt.setTypeface(main.roboto);

      // Every dot is reset to inactive before the current one is marked active.
      dot4.setImageResource(R.drawable.dot);
      dot1.setImageResource(R.drawable.dot);
      dot2.setImageResource(R.drawable.dot);
      dot3.setImageResource(R.drawable.dot);

      LinearLayout txtSignup_container =(LinearLayout) rootView.findViewById(R.id.txtSignup_container);


      // Empty defaults; after the wrap act is always 1..4, so one branch always overwrites them.
      String tourtitle = "";
      String tourtext = "";

      RelativeLayout btLogin = (RelativeLayout) rootView.findViewById(R.id.btLogin);
      RelativeLayout btFbConnect2 = (RelativeLayout) rootView.findViewById(R.id.btFbConnect);

      // Slide 1 is the only slide that replays the logo animation.
      if (act == 1) {
        view1.setVisibility(View.VISIBLE);
        view1.startAnimation(main.getAnim("fromRight"));
        view2.setVisibility(View.GONE);
        view3.setVisibility(View.GONE);
        view4.setVisibility(View.GONE);
        dot1.setImageResource(R.drawable.dot_act);

        tourtitle = getString(R.string.tourTitle1);
        tourtext = getString(R.string.tourText1);

        screen1_2.startAnimation(main.getAnim("fadeIn"));
        logostudyquizz.startAnimation(main.getAnim("fromTop"));

        setDelayAnim(txtSignup_container, main.getAnim("fromTop"), 1, 500);


      }
      if (act == 2) {
        view1.setVisibility(View.GONE);
        view2.setVisibility(View.VISIBLE);
        view3.setVisibility(View.GONE);
        view4.setVisibility(View.GONE);
        view2.startAnimation(main.getAnim("fromRight"));
        dot2.setImageResource(R.drawable.dot_act);

        tourtitle = getString(R.string.tourTitle2);
        tourtext = getString(R.string.tourText2);

        screen2_2.startAnimation(main.getAnim("fadeIn"));
        setDelayAnim(txtSignup_container, main.getAnim("fromTop"), 1, 500);


      }

      if (act == 3) {
        view1.setVisibility(View.GONE);
        view2.setVisibility(View.GONE);
        view3.setVisibility(View.VISIBLE);
        view4.setVisibility(View.GONE);
        view3.startAnimation(main.getAnim("fromRight"));
        dot3.setImageResource(R.drawable.dot_act);

        tourtitle = getString(R.string.tourTitle3);
        tourtext = getString(R.string.tourText3);

        screen3_1.startAnimation(main.getAnim("fadeIn"));
        ArrayList<ImageView> imgArray3 = new ArrayList<ImageView>();
        ArrayList<Integer> imgArray4 = new ArrayList<Integer>();
        // The six overlay images are set to alpha 0, then each gets toHeight with its list index
        // (0..5) as the multiplier and 300 as the delay.
        screen3_2.setAlpha(0.0f);
        screen3_3.setAlpha(0.0f);
        screen3_4.setAlpha(0.0f);
        screen3_5.setAlpha(0.0f);
        screen3_6.setAlpha(0.0f);
        screen3_7.setAlpha(0.0f);

        imgArray3.add(screen3_2);
        imgArray3.add(screen3_3);
        imgArray3.add(screen3_4);
        imgArray3.add(screen3_5);
        imgArray3.add(screen3_6);
        imgArray3.add(screen3_7);
        // The bound of 6 matches the six images added above.
        iterator = 0;
        while (iterator < 6) {
          setDelayAnim(imgArray3.get(iterator), main.getAnim("toHeight"), iterator, 300);
          iterator++;
        }

        setDelayAnim(txtSignup_container, main.getAnim("fromTop"), 1, 500);


      }


      if (act == 4) {
        view1.setVisibility(View.GONE);
        view2.setVisibility(View.GONE);
        view3.setVisibility(View.GONE);
        view4.setVisibility(View.VISIBLE);
        dot4.setImageResource(R.drawable.dot_act);

        tourtitle = getString(R.string.tourTitle4);
        tourtext = getString(R.string.tourText4);

        // Unlike the other slides, this one attaches the activity's fadeIn field with setAnimation
        // rather than calling startAnimation, and view4 gets no fromRight entry.
        screen4_2_bis.setAnimation(main.fadeIn);
        ArrayList<ImageView> imgArray3 = new ArrayList<ImageView>();
        ArrayList<Integer> imgArray4 = new ArrayList<Integer>();

        screen4_2.setAlpha(0.0f);
        screen4_3.setAlpha(0.0f);
        screen4_4.setAlpha(0.0f);
        screen4_5.setAlpha(0.0f);
        screen4_6.setAlpha(0.0f);
        screen4_7.setAlpha(0.0f);
        screen4_8.setAlpha(0.0f);

        imgArray3.add(screen4_2);
        imgArray3.add(screen4_3);
        imgArray3.add(screen4_4);
        imgArray3.add(screen4_5);
        imgArray3.add(screen4_6);
        imgArray3.add(screen4_7);
        imgArray3.add(screen4_8);


        iterator = 0;
        // The bound of 7 matches the seven images added above.
        while (iterator < 7) {
          setDelayAnim(imgArray3.get(iterator), main.getAnim("toHeight"), iterator, 300);
          iterator++;
        }
        setDelayAnim(txtSignup_container, main.getAnim("fromTop"), 1, 500);

      }

      // Set after the branches, so timer and swipe changes update the text the same way.
      txtSignup1.setText(tourtitle.toUpperCase());
      txtSignup2.setText(tourtext);

    }

  }

  /**
   * Forwards all four arguments unchanged to the activity's method of the same name.
   */
  public void setDelayAnim(View v, Animation a, int mult, int delay) {
    main.setDelayAnim(v, a, mult, delay);
  }

  /**
   * Facebook login itself is handled by the activity.
   */
  public void connectToFacebook() {
    main.connectToFacebook();
  }

  class FbConnectClickListener implements View.OnClickListener {
    public FbConnectClickListener() {
    }

    public void onClick(View v) {
      // Dims the button and disables it, so repeated taps cannot start a second login; nothing in
      // this class restores it.
      v.setAlpha(0.5f);
      v.setClickable(false);
      connectToFacebook();
    }
  }

  /**
   * Auto-advance tick that re-posts itself every 4000 and calls changeBg only when more than 4000
   * has passed since currentTimeMillis. For example, with a swipe at t, the tick at t+3000 sees
   * 3000 and does nothing, while the tick at t+7000 advances. Ticks do not reset the clock, so
   * after a swipe each tick past the 4000 threshold advances.
   */
  class SyncRunnable implements Runnable {
    public SyncRunnable() {
    }

    public void run() {
      diff = (int) (System.currentTimeMillis() - currentTimeMillis);
      if (diff > 4000) {
        changeBg();
      }
      // Re-posted on every run, so the loop continues until a lifecycle callback removes it.
      tourHandler.postDelayed(this, 4000);
    }
  }
}

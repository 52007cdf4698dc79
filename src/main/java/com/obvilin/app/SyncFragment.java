/*
 * Shows a loading screen while application data is synced. onCreateView inflates the layout and
 * shows the spinner. onActivityCreated then takes the hosting MainActivity, hides its progress
 * HUD, styles the texts, picks a background and button look from main.appID, and calls loadSync.
 * loadSync either syncs at once or posts SyncStarter on the syncLocaldata handler five seconds
 * later. The lifecycle callbacks remove pending runnables from that same handler. changeBg and
 * ChangeBgTask cycle a four-step tour of background images, dots and texts.
 */
package com.obvilin.app;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.Timer;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;


public class SyncFragment extends Fragment {

	/**
	 * Assigned in onActivityCreated; it is null before that, so any method that reads it must run
	 * after it.
	 */
	public MainActivity main;
	private View rootView; 
	private Timer timer; 

	public Boolean SyncAdsProgress = false; 
	public Boolean SyncCatProgress = false;
	public Boolean SyncFqcmProgress = false;
	public Boolean SyncRankProgress = false;
	public Boolean SyncSchoolProgress = false;
	public Boolean SyncUeProgress = false; 

	/**
	 * Current tour step, kept in the range 1 to 4 by changeBg; starting at 1 means the first
	 * changeBg call shows step 2.
	 */
	public int act = 1;

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
	 * both runnables run on that thread. The lifecycle methods must use this same instance to
	 * remove them.
	 */
	private Handler syncLocaldata = new Handler(); 
	private Runnable changeBgTask = new ChangeBgTask();
	/**
	 * Field so the exact instance posted in loadSync can be removed again in onDestroyView.
	 */
	Runnable runnable = new SyncStarter();



	/**
	 * Drops a delayed SyncStarter that has not fired yet once the view is torn down.
	 */
	public void onDestroyView() {  
		super.onDestroyView(); 
		syncLocaldata.removeCallbacks(runnable);
	}

	/**
	 * Stops the tour cycle while the fragment is not in the foreground; timer may be null here,
	 * hence the check.
	 */
	public void onPause() { 

		syncLocaldata.removeCallbacks(changeBgTask);
		if (timer != null)
			timer.cancel();

		super.onPause(); 
	}


	/**
	 * Same cleanup as onPause; removeCallbacks does nothing when nothing is pending, so repeating
	 * it is harmless.
	 */
	public void onStop() {

		syncLocaldata.removeCallbacks(changeBgTask);
		if (timer != null)
			timer.cancel();

		super.onStop();
	}

	
	/**
	 * Final repeat of the cleanup before the fragment goes away.
	 */
	public void onDestroy() {

		syncLocaldata.removeCallbacks(changeBgTask);
		if (timer != null)
			timer.cancel();

		super.onDestroy();
	}

	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState); 

		// Throws ClassCastException if the host activity is not a MainActivity.
		main = (MainActivity) getActivity();
		main.loadActionBar(2, "");

		if (main.mProgressHUD != null) 
			main.mProgressHUD.hide();

		// rootView comes from onCreateView, which the fragment lifecycle runs before this method.
		TextView txtSignup1 = (TextView) rootView.findViewById(R.id.txtSignup1);
		TextView txtSignup2 = (TextView) rootView.findViewById(R.id.txtSignup2); 
		TextView txtFbConnect = (TextView) rootView.findViewById(R.id.btFbConnect_txt) ; 

		txtFbConnect.setTypeface(main.knockout);
		txtFbConnect.getPaint().setSubpixelText(true);

		txtSignup1.setTypeface(main.knockout);
		txtSignup1.getPaint().setSubpixelText(true);

		txtSignup2.setTypeface(main.knockout);
		txtSignup2.getPaint().setSubpixelText(true);

		String chargement = main.getString(R.string.chargement);
		txtSignup2.setText(chargement.toUpperCase());
		// For app ID "54" the second text line is hidden entirely rather than showing the loading
		// label.
		if (main.appID.equals("54")) {
			txtSignup2.setVisibility(View.GONE);
		}
		txtSignup1.setText(""); 

		RelativeLayout btFbConnect = (RelativeLayout) rootView.findViewById(R.id.btFbConnect);
		btFbConnect.setVisibility(View.INVISIBLE);
		RelativeLayout btLogin = (RelativeLayout) rootView.findViewById(R.id.btLogin);
		btLogin.setVisibility(View.INVISIBLE);

		
		System.out.println("#########APPID#########" + main.appID); 
		ImageView signupBGimg1 = (ImageView) rootView.findViewById(R.id.signupBGimg1);
		ImageView screen12Image = (ImageView) rootView.findViewById(R.id.screen1_2);
		ImageView logoImage = (ImageView)  rootView.findViewById(R.id.logostudyquizz); 
		LinearLayout containerDot = (LinearLayout) rootView.findViewById(R.id.containerDot);
		ProgressBar progressBar3 = (ProgressBar) rootView.findViewById(R.id.progressBar3); 
		ProgressBar progressBarSignUp = (ProgressBar) rootView.findViewById(R.id.progressBarSignUp); 

		// Five app IDs share one loading layout. The inner chain only picks the launch image and
		// button background, and the final else can only be reached by "54".
		if (main.appID.equals("54") || main.appID.equals("56") || main.appID.equals("50") || main.appID.equals("55")
				|| main.appID.equals("68") ) {
			if(main.appID.equals("56")) {
				signupBGimg1.setImageResource(R.drawable.launchimage56) ;
				btLogin.setBackgroundResource(R.drawable.corner_2);
			}else if (main.appID.equals("50")) {
				signupBGimg1.setImageResource(R.drawable.launchimage50);
				btLogin.setBackgroundResource(R.drawable.corner_2);						
			}else if (main.appID.equals("68")) {
				signupBGimg1.setImageResource(R.drawable.launchimage68) ;
				btLogin.setBackgroundResource(R.drawable.corner_answer_atoutplus3);
			}else if (main.appID.equals("55")) {
				signupBGimg1.setImageResource(R.drawable.launchimage55);
				btLogin.setBackgroundResource(R.drawable.corner_22);						
			} 
			else {
				signupBGimg1.setImageResource(R.drawable.launchimage54) ;
				btLogin.setBackgroundResource(R.drawable.corner_sesame);
			}

			// Converts dp to pixels with the screen density and truncates. At density 2.0 the
			// button is 140 px tall, with 60 px side margins and a 220 px bottom margin.
			RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					(int) (70 * main.getResources().getDisplayMetrics().density));
			params.setMargins((int) (30 * main.getResources().getDisplayMetrics().density),	 
					0,
					(int) (30 * main.getResources().getDisplayMetrics().density),
					(int) (110 * main.getResources().getDisplayMetrics().density)); 
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			btLogin.setLayoutParams(params);

			btLogin.setVisibility(View.VISIBLE); 
			// The button is shown but disabled, so it serves only as a "loading..." label.
			btLogin.setClickable(false);
			btLogin.setEnabled(false);
			TextView txtBtLogin = (TextView) rootView.findViewById(R.id.btLogin_txt); 

			txtBtLogin.setText(chargement + "..."); 
			txtBtLogin.setTextColor(Color.WHITE);
			txtBtLogin.setTypeface(main.knockout);
			txtBtLogin.getPaint().setSubpixelText(true);
			progressBar3.setVisibility(View.VISIBLE);
			progressBarSignUp.setVisibility(View.GONE);
			screen12Image.setVisibility(View.GONE);
			logoImage.setVisibility(View.GONE);
			containerDot.setVisibility(View.GONE);
		}  

		// "53" is not in the list above, so this branch sets up its own loading layout. Unlike the
		// others, it leaves the button enabled and attaches a click listener.
		if (main.appID.equals("53") ) { 
			btLogin.setOnClickListener(new LoginClickListener());

			txtSignup1.setTypeface(main.roboto);
			txtSignup1.setTextSize(22);
			txtSignup2.setTypeface(main.roboto);
			txtSignup2.setTextSize(16);

			txtSignup1.setText("Et si le plus grand bien à partager était la connaissance ?");
			txtSignup2.setText("La Mutuelle Exemple s'engage pour une société collaborative en favorisant l'accès à l'éducation pour tous.");

			txtSignup1.setTextColor(Color.parseColor("#4A4D43")); 
			txtSignup2.setTextColor(Color.parseColor("#4A4D43"));

			txtSignup1.setVisibility(View.VISIBLE);
			txtSignup2.setVisibility(View.VISIBLE);

			// LinearLayout params, so txtSignup1's parent must be a LinearLayout. Its height is 90
			// dp, with 10 dp side margins and a 30 dp bottom margin.
			LinearLayout.LayoutParams paramsMaif=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					(int)(90 * main.getResources().getDisplayMetrics().density)); 
			paramsMaif.setMargins((int)(10 * main.getResources().getDisplayMetrics().density),
					0, 
					(int)(10 * main.getResources().getDisplayMetrics().density), 
					(int)(30 * main.getResources().getDisplayMetrics().density));

			txtSignup1.setLayoutParams(paramsMaif);
			btLogin.setBackgroundResource(R.drawable.corner_answer_maif1);

			RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 
					(int) (70 * main.getResources().getDisplayMetrics().density));
			params.setMargins((int) (30 * main.getResources().getDisplayMetrics().density),		

					0, 
					(int) (30 * main.getResources().getDisplayMetrics().density),
					(int) (110 * main.getResources().getDisplayMetrics().density)); 
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			btLogin.setLayoutParams(params);


			btLogin.setVisibility(View.VISIBLE);

			TextView txtBtLogin = (TextView) rootView.findViewById(R.id.btLogin_txt);
			txtBtLogin.setText(chargement + "...");
			txtBtLogin.setTextColor(Color.WHITE);
			txtBtLogin.setTypeface(main.knockout);
			txtBtLogin.getPaint().setSubpixelText(true);

			progressBar3.setVisibility(View.VISIBLE);
			progressBarSignUp.setVisibility(View.GONE);
			screen12Image.setVisibility(View.GONE);
			logoImage.setVisibility(View.GONE);
			containerDot.setVisibility(View.GONE);
			signupBGimg1.setImageResource(R.drawable.launchimage53_chargement);

			System.out.println("#########APPID#########" + main.appID);

		}



		System.out.println("DEBUG PIPE CONNEXION SYNC STEP : SYNCTASK REPONSE");    
		
		// Failures are only printed; nothing here changes the loading UI afterwards.
		try {
			loadSync();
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

	/**
	 * The layout is inflated with attachToRoot false because the fragment manager attaches the
	 * returned view itself.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) { 
		rootView = inflater.inflate(R.layout.signup, container, false);

		ProgressBar prog = (ProgressBar) rootView.findViewById(R.id.progressBarSignUp); 
		// Null check in case the inflated layout has no view with this ID.
		if(prog != null){
			prog.setVisibility(View.VISIBLE);
		}

		return rootView;
	}


	class LoginClickListener implements View.OnClickListener  {

		public LoginClickListener() {
			super(); 
		}

		public void onClick(View v) {


		}

	}


	/**
	 * Runs on the caller's thread. From onActivityCreated, the immediate branch therefore syncs
	 * synchronously on the UI thread, and any checked exception reaches the caller.
	 */
	public void loadSync() throws IOException, InterruptedException, ExecutionException, JSONException {  

		if(!main.showSync){
			String[] groups = new String[1]; 
			groups[0] = "Contributors";
			// Replaces the stored "application" sync time with main.dbDefaultTime before syncing.
			main.db.removeSyncWithKey("application");

			main.db.insertSync("application", main.dbDefaultTime);
			final Middleware mw = new Middleware(main); 
			mw.syncApplication(main.appID);
		}
		else{ 
			// Posted on the stored handler, so onDestroyView can cancel this delayed start.
			syncLocaldata.postDelayed(runnable, 5000); 
		}
	} 


	/**
	 * The delayed variant of loadSync's immediate branch. It catches its own exceptions because
	 * Runnable.run cannot throw checked ones.
	 */
	class SyncStarter implements Runnable {
		public void run() {

			final String[] groups = new String[1]; 
			groups[0] = "Contributors";
			System.out.println("DEBUG PIPE CONNEXION SYNC STEP : IN RUN"); 
			
			// The old entry is removed only when the lookup returns a non-zero time.
			if(main.db.getSyncTimeWithKey("application") != 0)
				main.db.removeSyncWithKey("application");
			main.db.insertSync("application", main.dbDefaultTime);

			final Middleware mw = new Middleware(main); 
			try {
				mw.syncApplication(main.appID);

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
	}

	/**
	 * Advances and wraps the step: 4 becomes 5, which resets to 1. Each step shows one of four
	 * backgrounds and marks its dot active. It also resets the previous step's dot, for example
	 * dot4 when wrapping to step 1, and loads that step's title and text from string resources.
	 */
	public void changeBg() {
		act++;
		if (act > 4) act = 1;

		RelativeLayout signupBG = (RelativeLayout) rootView.findViewById(R.id.signupBG);
		ImageView signupBGimg1 = (ImageView) rootView.findViewById(R.id.signupBGimg1);
		ImageView signupBGimg2 = (ImageView) rootView.findViewById(R.id.signupBGimg2);
		ImageView signupBGimg3 = (ImageView) rootView.findViewById(R.id.signupBGimg3);
		ImageView signupBGimg4 = (ImageView) rootView.findViewById(R.id.signupBGimg4);

		ImageView dot1 = (ImageView) rootView.findViewById(R.id.dot1);
		ImageView dot2 = (ImageView) rootView.findViewById(R.id.dot2);
		ImageView dot3 = (ImageView) rootView.findViewById(R.id.dot3);
		ImageView dot4 = (ImageView) rootView.findViewById(R.id.dot4);

		TextView txtSignup1 = (TextView) rootView.findViewById(R.id.txtSignup1);
		TextView txtSignup2 = (TextView) rootView.findViewById(R.id.txtSignup2); 
		TextView  txtFbConnect= (TextView) rootView.findViewById(R.id.btFbConnect_txt) ;

		txtSignup1.setTypeface(main.knockout);
		txtSignup1.getPaint().setSubpixelText(true);

		txtSignup2.setTypeface(main.knockout);
		txtSignup2.getPaint().setSubpixelText(true);

		txtFbConnect.setTypeface(main.knockout);
		txtFbConnect.getPaint().setSubpixelText(true);


		String tourTitle = "";
		String tourText = "";

		if (act == 1) {
			signupBGimg1.setVisibility(ImageView.VISIBLE);
			signupBGimg2.setVisibility(ImageView.GONE);
			signupBGimg3.setVisibility(ImageView.GONE);
			signupBGimg4.setVisibility(ImageView.GONE);	
			dot1.setImageResource(R.drawable.dot_act);
			dot4.setImageResource(R.drawable.dot);
			tourTitle = getString(R.string.tourTitle1);
			tourText = getString(R.string.tourText1);
		} 
		if (act == 2) {
			signupBGimg1.setVisibility(ImageView.GONE);
			signupBGimg2.setVisibility(ImageView.VISIBLE);
			signupBGimg3.setVisibility(ImageView.GONE);
			signupBGimg4.setVisibility(ImageView.GONE);	
			dot2.setImageResource(R.drawable.dot_act);
			dot1.setImageResource(R.drawable.dot);
			tourTitle = getString(R.string.tourTitle2);
			tourText = getString(R.string.tourText2);
		}
		if (act == 3) {
			signupBGimg1.setVisibility(ImageView.GONE);
			signupBGimg2.setVisibility(ImageView.GONE);
			signupBGimg3.setVisibility(ImageView.VISIBLE);
			signupBGimg4.setVisibility(ImageView.GONE);	
			dot3.setImageResource(R.drawable.dot_act);
			dot2.setImageResource(R.drawable.dot);
			tourTitle = getString(R.string.tourTitle3);
			tourText = getString(R.string.tourText3);
		}
		if (act == 4) {
			signupBGimg1.setVisibility(ImageView.GONE);
			signupBGimg2.setVisibility(ImageView.GONE);
			signupBGimg3.setVisibility(ImageView.GONE);
			signupBGimg4.setVisibility(ImageView.VISIBLE);
			dot4.setImageResource(R.drawable.dot_act);
			dot3.setImageResource(R.drawable.dot);
			tourTitle = getString(R.string.tourTitle4);
			tourText = getString(R.string.tourText4);
		} 
		txtSignup1.setText(tourTitle); 
		txtSignup2.setText(tourText);
	}

	/**
	 * Reposts itself every 4000 ms until removed from syncLocaldata in onPause, onStop or
	 * onDestroy.
	 */
	class ChangeBgTask implements Runnable {
		public void run() {
			changeBg(); 
			syncLocaldata.postDelayed(this, 4000);
		}
	}

}

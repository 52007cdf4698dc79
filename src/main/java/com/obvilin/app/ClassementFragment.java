/*
 * Drives the ranking screen. onCreateView inflates the layout into rootView, and onActivityCreated
 * fills it: it logs a page_view event, shows a progress HUD, starts a rank sync through Middleware
 * and schedules MyTimerTask to poll main.SyncRank2End. Once that flag is true, InitTask runs on
 * the UI thread, loads the web chart through initView, cancels the timer, clears the flag and
 * dismisses the HUD. Three tab labels switch between that chart and a list of ranks read from
 * main.db, and each tab also refills the rank and points header.
 */
package com.obvilin.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassementFragment extends Fragment {

	/**
	 * Set from getActivity() in onActivityCreated, before the timer and the click listeners are
	 * created, and read by all of them.
	 */
	public MainActivity main;
	/**
	 * Filled by onCreateView, which the fragment lifecycle runs before onActivityCreated, so the
	 * findViewById calls there and in initView work on the inflated layout.
	 */
	private View rootView;
	
	/**
	 * Stays null when syncRank2 throws, which is why onDestroyView checks it before cancelling.
	 */
	public Timer mTimer;
    public ProgressHUD mProgressHUD;
	
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	    
	    main = (MainActivity) getActivity();
	    main.loadActionBar(0 , "CLASSEMENT");

        if(main.menuIsShow){
            main.closeMenu();
        }	    

        // A new object on each visit, so keys put for an earlier event are not sent with this
        // page_view.
        main.parameters = new JSONObject();
        // If a put throws, the tracking call is skipped and the exception is dropped, but the rest
        // of the screen still loads.
        try{
            //On stocke la page de chargement
            main.parameters.put("UID" , ""+main.db.getUserConfig().getId() ); 
            main.parameters.put("TYPE_PAGE" , "CLASSEMENT" ); 
            main.trackOmniataEvent("page_view", main.parameters);
        } catch (JSONException e) {}
	    
	    /*CHARGEMENT*/
	    ((RelativeLayout) rootView.findViewById(R.id.main_layoutPageLoading)).setVisibility(View.GONE);
	    // The HUD is dismissed by InitTask, or below when syncRank2 throws and no timer is
	    // scheduled.
	    mProgressHUD = ProgressHUD.show(main, "Merci de patienter ...", true, false, null);
	    try {
	    	Middleware middleware = new Middleware(main);
        	// The sync gets the app id, main.dbDefaultTime as a string and the single entry
        	// "Contributors". If any of the four caught exceptions is thrown, no timer is made, so
        	// InitTask never runs and the chart loads only when tab 1 is tapped.
        	middleware.syncRank2(main.appID , main.dbDefaultTime+"" , new String[]{"Contributors"}) ;
        	
        	// Polls every second until the rank sync has finished
        	mTimer = new Timer();
        	MyTimerTask mMyTimerTask = new MyTimerTask();
        	// The first check runs at once, then every 1000 ms. The timer thread lives until
        	// InitTask or onDestroyView cancels it.
        	mTimer.schedule(mMyTimerTask, 0, 1000); 
	    } catch (IOException e) {
	        // All four catch blocks do the same thing: they log the trace and close the HUD.
	        e.printStackTrace();
	        mProgressHUD.dismiss();
	    } catch (InterruptedException e) {
	        e.printStackTrace();
	        mProgressHUD.dismiss();
	    } catch (ExecutionException e) {
	        e.printStackTrace();
	        mProgressHUD.dismiss();
	    } catch (JSONException e) {
	        e.printStackTrace();
	        mProgressHUD.dismiss();
	    }
	    /*FIN CHARGEMENT*/
	    
	    TextView onglet1 = (TextView) rootView.findViewById(R.id.onglet1);
	    TextView onglet2 = (TextView) rootView.findViewById(R.id.onglet2);
	    TextView onglet3 = (TextView) rootView.findViewById(R.id.onglet3);
	    ImageView ongletActif1 = (ImageView) rootView.findViewById(R.id.ongletActif1);
	    ImageView ongletActif2 = (ImageView) rootView.findViewById(R.id.ongletActif2);
	    ImageView ongletActif3 = (ImageView) rootView.findViewById(R.id.ongletActif3);
	    final TextView rankTxt = (TextView) rootView.findViewById(R.id.rank_txt);
	    final TextView pointTxt = (TextView) rootView.findViewById(R.id.point_txt);
	    final TextView rankNumber = (TextView) rootView.findViewById(R.id.rank_number);
	    final TextView pointNumber = (TextView) rootView.findViewById(R.id.point_number);
	    final TextView scoreTxt = (TextView) rootView.findViewById(R.id.score_txt);
	    final TextView moyenneTxt = (TextView) rootView.findViewById(R.id.moyenne_txt);
        // The score and average headers belong to the list tabs 2 and 3, so they stay hidden while
        // tab 1 shows the chart.
        scoreTxt.setVisibility(View.GONE);
        moyenneTxt.setVisibility(View.GONE);
	    final WebView mweb = (WebView) rootView.findViewById(R.id.webViewClassement);
	    final RoundedImageView imageViewUser1 = (RoundedImageView) rootView.findViewById(R.id.imageViewUser1);	    
	    // Tab 1 repeats this call when tapped, because tab 2 may replace the picture with a school
	    // drawable and tab 3 hides it.
	    main.imageLoader.DisplayImage(main.EXTERNALURL+"img.php?w=300&p="+main.db.getUserConfig().getImage(), imageViewUser1);
		final LinearLayout evolution = (LinearLayout) rootView.findViewById(R.id.ctEvolutionLabel);

	    TextView title = (TextView) rootView.findViewById(R.id.textView28);
	    // Each label gets main.knockout and subpixel text positioning, so a new label needs both
	    // calls.
	    title.setTypeface(main.knockout); 
		title.getPaint().setSubpixelText(true);
		
	    onglet1.setTypeface(main.knockout); 
		onglet1.getPaint().setSubpixelText(true);
	    onglet2.setTypeface(main.knockout); 
		onglet2.getPaint().setSubpixelText(true);
	    onglet3.setTypeface(main.knockout); 
		onglet3.getPaint().setSubpixelText(true);
	    rankTxt.setTypeface(main.knockout); 
		rankTxt.getPaint().setSubpixelText(true);
	    pointTxt.setTypeface(main.knockout); 
		pointTxt.getPaint().setSubpixelText(true);
	    rankNumber.setTypeface(main.knockout); 
		rankNumber.getPaint().setSubpixelText(true);
	    pointNumber.setTypeface(main.knockout); 
		pointNumber.getPaint().setSubpixelText(true);
	    scoreTxt.setTypeface(main.knockout); 
		scoreTxt.getPaint().setSubpixelText(true);
	    moyenneTxt.setTypeface(main.knockout); 
		moyenneTxt.getPaint().setSubpixelText(true);
	    
	    
	    // In every tab handler, one indicator is set VISIBLE and the other two INVISIBLE, so they
	    // keep their space in the tab row.
	    ongletActif1.setVisibility(View.VISIBLE);
	    ongletActif2.setVisibility(View.INVISIBLE);
	    ongletActif3.setVisibility(View.INVISIBLE);
	    
	    rankNumber.setText(""+main.db.getUserConfig().getRank());
	    pointNumber.setText(""+main.db.getUserConfig().getScore());
	    
	    String individuel = main.getString(R.string.eleves);
	    String interEtablissement = main.getString(R.string.etablissement);
	    String interne = main.getString(R.string.interne);
	    String score = main.getString(R.string.score);
	    String moyenne = main.getString(R.string.moyenne);

	    // For app id "50", the tab labels are fixed strings instead of string resources; the same
	    // id also makes tab 2 show a school image.
	    if( main.appID.equals("50") ){
            individuel = "Individuel";
            interEtablissement = "Inter-Entreprise";
            interne = "Interne";
	    }
	    
	    onglet1.setText(individuel.toUpperCase());
	    onglet2.setText(interEtablissement.toUpperCase());
	    onglet3.setText(interne.toUpperCase());
	    scoreTxt.setText(score.toUpperCase());
	    moyenneTxt.setText(moyenne.toUpperCase());
	    // With the default locale, toUpperCase turns "ème" into "ÈME".
	    rankTxt.setText("ème".toUpperCase());
	    pointTxt.setText("pts".toUpperCase());
	    
	    final ListView listView = (ListView) rootView.findViewById(R.id.listClassment);
	    // The list first holds getRank("1"). Tabs 2 and 3 swap in adapters over getRank("2") and
	    // getRank("3"); tab 1 never restores the first list and instead hides the list behind the
	    // chart.
	    RankAdapter addapter = new RankAdapter("list", main, android.R.layout.simple_list_item_1, main.db.getRank("1"));
	    listView.setAdapter(addapter);
	    
	    /*WEBVIEW*/
	    onglet1.setOnClickListener(new View.OnClickListener() {

	        // Reloads the chart on each tap instead of reusing the page from initView, so the URL
	        // carries the view's current size.
	        @Override
	        public void onClick(View v)
	        {
	    		ongletActif1.setVisibility(View.VISIBLE);
	    	    ongletActif2.setVisibility(View.INVISIBLE);
	    	    ongletActif3.setVisibility(View.INVISIBLE);

	    	    rankNumber.setText(""+main.db.getUserConfig().getRank());
	    	    pointNumber.setText(""+main.db.getUserConfig().getScore());
	        	mweb.setVisibility(View.VISIBLE);
	        	listView.setVisibility(View.GONE);
	            scoreTxt.setVisibility(View.GONE);
	            moyenneTxt.setVisibility(View.GONE);
	        	evolution.setVisibility(View.VISIBLE);
	        	imageViewUser1.setVisibility(View.VISIBLE);
	            main.imageLoader.DisplayImage(main.EXTERNALURL+"img.php?w=300&p="+main.db.getUserConfig().getImage(), imageViewUser1);
	            
			    /*Webview*/
		    	final String websiteUrl = "https://api.demo-backend.example/graph/?type=classement&userid="+main.db.getUserConfig().getId()+"&application="+main.appID
		    			+"&height="+(mweb.getHeight()/getResources().getDisplayMetrics().density)
		    			+"&width="+(mweb.getWidth()/getResources().getDisplayMetrics().density);
				// The URL's height and width are the view size in pixels divided by the display
				// density, as floats. For example, a 900 px high view at density 3.0 gives
				// height=300.0, and a view not yet laid out gives 0.0.
				mweb.getSettings().setJavaScriptEnabled(true);
				mweb.getSettings().setSupportMultipleWindows(false);
				mweb.loadUrl(websiteUrl);
				// Returning true cancels a navigation the page starts, and the same chart URL is
				// loaded instead, so following a link in the chart reloads the chart.
				mweb.setWebViewClient(new WebViewClient() {
				    @Override
				    public boolean shouldOverrideUrlLoading(WebView view, String url)
				    {
				        view.loadUrl(websiteUrl);
				        return true;
				   }
				});
				/*END Webview*/
	        }
	    });
	    onglet2.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v)
	        {
	    		ongletActif1.setVisibility(View.INVISIBLE);
	    	    ongletActif2.setVisibility(View.VISIBLE);
	    	    ongletActif3.setVisibility(View.INVISIBLE);
	    	    
	    		// The header comes from the first entry of getRank("4"); when that list is empty,
	    		// it shows rank 1 and 0 points.
	    		if(main.db.getRank("4").size() > 0){
	    			rankNumber.setText(""+main.db.getRank("4").get(0).getRank());
	    	    	pointNumber.setText(""+main.db.getRank("4").get(0).getScore());
	    		}else{
	    			rankNumber.setText("1");
	    	    	pointNumber.setText("0");
	    		}
	    		
	    		RankAdapter addapter = new RankAdapter("list", main, android.R.layout.simple_list_item_1, main.db.getRank("2"));
	    	    listView.setAdapter(addapter);
	            scoreTxt.setVisibility(View.VISIBLE);
	            moyenneTxt.setVisibility(View.VISIBLE);
	        	evolution.setVisibility(View.GONE);
	    	    if( main.appID.equals("50") ){
	    	    	imageViewUser1.setVisibility(View.VISIBLE);
                    System.out.println( "RANKING SCHOOL => l"+main.db.getUserConfig().getSchool()+".png" );
	    	        // The drawable is looked up by name: "l" plus the school value, so school 7
	    	        // gives "l7". getIdentifier returns 0 when no drawable has that name.
	    	        imageViewUser1.setImageResource(main.getResources().getIdentifier("l"+main.db.getUserConfig().getSchool(), "drawable", main.getPackageName()));
	    	    }else{
	    	    	imageViewUser1.setVisibility(View.GONE);
	    	    }
	            mweb.setVisibility(View.GONE);
	        	listView.setVisibility(View.VISIBLE);
	        }
	    });
	    onglet3.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v)
	        {
	    		ongletActif1.setVisibility(View.INVISIBLE);
	    	    ongletActif2.setVisibility(View.INVISIBLE);
	    	    ongletActif3.setVisibility(View.VISIBLE);

	    	    // Uses the same empty-list fallback as tab 2, but reads getRank("5") for the
	    	    // header and getRank("3") for the list, and hides the user image.
	    	    if(main.db.getRank("5").size() > 0){
	    	    	rankNumber.setText(""+main.db.getRank("5").get(0).getRank());
	    	    	pointNumber.setText(""+main.db.getRank("5").get(0).getScore());
	    	    }else{
	    	    	rankNumber.setText("1");
	    	    	pointNumber.setText("0");
	    	    }
	    	    
	    		RankAdapter addapter = new RankAdapter("list", main, android.R.layout.simple_list_item_1, main.db.getRank("3"));
	    	    listView.setAdapter(addapter);
	    	    scoreTxt.setVisibility(View.VISIBLE);
	            moyenneTxt.setVisibility(View.VISIBLE);
	        	evolution.setVisibility(View.GONE);
	            imageViewUser1.setVisibility(View.GONE);
	            mweb.setVisibility(View.GONE);
	        	listView.setVisibility(View.VISIBLE);
	        }
	    });
	    /*END WEBVIEW*/
      
    }
    
    /**
     * Called on the UI thread from InitTask once the sync has ended. It looks up the list and web
     * view again from rootView because the locals of onActivityCreated are out of scope here, then
     * shows the chart with the same URL and link handling as tab 1.
     */
    public void initView(){

    	ListView listView = (ListView) rootView.findViewById(R.id.listClassment);
    	WebView mweb = (WebView) rootView.findViewById(R.id.webViewClassement);
    			
    	mweb.setVisibility(View.VISIBLE);
    	listView.setVisibility(View.GONE);
	    /*Webview*/
    	final String websiteUrl = "https://api.demo-backend.example/graph/?type=classement&userid="+main.db.getUserConfig().getId()+"&application="+main.appID
    			+"&height="+(mweb.getHeight()/getResources().getDisplayMetrics().density)
    			+"&width="+(mweb.getWidth()/getResources().getDisplayMetrics().density);
		mweb.getSettings().setJavaScriptEnabled(true);
		mweb.getSettings().setSupportMultipleWindows(false);
		mweb.loadUrl(websiteUrl);
		mweb.setWebViewClient(new WebViewClient() {
		    @Override
		    public boolean shouldOverrideUrlLoading(WebView view, String url)
		    {
		        view.loadUrl(websiteUrl);
		        return true;
		   }
		});
		/*END Webview*/
        
  }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the polling when the screen is left before the sync ends, and closes its HUD.
        if (mTimer != null) {
            mTimer.cancel();
        }
        mProgressHUD.dismiss();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	
    	// attachToRoot is false because the fragment manager adds the returned view to the
    	// container itself.
    	rootView = inflater.inflate(R.layout.classement, container, false);
      
      return rootView;
    }  

    /*CHARGEMENT*/
    class MyTimerTask extends TimerTask {
    	/**
    	 * Runs on the Timer's own thread. Each tick does nothing until main.SyncRank2End is true,
    	 * then posts InitTask, because views may only be changed on the UI thread.
    	 */
    	@Override
    	public void run() {
    		if(main.SyncRank2End == true){
    			main.runOnUiThread(new InitTask());
    		}
        }           
        
        class InitTask implements Runnable {
            @Override
            public void run() {
            	// A tick posted just before the screen was left finds no view to fill.
            	if (!isAdded()) return;
            	initView();
        	    // Cancelling stops further ticks. Resetting the flag makes a later visit wait for
        	    // its own sync instead of finding the flag already true.
        	    mTimer.cancel();
        	    main.SyncRank2End = false;
        	    mProgressHUD.dismiss();
            }
        }
    }
    /*FIN CHARGEMENT*/
}

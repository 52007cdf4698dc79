/*
 * Shows the signed-in user's profile screen, with stats, a subject list and two graph web views.
 * onCreateView inflates the layout into rootView, which every later step reads, so it must run
 * first. onActivityCreated hides the content, shows a progress dialog and, 3 seconds later,
 * reveals the content and calls generateWebView. generateWebView fills the screen from
 * main.db.getUserConfig() and queues LoadGraphsRunnable for 3 more seconds. That runnable closes
 * the dialog and loads the graph pages. The dialog is kept in main.mProgressHUD, which is how the
 * runnable reaches it.
 */
package com.obvilin.app;

import android.os.Bundle;
import android.os.Handler;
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
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

public class ProfilFragment extends Fragment{

	/**
	 * Set in onCreateView and read by every other step; all of them assume the layout is already
	 * inflated.
	 */
	private View rootView;
	/**
	 * The host activity, assigned in onActivityCreated; LoadGraphsRunnable checks it for null
	 * before use.
	 */
	public MainActivity main;
	public ImageLoader imageLoader;
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The cast requires the hosting activity to be a MainActivity; any other host throws
		// ClassCastException here.
		main = (MainActivity) getActivity();
		imageLoader=ImageLoader.getInstance(main);
		
		main.loadActionBar(0, "MON COMPTE");
		
		if(main.menuIsShow == true){
			main.closeMenu();
		}
		
		final ScrollView scrollView1 = (ScrollView) rootView.findViewById(R.id.scrollView1);
		
		// The content stays hidden until the delayed fill below runs.
		scrollView1.setVisibility(View.GONE);
		
		// Not cancelable by the user, so it stays up until LoadGraphsRunnable cancels it through
		// main.mProgressHUD, about 6 seconds after this point.
		main.mProgressHUD = ProgressHUD.show(main, "Merci de patienter ...", true,false, null);
		
		// The Handler is bound to the calling thread's looper, the UI thread here, so run executes
		// there once 3000 ms have passed.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// The scroll view is shown before generateWebView measures the
				// layout.
				scrollView1.setVisibility(View.VISIBLE);
				
				generateWebView();
				
			}
		}, 3000);

	}

    /**
     * Fills the whole profile screen in one pass: box sizes, fonts, labels, values, picture and
     * subject list. It needs rootView inflated and main set, and it ends by queueing the graph
     * load.
     */
    public void generateWebView(){	    
	    	final RelativeLayout rl = (RelativeLayout) rootView.findViewById(R.id.generalContainer);
	    	
	    	final LinearLayout cPoint = (LinearLayout) rootView.findViewById(R.id.cPoint);
	    	final LinearLayout cQuizz = (LinearLayout) rootView.findViewById(R.id.cQuizz);
	    	final LinearLayout cMoyenne = (LinearLayout) rootView.findViewById(R.id.cMoyenne);
	    	final LinearLayout cWin = (LinearLayout) rootView.findViewById(R.id.cWin);
	    	
	    	// Passing MeasureSpec.UNSPECIFIED as the whole spec means size 0 in unspecified mode,
	    	// so the container reports its natural size with no limit from its parent.
	    	rl.measure( View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED );
	    	
	    	// Each of the four stat boxes gets half the measured height less 50 px; for example,
	    	// 850 gives (850 - 50) / 2 = 400 px, and integer division turns 851 into 400 as well.
	    	cPoint.getLayoutParams().height= (rl.getMeasuredHeight() - 50)/2;
	    	cQuizz.getLayoutParams().height= (rl.getMeasuredHeight() - 50)/2;
	      	cMoyenne.getLayoutParams().height= (rl.getMeasuredHeight() - 50)/2;
	    	cWin.getLayoutParams().height= (rl.getMeasuredHeight() - 50)/2;
	    	
	    	final TextView onglet1 = (TextView) rootView.findViewById(R.id.onglet1);
			final TextView onglet2 = (TextView) rootView.findViewById(R.id.onglet2);
			final TextView onglet3 = (TextView) rootView.findViewById(R.id.onglet3);
			
			final ImageView ongletActif1 = (ImageView) rootView.findViewById(R.id.ongletActif1);
			final ImageView ongletActif2 = (ImageView) rootView.findViewById(R.id.ongletActif2);
			final ImageView ongletActif3 = (ImageView) rootView.findViewById(R.id.ongletActif3);
			
			final TextView profilName = (TextView) rootView.findViewById(R.id.profilName);
			final TextView profilSchool = (TextView) rootView.findViewById(R.id.profilSchool);
			final TextView profilModif = (TextView) rootView.findViewById(R.id.profilModif);
			        	
	    	final ImageView profilImage = (ImageView) rootView.findViewById(R.id.profilImage);
	    	
	    	// Only an image value containing "http" is sent through ImageLoader, via img.php at
	    	// width 250; any other value shows the launcher icon.
	    	if(main.db.getUserConfig().getImage().contains("http")) {
				imageLoader.DisplayImage(main.EXTERNALURL + "img.php?w=250&p="+main.db.getUserConfig().getImage(), profilImage);
			}
			else{
				profilImage.setImageResource(R.drawable.ic_launcher);	
			}
			
	    	final TextView valueScore = (TextView) rootView.findViewById(R.id.valueScore);
	    	final TextView labelScore = (TextView) rootView.findViewById(R.id.labelScore);
	    	
	    	final TextView valueQuizz = (TextView) rootView.findViewById(R.id.valueQuizz);
	    	final TextView labelQuizz = (TextView) rootView.findViewById(R.id.labelQuizz);
	    	
	    	final TextView valueMoyenne = (TextView) rootView.findViewById(R.id.valueMoyenne);
	    	final TextView labelMoyenne = (TextView) rootView.findViewById(R.id.labelMoyenne);
	    	
	    	final TextView valueWin = (TextView) rootView.findViewById(R.id.valueWin);
	    	final TextView labelWin = (TextView) rootView.findViewById(R.id.labelWin);
	    	
	    	final TextView textViewMatiere = (TextView) rootView.findViewById(R.id.textViewMatiere);
	    	final TextView textViewActivity = (TextView) rootView.findViewById(R.id.textViewActivity);
	    	
	    	TextView textView28 = (TextView) rootView.findViewById(R.id.textView28);
	    	final TextView textView29 = (TextView) rootView.findViewById(R.id.textView29);
	    	final TextView textView30 = (TextView) rootView.findViewById(R.id.textView30);
	    	
	    	textView29.setTypeface(main.knockout);
			textView29.getPaint().setSubpixelText(true);
			
			textView30.setTypeface(main.knockout);
			textView30.getPaint().setSubpixelText(true);
			
			textViewMatiere.setTypeface(main.knockout);
			textViewMatiere.getPaint().setSubpixelText(true);
			
			textViewActivity.setTypeface(main.knockout);
			textViewActivity.getPaint().setSubpixelText(true);
			
			textView28.setTypeface(main.knockout);
			textView28.getPaint().setSubpixelText(true);
			
	        // Subjects are read with the fixed first argument "0" and the user's ue value
	        // converted to text.
	        ArrayList<Category> categories = main.db.getCategories("0",main.db.getUserConfig().getUe()+"");
			
			ListView listViewMatiere = (ListView) rootView.findViewById(R.id.listViewMatiere);
				
			CategoryAdapter categoryAdapter = new CategoryAdapter("profil", main, android.R.layout.simple_list_item_1 , categories);
			listViewMatiere.setAdapter(categoryAdapter);  
			
			// Size the list to the full height of its items so it does not scroll on its own
			int totalHeight = 0;
			// Items are measured with no width limit, because the mode is UNSPECIFIED whatever
			// getWidth returns.
			int desiredWidth = View.MeasureSpec.makeMeasureSpec(listViewMatiere.getWidth(), View.MeasureSpec.UNSPECIFIED);
			// Each row is built through the adapter and measured on its own; with three rows of 60
			// px and a 2 px divider, the list height becomes 180 + 2 × 2 = 184 px.
			for (int i = 0; i < categoryAdapter.getCount(); i++) {
			    View listItem = categoryAdapter.getView(i, null, listViewMatiere);
			    if(listItem != null){
			    	listItem.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));    
			    	listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
			        totalHeight += listItem.getMeasuredHeight();
			    }
			}

			@SuppressWarnings("deprecation")
			ViewGroup.LayoutParams params = listViewMatiere.getLayoutParams();
			// Dividers sit only between items, hence count - 1, and none with no categories.
			params.height = totalHeight + (listViewMatiere .getDividerHeight() * Math.max(0, categoryAdapter.getCount() - 1));
			listViewMatiere.setLayoutParams(params);
			listViewMatiere.requestLayout();
			// The list is disabled, so its rows do not take touches.
			listViewMatiere.setEnabled(false);
			
			
			onglet1.setTypeface(main.knockout);
			onglet1.getPaint().setSubpixelText(true);
			
			onglet2.setTypeface(main.knockout);
			onglet2.getPaint().setSubpixelText(true);
			
			onglet3.setTypeface(main.knockout);
			onglet3.getPaint().setSubpixelText(true);
			
			
			profilName.setTypeface(main.knockout);
		    profilName.getPaint().setSubpixelText(true);
			
		    profilSchool.setTypeface(main.knockout);
		    profilSchool.getPaint().setSubpixelText(true);
		    
		    profilModif.setTypeface(main.knockout);
		    profilModif.getPaint().setSubpixelText(true);
		    
		    
		    valueScore.setTypeface(main.knockout);
		    valueScore.getPaint().setSubpixelText(true);
		    
		    labelScore.setTypeface(main.knockout);
		    labelScore.getPaint().setSubpixelText(true);
		    
		    valueQuizz.setTypeface(main.knockout);
		    valueQuizz.getPaint().setSubpixelText(true);
		    
		    labelQuizz.setTypeface(main.knockout);
		    labelQuizz.getPaint().setSubpixelText(true);
		    
		    valueMoyenne.setTypeface(main.knockout);
		    valueMoyenne.getPaint().setSubpixelText(true);
		    
		    labelMoyenne.setTypeface(main.knockout);
		    labelMoyenne.getPaint().setSubpixelText(true);
		    

		    valueWin.setTypeface(main.knockout);
		    valueWin.getPaint().setSubpixelText(true);
		    
		    labelWin.setTypeface(main.knockout);
		    labelWin.getPaint().setSubpixelText(true);
		    
		    
		    String general = main.getString(R.string.general);
		    String activities = main.getString(R.string.activites);
		    String subjects = main.getString(R.string.matieres);
		    String average = main.getString(R.string.moyenne); 

		    labelScore.setText("points".toUpperCase());
		    labelQuizz.setText("quizz".toUpperCase());
		    labelMoyenne.setText(average.toUpperCase());
		    labelWin.setText("victoires".toUpperCase());
		    
		    valueScore.setText(main.db.getUserConfig().getScore()+"");

		 
		    // The average is stored as text; Float.parseFloat throws on text that isn't a number.
		    // %.2f uses the default locale, so "12.3" shows as "12.30", or "12,30" under a French
		    // locale.
		    valueMoyenne.setText(String.format("%.2f", Float.parseFloat(main.db.getUserConfig().getMoyenne())));
		    valueWin.setText(main.db.getUserConfig().getVictoire()+"");
		    valueQuizz.setText(main.db.getUserConfig().getNbquizz()+"");
		    
		    onglet1.setText(general.toUpperCase());
		    onglet2.setText(activities.toUpperCase());
		    onglet3.setText(subjects.toUpperCase());
		    
		    
			profilModif.setText("modifier mon profil".toUpperCase());
			
			
			profilSchool.setVisibility(View.GONE);
			
			profilName.setText(main.db.getUserConfig().getPrenom().toUpperCase());
			
			// Only the first tab marker is visible; View.INVISIBLE keeps the space
			// of the other two.
			ongletActif1.setVisibility(View.VISIBLE);
	    	ongletActif2.setVisibility(View.INVISIBLE);
	    	ongletActif3.setVisibility(View.INVISIBLE);
			
			profilModif.setText(main.getString(R.string.profil).toUpperCase());
			profilModif.setOnClickListener(new ParameterClickListener());
			
			// The progress dialog from onActivityCreated stays visible through this second
			// 3-second wait.
			new Handler().postDelayed(new LoadGraphsRunnable(), 3000);
	    	
	    }
	 
	 @Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false; the fragment manager adds the returned view to the container.
		rootView = inflater.inflate(R.layout.profil, container, false);
		return rootView;
	}
	    
	/**
	 * An inner class, so it reads the fragment's main field when clicked; it opens the parameter
	 * screen with a null argument.
	 */
	class ParameterClickListener implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			main.loadParameter(null);	
		}
	}
	
	
	/**
	 * Runs once on the UI thread after the delay in generateWebView. It always tries to close the
	 * dialog, but loads graphs only while the fragment is attached.
	 */
	class LoadGraphsRunnable implements Runnable {
        
	       
			@Override
			public void run() {
				
				// Guards against main never having been set. The graphs are only loaded while the
				// fragment is still attached, since they read its resources.
				if(main != null){
					if (main.mProgressHUD != null) {
						main.mProgressHUD.cancel();
					}
				}
		
				if(main != null && isAdded()){
					WebView webViewEvolution = (WebView) rootView.findViewById(R.id.webViewEvolution);
		        	WebView webViewActivity = (WebView) rootView.findViewById(R.id.webViewActivity);
		        	
				    // The width is given in dp: sWidth / density - 20, so a 1080 px screen at
				    // density 3.0 sends 340.0. The evolution graph uses height 200.
				    final String url = "https://backend.quizapp.example/graph/?itsschool=1&type=evolution&userid="+main.db.getUserConfig().getId()+"&application="+main.appID+"&height=200&width="+(main.sWidth/getResources().getDisplayMetrics().density - 20.0F);

					webViewEvolution.getSettings().setJavaScriptEnabled(true);
					webViewEvolution.getSettings().setSupportMultipleWindows(false);
					webViewEvolution.loadUrl(url);
					// The client is set after loadUrl. Any later navigation reloads the same graph
					// URL, and returning true stops the WebView from loading the requested address
					// itself.
					webViewEvolution.setWebViewClient(new WebViewClient() {
						 @Override
			   	         public boolean shouldOverrideUrlLoading(WebView view, String requestedUrl) {
			           	        view.loadUrl(url);
			   	             	return true;
			   	    	 	}
					});
					
				    // Same scheme as the evolution graph, with type=activity and height 110.
				    final String url2 = "https://backend.quizapp.example/graph/?itsschool=1&type=activity&userid="+main.db.getUserConfig().getId()+"&application="+main.appID+"&height=110&width="+(main.sWidth/getResources().getDisplayMetrics().density - 20.0F);

					webViewActivity.getSettings().setJavaScriptEnabled(true);
					webViewActivity.getSettings().setSupportMultipleWindows(false);
					webViewActivity.loadUrl(url2);
					webViewActivity.setWebViewClient(new WebViewClient() {
						 @Override
			   	         public boolean shouldOverrideUrlLoading(WebView view, String requestedUrl) {
			           	        view.loadUrl(url2);
			   	             	return true;
			   	    	 	}
					});

				}
	        
			}
  }
}

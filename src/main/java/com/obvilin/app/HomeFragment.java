/*
 * Builds a home screen inside an Android Fragment. onActivityCreated styles the header, fills a
 * fully measured category list and then calls generatenewHome, which either shows an access panel
 * (key entry, consent checkboxes, help pages) or rebuilds the newHome container from cards made by
 * the generate* methods. Each card builder reads its data through Middleware requests or getters
 * on main.db, creates its views in code sized from display density and main.sWidth, and wires
 * click listeners that write currentCategory or set fields on main before calling one of main's
 * load* methods. State is shared through fields: loadRGPD's checkboxes toggle rgpd1 and rgpd2,
 * which RgpdConfirmListener sends; generatenewHome assigns accessPremiumText, which
 * tcheckCodeError styles; generateVideos fills aYouTubePlayer, which the scroll listener plays and
 * pauses using videoplay as its marker. Every method needs onCreateView to have set rootView and
 * onActivityCreated to have set main before it runs.
 */
package com.obvilin.app;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.View.OnScrollChangeListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayerView;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.YouTubePlayerInitListener;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Random;
import java.util.concurrent.ExecutionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Values read again across rebuilds, such as the current category and the access-panel flags, are
 * kept through main.writeData and main.readData under string keys. Each value is written with a
 * trailing "#" and later tested against the bare word: "OK#" is stored under
 * generatenewhomecode54, and that key is then compared with "OK".
 */
public class HomeFragment extends Fragment {

	/**
	 * Inflated once in onCreateView. Every findViewById in the class goes through it, so any
	 * method here that is called before onCreateView meets a null view.
	 */
	private View rootView;
	/**
	 * Set in onActivityCreated by casting getActivity(). The cast throws ClassCastException if the
	 * host activity is not a MainActivity, and the field stays null until that point.
	 */
	public MainActivity main;
	/**
	 * Assigned only inside the access-panel branch of generatenewHome. tcheckCodeError sets its
	 * background, so tcheckCodeError depends on that branch having run at least once.
	 */
	public EditText accessPremiumText;
	/**
	 * Both duel views are hidden in onActivityCreated and shown again by setDefies. setDefies
	 * appends four new cells to duelContainer on every call and does not remove earlier ones.
	 */
	public RelativeLayout duelContainer;
	public LinearLayout duelTitle;
	/**
	 * Obtained with main as context in onActivityCreated. setDefies loads its avatars through this
	 * instance, while the other card builders use main.imageLoader instead.
	 */
	public ImageLoader imageLoader;
	/**
	 * Re-created by generateVideos with one slot per video row. Slot k stays null until video k
	 * reaches onReady, which is why the scroll listener checks each slot for null before calling
	 * play or pause.
	 */
	public YouTubePlayer[] aYouTubePlayer;
	/**
	 * Holds the index of the video the scroll listener last started. It is set to 99999999 when
	 * that card leaves its window, so the same card is sent play again the next time it enters.
	 */
	public int videoplay;
	
	/** CGU */
	public String rgpd1 = "0";
	/**
	 * rgpd2, like rgpd1 above it, is a "0"/"1" string flipped by one of the two checkboxes in
	 * loadRGPD. rgpd1 starts at "0" and must reach "1" before RgpdConfirmListener syncs. rgpd2
	 * starts at "1" and is sent with whatever value it holds at that moment.
	 */
	public String rgpd2 = "1";

	/**
	 * The layout is inflated with attachToRoot set to false because the fragment manager adds the
	 * returned view to container itself. Passing container still lets the root view take its
	 * layout parameters from it.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.home, container, false);
		return rootView;
	}

	@Override
	public void onDestroyView() {
		// Only delegates to super. The YouTube player views are registered on main's lifecycle in
		// generateVideos rather than handled here.
		super.onDestroyView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// main must be assigned before anything else in this method, because every later step and
		// every other method reads through it.
		main = (MainActivity) getActivity();
		imageLoader=ImageLoader.getInstance(main);
		// Mode 0 is the action bar used while the scrolling home is visible. The full-screen
		// panels (interstitial, access panel, consent overlay) switch to mode 2, and closing the
		// interstitial or rebuilding the feed sets mode 0 again.
		main.loadActionBar(0,"");
		// A sponsored quiz left on main from an earlier screen is marked as not running before the
		// home is rebuilt. generatenewHome may later replace main.squizz with a new random pick.
		if(main.squizz!=null) {
			main.squizz.setIsrun(false);
		}
		// Menu
		if(main.menuIsShow) {
			// The side menu is closed only when main reports it open, so returning to home does
			// not leave the menu covering the content.
			main.closeMenu();
		}
		
		// Mixpanel
		if(main.db.getUserConfig() != null) {
			// Tracked only when a user config exists. A JSONException while filling props is
			// swallowed, and setup continues.
			JSONObject props = new JSONObject();
			try {
				props.put("uid", ""+main.db.getUserConfig().getId());
				props.put("platform", "android");
				main.mixpanel.track("homepage",props);
			} catch (JSONException e) {}
		}
		
		// Resets the current category to "#", the empty-id form of the id-plus-"#" values that the
		// list and the cards write on click.
		main.writeData("#","currentCategory");
		final ScrollView scrollView = (ScrollView) rootView.findViewById(R.id.scrollView1);
		final RelativeLayout adsBanner = (RelativeLayout) rootView.findViewById(R.id.adsFullScreenContainer);
		duelContainer = (RelativeLayout) rootView.findViewById(R.id.duel_container);
		duelTitle = (LinearLayout) rootView.findViewById(R.id.duel_title);
		
		// The interstitial appears only when the stored interstitial value is "0" and appID is
		// "49". Before showing it, the value is replaced by "#" plus the current time in seconds,
		// so 1,500,000 ms stores "#1500".
		if (main.readData("interstitial").equals("0") && main.appID.equals("49")) {
			main.writeData("#"+System.currentTimeMillis()/1000,"interstitial");
			main.loadActionBar(2,"");
			adsBanner.setVisibility(View.VISIBLE);
			// The scroll view is hidden while the ad covers the screen. The close button hides the
			// ad container, shows the scroll view again and restores action bar mode 0.
			scrollView.setVisibility(View.GONE);
			
			ImageButton btclose = (ImageButton) rootView.findViewById(R.id.imageButton1);
			ImageView adsFullscreen = (ImageView) rootView.findViewById(R.id.adsFullscreen);
			adsFullscreen.setImageResource(R.drawable.interstitial49);
			btclose.setOnClickListener(new OnClickListener() {
	        	public void onClick(View v) {
	        		main.loadActionBar(0,"");
	        		adsBanner.setVisibility(View.GONE);
	        		scrollView.setVisibility(View.VISIBLE);
	        	}
			});
		}
        
        // Each of the four header titles is restyled the same way: knockout typeface, subpixel
        // text, and its layout text upper-cased in place. Changing a title's letter case in the
        // layout therefore has no visible effect.
        TextView categoryTitle;
        categoryTitle = (TextView) rootView.findViewById(R.id.levelTitle);
        categoryTitle.setTypeface(main.knockout);
		categoryTitle.getPaint().setSubpixelText(true);
        categoryTitle.setText(categoryTitle.getText().toString().toUpperCase());
        
        RelativeLayout container = (RelativeLayout) rootView.findViewById(R.id.levelZone);
        container.setBackgroundResource(R.drawable.corner_white);
        
        // calc is a solid rounded band added inside levelZone and aligned bottom-left. Its width
        // is the screen width minus 20dp, with a 5dp margin on every side. With sWidth 1080 and
        // density 3, that is a width of 1020 px and margins of 15 px. The factor 1.0 keeps the
        // band at the full computed width.
        RelativeLayout calc = new RelativeLayout(main);
        calc.setBackgroundResource(R.drawable.corner1solid);
        
        int margin = (int) (5 * main.getResources().getDisplayMetrics().density);
        int width = (int)(main.sWidth - (20 * main.getResources().getDisplayMetrics().density));
        RelativeLayout.LayoutParams calc2 = new RelativeLayout.LayoutParams((int) (width * 1.0), LayoutParams.MATCH_PARENT);
        calc2.setMargins(margin, margin, margin, margin);
        calc2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        calc2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        calc.setLayoutParams(calc2);
        container.addView(calc);
        
        categoryTitle = (TextView) rootView.findViewById(R.id.quizzTitle);
        categoryTitle.setTypeface(main.knockout);
		categoryTitle.getPaint().setSubpixelText(true);
        categoryTitle.setText(categoryTitle.getText().toString().toUpperCase());
        
        categoryTitle = (TextView) rootView.findViewById(R.id.textView2);
        categoryTitle.setTypeface(main.knockout);
		categoryTitle.getPaint().setSubpixelText(true);
        categoryTitle.setText(categoryTitle.getText().toString().toUpperCase());

        categoryTitle = (TextView) rootView.findViewById(R.id.textView3);
        categoryTitle.setTypeface(main.knockout);
		categoryTitle.getPaint().setSubpixelText(true);
        categoryTitle.setText(categoryTitle.getText().toString().toUpperCase());

		// The revise list is fetched before the user check because its click listener below
		// captures it as final.
		final ListView listViewRevise = (ListView) rootView.findViewById(R.id.listViewRevise);

		// Every later step dereferences getUserConfig(). Without a user config, the method writes
		// "nok#" under auth, opens signup and returns before any of those calls.
		if(main.db.getUserConfig() == null) {
			System.out.println("STATS READATA 30");
			main.writeData("nok#","auth");
			main.loadSignup();
			return;
		}
		
		
		// Only top-level categories (parent "0") for the user's Ue value are listed. The loop
		// after it only logs each title and id.
		ArrayList<Category> categories = main.db.getCategories("0",""+main.db.getUserConfig().getUe());
		System.out.println("HOMEFRAGMENT CATEGORY SIZE => "+categories.size());
		for(int index=0;index<categories.size();index++) {
			System.out.println("CATEGORY ITEM => "+categories.get(index).getTitle()+" => "+categories.get(index).getId());
		}
		
		// The "home" mode string and main's context are passed to CategoryAdapter, which builds
		// each row; the same adapter is then used to measure the rows below.
		CategoryAdapter categoryAdapter = new CategoryAdapter("home", main, android.R.layout.simple_list_item_1, categories);
		listViewRevise.setAdapter(categoryAdapter);

		// The list sits inside the scroll view, so its height is set to the total height of its
		// rows. Each row is built through the adapter, measured with an unspecified height, and
		// summed; the dividers between rows are then added. Three rows of 150 px with a 2 px
		// divider give 450 + 2 × 2 = 454 px.
		int totalHeight = 0;
		int desiredWidth = MeasureSpec.makeMeasureSpec(listViewRevise.getWidth(),MeasureSpec.AT_MOST);
		for (int i = 0; i < categoryAdapter.getCount(); i++) {
			View listItem = categoryAdapter.getView(i, null, listViewRevise);
			if (listItem != null) {
				listItem.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
				listItem.measure(desiredWidth, MeasureSpec.UNSPECIFIED);
				totalHeight += listItem.getMeasuredHeight();
			}
		}
		// Writing the height back into the existing layout params and calling requestLayout makes
		// the new height take effect on the next layout pass.
		ViewGroup.LayoutParams params = listViewRevise.getLayoutParams();
		params.height = totalHeight + (listViewRevise.getDividerHeight() * (categoryAdapter.getCount() - 1));
		listViewRevise.setLayoutParams(params);
		listViewRevise.requestLayout();

		// Tapping a row writes the chosen id as currentCategory and reads that value back to ask
		// for child categories. With children, the category screen opens. Without them, a texte
		// containing "http" opens a dialog; any other texte starts the quiz.
		listViewRevise.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				// categories is captured from the enclosing method, so position indexes the same
				// list the adapter was built from.
				main.writeData(categories.get(position).getId()+"#","currentCategory");
				
				// The children query reads currentCategory back through readData instead of using
				// the id directly, so it relies on the write just above having been stored.
				if(main.db.getCategories(main.readData("currentCategory"),""+main.db.getUserConfig().getUe()).size() > 0) {
					main.currentView = "category2";
					main.loadCategory();
				} else {
					// A leaf category whose texte contains "http" is treated as an external
					// exercise. texte is split on "#": part 0 becomes the dialog message and part
					// 1 the address that the positive button opens. A texte shaped
					// "message#address" yields exactly those two parts.
					if(categories.get(position).getTexte().indexOf("http")>-1) {
						final String[] separated = categories.get(position).getTexte().split("#"); 

						new AlertDialog.Builder(main)
							.setIcon(R.drawable.ic_launcher)
							.setTitle(categories.get(position).getTitle())
							.setMessage(separated[0])
							.setPositiveButton("Je m'entraîne", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// An ACTION_VIEW intent hands the parsed address to whichever
									// installed app handles it.
									Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(separated[1]));
									startActivity(browserIntent);
								}
							})
							.show();
					} else {
						// Reached only for leaf categories whose texte has no "http";
						// currentCategory already holds the tapped id at this point.
						main.loadQuizz();
					}
				}
			}
		});
		
		// The duel area starts hidden. Only setDefies makes it visible again.
		duelTitle.setVisibility(View.GONE);
		duelContainer.setVisibility(View.GONE);
		
		System.out.println("NUMFIRENDS => "+main.db.getFriend(0).size()+" => "+main.db.getFriend(99).size()+" => "+main.db.getFriend(1).size()+" => "+main.db.getUserConfig().getNbquizz());
		
		// The == test is true only when main.currentView holds the very same "list2" literal
		// object. When it does, the subject list opens over the home.
		if(main.currentView == "list2") {
			main.loadMatiere(null);
		}
		
		
		// false tells generatenewHome that this call does not come from the access panel. That
		// lets the resume flags open the panel for app id 54.
		try {
			generatenewHome(false);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}
	
	/**
	 * Shows the consent overlay. It hides six access sub-panels, themes the texts for app ids 54,
	 * 56 and 68, and wires the two checkbox images, the terms link and the confirm view. Each call
	 * sets fresh listeners with setOnClickListener, so repeated calls replace the earlier
	 * listeners instead of adding to them.
	 */
	public void loadRGPD() {
		final RelativeLayout accessinscrite = (RelativeLayout) rootView.findViewById(R.id.accessinscrite);
        final RelativeLayout accesspasinscrite = (RelativeLayout) rootView.findViewById(R.id.accesspasinscrite);
		final RelativeLayout accesshello = (RelativeLayout) rootView.findViewById(R.id.accesshello);
		final RelativeLayout accesscode = (RelativeLayout) rootView.findViewById(R.id.accesscode);
		final RelativeLayout accessbravo = (RelativeLayout) rootView.findViewById(R.id.accessbravo);
		final RelativeLayout accesscourage = (RelativeLayout) rootView.findViewById(R.id.accesscourage);
		final RelativeLayout accessrgpd = (RelativeLayout) rootView.findViewById(R.id.rgpdaccessgoodtogo);
		final RelativeLayout rgpdoverlay = (RelativeLayout) rootView.findViewById(R.id.ctrgpd);
		// The overlay is made visible first; the six panels it must cover are then hidden one by
		// one.
		rgpdoverlay.setVisibility(View.VISIBLE);
		
		accessinscrite.setVisibility(View.GONE);
        accesspasinscrite.setVisibility(View.GONE);
    	accesshello.setVisibility(View.GONE);
    	accesscode.setVisibility(View.GONE);
    	accessbravo.setVisibility(View.GONE);
    	accesscourage.setVisibility(View.GONE);
    	
		final ImageView imageView120 = (ImageView) rootView.findViewById(R.id.imageView120);
		final ImageView imageView121 = (ImageView) rootView.findViewById(R.id.imageView121);
		ImageView imageViewHedersesame = (ImageView) rootView.findViewById(R.id.imageViewHedersesame);
		TextView rgpdtextView61 = (TextView) rootView.findViewById(R.id.rgpdtextView61);
		TextView rgpdtextView62 = (TextView) rootView.findViewById(R.id.rgpdtextView62);
		ImageView imageView122 = (ImageView) rootView.findViewById(R.id.imageView122);
		TextView rgpdtextView64 = (TextView) rootView.findViewById(R.id.rgpdtextView64);
		TextView rdpdtextView63 = (TextView) rootView.findViewById(R.id.rdpdtextView63);
		TextView rdpdtextView = (TextView) rootView.findViewById(R.id.rdpdtextView);
		
		
		// The header image is hidden by default and shown only for app id 54. For that app, four
		// texts also take the fixed blue colour.
		imageViewHedersesame.setVisibility(View.GONE);
		if(main.appID.equals("54")) {
			imageViewHedersesame.setVisibility(View.VISIBLE);
			rgpdtextView61.setTextColor(Color.parseColor("#265ca0"));
			rgpdtextView62.setTextColor(Color.parseColor("#265ca0"));
			rdpdtextView63.setTextColor(Color.parseColor("#265ca0"));
			rdpdtextView.setTextColor(Color.parseColor("#265ca0"));
		}
		
		// For app ids 56 and 68, a fixed name inside the layout texts is replaced by the app_name
		// string, and a trailing phrase is removed from the long text.
		if(main.appID.equals("56") || main.appID.equals("68")) {
			rdpdtextView63.setText(rdpdtextView63.getText().toString().replace("Concours SESAME", main.getString(R.string.app_name)));
			rdpdtextView.setText(rdpdtextView.getText().toString().replace("Concours SESAME", main.getString(R.string.app_name)).replace(" dans le cadre du concours SESAME 2020", ""));
			
			// color starts at 0, but the enclosing test guarantees that one of the two assignments
			// below runs. The texts and the three icons therefore always get that app's colour.
			int color = 0;
			if(main.appID.equals("56")) {
				color = Color.parseColor("#e74914");
				rgpdtextView64.setBackgroundResource(R.drawable.bgfull56);
			}
			if(main.appID.equals("68")) {
				color = Color.parseColor("#fc7f23");
				rgpdtextView64.setBackgroundResource(R.drawable.bgfull68);
			}
    		rgpdtextView61.setTextColor(color);
    		rgpdtextView62.setTextColor(color);
    		imageView122.setColorFilter(color,PorterDuff.Mode.SRC_ATOP);
    		imageView120.setColorFilter(color,PorterDuff.Mode.SRC_ATOP);
    		imageView121.setColorFilter(color,PorterDuff.Mode.SRC_ATOP);
    	}
        
		// Tapping flips rgpd1 between "0" and "1" and swaps the image. Turning it on shows a
		// checked drawable, with its own variant for app id 54; turning it off shows the unchecked
		// drawable. Two taps return both the field and the image to where they started.
		imageView120.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
        		if(rgpd1.equals("0")) {
        				if(main.appID.equals("54")) {
        					imageView120.setImageResource(R.drawable.sesamechecked2);
        				} else {
        					imageView120.setImageResource(R.drawable.sesamechecked);
        				}
        				rgpd1 = "1";
        		} else {
        			imageView120.setImageResource(R.drawable.sesamecheck);
    				rgpd1 = "0";
        		}
			}
		});
		// Same toggle for rgpd2. Because rgpd2 starts at "1", the first tap turns it to "0" and
		// shows the unchecked image.
		imageView121.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
        		if(rgpd2.equals("0")) {
        			if(main.appID.equals("54")) {
    					imageView121.setImageResource(R.drawable.sesamechecked2);
    				} else {
    					imageView121.setImageResource(R.drawable.sesamechecked);
    				}
        			rgpd2 = "1";
        		} else {
        			imageView121.setImageResource(R.drawable.sesamecheck);
        			rgpd2 = "0";
        		}
			}
		});
		// The terms text is wrapped in <u> through Html.fromHtml to underline it.
		// getText().toString() drops any earlier spans, so a second call does not nest underlines.
		TextView cgu = (TextView) rootView.findViewById(R.id.textView69);
		cgu.setText(Html.fromHtml("<u>"+cgu.getText().toString()+"</u>"));
		cgu.setOnClickListener(new CguClickListener());
		// The confirm view is handled by RgpdConfirmListener, which checks rgpd1 at the moment of
		// the tap.
		accessrgpd.setOnClickListener(new RgpdConfirmListener());
	}
	
	/**
	 * Returns the UTF-16 code unit of the character as an int, so 'A' gives 65. Unboxing a null
	 * Character throws NullPointerException.
	 */
	public static int toAscii(Character character) {
		return character.charValue();
	}
	
	/**
	 * Decides what the home shows. For app ids 56 and 68 without accepted consent, it goes
	 * straight to loadRGPD. For app id 54 it builds the access panel when consent is missing, a
	 * key error is pending, completeStyle is "premiumok", or a resume flag is set while
	 * fromconcour is false and the premium value is not 10 characters long. Otherwise it rebuilds
	 * the card feed, unless generatenewhomecode54 still reads "OK". The access panel passes true
	 * when it closes.
	 */
	public void generatenewHome(Boolean fromconcour) throws JSONException {
		System.out.println("generatenewHome CD -1 => "+main.readData("generatenewhomecode54"));
		if (main != null) {
			System.out.println("generatenewHome CD 0");
			//AFFICHAGE CODE PREMIUM
			//AFFICHAGE CGU
			final RelativeLayout accessPremium = (RelativeLayout) rootView.findViewById(R.id.accesPremium);
			accessPremium.setEnabled(true);
			final ScrollView scrollView = (ScrollView) rootView.findViewById(R.id.scrollView1);
        	
        	// First gate. App ids 56 and 68 enter only once rgpd1 is none of the text "null", "0"
        	// or empty; every other app id always enters. A user of app 56 with rgpd1 "0" falls to
        	// the final else and sees the consent overlay instead of any home content.
        	if( (( main.appID.equals("56") || main.appID.equals("68"))
        			&& (!main.db.getUserConfig().getRgpd1().toString().equals("null") && !main.db.getUserConfig().getRgpd1().equals("0") && !main.db.getUserConfig().getRgpd1().equals("") ))
        			|| ((!main.appID.equals("56") && !main.appID.equals("68")))) {

        		// Second gate, for app id 54 only. Example: rgpd1 "1", no pending error,
        		// completeStyle empty, fromresume "OK", fromconcour false and premium "" (length
        		// 0) enter the panel. The same user with a 10-character premium value goes to the
        		// card feed instead.
        		if(main.appID.equals("54")
    				&& 
    				(
    					(main.db.getUserConfig().getRgpd1().toString().equals("null") || main.db.getUserConfig().getRgpd1().equals("0") || main.db.getUserConfig().getRgpd1().equals("")) //Cas si CGU non accepté
    					|| (main.readData("errorPremium").equals("ok")) //Erreur du code premium
    					|| (main.completeStyle.equals("premiumok"))
    					|| ((main.readData("fromresume").equals("OK") || main.readData("generatenewhomecode54").equals("OK")) && !fromconcour && main.db.getUserConfig().getPremium().length() != 10) //Cas si redirection depuis resume solo
    				)
    			)
        		{
        			System.out.println("generatenewHome CD 2");
					// fromresume is consumed here, and generatenewhomecode54 is set to "OK". That
					// flag keeps the card-feed branch from building while the panel is up; each
					// interaction in the panel writes "NOK#" back so the next rebuild can go
					// ahead.
					main.writeData("NOK#","fromresume");
					main.writeData("OK#","generatenewhomecode54");
					
        			final RelativeLayout ctrgpd = (RelativeLayout) rootView.findViewById(R.id.ctrgpd);
			        final RelativeLayout accessinscrite = (RelativeLayout) rootView.findViewById(R.id.accessinscrite);
			        final RelativeLayout accesspasinscrite = (RelativeLayout) rootView.findViewById(R.id.accesspasinscrite);
			    	final RelativeLayout accesshello = (RelativeLayout) rootView.findViewById(R.id.accesshello);
			    	final RelativeLayout accesscode = (RelativeLayout) rootView.findViewById(R.id.accesscode);
			    	final RelativeLayout accessbravo = (RelativeLayout) rootView.findViewById(R.id.accessbravo);
			    	final RelativeLayout accesscourage = (RelativeLayout) rootView.findViewById(R.id.accesscourage);
			    	final RelativeLayout rgpdgoodtogo = (RelativeLayout) rootView.findViewById(R.id.rgpdaccessgoodtogo);
			    	final RelativeLayout accessgoodtogo = (RelativeLayout) rootView.findViewById(R.id.accessgoodtogo);
			    	final RelativeLayout accessunderstand = (RelativeLayout) rootView.findViewById(R.id.accessunderstand);
			    	
			    	// The panel replaces the feed visually, so it uses the full-screen action bar
			    	// mode 2.
			    	main.loadActionBar(2,"");
        			accessPremium.setVisibility(View.VISIBLE);

			    	// Shared exit for the panel. It clears the flag and shows the consent overlay
			    	// if rgpd1 is still not accepted. Otherwise it hides the panel, shows the feed
			    	// and calls generatenewHome(true). Passing true makes the resume condition
			    	// false, so with consent given the rebuild reaches the feed unless a key error
			    	// or "premiumok" is still pending.
			    	final View.OnClickListener clickListener = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							main.writeData("NOK#","generatenewhomecode54");
							// This consent check reads the stored user config at tap time, so
							// accepting consent in the overlay and then tapping here goes on to
							// the feed.
							if (main.db.getUserConfig().getRgpd1().equals("") || main.db.getUserConfig().getRgpd1().equals("0") || main.db.getUserConfig().getRgpd1().toString().equals("null")) {
								loadRGPD();
				        		return;
				        	}
	                       	accessPremium.setVisibility(View.GONE);
							scrollView.setVisibility(View.VISIBLE);
							try {
								generatenewHome(true);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					};
			    	
			    	
			    	final TextView accessPremiumValider = (TextView) rootView.findViewById(R.id.accessPremiumValider);
			    	TextView accessPremiumAnnuler = (TextView) rootView.findViewById(R.id.accessPremiumAnnuler);
			    	final TextView accessPremiumCodeCorrect = (TextView) rootView.findViewById(R.id.accessPremiumCodeCorrect);
			    	final TextView accessPremiumError = (TextView) rootView.findViewById(R.id.accessPremiumError);
			    	final ProgressBar accessPremiumProgress = (ProgressBar) rootView.findViewById(R.id.progressBar4);
			    	final ImageView helpcode = (ImageView) rootView.findViewById(R.id.imageView112);
			    	final ImageView concourir = (ImageView) rootView.findViewById(R.id.imageView116);
			    	// Storing the input in the field lets tcheckCodeError and the listeners below
			    	// work on the same view.
			    	accessPremiumText = (EditText) rootView.findViewById(R.id.accessPremiumText);
			    	
			        final ImageView imageView114 = (ImageView) rootView.findViewById(R.id.imageView114);
			        
			        // The three status views start hidden each time the panel is built, so
			        // messages from a previous visit do not carry over.
			        accessPremiumError.setVisibility(View.GONE);
			        accessPremiumProgress.setVisibility(View.GONE);
			        accessPremiumCodeCorrect.setVisibility(View.GONE);
			        
			        System.out.println("errorPremium=>"+main.readData("errorPremium"));
			        
			        
			        // Default page: only accesscourage is visible, and tapping it leaves the panel
			        // through clickListener. The branches further down may switch to another page
			        // before the panel is shown.
			        ctrgpd.setVisibility(View.GONE);
               		accessinscrite.setVisibility(View.GONE);
			        accesspasinscrite.setVisibility(View.GONE);
                	accessbravo.setVisibility(View.GONE);
                	accesscode.setVisibility(View.GONE);
                	accesshello.setVisibility(View.GONE);
                	accesscourage.setVisibility(View.VISIBLE);
                	accesscourage.setOnClickListener(clickListener);
                	
                	// imageView114 switches to the accesshello page. The completeStyle "54" branch
                	// below replaces this listener with one that shows accessinscrite instead.
                	imageView114.setOnClickListener(new View.OnClickListener() {
                		@Override
	               		public void onClick(View view) {
                			ctrgpd.setVisibility(View.GONE);
                			accessinscrite.setVisibility(View.GONE);
	                        accesspasinscrite.setVisibility(View.GONE);
			                accessbravo.setVisibility(View.GONE);
			                accesscode.setVisibility(View.GONE);
	                	    accesshello.setVisibility(View.VISIBLE);
			                accesscourage.setVisibility(View.GONE);
				           	main.writeData("NOK#","generatenewhomecode54");
                		}
	                });
                	
                	/** Autres éléments de la page **/
                	scrollView.setVisibility(View.GONE);
                	TextView donnees3 = (TextView) rootView.findViewById(R.id.rgpdtextView62);
			        TextView textView611 = (TextView) rootView.findViewById(R.id.textView61);
			        TextView textView622 = (TextView) rootView.findViewById(R.id.textView62);
			        TextView textView633 = (TextView) rootView.findViewById(R.id.textView63);
			        TextView textView644 = (TextView) rootView.findViewById(R.id.textView64);
			        TextView textView644000 = (TextView) rootView.findViewById(R.id.textView65);
			        
			        TextView accessPremiumText47 = (TextView) rootView.findViewById(R.id.textView47);
			        TextView accessPremiumText48 = (TextView) rootView.findViewById(R.id.textView48);
			        TextView accessPremiumText49 = (TextView) rootView.findViewById(R.id.textView49);
			        TextView accessPremiumText50 = (TextView) rootView.findViewById(R.id.textView50);
			        TextView accessPremiumText51 = (TextView) rootView.findViewById(R.id.textView51);
			        TextView accessPremiumText45 = (TextView) rootView.findViewById(R.id.textView45);
			        TextView accessPremiumText52 = (TextView) rootView.findViewById(R.id.textView52);
			        TextView accessPremiumText53 = (TextView) rootView.findViewById(R.id.textView53);	    		        
			        TextView accessPremiumText54 = (TextView) rootView.findViewById(R.id.textView54);
			        TextView accessPremiumText55 = (TextView) rootView.findViewById(R.id.textView55);
			        TextView accessPremiumText56 = (TextView) rootView.findViewById(R.id.textView56);
			        TextView accessPremiumText57 = (TextView) rootView.findViewById(R.id.textView57);
			        TextView accessPremiumText58 = (TextView) rootView.findViewById(R.id.textView58);
			        TextView accessPremiumText59 = (TextView) rootView.findViewById(R.id.textView59);

			        TextView accessPremiumText60 = (TextView) rootView.findViewById(R.id.textView60);
			        
			        // Def font
			        TextView rgpdtextView61 = (TextView) rootView.findViewById(R.id.rgpdtextView61);
			        // Bold and regular faces are applied view by view, overriding the layout's own
			        // typefaces each time the panel is built.
			        rgpdtextView61.setTypeface(main.durobold);
			        donnees3.setTypeface(main.duroregular);
			        textView611.setTypeface(main.durobold);			        
			        textView622.setTypeface(main.duroregular);
			        textView633.setTypeface(main.duroregular);
			        textView644.setTypeface(main.durobold);
			        textView644000.setTypeface(main.duroregular);
			        
			        accessPremiumText59.setTypeface(main.durobold);
			        accessPremiumText58.setTypeface(main.duroregular);
			        accessPremiumText57.setTypeface(main.durobold);
			        accessPremiumText60.setTypeface(main.durobold);
			        accessPremiumText56.setTypeface(main.durobold);
			        accessPremiumText53.setTypeface(main.duroregular);
			        accessPremiumText54.setTypeface(main.durobold);
			        accessPremiumText55.setTypeface(main.durobold);
			        accessPremiumError.setTypeface(main.duroregular);
			        accessPremiumText47.setTypeface(main.durobold);
			        accessPremiumText51.setTypeface(main.duroregular);
			        accessPremiumText48.setTypeface(main.duroregular);
			        accessPremiumText50.setTypeface(main.durobold);
			        accessPremiumText49.setTypeface(main.durobold);
			        accessPremiumText45.setTypeface(main.duroregular);
			        accessPremiumText52.setTypeface(main.duroregular);
			        accessPremiumText.setTypeface(main.duroregular);
			        accessPremiumValider.setTypeface(main.durobold);
			        
				   	// Only textView45 gets LinkMovementMethod, so links in findpremiumkey are
				   	// tappable. textView52's HTML is display only, and taps on it reach its click
				   	// listener instead.
				   	accessPremiumText45.setText(Html.fromHtml(main.getString(R.string.findpremiumkey)));
				   	accessPremiumText45.setMovementMethod(LinkMovementMethod.getInstance());
				   	accessPremiumText52.setText(Html.fromHtml(main.getString(R.string.nopremiumkey)));
			        
			        // On each edit the input turns bold when non-empty, and tcheckCodeError runs
			        // on the raw text. That call hides the help icon and resets the background, so
			        // the icon reappears in the check only when the text validates. The statements
			        // after the check then reapply the normal icon and background and hide any
			        // error, clearing the red state of a failed submit as soon as the user types.
			        accessPremiumText.addTextChangedListener(new TextWatcher() {
			        	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}
			        	public void afterTextChanged(Editable arg0) {}
			        	@Override
			        	public void onTextChanged(final CharSequence s, int start, int before, int count) {
			           		System.out.println("onTextChanged=>"+s.toString()+"=>"+s.toString().length());
			        		if(s.toString().length() == 0) {
			                	accessPremiumText.setTypeface(main.duroregular);
			                } else {
			                	accessPremiumText.setTypeface(main.durobold);
			                }
			        		// tcheckCodeError upper-cases internally, so a key typed in lower case
			        		// validates the same as upper case.
			        		if(tcheckCodeError(s.toString())) {
		                		helpcode.setVisibility(View.GONE);
		                	} else {
		                		helpcode.setImageResource(R.drawable.inputesameok);
		                		accessPremiumText.setBackgroundResource(R.drawable.bginputsesame);
		                		helpcode.setVisibility(View.VISIBLE);
				            }	
			        		helpcode.setImageResource(R.drawable.inputesameok);
	                		accessPremiumText.setBackgroundResource(R.drawable.bginputsesame);
			        		accessPremiumError.setVisibility(View.GONE);
			        		main.writeData("NOK#","generatenewhomecode54");
			        	}
			        });
			        // Submit upper-cases the text, hides all status views and checks the key. A
			        // failing key shows the red icon, the error text and the red background, and
			        // tracks "nok". A passing key shows the normal icon, stores "aftercode#" under
			        // rgpdstep, tracks "ok" and syncs the key.
			        accessPremiumValider.setOnClickListener(new View.OnClickListener() {
	               		@Override
					public void onClick(View view) {
	               			String accessPremiumCode = accessPremiumText.getText().toString().toUpperCase();
	               			System.out.println("ALGORITHME CODE => "+accessPremiumCode);
	               			
	               			accessPremiumError.setVisibility(View.GONE);
	               			accessPremiumProgress.setVisibility(View.GONE);
	               			accessPremiumCodeCorrect.setVisibility(View.GONE);
	               			
	               			main.writeData("NOK#","generatenewhomecode54");
	               			// tcheckCodeError returns true for an invalid key, so this first
	               			// branch is the failure path.
	               			if (tcheckCodeError(accessPremiumCode)) {
	               				helpcode.setVisibility(View.VISIBLE);
		               			helpcode.setImageResource(R.drawable.inputesamenok);
		               			accessPremiumError.setText("Clé erronée. \n Vérifie ta clé sur Concours SESAME.");
		               			accessPremiumText.setBackgroundResource(R.drawable.bginputsesamenok);
		               			accessPremiumError.setVisibility(View.VISIBLE);
		               			JSONObject props = new JSONObject();
			               		try {
			               			props.put("step", "tcheck_code");
			                		props.put("value", "nok");
			                		main.mixpanel.track("setting_account",props);
			                	} catch (JSONException e) {}
	               			} else {
	               				helpcode.setImageResource(R.drawable.inputesameok);
		                		accessPremiumText.setBackgroundResource(R.drawable.bginputsesame);
		                		helpcode.setVisibility(View.VISIBLE);
	               				// rgpdstep "aftercode" is read by the "premiumok" branch of a
	               				// later rebuild to choose between showing accesscourage and
	               				// closing the panel.
	               				main.writeData("aftercode#","rgpdstep");
	               				JSONObject props = new JSONObject();
			               		try {
			               			props.put("step", "tcheck_code");
			                		props.put("value", "ok");
			                		main.mixpanel.track("setting_account",props);
			                	} catch (JSONException e) {}
			               		
			               		
			               		try {
									final Middleware middleware = new Middleware(main);
									// The key travels as "user[premium]##KEY" after
									// "Contributors", with the tag "syncUserPremium". Every
									// checked exception is only printed, so a failed sync leaves
									// the panel as it is with the normal icon showing.
									final String[] parent = {"Contributors", "user["+"premium"+"]##"+accessPremiumCode.toUpperCase()};
									middleware.syncUser(""+main.appID, "0", parent, "syncUserPremium");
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
					});
			        
			        // Cancel and accessgoodtogo both leave through clickListener, so they apply
			        // the same consent check.
			        accessPremiumAnnuler.setOnClickListener(clickListener);
			        accessgoodtogo.setOnClickListener(clickListener);
			        
			        // Page switchers: textView49, textView52 and textView60 show
			        // accesspasinscrite, textView50 and accessunderstand show accesscode, and
			        // textView59 shows accessbravo. Each one hides the other six pages and clears
			        // the flag.
			        accessPremiumText49.setOnClickListener(new View.OnClickListener() {
	               		@Override
					public void onClick(View view) {
                			accessinscrite.setVisibility(View.GONE);
               			ctrgpd.setVisibility(View.GONE);
			                accesspasinscrite.setVisibility(View.VISIBLE);
			            	accesshello.setVisibility(View.GONE);
			            	accesscode.setVisibility(View.GONE);
			                accessbravo.setVisibility(View.GONE);
			                accesscourage.setVisibility(View.GONE);
			                main.writeData("NOK#","generatenewhomecode54");
						}
					});
			        // Same target as textView49; its HTML text is not link-enabled, so the whole
			        // view acts as the tap area.
			        accessPremiumText52.setOnClickListener(new View.OnClickListener() {
	               		@Override
					public void onClick(View view) {
               			accessinscrite.setVisibility(View.GONE);
               			ctrgpd.setVisibility(View.GONE);
		                accesspasinscrite.setVisibility(View.VISIBLE);
               			accesshello.setVisibility(View.GONE);
               			accesscode.setVisibility(View.GONE);
		                accessbravo.setVisibility(View.GONE);
		                accesscourage.setVisibility(View.GONE);
				           	main.writeData("NOK#","generatenewhomecode54");
					}
				});
			        // Opens the key-entry page, where the input, validation button and help icon
			        // live.
			        accessPremiumText50.setOnClickListener(new View.OnClickListener() {
	               		@Override
					public void onClick(View view) {
                			accessinscrite.setVisibility(View.GONE);
               			ctrgpd.setVisibility(View.GONE);
		                accesspasinscrite.setVisibility(View.GONE);
               			accesshello.setVisibility(View.GONE);
		                accesscode.setVisibility(View.VISIBLE);
		                accessbravo.setVisibility(View.GONE);
		                accesscourage.setVisibility(View.GONE);
               		    main.writeData("NOK#","generatenewhomecode54");
					}
				});
			        // Opens the accessbravo page.
			        accessPremiumText59.setOnClickListener(new View.OnClickListener() {
	               		@Override
					public void onClick(View view) {
                			accessinscrite.setVisibility(View.GONE);
               			ctrgpd.setVisibility(View.GONE);
		                accesspasinscrite.setVisibility(View.GONE);
               			accesshello.setVisibility(View.GONE);
		                accesscode.setVisibility(View.GONE);
		                accessbravo.setVisibility(View.VISIBLE);
		                accesscourage.setVisibility(View.GONE);
               		    main.writeData("NOK#","generatenewhomecode54");
					}
				});
			        // Same target as textView49 and textView52.
			        accessPremiumText60.setOnClickListener(new View.OnClickListener() {
	               		@Override
					public void onClick(View view) {
                			accessinscrite.setVisibility(View.GONE);
               			ctrgpd.setVisibility(View.GONE);
		                accesspasinscrite.setVisibility(View.VISIBLE);
               			accesshello.setVisibility(View.GONE);
		                accesscode.setVisibility(View.GONE);
		                accessbravo.setVisibility(View.GONE);
		                accesscourage.setVisibility(View.GONE);
               		    main.writeData("NOK#","generatenewhomecode54");
					}
				});
			        // Besides showing accesscode, this also binds accesscourage to clickListener
			        // again.
			        accessunderstand.setOnClickListener(new View.OnClickListener() {
	               		@Override
					public void onClick(View view) {
                			accessinscrite.setVisibility(View.GONE);
                			ctrgpd.setVisibility(View.GONE);
                			accesspasinscrite.setVisibility(View.GONE);
                			accesshello.setVisibility(View.GONE);
		                	accesscode.setVisibility(View.VISIBLE);
	                	    accessbravo.setVisibility(View.GONE);
	                	    accesscourage.setVisibility(View.GONE);
		             	accesscourage.setOnClickListener(clickListener);
		             	main.writeData("NOK#","generatenewhomecode54");
					}
				});

                    // completeStyle "54" is consumed once: it is cleared, then accessinscrite is
                    // shown.
                    if (main.completeStyle.equals("54")) {
	    			    main.completeStyle = "";
	    			    ctrgpd.setVisibility(View.GONE);
			            accessinscrite.setVisibility(View.VISIBLE);
			            accesspasinscrite.setVisibility(View.GONE);
			            accesshello.setVisibility(View.GONE);
			            accesscode.setVisibility(View.GONE);
			            accessbravo.setVisibility(View.GONE);
			            accesscourage.setVisibility(View.GONE);
			            // This replacement listener leaves accesscourage's visibility untouched
			            // and writes no flag, unlike the default imageView114 listener.
			            imageView114.setOnClickListener(new View.OnClickListener() {
		               		@Override
						public void onClick(View view) {
	                			accessinscrite.setVisibility(View.VISIBLE);
	                			ctrgpd.setVisibility(View.GONE);
	                			accesspasinscrite.setVisibility(View.GONE);
			                	accesshello.setVisibility(View.GONE);
		                	    accesscode.setVisibility(View.GONE);
		                	    accessbravo.setVisibility(View.GONE);
						   }
		                });
		           }else {
		        	   // A pending key error opens the accesscode page with the red icon, the
		        	   // "already used" message and the red background.
		        	   if(main.readData("errorPremium").equals("ok")) {
		        		   accessPremiumError.setVisibility(View.VISIBLE);
		        		   main.writeData("nok#","errorPremium"); //Reset du message pour ne pas réapparaitre
		        		   ctrgpd.setVisibility(View.GONE);
                		   accessinscrite.setVisibility(View.GONE);
                		   accesspasinscrite.setVisibility(View.GONE);
                		   accessbravo.setVisibility(View.GONE);
                		   accesscode.setVisibility(View.VISIBLE);
                		   accesshello.setVisibility(View.GONE);
                		   accesscourage.setVisibility(View.GONE);
                		   helpcode.setVisibility(View.VISIBLE);
                		   helpcode.setImageResource(R.drawable.inputesamenok);
                		   accessPremiumError.setText("Clé déjà utilisée. \n Vérifie ta clé sur Concours SESAME.");
                		   accessPremiumText.setBackgroundResource(R.drawable.bginputsesamenok);
                       }else {
			        	   //SI ON N'A PAS ENCORE ACCEPTE LE RGPD
			        	   if (main.db.getUserConfig().getRgpd1().equals("") || main.db.getUserConfig().getRgpd1().equals("0") || main.db.getUserConfig().getRgpd1().toString().equals("null")) {
			        		    loadRGPD();
			        			return;
			                   
			        	   } else {
			        		   // "premiumok" is consumed once. If rgpdstep reads "aftercode",
			        		   // meaning a key passed in this panel earlier, the step is cleared
			        		   // and accesscourage is shown. Otherwise the panel closes and the
			        		   // feed is rebuilt with fromconcour true.
			        		   if(main.completeStyle.equals("premiumok")) {
			        			   main.completeStyle = "";
			        			   if(main.readData("rgpdstep").equals("aftercode")) { //Cas si CGU c'était entre les deux
			        				   main.writeData("#","rgpdstep");
			        				   ctrgpd.setVisibility(View.GONE);
			        				   accessinscrite.setVisibility(View.GONE);
			        				   accesspasinscrite.setVisibility(View.GONE);
			        				   accesshello.setVisibility(View.GONE);
			        				   accesscode.setVisibility(View.GONE);
			        				   accessbravo.setVisibility(View.GONE);
			        				   accesscourage.setVisibility(View.VISIBLE);
			        			       accesscourage.setOnClickListener(clickListener);
			        			   } else {
				        			   // The flag is cleared before the recursive call, so the
				        			   // nested generatenewHome reaches the feed branch.
				        			   accessPremium.setVisibility(View.GONE);
	                               	   scrollView.setVisibility(View.VISIBLE);
	                               	   main.writeData("NOK#","generatenewhomecode54");
	                                   try {
	    								generatenewHome(true);
	    							} catch (JSONException e) {
	    								e.printStackTrace();
	    							}
			        			   }
	                           } else {
		        			   	  // Whatever getPremium returns, this page ends with accesshello
		        			   	  // visible and the other six pages hidden.
		        			   	  if (!main.db.getUserConfig().getPremium().equals("") && !main.db.getUserConfig().getPremium().equals("0")) {
			        				  ctrgpd.setVisibility(View.GONE);
			        				  accessinscrite.setVisibility(View.GONE);
			        				  accesspasinscrite.setVisibility(View.GONE);
			        				  accesshello.setVisibility(View.VISIBLE);
			        				  accesscode.setVisibility(View.GONE);
			        				  accessbravo.setVisibility(View.GONE);
				        		   	  accesscourage.setVisibility(View.GONE);
			        			   } else {
			        				   ctrgpd.setVisibility(View.GONE);
				        			   accessinscrite.setVisibility(View.GONE);
				        			   accesspasinscrite.setVisibility(View.GONE);
				        			   accesshello.setVisibility(View.VISIBLE);
					        		   accesscode.setVisibility(View.GONE);
					        		   accessbravo.setVisibility(View.GONE);
					        		   accesscourage.setVisibility(View.GONE);
			        			   }
			        		   }
		        		   } 
		        	   }
		          }
                } else {
                	// The feed is built only while generatenewhomecode54 does not read "OK". A
                	// rebuild triggered while the access panel is up therefore leaves the panel in
                	// place.
                	if (!main.readData("generatenewhomecode54").equals("OK")) {
						System.out.println("generatenewHome CD 3");
                		accessPremium.setVisibility(View.GONE);
                		scrollView.setVisibility(View.VISIBLE);
                		main.loadActionBar(0,"");

                		// Both lists come from network requests made before any view is cleared.
                		// Lists of one or zero entries are left as they are. The shuffle seed is
                		// nanoTime, so each rebuild gives a new order.
                		ArrayList<View> qos = generateQO();
                		ArrayList<View> videos = generateVideos();
                		if(qos.size() > 1) {
                			Collections.shuffle(qos, new Random(System.nanoTime()));
                		}
                		
                		if(videos.size() > 1) {
                			Collections.shuffle(videos, new Random(System.nanoTime()));
                		}

                		final LinearLayout newHome = (LinearLayout) rootView.findViewById(R.id.newHome);
                		// newHome is emptied first, so each rebuild replaces the previous feed
                		// instead of appending to it.
                		newHome.removeAllViews();

        			   System.out.println("generateAstuce main.appID => "+main.appID); 
        			   // The tips card exists only for app id 56 and is always the first card when
        			   // present.
        			   if(main.appID.equals("56")) {
                			newHome.addView(generateAstuce());
                		}
        			   
                		ArrayList<Squizz> squizz = main.db.getSquizz();
                		System.out.println("generatenewHome => generateQuizzSponso => "+squizz.size());
                		
                		if (squizz.size() > 0) {
                			// The sponsored quiz is picked uniformly at random and stored on main
                			// before its card is built. Tapping the card calls loadSquizz, and
                			// onActivityCreated marks it as not running on the next visit.
                			int index = new Random().nextInt(squizz.size());
                			main.squizz = squizz.get(index);
                			View quizzSponso = generateQuizzSponso(main.squizz);
                        	quizzSponso.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									main.loadSquizz();
								}
							});
                			newHome.addView(quizzSponso);
                		}
                		
                		final ArrayList<Studycase> studycase = main.db.getStudycase();
                		System.out.println("STUDYCASE => "+studycase.size());
                		// One study case is chosen at random; no study case card is shown when the
                		// list is empty.
                		if (studycase.size() > 0) {
                			newHome.addView(generateStudentCase(studycase.get(new Random().nextInt(studycase.size()))));
                		}

                		// Feed order: qos[0], videos[0], the first notifications, qos[1],
                		// videos[1], the two-action card, qos[2], videos[2]. Each quiz or video
                		// slot is skipped when its list is too short.
                		if(qos.size() > 0) {
                			newHome.addView(qos.get(0));
                		}
                		
                		if(videos.size() > 0) {
                			newHome.addView(videos.get(0));
                		}
                		
                		// generateNotifications always returns a view, even an empty one, so this
                		// slot always adds a child.
                		newHome.addView(generateNotifications("last"));
                		
                		if(qos.size() > 1) {
                			newHome.addView(qos.get(1));
                		}
                		
                		if(videos.size() > 1) {
                			newHome.addView(videos.get(1));
                		}
                		
                		// The two-action card is always added, between the second and third quiz
                		// and video pairs.
                		newHome.addView(generateRSD());
                		
                		if(qos.size() > 2) {
                			newHome.addView(qos.get(2));
                		}
                		
                		if(videos.size() > 2) {
                			newHome.addView(videos.get(2));
                		}
                		
                		
                		// One card is added per random top-level category, and after every second
                		// category the next quiz card follows, starting at qos[3]. With 5
                		// categories and 6 quiz cards, indice becomes 3 after the second category
                		// and 4 after the fourth, so qos[3] and qos[4] are placed here; the loop
                		// after the duel card then adds qos[5].
                		int ccnt = 0;
                		int indice = 2;
                		ArrayList<Category> categories = main.db.getRandCategories("0",""+main.db.getUserConfig().getUe());
                		for (int k = 0; k < (categories.size()); k++) {
                			ccnt++;
							Category mcategory = categories.get(k);
                			/** 
                			 * 
                			 * GENERATE CHILDS
                			 * 
                			 */
                			ArrayList<Category> childs = main.db.getRandCategories(""+mcategory.getId(),""+main.db.getUserConfig().getUe());
                			
                			// For each top-level category, the first random child, if any,
                			// supplies the card's subtitle and click target, while the top-level
                			// category supplies the title, colour and icon.
                			Category category = mcategory;
                			if(childs.size() > 0) {
                				category = childs.get(0);
                			}
                			// App id 54 passes the top-level category as both arguments, so its
                			// cards always open the top-level category.
                			if(main.appID.equals("54")) {
                				newHome.addView(generateReviseEnSolo(mcategory, mcategory));
                			} else {
	                			newHome.addView(generateReviseEnSolo(category,mcategory));
                			}
                			
                			// indice advances even when qos has no card at that index. The later
                			// loop, which starts at indice + 1, therefore never repeats a card
                			// placed here.
                			if(ccnt == 2){
                				indice++;
                				if(qos.size() > indice) {
                            		newHome.addView(qos.get(indice));
                            	}
                				ccnt = 0;
                			}
						}
                		
                		// The duel card shows at most two challenges for the current user id, and
                		// is skipped when there are none.
                		ArrayList<Defie> defies = main.db.getDefies(main.db.getUserConfig().getId());
                		if (defies.size() > 0) {
                			newHome.addView(generateDefi(defies));
                		}
                		
                	
        			/**
        			 * AFFICHE LES AUTRES NEWS CHILD
        			 */
        			for (int k = (indice+1); k < (qos.size()); k++) {
        				// Quiz cards not placed among the categories follow the duel card,
        				// starting right after indice.
        				newHome.addView(qos.get(k));
					}
        			
        			// Videos from index 3 onward come last, since indices 0 to 2 were placed
        			// earlier.
        			for (int k = 3; k < (videos.size()); k++) {
        				newHome.addView(videos.get(k));
					}
        			// The remaining notifications close the feed.
        			newHome.addView(generateNotifications("rest"));
                	
            			// newHome always holds at least the notifications and two-action cards at
            			// this point, so getChildAt(0) is never null. Which card comes first
            			// depends on the app id and the data.
            			main.setSwipRefreshcontrol(newHome.getChildAt(0), this);
                	
                		/** 
                		 * Listen Scroll to play/pause video
                		 */
                		
                		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                			// setOnScrollChangeListener needs API 23. On older devices this
                			// listener is not installed, so scrolling neither starts nor pauses
                			// videos.
                			System.out.println("ouloiulouloulouuuuuuuuuuuuu");
                			scrollView.setOnScrollChangeListener(new OnScrollChangeListener() {
								
								@Override
								public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX,
										int oldScrollY) {
									// Each child tagged "VIDEO#k" gets a window that runs from one
									// card height above its top to one card height below its top,
									// offset by newHome's top.
									for (int k = 0; k < (newHome.getChildCount()); k++) {
										if(newHome.getChildAt(k).getTag() != null && newHome.getChildAt(k).getTag().toString().indexOf("VIDEO")>-1) {
											// With newHome at 400, a card at 1000 and a height of
											// 600, the window is 800 to 2000, both exclusive.
											// scrollY 900 plays video k once, as tracked by
											// videoplay; scrollY 2100 pauses it.
											int startHeight = newHome.getTop() + newHome.getChildAt(k).getTop()-newHome.getChildAt(k).getHeight();
						                    int endHeight = newHome.getTop() + newHome.getChildAt(k).getTop()+newHome.getChildAt(k).getHeight();
						                    
						                    // The index comes from the tag, which matches the
						                    // aYouTubePlayer slot because generateVideos tags each
						                    // card with its own loop index.
						                    int play = Integer.parseInt(newHome.getChildAt(k).getTag().toString().replace("VIDEO#", ""));
						                    
						                    if(scrollY > startHeight && scrollY < endHeight) {
						                    	if(videoplay != play) {
						                    		if(aYouTubePlayer[play] != null) {
						                    			aYouTubePlayer[play].play();
						                    		}
						                			videoplay = play;
						                			System.out.println("ouloiulouloulouuuuuuuuuuuuu Play Video ID => "+play);
						                		}
						                    } else {
						                    	// Pause is sent on every scroll event outside the
						                    	// window, but only the player that was playing
						                    	// clears videoplay.
						                    	if(aYouTubePlayer[play] != null) {
						                    		aYouTubePlayer[play].pause();
						                    	}
						                    	System.out.println("ouloiulouloulouuuuuuuuuuuuu Pause Video ID => "+play);
						                    	if(videoplay==play) {
						                			videoplay = 99999999;
						                		}
						                    }
										}
									}
								}
							});
                		}
                		
        			}
				}
        	} else {
        		// Reached only for app ids 56 and 68 without accepted consent. Only the consent
        		// overlay is shown, and the feed is not built.
        		System.out.println("generatenewHome CD 1");
        		main.loadActionBar(2,"");
        		loadRGPD();
        	}
		}
			
	}
	
	/**
	 * Returns true when the key is invalid and false when it passes. As side effects it hides
	 * imageView112 and resets accessPremiumText to the normal background, so callers choose what
	 * to show after it returns. A valid key has 10 characters after upper-casing, and its last two
	 * are a check pair derived from the first eight.
	 */
	public Boolean tcheckCodeError(String code) {
		Boolean isError = true;
		String lettre = "";
		double key=0;
		double rkey=0;
		double subkey=0;
		ImageView helpcode = (ImageView) rootView.findViewById(R.id.imageView112);
		helpcode.setVisibility(View.GONE);
		accessPremiumText.setBackgroundResource(R.drawable.bginputsesame);
		// Upper-casing happens after the side effects and before every comparison, so the check
		// pair is always compared in capitals.
		code = code.toUpperCase();
		
		// Any length other than 10, including an empty string, counts as an error before any
		// arithmetic runs.
		if(code.length() != 10) {
			return true;
		}
				
		// key is the sum over the first eight characters of char code × 10^(position + 1),
		// computed in doubles. Even the largest char value, 65535 × 10^8, stays below 2^53, so the
		// sum is exact. For "AAAAAAAA" every code is 65 and key = 65 × 111,111,110 =
		// 7,222,222,150.
		for (int k = 0; k < (code.length()-2); k++) { //LONGEUR CODE - LES DERNIERES LETTRES
			int c = (int) code.charAt(k); 
			int inc = k + 1;
			key = key + c * Math.pow(10, inc);
		}
			
		
		// rkey = key mod 676 (26²) and subkey = rkey mod 26. In the example, 7,222,222,150 mod 676
		// = 390, and 390 mod 26 = 0.
		rkey = key % (Math.pow(26, 2));
		subkey = rkey % (Math.pow(26, 1));
		
		// The first check letter is 'A' plus subkey, so subkey 0 gives 'A'.
		lettre = Character.toString((char) (65+(subkey)));
		// Removing the low digit leaves a multiple of 26, so the division below is exact and lies
		// in 0..25, always producing a letter from A to Z.
		rkey = rkey - subkey;
		subkey = rkey / (Math.pow(26, 1));
		lettre = lettre+Character.toString((char) (65+(subkey)));
		// In the example, (390 − 0) / 26 = 15 gives 'A' + 15 = 'P'. The expected key is the first
		// eight characters plus "AP", so "AAAAAAAAAP" passes, and so does "aaaaaaaaap" after
		// upper-casing.
		lettre = code.substring(0, (code.length()-2))+lettre;
		if(code.equals(lettre)){
			isError = false;
		} 
		return isError;
	}
	
	
	/**
	 * Sponsored quiz card: a 90dp banner stretched across the card with 10dp margins. The tap
	 * action is attached by the caller.
	 */
	public View generateQuizzSponso(Squizz squizz) {
		RelativeLayout container = new RelativeLayout(main);
		container.setBackgroundResource(R.drawable.cardbackgroundradius);
		
		int cardPadding = (int) (10 * main.getResources().getDisplayMetrics().density);
		int imageHeight = (int) (90 * main.getResources().getDisplayMetrics().density);
		
		RelativeLayout.LayoutParams home2 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		home2.setMargins(cardPadding, cardPadding, cardPadding, cardPadding);
		container.setLayoutParams(home2);
		
		ImageView imageView = new ImageView(main);
		imageView.setLayoutParams(new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, imageHeight));
		container.addView(imageView);
		// The image request asks img.php for sWidth × image height in pixels; at density 3 the
		// height is 270 px.
		String imageURL = main.EXTERNALURL+"img.php?w="+main.sWidth+"&h="+imageHeight+"&p="+squizz.getBanner();
		System.out.println("generateQuizzSponso imageURL => "+imageURL);
		main.imageLoader.DisplayImage(imageURL, imageView);
		// FIT_XY stretches the banner to the full view box without keeping its aspect ratio.
		imageView.setScaleType(ScaleType.FIT_XY);
		
		return container;
	}

	/**
	 * Fixed tips card with a title, a 200dp image and an icon row, all taken from drawables and
	 * fixed strings.
	 */
	public View generateAstuce() {
		System.out.println("generateAstuce => generateAstuce");
		
		int cardPadding = (int) (10 * main.getResources().getDisplayMetrics().density);
		int imageHeight = (int) (200 * main.getResources().getDisplayMetrics().density);
		int imageLogo = (int) (60 * main.getResources().getDisplayMetrics().density);
		
		LinearLayout container = new LinearLayout(main);
		container.setOrientation(LinearLayout.VERTICAL);
		container.setBackgroundResource(R.drawable.cardbackgroundradius);
		LinearLayout.LayoutParams home2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		home2.setMargins(cardPadding, cardPadding, cardPadding, cardPadding);
		container.setLayoutParams(home2);


		TextView categoryTitle = new TextView(main);
		categoryTitle.setText("Astuces");
		categoryTitle.setTypeface(main.knockout);
		categoryTitle.getPaint().setSubpixelText(true);
		categoryTitle.setTextColor(main.getResources().getColor(R.color.color2));
		categoryTitle.setTextSize(28);
		LinearLayout.LayoutParams home0000 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		home0000.setMargins(cardPadding, cardPadding, cardPadding, cardPadding);
		categoryTitle.setLayoutParams(home0000);
		container.addView(categoryTitle);
		
		ImageView imageView = new ImageView(main);
		LinearLayout.LayoutParams imagehome2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, imageHeight);
		imagehome2.setMargins(0, 0, 0, 0);
		imageView.setLayoutParams(imagehome2);
		imageView.setBackgroundColor(main.getResources().getColor(R.color.grisclair));
		imageView.setImageResource(R.drawable.astuceimage);
		imageView.setScaleType(ScaleType.FIT_XY);
		container.addView(imageView);
		
		LinearLayout cicicon = new LinearLayout(main);
		cicicon.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams cicicon2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		cicicon2.setMargins(cardPadding, cardPadding, cardPadding, cardPadding);
		cicicon.setLayoutParams(cicicon2);
		container.addView(cicicon);
		
		ImageView imageView2 = new ImageView(main);
		LinearLayout.LayoutParams imagehome22 = new LinearLayout.LayoutParams(imageLogo, imageLogo);
		imagehome22.setMargins(0, 0, 0, 0);
		imageView2.setLayoutParams(imagehome22);
		imageView2.setImageResource(R.drawable.astuceico);
		cicicon.addView(imageView2);
		
		categoryTitle = new TextView(main);
		categoryTitle.setText("Astuces pour réussir le concours");
		categoryTitle.setTypeface(main.roboto);
		categoryTitle.setTextSize(24);
		LinearLayout.LayoutParams home022 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		home022.setMargins(cardPadding*2, 0, cardPadding*3, 0);
		categoryTitle.setLayoutParams(home022);
		cicicon.addView(categoryTitle);
		
		
		
		// Tapping switches to action bar mode 2 before opening the tips screen.
		container.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				main.loadActionBar(2,"");
				main.loadAstuces();
			}
		});
		
		return container;
	}

	/**
	 * Extracts the 11-character id that follows a youtu.be path or a youtube.com address, ignoring
	 * case, and returns null when nothing matches. A lookahead requires the id to end at a non-id
	 * character or at the end of input. A negative lookahead rejects a match followed by a quote
	 * and a closing '>' or by "</a>", that is, one sitting inside an HTML anchor.
	 */
	private String getYouTubeId (String youTubeUrl) {
	    String pattern = "https?://(?:[0-9A-Z-]+\\.)?(?:youtu\\.be/|youtube\\.com\\S*[^\\w\\-\\s])([\\w\\-]{11})(?=[^\\w\\-]|$)(?![?=&+%\\w]*(?:['\"][^<>]*>|</a>))[?=&+%\\w]*";        
	    Pattern compiledPattern = Pattern.compile(pattern,Pattern.CASE_INSENSITIVE);
	    Matcher matcher = compiledPattern.matcher(youTubeUrl);
	    // find() takes the first match, so a text holding several addresses yields only the first
	    // id.
	    if (matcher.find()) {
	        return matcher.group(1);
	    }
	    else {
	        return null;
	    }
	}
	
	/**
	 * Builds one video card per row returned by the evideo.php request. Each card has a header
	 * with "VIDÉO" and the row's headtitle, a separator, a YouTube player under a logo overlay,
	 * and a call-to-action row with an icon, title, text and mute button. Each card is tagged
	 * "VIDEO#index" for the scroll listener.
	 */
	public ArrayList<View> generateVideos() throws JSONException {
		Middleware middleware = new Middleware(main);
		middleware.client.init();
		String[] parent = new String[]{"applications_id##"+main.appID, "user_id##"+main.db.getUserConfig().getId()};
		JSONArray data = middleware.client.getData("GET", "https://"+main.server+"/migration/evideo.php", parent);
		
		ArrayList<View> videos = new ArrayList<View>();
		
		// For app id 54 an empty list is returned after the request has been made, and
		// aYouTubePlayer is not re-created.
		if(main.appID.equals("54")) {
			return videos;
		}

    	// A null response yields an empty list; otherwise element 0 of the response holds the
    	// video rows.
    	if (data != null) {
    		JSONArray videosListe = data.getJSONArray(0);
    		// One slot per row, so a player's index always matches its card's tag number.
    		aYouTubePlayer = new YouTubePlayer[videosListe.length()]; 
    		
    		/** 
    		 * FOR GENERATE VIDEOS
    		 */
    		for (int k = 0; k < (videosListe.length()); k++) {
    			System.out.println("generateVideo => generateVideo => length => "+videosListe.length());
    			System.out.println("generateVideo => generateVideo => index => "+k);
    			
    			// Sizes are recomputed per card from density: at density 3, padding 30 px, player
    			// height 750 px and icon 180 px.
    			int cardPadding = (int) (10 * main.getResources().getDisplayMetrics().density);
    			int imageHeight = (int) (250 * main.getResources().getDisplayMetrics().density);
    			int imageLogo = (int) (60 * main.getResources().getDisplayMetrics().density);

    			LinearLayout container = new LinearLayout(main);
    			container.setOrientation(LinearLayout.VERTICAL);
    			container.setBackgroundResource(R.drawable.cardbackgroundradius);
    			LinearLayout.LayoutParams home1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    			home1.setMargins(cardPadding, cardPadding, cardPadding, 0);
    			container.setLayoutParams(home1);

    			RelativeLayout cicicon11 = new RelativeLayout(main);
    			RelativeLayout.LayoutParams cicicon = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    			cicicon.setMargins(0, cardPadding, 0, cardPadding);
    			cicicon11.setLayoutParams(cicicon);

    			TextView categoryTitle = new TextView(main);
    			categoryTitle.setText("VIDÉO");
    			categoryTitle.setTypeface(main.knockout);
    			categoryTitle.setTextSize(20);
    			LinearLayout.LayoutParams home00 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    			home00.setMargins(cardPadding, 0, 0, 0);
    			categoryTitle.setLayoutParams(home00);
    			cicicon11.addView(categoryTitle);

    			categoryTitle = new TextView(main);
    			categoryTitle.setText(videosListe.getJSONObject(k).getString("headtitle").toUpperCase());
    			categoryTitle.setTypeface(main.knockout);
    			categoryTitle.setTextSize(20);

    			// End alignment of the headtitle needs API 17; on older versions the default start
    			// alignment stays.
    			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
    				categoryTitle.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
    			}

    			LinearLayout.LayoutParams home000 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    			home000.setMargins(0, 0, cardPadding, 0);
    			categoryTitle.setLayoutParams(home000);
    			cicicon11.addView(categoryTitle);

    			container.addView(cicicon11);
    			
    			TextView skipseparator = new TextView(main);
    			LinearLayout.LayoutParams skipseparator1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (1 * main.getResources().getDisplayMetrics().density));
    			skipseparator1.setMargins(cardPadding, 0, cardPadding, cardPadding);
    			skipseparator.setLayoutParams(skipseparator1);
    			skipseparator.setBackgroundColor(Color.GRAY);
    			container.addView(skipseparator);
    			

    			/** IMAGE PLAYER **/
    			RelativeLayout imagePlayer = new RelativeLayout(main);
    			RelativeLayout.LayoutParams imagehome2 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, imageHeight);
    			imagehome2.setMargins(cardPadding, 0, cardPadding, 0);
    			imagePlayer.setLayoutParams(imagehome2);

    			// The row's "video" value is reduced to its id with getYouTubeId before onReady
    			// captures it.
    			String videolink = videosListe.getJSONObject(k).getString("video");
    			videolink = getYouTubeId(videolink);
    			
				final String mvideoId = videolink;
		        
		        final YouTubePlayerView youTubePlayerView = new YouTubePlayerView(main);
		        RelativeLayout.LayoutParams mvideoId0000 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		        mvideoId0000.setMargins(0, 0, 0, 0);
		        youTubePlayerView.setLayoutParams(mvideoId0000);

		        imagePlayer.addView(youTubePlayerView);
		        // The overlay with the app logo covers the player until onReady swaps it for the
		        // clear drawable. It also serves as a tap target for the call to action.
		        ImageView videoViewHover = new ImageView(main);
		        videoViewHover.setLayoutParams(mvideoId0000);
		        videoViewHover.setImageResource(R.drawable.logostudyquizz);
		        imagePlayer.addView(videoViewHover);
		        
		        container.addView(imagePlayer);
		        
		        
		        
		        // Registering on main's lifecycle ties the player view to the activity rather than
		        // to this fragment.
		        main.getLifecycle().addObserver(youTubePlayerView);
		        // The player's own controls are hidden; playback is driven by the scroll listener
		        // and volume by the mute button.
		        youTubePlayerView.getPlayerUIController().showUI(false);
				
				ImageView mute = new ImageView(main);
				LinearLayout.LayoutParams mute0 = new LinearLayout.LayoutParams((int) (30 * main.getResources().getDisplayMetrics().density), (int) (30 * main.getResources().getDisplayMetrics().density));
				// The mute button sits at the right edge. Its left margin is sWidth minus four
				// card paddings minus its own 30dp size, which at 1080 px and density 3 is 1080 −
				// 120 − 90 = 870 px.
				mute0.setMargins(main.sWidth - (cardPadding*4) - (int) (30 * main.getResources().getDisplayMetrics().density), cardPadding*2, 0, 0);
				mute.setLayoutParams(mute0);
				mute.setImageResource(R.drawable.btmute);
				// The tag holds "1" while muted and "0" with sound on. The click handler compares
				// with the same string literals, which are the same interned objects, so ==
				// matches.
				mute.setTag("1");
				
				
				// The tag goes on the outer card, the direct child of newHome that the scroll
				// listener inspects.
				container.setTag("VIDEO#"+k);
					final JSONArray data2 = videosListe;
		    		final ImageView videoViewHover2 = videoViewHover;
		    		final int cpt = k;
		    		
			        youTubePlayerView.initialize(new YouTubePlayerInitListener() {
			            @Override
			            public void onInitSuccess(final YouTubePlayer initializedYouTubePlayer) {
			                initializedYouTubePlayer.addListener(new AbstractYouTubePlayerListener() {
			                    @Override
			                    public void onReady() {
			                        String videoId = mvideoId;
			                        // Each video is loaded at 0 seconds as soon as its player is
			                        // ready.
			                        initializedYouTubePlayer.loadVideo(videoId, 0);
			                        System.out.println("video onReady => "+videoId);
									// Volume starts at 0, so playback started by scrolling is
									// silent until the user unmutes.
									initializedYouTubePlayer.setVolume(0);
			                        
			                        // The mute listener is attached only in onReady, so taps
			                        // before the player is ready do nothing. Each tap toggles the
			                        // volume between 0 and 100 along with the icon.
			                        mute.setOnClickListener(new OnClickListener() {
				                		public void onClick(View v) {
				                			ImageView image = (ImageView)v;
				                			if(image.getTag() ==  "1"){
				                    			image.setTag("0");
				                    			image.setImageResource(R.drawable.btunmute);
				                    			initializedYouTubePlayer.setVolume(100);
				                    		} else {
				                    			image.setImageResource(R.drawable.btmute);
				                    			initializedYouTubePlayer.setVolume(0);
				                    			image.setTag("1");
				                    		}
				                		}
				            		});
			                        // Clearing the logo reveals the player only once it is ready.
			                        videoViewHover2.setImageResource(R.drawable.clear);
			                        
			                        // Storing the player in slot cpt makes it reachable by the
			                        // scroll listener, which skips the slot until then.
			                        aYouTubePlayer[cpt] = initializedYouTubePlayer;
			                    }
			                });
			            }
			        }, true);
						
					// Tapping the call to action first reports a saveClick for this video's id and
					// then opens its ctalink through a browser intent.
					OnClickListener ctaClickListener = new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							
							try {
	    						Middleware middleware = new Middleware(main);
								middleware.client.init();
								// data2 and cpt are final copies, so each card's listener reads
								// its own row.
								String[] parent = {"applications_id##"+main.appID, "user_id##"+main.db.getUserConfig().getId(), "evideo_id##"+data2.getJSONObject(cpt).getInt("id"), "action##saveClick"};
								
								@SuppressWarnings("unused")
								JSONArray json = middleware.client.getData("GET", "https://"+main.server+"/migration/evideo.php", parent);
			       	
								String http = data2.getJSONObject(cpt).getString("ctalink");
				    			if(http.indexOf("http") == -1) {
				    				http = "http://"+http;
				    			}
				    			
				    			System.out.println("ctacible=>"+http);
				    			
	   							Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse( http ));
	   							main.startActivity(browserIntent);
	   						
	   						} catch (JSONException e) {
	   							e.printStackTrace();
	   						}
						}
					};
	    			
					
					RelativeLayout CTAHome = new RelativeLayout(main);
					RelativeLayout.LayoutParams CTAHome2 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					CTAHome2.setMargins(cardPadding, 0, cardPadding, 0);
					CTAHome.setLayoutParams(CTAHome2);
							
					ImageView cicicon22 = new ImageView(main);
	    			LinearLayout.LayoutParams cicicon222 = new LinearLayout.LayoutParams(imageLogo, imageLogo);
	    			cicicon222.setMargins(0, cardPadding, 0, 0);
	    			cicicon22.setLayoutParams(cicicon222);
	    			cicicon22.setImageResource(R.drawable.icovideo);
					CTAHome.addView(cicicon22);
					

	    			
	    			
	    			LinearLayout cicicon3 = new LinearLayout(main);
	    			cicicon3.setOrientation(LinearLayout.VERTICAL);
	    			LinearLayout.LayoutParams homecicicon33 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	    			homecicicon33.setMargins(cardPadding, cardPadding, cardPadding, 0);
	    			cicicon3.setLayoutParams(homecicicon33);
	    			
	    			TextView homecatTitle = new TextView(main);
	    			homecatTitle.setText(videosListe.getJSONObject(k).getString("title"));
	    			homecatTitle.setTypeface(main.knockout);
	    			homecatTitle.getPaint().setSubpixelText(true);
	    			homecatTitle.setTextSize(24);
	    			LinearLayout.LayoutParams homeleftMargin33 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	    			homeleftMargin33.setMargins(imageLogo+cardPadding, 0, cardPadding*3, 0);
	    			homecatTitle.setLayoutParams(homeleftMargin33);
	    			cicicon3.addView(homecatTitle);
				
	    			TextView homecatSub = new TextView(main);
	    			homecatSub.setText(videosListe.getJSONObject(k).getString("ctatxt"));
	    			homecatSub.setTypeface(main.roboto);
	    			homecatSub.setTextSize(18);
	    			LinearLayout.LayoutParams homeleftMargin3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	    			homeleftMargin3.setMargins(imageLogo+cardPadding, 0, cardPadding*3, cardPadding);
	    			homecatSub.setLayoutParams(homeleftMargin3);
	    			cicicon3.addView(homecatSub);
				
	    			CTAHome.addView(cicicon3);
	    			


					// Both the logo overlay and the text block open the call to action;
					// setEnabled(true) keeps the overlay clickable.
					videoViewHover.setEnabled(true);
					videoViewHover.setOnClickListener(ctaClickListener);
					cicicon3.setOnClickListener(ctaClickListener);
					
    				
    				// The mute button goes into the call-to-action row, positioned by its left
    				// margin.
    				CTAHome.addView(mute);
    				container.addView(CTAHome);

					// A saveView is reported for each card while it is built, so every rebuild of
					// the feed reports every video again. A JSONException only skips the report.
					try {
						Middleware middleware2 = new Middleware(main);
						middleware2.client.init();
						String[] parent2 = {"applications_id##"+main.appID, "user_id##"+main.db.getUserConfig().getId(), "evideo_id##"+data2.getJSONObject(k).getInt("id"), "action##saveView"};
						@SuppressWarnings("unused")
						JSONArray json = middleware.client.getData("GET", "https://"+main.server+"/migration/evideo.php", parent2);
					} catch (JSONException e) {
						e.printStackTrace();
					}
    				// The card is added even when its video id is null or its player never becomes
    				// ready.
    				videos.add(container);
    			}

    		}
    	return videos;
	}

	/**
	 * Builds one card per row of the orientation.php response: a "QUIZZ ORIENTATION" header, the
	 * row's image, an icon with the row's title, and a disclosure arrow. Tapping a card stores the
	 * row on main.oquizz, clears mDefie and squizz, and starts the quiz.
	 */
	public ArrayList<View> generateQO() throws JSONException {
		Middleware middleware = new Middleware(main);
		middleware.client.init();
		String[] parent = new String[]{"application_id##"+main.appID, "user_id##"+main.db.getUserConfig().getId()};
		JSONArray data = middleware.client.getData("GET", "https://"+main.server+"/migration/orientation.php", parent);
		
		ArrayList<View> qos = new ArrayList<View>();

    	// A null response gives an empty list; otherwise element 0 holds the rows.
    	if (data != null) {
    		JSONArray qoListe = data.getJSONArray(0);
    		
    		/** 
    		 * FOR GENERATE QUIZZ ORIENTATION
    		 */
    		for (int k = 0; k < (qoListe.length()); k++) {
    			System.out.println("generateQO => generateQO => length => "+qoListe.length());
    			System.out.println("generateQO => generateQO => index => "+k);
    			
    			int cardPadding = (int) (10 * main.getResources().getDisplayMetrics().density);
    			float density = main.getResources().getDisplayMetrics().density;
    			int imageLogo = (int) (60 * main.getResources().getDisplayMetrics().density);

    			LinearLayout container = new LinearLayout(main);
    			container.setOrientation(LinearLayout.VERTICAL);
    			container.setBackgroundResource(R.drawable.cardbackgroundradius);
    			LinearLayout.LayoutParams home1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    			home1.setMargins(cardPadding, cardPadding, cardPadding, 0);
    			container.setLayoutParams(home1);

    			TextView categoryTitle = new TextView(main);
    			categoryTitle.setText("QUIZZ ORIENTATION");
    			categoryTitle.setTypeface(main.knockout);
    			categoryTitle.getPaint().setSubpixelText(true);
    			categoryTitle.setTextColor(main.getResources().getColor(R.color.color2));
    			categoryTitle.setTextSize(24);
    			LinearLayout.LayoutParams home0000 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    			home0000.setMargins(cardPadding, cardPadding, cardPadding, cardPadding);
    			categoryTitle.setLayoutParams(home0000);
    			container.addView(categoryTitle);

    			ImageView imageView = new ImageView(main);
    			LinearLayout.LayoutParams imagehome2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    			imagehome2.setMargins(0, 0, 0, 0);
    			imageView.setLayoutParams(imagehome2);
    			// adjustViewBounds with a WRAP_CONTENT height lets the image keep its aspect ratio
    			// at full card width.
    			imageView.setAdjustViewBounds(true);
    			imageView.setBackgroundColor(main.getResources().getColor(R.color.grisclair));
    			String imageURL = null;
    			// homeImageURL is used unless it is the text "null", which org.json's getString
    			// returns for a JSON null; the plain imageURL is the fallback.
    			if(!qoListe.getJSONObject(k).getString("homeImageURL").equals("null")) {
    				imageURL = qoListe.getJSONObject(k).getString("homeImageURL");
    			} else {
    				imageURL = qoListe.getJSONObject(k).getString("imageURL");
    			}
    			// The image is loaded asynchronously through main.imageLoader, so the grey
    			// background shows until it arrives.
    			main.imageLoader.DisplayImage(imageURL, imageView);
    			container.addView(imageView);
				
				LinearLayout cicicon = new LinearLayout(main);
				cicicon.setOrientation(LinearLayout.HORIZONTAL);
				LinearLayout.LayoutParams cicicon2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				cicicon2.setMargins(cardPadding, cardPadding, cardPadding, 0);
				cicicon.setLayoutParams(cicicon2);
				container.addView(cicicon);
				
				ImageView imageView2 = new ImageView(main);
				LinearLayout.LayoutParams imagehome22 = new LinearLayout.LayoutParams(imageLogo, imageLogo);
				imagehome22.setMargins(0, 0, 0, 0);
				imageView2.setLayoutParams(imagehome22);
				imageView2.setImageResource(R.drawable.astuceico);
				cicicon.addView(imageView2);
				
				categoryTitle = new TextView(main);
				categoryTitle.setText(qoListe.getJSONObject(k).getString("title"));
				categoryTitle.setTypeface(main.roboto);
				categoryTitle.setTextSize(22);
				LinearLayout.LayoutParams home022 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				home022.setMargins(cardPadding*2, 0, cardPadding*3, 0);
				categoryTitle.setLayoutParams(home022);
				cicicon.addView(categoryTitle);

    			ImageView ficon = new ImageView(main);
				LinearLayout.LayoutParams fIlogo = new LinearLayout.LayoutParams((int) (20 * main.getResources().getDisplayMetrics().density), (int) (20 * main.getResources().getDisplayMetrics().density));
				// The arrow's left margin is sWidth minus five card paddings, which at 1080 px and
				// density 3 is 1080 − 150 = 930 px.
				fIlogo.setMargins(main.sWidth - (cardPadding*2) - (cardPadding*3), 0, 0, cardPadding);
				ficon.setLayoutParams(fIlogo);
				ficon.setImageResource(R.drawable.disclosureindicator);
				container.addView(ficon);
    			
    			final JSONArray data2 = qoListe;
    			final int index = k;
    			// index and data2 are final copies, so each listener keeps its own row.
    			container.setOnClickListener(new View.OnClickListener() {
    				@Override
    				public void onClick(View view) {
    					try {
    						main.oquizz = data2.getJSONObject(index);
    						main.mDefie = null;
							main.squizz = null;
    						main.loadQuizz();
    					} catch (JSONException e) {
    						e.printStackTrace();
    					}
    				}
    			});

    			// Cards are returned in server order; generatenewHome shuffles them.
    			qos.add(container);

    		}
    	}
    return qos;
    }
	
	
	/**
	 * Study case card: an avatar, the name with age, a "DÉCOUVRIR SON PARCOURS" label and the
	 * profession, all read from the JSON string held by the Studycase.
	 */
	public View generateStudentCase(final Studycase data) throws JSONException {
	
		JSONObject json = null;
		
		int cardPadding = (int) (10 * main.getResources().getDisplayMetrics().density);
		
		LinearLayout container = new LinearLayout(main);
		container.setOrientation(LinearLayout.VERTICAL);
		container.setBackgroundResource(R.drawable.cardbackgroundradius);
		LinearLayout.LayoutParams home1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		home1.setMargins(cardPadding, cardPadding, cardPadding, cardPadding);
		container.setLayoutParams(home1);

		TextView categoryTitle = new TextView(main);
		categoryTitle.setText("STUDENT CASE");
		categoryTitle.setTypeface(main.knockout);
		categoryTitle.getPaint().setSubpixelText(true);
		categoryTitle.setTextSize(24);
		categoryTitle.setTextColor(main.getResources().getColor(R.color.color1));
		LinearLayout.LayoutParams home0000 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		home0000.setMargins(cardPadding, cardPadding, cardPadding, cardPadding);
		categoryTitle.setLayoutParams(home0000);
		container.addView(categoryTitle);
		
		// Def a layer on container who display underline horizontal
		RelativeLayout layer = new RelativeLayout(main);
		layer.setBackgroundColor(main.getResources().getColor(R.color.grisclair));
		LinearLayout.LayoutParams imagehome2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (1 * main.getResources().getDisplayMetrics().density));
		imagehome2.setMargins(0, 0, 0, cardPadding);
		layer.setLayoutParams(imagehome2);
		container.addView(layer);

		LinearLayout content = new LinearLayout(main);
		content.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams imagehome2widget = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		content.setLayoutParams(imagehome2widget);
		RoundedImageView avatar	= new RoundedImageView(main);
    	LinearLayout.LayoutParams avatar2 = new LinearLayout.LayoutParams((int) (100 * main.getResources().getDisplayMetrics().density), (int) (100 * main.getResources().getDisplayMetrics().density));
    	avatar2.setMargins(cardPadding, 0, cardPadding, 0);
		avatar.setLayoutParams(avatar2);
		content.addView(avatar);
		
		String dataS = data.getData();
		// getJson returns null for null, empty or "null" data. Every field below is read from the
		// student object of the parsed JSON.
		json = getJson(dataS);
		System.out.println("=====================JSONDATA=====================\n"+dataS);
		// The photo path is appended to EXTERNALURL and then passed whole as the p parameter of
		// img.php, with width 600.
		String imageURL = main.EXTERNALURL+"img.php?w=600&p="+main.EXTERNALURL+json.getJSONObject("student").getString("photo");
    	main.imageLoader.DisplayImage(imageURL, avatar);
		
		LinearLayout pro = new LinearLayout(main);
		pro.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams prowidget = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		pro.setLayoutParams(prowidget);
		
		// use turns true only when age parses as an int, and it decides whether " ans" follows the
		// age.
		Boolean use = false;
		try {
			int testAge = Integer.parseInt(json.getJSONObject("student").getString("age"));
			use = true;
		} catch (Exception e) {}
		
		TextView name = new TextView(main);
		// Age "19" renders as "NAME, 19 ans". A non-numeric age is shown as it is, without the
		// suffix, in the smaller font span.
		name.setText(Html.fromHtml(json.getJSONObject("student").getString("name").toUpperCase()+"<font face=Arial size=14>, "+json.getJSONObject("student").getString("age")+""+"" + ((use == true) ? " ans" : "")+"</font>"));
		name.setTypeface(main.knockout);
		name.getPaint().setSubpixelText(true);
		name.setTextSize(30);
		name.setTextColor(main.getResources().getColor(R.color.title));
		RelativeLayout.LayoutParams namewidget = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		namewidget.setMargins(cardPadding*2, cardPadding, cardPadding*2, 0);
		name.setLayoutParams(namewidget);
		pro.addView(name);
		
		// Set button CTA
		TextView mbutton = new TextView(main);
		mbutton.setText("DÉCOUVRIR SON PARCOURS");
		mbutton.setBackgroundColor(main.getResources().getColor(R.color.color1));
		mbutton.setTypeface(main.knockout);
		mbutton.getPaint().setSubpixelText(true);
		mbutton.setTextSize(25);
		mbutton.setTextColor(0xffffffff);
		mbutton.setPadding(cardPadding, cardPadding, cardPadding, cardPadding);
		RelativeLayout.LayoutParams mbutton2 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		mbutton2.setMargins(cardPadding*2, cardPadding, cardPadding*2, 0);
		mbutton.setLayoutParams(mbutton2);
		pro.addView(mbutton);
		
		content.addView(pro);
		container.addView(content);
		
		LinearLayout pro2 = new LinearLayout(main);
		pro2.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams prowidget2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		prowidget2.setMargins(cardPadding*2, cardPadding*2, 0, cardPadding*2);
		pro2.setLayoutParams(prowidget2);
		
		LinearLayout pro3 = new LinearLayout(main);
		pro3.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams prowidget3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		pro3.setLayoutParams(prowidget3);
		
		TextView base = new TextView(main);
		base.setText("MÉTIER");
		base.setTypeface(main.knockout);
		base.getPaint().setSubpixelText(true);
		base.setTextSize(28);
		base.setTextColor(main.getResources().getColor(R.color.gris));
		RelativeLayout.LayoutParams basewidget = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		basewidget.setMargins(0, 0, 0, 0);
		base.setLayoutParams(basewidget);
		pro3.addView(base);
		
		TextView base2 = new TextView(main);
		base2.setText(json.getJSONObject("student").getString("profession"));
		base2.setTypeface(main.roboto);
		base2.getPaint().setSubpixelText(true);
		base2.setTextSize(22);
		base2.setTextColor(main.getResources().getColor(R.color.title));
		RelativeLayout.LayoutParams base2widget = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		base2widget.setMargins(0, 0, 0, 0);
		base2.setLayoutParams(base2widget);
		pro3.addView(base2);
		
		pro2.addView(pro3);
		container.addView(pro2);
		
		// Tapping stores this study case on main.studyCase before calling loadStudycase.
		container.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				main.studyCase = data;
				main.loadStudycase();
			}
		});
		
		return container;
	}
	
	/**
	 * Builds a vertical block of notification rows. "last" takes the first min(3, n)
	 * notifications, and any other value takes the rest from that point on. With 5 notifications,
	 * "last" covers indices 0 to 2 and "rest" covers 3 and 4; with 2, "rest" is empty.
	 */
	public View generateNotifications(String last) {
		int cardPadding = (int) (10 * main.getResources().getDisplayMetrics().density);

		System.out.println("generateNotifications => OKOK");

		LinearLayout initLayout = new LinearLayout(main);
		// The ListView is never added to the layout. It only serves as the parent passed to the
		// adapter's getView, and the returned rows go straight into initLayout.
		ListView notificationsListView = new ListView(main);
        
        Middleware middleware = new Middleware(main);
        // Récupere les notifs
		middleware.client.init();
		try {
			// A null response or a JSONException leaves initLayout empty, so the feed still gets a
			// view in this slot.
			JSONArray tdata = middleware.syncNotif3();
			if (tdata != null) {
				JSONArray notifs = tdata.getJSONArray(0);
				JSONArray notifstoload = new JSONArray("[]");
				JSONArray notifsjpo = new JSONArray("[]");
				
				System.out.println("generateNotifications length => "+notifs.length());
				
    			int limit = Math.min(3, notifs.length());
    			
    			// Callers pass the literals "last" and "rest", so the == test matches the same
    			// interned "last" object.
    			if(last == "last") {
    				for (int k = 0; k <limit; k++) {
    					// A notification is kept unless its type is "chats", and then only when it
    					// has no category_id, has category_id 0, or names a category that
    					// getCategoryWithId finds.
    					if(!notifs.getJSONObject(k).getString("type").equals("chats") && (!notifs.getJSONObject(k).has("category_id") || notifs.getJSONObject(k).getInt("category_id")==0 || main.db.getCategoryWithId(notifs.getJSONObject(k).getInt("category_id")+"") != null )) {
    						notifstoload.put(notifs.get(k));
    					}
    					if(notifs.getJSONObject(k).getString("type").equals("jpo")) {
    						notifsjpo.put(notifs.get(k));
    					}
    				}
    			} else {
    				// The rest starts at limit, so no notification appears in both blocks.
    				for (int k = limit; k < notifs.length(); k++) {
    					if(!notifs.getJSONObject(k).getString("type").equals("chats") && (!notifs.getJSONObject(k).has("category_id") || notifs.getJSONObject(k).getInt("category_id")==0 || main.db.getCategoryWithId(notifs.getJSONObject(k).getInt("category_id")+"") != null )) {
    						notifstoload.put(notifs.get(k));
    					}
    					if(notifs.getJSONObject(k).getString("type").equals("jpo")) {
    						notifsjpo.put(notifs.get(k));
    					}
    				}
    			}
				
				System.out.println("generateNotifications notifstoload length => "+notifstoload.length());
				
				// When nothing remains after filtering, the bare layout is returned without
				// margins or orientation.
				if(notifstoload.length() <= 0) {
					return initLayout;
				}
				
				// Store notifications in aray
	            ArrayList<JSONObject> notificationsList = new ArrayList<JSONObject>();
				// The adapter takes an ArrayList, so the filtered JSONArray is copied into one.
				for (int k = 0; k < notifstoload.length(); k++) {
					notificationsList.add(notifstoload.getJSONObject(k));
				}
				
				
				
				LinearLayout.LayoutParams pnewHome = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT );
				pnewHome.setMargins(cardPadding, cardPadding, cardPadding, cardPadding);
				notificationsListView.setLayoutParams(pnewHome);
				initLayout.setLayoutParams(pnewHome);
				initLayout.setOrientation(LinearLayout.VERTICAL);

				// Get the adapter and append its item views
				NotificationAdapter notifsAdapter = new NotificationAdapter("list2",main, android.R.layout.simple_list_item_1, notificationsList);
				notificationsListView.setAdapter(notifsAdapter);

				
				
				// getView is called with a null convertView, so every row is built fresh.
				for (int k = 0; k < notifsAdapter.getCount(); k++) {
					initLayout.addView(notifsAdapter.getView(k, null, notificationsListView));
				}
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return initLayout;
	}
	
	
	
	/**
	 * Two-action card: "RÉVISE UNE MATIÈRE" on the left opens loadMatiere(null), and "DÉFIE UN
	 * AMI" on the right opens loadDefie(null), with a 1dp divider between them.
	 */
	public View generateRSD() {
		
		int cardPadding = (int) (10 * main.getResources().getDisplayMetrics().density);
		int cpImg = (int) (90 * main.getResources().getDisplayMetrics().density);
		
		LinearLayout container = new LinearLayout(main);
		container.setOrientation(LinearLayout.HORIZONTAL);
		container.setBackgroundResource(R.drawable.cardbackgroundradius);
		LinearLayout.LayoutParams home2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		home2.setMargins(cardPadding, cardPadding, cardPadding, cardPadding);
		container.setLayoutParams(home2);

		/** REVISE UNE MATIÈRE **/
		LinearLayout rmtw = new LinearLayout(main);
		rmtw.setOrientation(LinearLayout.VERTICAL);
		// Each half is (sWidth − 2 card paddings) / 2 wide, which at 1080 px and density 3 is
		// (1080 − 60) / 2 = 510 px.
		LinearLayout.LayoutParams rmtw00 = new LinearLayout.LayoutParams((main.sWidth - (cardPadding * 2)) / 2, LinearLayout.LayoutParams.WRAP_CONTENT);
		rmtw00.setMargins(0, 0, 0, 0);
		rmtw.setLayoutParams(rmtw00);

		ImageView rmt = new ImageView(main);
		LinearLayout.LayoutParams rmt0 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, cpImg);
		rmt0.setMargins(cardPadding*2, 0, cardPadding*2, 0);
		rmt.setLayoutParams(rmt0);
		rmt.setImageResource(R.drawable.homeworkhomeicon3x);
		rmtw.addView(rmt);

		TextView rmtt = new TextView(main);
		rmtt.setText("RÉVISE UNE MATIÈRE");
		rmtt.setTypeface(main.knockout);
		rmtt.setGravity(Gravity.CENTER);
		rmtt.getPaint().setSubpixelText(true);
		rmtt.setTextSize(22);
		rmtt.setTextColor(main.getResources().getColor(R.color.title));
		LinearLayout.LayoutParams rmtt0 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		rmtt0.setMargins(0, cardPadding, 0, 0);
		rmtt.setLayoutParams(rmtt0);
		rmtw.addView(rmtt);

		ImageView rmtti = new ImageView(main);
		LinearLayout.LayoutParams rmtti0 = new LinearLayout.LayoutParams((int) (20 * main.getResources().getDisplayMetrics().density), (int) (20 * main.getResources().getDisplayMetrics().density));
		// The arrow's left margin is the half width minus three card paddings, 510 − 90 = 420 px
		// in the same example, which puts it near the right edge of its half.
		rmtti0.setMargins(((main.sWidth - (cardPadding * 2)) / 2) - (cardPadding*3), 0, 0, cardPadding);
		rmtti.setLayoutParams(rmtti0);
		rmtti.setImageResource(R.drawable.disclosureindicator);
		rmtw.addView(rmtti);
		/** FIN REVISE UNE MATIÈRE **/

		/** DEFIE UN AMI **/
		LinearLayout rmtw1 = new LinearLayout(main);
		rmtw1.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams rmtw100 = new LinearLayout.LayoutParams((main.sWidth - (cardPadding * 2)) / 2, LinearLayout.LayoutParams.WRAP_CONTENT);
		rmtw100.setMargins(0, 0, 0, 0);
		rmtw1.setLayoutParams(rmtw100);

		ImageView rmt1 = new ImageView(main);
		LinearLayout.LayoutParams rmt10 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, cpImg);
		rmt10.setMargins(cardPadding*2, 0, cardPadding*2, 0);
		rmt1.setLayoutParams(rmt10);
		rmt1.setImageResource(R.drawable.challengehomeicon3x);
		rmtw1.addView(rmt1);
		
		TextView rmtt1 = new TextView(main);
		rmtt1.setText("DÉFIE UN AMI");
		rmtt1.setGravity(Gravity.CENTER);
		rmtt1.setTypeface(main.knockout);
		rmtt1.getPaint().setSubpixelText(true);
		rmtt1.setTextSize(22);
		rmtt1.setTextColor(main.getResources().getColor(R.color.title));
		LinearLayout.LayoutParams rmtt1w = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		rmtt1w.setMargins(0, cardPadding, 0, 0);
		rmtt1.setLayoutParams(rmtt1w);
		rmtw1.addView(rmtt1);
		
		// The divider is 1dp wide and matches the card's height.
		RelativeLayout separtor = new RelativeLayout(main);
		RelativeLayout.LayoutParams separtor0 = new RelativeLayout.LayoutParams((int) (1 * main.getResources().getDisplayMetrics().density), LinearLayout.LayoutParams.MATCH_PARENT);
		separtor0.setMargins(0, 0, 0, 0);
		separtor.setLayoutParams(separtor0);
		separtor.setBackgroundColor(main.getResources().getColor(R.color.grisclair));
		
		ImageView rmtt1i = new ImageView(main);
		LinearLayout.LayoutParams rmtti01 = new LinearLayout.LayoutParams((int) (20 * main.getResources().getDisplayMetrics().density), (int) (20 * main.getResources().getDisplayMetrics().density));
		rmtti01.setMargins(((main.sWidth - (cardPadding * 2)) / 2) - (cardPadding*3), 0, 0, cardPadding);
		rmtt1i.setLayoutParams(rmtti01);
		rmtt1i.setImageResource(R.drawable.disclosureindicator);
		rmtw1.addView(rmtt1i);
		/** FIN DEFIE UN AMI **/
		

		/** CLICK EVENTS **/
		LinearLayout first = rmtw;
		LinearLayout second = rmtw1;
		// Only the two halves take taps; the divider between them does not.
		first.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				main.loadMatiere(null);
			}
		});
		second.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				main.loadDefie(null);
			}
		});

		/** CONTAINER **/
		container.addView(rmtw);
		// The divider is added between the halves so it sits in the middle of the horizontal row.
		container.addView(separtor);
		container.addView(second);
		
		return container;
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public View generateReviseEnSolo(final Category cat, final Category parentCategory) {
		// At density 3: padding 30 px, icon 240 px, level icons 90 px, arrow 60 px.
		int cardPadding = (int) (10 * main.getResources().getDisplayMetrics().density);
		int imageSize = (int) (80 * main.getResources().getDisplayMetrics().density);
		int levelIcon = (int) (30 * main.getResources().getDisplayMetrics().density);
		int disclosureSize = (int) (20 * main.getResources().getDisplayMetrics().density);
		System.out.println("main.getResources().getDisplayMetrics().density => "+main.getResources().getDisplayMetrics().density);
		
		LinearLayout container = new LinearLayout(main);
		container.setOrientation(LinearLayout.VERTICAL);
		container.setBackgroundResource(R.drawable.cardbackgroundradius);
		LinearLayout.LayoutParams home1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		home1.setMargins(cardPadding, cardPadding, cardPadding, cardPadding);
		container.setLayoutParams(home1);
		
		/** NIVEAU **/
		LinearLayout levelZone = new LinearLayout(main);
		levelZone.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams levelZone0 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		levelZone0.setMargins(cardPadding, cardPadding, cardPadding, cardPadding);
		levelZone.setLayoutParams(levelZone0);
		
		TextView levelTitle = new TextView(main);
		LinearLayout.LayoutParams levelTitle0 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		levelTitle0.setMargins(0, 0, 0, 0);
		levelTitle.setLayoutParams(levelTitle0);
		levelTitle.setText(Html.fromHtml("NIVEAU"));
		levelTitle.setTypeface(main.knockout);
		levelTitle.setTextSize(30);
		levelZone.addView(levelTitle);
		
		ImageView currentLevel = new ImageView(main);
		LinearLayout.LayoutParams currentLevel0 = new LinearLayout.LayoutParams(levelIcon, levelIcon);
		currentLevel0.setMargins(cardPadding, 0, 0, 0);
		currentLevel.setLayoutParams(currentLevel0);
		levelZone.addView(currentLevel);
		
		TextView levelArrows = new TextView(main);
		LinearLayout.LayoutParams levelArrows0 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		levelArrows0.setMargins(cardPadding, 0, 0, 0);
		levelArrows.setLayoutParams(levelArrows0);
		levelArrows.setText(Html.fromHtml("\u203a\u203a\u203a"));
		levelArrows.setTextColor(main.getResources().getColor(R.color.grisclair));
		levelArrows.setTypeface(main.knockout);
		levelArrows.setTextSize(28);
		levelZone.addView(levelArrows);
		
		ImageView nextLevel = new ImageView(main);
		LinearLayout.LayoutParams nextLevel0 = new LinearLayout.LayoutParams(levelIcon, levelIcon);
		nextLevel0.setMargins(cardPadding, 0, 0, 0);
		nextLevel.setLayoutParams(nextLevel0);
		levelZone.addView(nextLevel);
		// Defaults are l1d for the current level and l2a for the next one, used when level display
		// is on but no entry exists for this category.
		nextLevel.setImageResource(R.drawable.l2a);
		currentLevel.setImageResource(R.drawable.l1d);
		container.addView(levelZone);
		
		TextView levelText = new TextView(main);
		LinearLayout.LayoutParams levelText0 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		levelText0.setMargins(cardPadding, 0, cardPadding, 0);
		levelText.setLayoutParams(levelText0);
		levelText.setText(Html.fromHtml("<b>Passe au niveau suivant !</b>"));
		levelText.setTypeface(main.roboto);
		levelText.setTextSize(24);
		levelText.setTextColor(main.getResources().getColor(R.color.title));
		container.addView(levelText);
		
		// levels is a JSON object keyed by category id, and each entry holds "l" (level) and "n"
		// (count).
		if(main.kAppShowLevel) {
			levelZone.setVisibility(View.VISIBLE);
			levelText.setVisibility(View.VISIBLE);
			String levels = main.db.getUserConfig().getLevels();
			// isJSONValid also accepts array text. getJson then throws JSONException for it, which
			// the catch below absorbs, leaving the defaults.
			if(isJSONValid(levels)) {
				try {
					JSONObject json = getJson(levels);
					String key = ""+cat.getId();
					if(json.has(key) && json.getJSONObject(key) != null) {
						String level = json.getJSONObject(key).getString("l");
						int count = json.getJSONObject(key).getInt("n");
						// Level "3" hides the whole level row and its text.
						if(level.equals("3")) {
							levelZone.setVisibility(View.GONE);
							levelText.setVisibility(View.GONE);
						} else if(level.equals("2")) {
							// Level "2" shows l3a as the next level and picks the current image by
							// the count thresholds 25, 30, 35 and 40. A count of 33 gives l2e, and
							// 50 gives l2a.
							nextLevel.setImageResource(R.drawable.l3a);
							if(count <= 25) {
								currentLevel.setImageResource(R.drawable.l2b);
							} else if(count <= 30) {
								currentLevel.setImageResource(R.drawable.l2d);
							} else if(count <= 35) {
								currentLevel.setImageResource(R.drawable.l2e);
							} else if(count <= 40) {
								currentLevel.setImageResource(R.drawable.l2f);
							} else {
								currentLevel.setImageResource(R.drawable.l2a);
							}
						} else {
							// Any level other than "2" or "3" shows l2a as the next level, with
							// thresholds 5, 15 and 20. A count of 12 gives l1e, and 21 gives l1a.
							nextLevel.setImageResource(R.drawable.l2a);
							if(count <= 5) {
								currentLevel.setImageResource(R.drawable.l1d);
							} else if(count <= 15) {
								currentLevel.setImageResource(R.drawable.l1e);
							} else if(count <= 20) {
								currentLevel.setImageResource(R.drawable.l1f);
							} else {
								currentLevel.setImageResource(R.drawable.l1a);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else {
			levelZone.setVisibility(View.GONE);
			levelText.setVisibility(View.GONE);
		}
		
		/** CATEGORIE **/
		RelativeLayout content = new RelativeLayout(main);
		LinearLayout.LayoutParams content0 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		content0.setMargins(cardPadding, cardPadding, cardPadding, 0);
		content.setLayoutParams(content0);
		container.addView(content);
		
		ImageView categoryImage = new ImageView(main);
		categoryImage.setLayoutParams(new RelativeLayout.LayoutParams(imageSize, imageSize));
		content.addView(categoryImage);
		
		TextView categoryTitle = new TextView(main);
		// The generated id lets the subtitle be placed BELOW the title.
		int titleId = View.generateViewId();
		categoryTitle.setId(titleId);
		RelativeLayout.LayoutParams categoryTitle0 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Text starts after the icon plus three paddings: 240 + 90 = 330 px at density 3.
		int textLeft = imageSize + (cardPadding*3);
		categoryTitle0.setMargins(textLeft, cardPadding*2, cardPadding, 0);
		categoryTitle0.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		categoryTitle.setLayoutParams(categoryTitle0);
		categoryTitle.setTypeface(main.knockout);
		categoryTitle.getPaint().setSubpixelText(true);
		categoryTitle.setTextSize(30);
		categoryTitle.setTextColor(main.getResources().getColor(R.color.title));
		content.addView(categoryTitle);
		categoryTitle.setText(parentCategory.getTitle().toUpperCase());
		// parentCategory's img is overwritten with "form1" when it lacks "form", so the caller's
		// Category object changes too.
		if(!parentCategory.getImg().contains("form")) {
			parentCategory.setImg("form1");
		}
		// The colour resource name is img with "form" replaced by "color", so "form3" gives
		// "color3". It colours both the title and the level label.
		categoryTitle.setTextColor(main.getResources().getColor(main.getResources().getIdentifier(parentCategory.getImg().replace("form", "color"), "color", main.getPackageName())));
		levelTitle.setTextColor(main.getResources().getColor(main.getResources().getIdentifier(parentCategory.getImg().replace("form", "color"), "color", main.getPackageName())));
		
		TextView subTitle = new TextView(main);
		subTitle.setId(View.generateViewId());
		RelativeLayout.LayoutParams subTitle0 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		subTitle0.setMargins(textLeft, 0, cardPadding, cardPadding);
		subTitle0.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		subTitle0.addRule(RelativeLayout.BELOW, titleId);
		subTitle.setLayoutParams(subTitle0);
		subTitle.setTypeface(main.roboto);
		subTitle.setTextSize(22);
		subTitle.setTextColor(main.getResources().getColor(R.color.title));
		content.addView(subTitle);
		// generatenewHome passes the same category as both arguments for app id 54, and the
		// subtitle is hidden for that app.
		if(main.appID.equals("54")) {
			subTitle.setVisibility(View.GONE);
		}
		subTitle.setText(cat.getTitle());
		if(!parentCategory.getImg().contains("form")) {
			parentCategory.setImg("form1");
		}
		// The icon is the drawable named by img, looked up by name in main's package; the check
		// just above guarantees a "form" name.
		categoryImage.setImageResource(main.getResources().getIdentifier(parentCategory.getImg(), "drawable", main.getPackageName()));
		
		ImageView disclosure = new ImageView(main);
		LinearLayout.LayoutParams disclosure0 = new LinearLayout.LayoutParams(disclosureSize, disclosureSize);
		// The arrow's left margin is sWidth minus three card paddings minus its own size, which is
		// 1080 − 90 − 60 = 930 px at density 3.
		disclosure0.setMargins(main.sWidth - (cardPadding*3) - disclosureSize, 0, cardPadding, cardPadding);
		disclosure.setLayoutParams(disclosure0);
		disclosure.setImageResource(R.drawable.disclosureindicator);
		container.addView(disclosure);
		
		// In both cases the tap writes cat's id as currentCategory. A category with hasChild 1
		// then opens the category screen. Otherwise the duel, orientation and sponsored fields on
		// main are cleared before loadQuizz.
		container.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				System.out.println("haschild=>"+cat.getHasChild()+"=>"+cat.getTitle()+"=>"+main.db.getCategories(""+cat.getId(),""+main.db.getUserConfig().getUe()).size());
				if(cat.getHasChild() == 1) {
					main.writeData(cat.getId()+"#","currentCategory");
					main.loadCategory();
				} else {
					main.writeData(cat.getId()+"#","currentCategory");
					main.mDefie = null;
					main.oquizz = null;
					main.squizz = null;
					main.loadQuizz();
				}
			}
		});
		
		return container;
	}
	
	/**
	 * Duel card that shows up to two of the listed challenges side by side.
	 */
	public View generateDefi(ArrayList<Defie> list) {
		int margin = (int) (5 * main.getResources().getDisplayMetrics().density);
		int avatarSize = (int) (50 * main.getResources().getDisplayMetrics().density);
		int disclosureSize = (int) (20 * main.getResources().getDisplayMetrics().density);
		int cardHeight = (int) (190 * main.getResources().getDisplayMetrics().density);
		int titleHeight = (int) (30 * main.getResources().getDisplayMetrics().density);
		
		RelativeLayout container = new RelativeLayout(main);
		int limit = Math.min(2, list.size());
		int displayed = 0;
		for (int k = 0; k < limit; k++) {
			// A challenge whose category cannot be found is skipped without taking a slot.
			Category category = main.db.getCategoryWithId(""+list.get(k).getIdCat());
			if(category == null) {
				continue;
			}
			Category parent;
			// A top-level category is its own parent. Otherwise getCatParent climbs from the
			// direct parent to the first ancestor whose img contains "form".
			if(category.getParent() == 0) {
				parent = category;
			} else {
				parent = getCatParent(main.db.getCategoryWithId(""+category.getParent()));
			}
			int color;
			// The background is black when the parent's img lacks "form"; otherwise it is the
			// color resource named after the img, so "form2" gives "color2".
			if(!parent.getImg().contains("form")) {
				color = 0xff000000;
			} else {
				color = main.getResources().getColor(main.getResources().getIdentifier(parent.getImg().replace("form", "color"), "color", main.getPackageName()));
			}
			
			// Each card is half of sWidth minus three margins wide. The first card shown sits at
			// margin, with margin/2 on its right. The second starts at half width plus two
			// margins. At 1080 px and density 3: margin 15, width (1080 − 45) / 2 = 517, second
			// card left at 517 + 30 = 547 px.
			int cardLeft = (main.sWidth - (margin*3)) / 2 + (margin*2);
			int cardRight;
			if(displayed % 2 == 0) {
				cardRight = margin / 2;
				cardLeft = margin;
			} else {
				cardRight = 0;
			}
			
			RelativeLayout card = new RelativeLayout(main);
			// Both cards share one fixed height of 190dp (570 px at density 3).
			RelativeLayout.LayoutParams card0 = new RelativeLayout.LayoutParams((main.sWidth - (margin*3)) / 2, cardHeight);
			card0.setMargins(cardLeft, 0, cardRight, 0);
			card.setLayoutParams(card0);
			container.addView(card);
			
			// A final copy lets each card's listener keep its own challenge.
			final Defie mDefie = list.get(k);
			card.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					main.mDefie = mDefie;
					main.loadDefie(null);
				}
			});
			
			RelativeLayout background = new RelativeLayout(main);
			background.setBackgroundColor(color);
			RelativeLayout.LayoutParams background0 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			background0.setMargins(0, 0, 0, 0);
			background0.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			background0.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			background.setLayoutParams(background0);
			card.addView(background);
			
			RelativeLayout content = new RelativeLayout(main);
			RelativeLayout.LayoutParams content0 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			content0.setMargins(margin, margin*2, margin, margin);
			content0.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			content0.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			content.setLayoutParams(content0);
			background.addView(content);
			
			TextView defiTitle = new TextView(main);
			RelativeLayout.LayoutParams defiTitle0 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, titleHeight);
			defiTitle0.setMargins(margin, margin, margin, margin);
			defiTitle0.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			defiTitle.setLayoutParams(defiTitle0);
			defiTitle.setText("DÉFI");
			defiTitle.setTypeface(main.knockout);
			defiTitle.setTextSize(22);
			defiTitle.setTextColor(0xffffffff);
			card.addView(defiTitle);
			
			RelativeLayout separator = new RelativeLayout(main);
			RelativeLayout.LayoutParams separator0 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (1 * main.getResources().getDisplayMetrics().density));
			// nameTop places the separator and the name one title height plus one margin below the
			// card's top.
			int nameTop = titleHeight + margin;
			separator0.setMargins(0, nameTop, 0, 0);
			separator.setLayoutParams(separator0);
			separator.setBackgroundColor(0xffffffff);
			
			RoundedImageView avatar = new RoundedImageView(main);
			RelativeLayout.LayoutParams avatar0 = new RelativeLayout.LayoutParams(avatarSize, avatarSize);
			avatar0.setMargins(margin, titleHeight, margin, 0);
			avatar0.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			avatar0.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			avatar.setLayoutParams(avatar0);
			content.addView(avatar);
			
			TextView name = new TextView(main);
			int nameId;
			// Ids come from generateViewId on API 17 and later and are 0 otherwise; the score is
			// placed BELOW the name through this id.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				nameId = View.generateViewId();
			} else {
				nameId = 0;
			}
			name.setId(nameId);
			name.setTextColor(0xffffffff);
			name.setTextSize(18);
			name.setTypeface(main.knockout);
			name.getPaint().setSubpixelText(true);
			RelativeLayout.LayoutParams name0 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			int textLeft = (margin*2) + avatarSize;
			int halfMargin = margin / 2;
			name0.setMargins(textLeft, nameTop, halfMargin, 0);
			name0.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			name0.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			name.setLayoutParams(name0);
			name.setText("Expire dans 3 jours");
			content.addView(name);
			
			TextView score = new TextView(main);
			score.setId(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? View.generateViewId() : 0);
			score.setTextSize(18);
			score.setTypeface(main.knockout);
			score.setTextColor(0xffffffff);
			RelativeLayout.LayoutParams score0 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			score0.setMargins(textLeft, halfMargin, halfMargin, halfMargin);
			score0.addRule(RelativeLayout.BELOW, nameId);
			score.setLayoutParams(score0);
			score.setText("Expire dans 3 jours");
			content.addView(score);
			
			TextView challenge = new TextView(main);
			challenge.setTextColor(0xffffffff);
			challenge.setTextSize(22);
			RelativeLayout.LayoutParams challenge0 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			challenge0.setMargins(margin, 0, margin, margin);
			challenge0.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			challenge.setLayoutParams(challenge0);
			challenge.setText("Expire dans 3 jours");
			challenge.setTypeface(main.knockout);
			challenge.getPaint().setSubpixelText(true);
			content.addView(challenge);
			
			ImageView disclosure = new ImageView(main);
			RelativeLayout.LayoutParams disclosure0 = new RelativeLayout.LayoutParams(disclosureSize, disclosureSize);
			disclosure0.setMargins(0, 0, 0, 0);
			disclosure0.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			disclosure0.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			disclosure.setLayoutParams(disclosure0);
			disclosure.setImageResource(R.drawable.disclosureindicator_white);
			content.addView(disclosure);
			
			card.addView(separator);
			
			new Date().setTime(list.get(k).getModified());
			new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");
			// A bot (user id 0) has no friend row: its name comes from botsName.
			Friend friend = main.db.getFriendWithUser(list.get(k).getUserId());
			// The rank is looked up only when a friend row exists; with no rank the score reads
			// "0PTS".
			Rank rank = friend == null ? null : main.db.getRankWithId(friend.getUserId());
			score.setText(Html.fromHtml(""+(rank == null ? "0" : String.valueOf(rank.getScore()))+"<font type='Roboto'>PTS</font>"));
			// Human opponents show the friend's name in capitals.
			name.setText(friend == null ? main.botsName[list.get(k).getHidden()].toUpperCase() : friend.getName().toUpperCase());
			challenge.setText(Html.fromHtml("<font face='Roboto'>te defie en </font> "+category.getTitle().toUpperCase()));
			// A positive user id loads the friend's image through img.php at width 300; otherwise
			// the drawable named botsImage[hidden] is used.
			if(list.get(k).getUserId() > 0) {
				main.imageLoader.DisplayImage(main.EXTERNALURL+"img.php?w=300&p="+friend.getImage(), avatar);
			} else {
				avatar.setImageResource(main.getResources().getIdentifier(main.botsImage[list.get(k).getHidden()], "drawable", main.getPackageName()));
			}
			// displayed counts only the cards actually added, and that count drives the left or
			// right placement above.
			displayed++;
		}
		return container;
	}
	
	/**
	 * Returns a uniform int in [min, max], inclusive: random(0, 4) calls nextInt(5) and adds 0.
	 */
	public int random(int min, int max) { 
	    Random r = new Random();
	    // max − min + 1 must be positive. random(0, −1), as an empty category list would produce,
	    // passes 0 to nextInt, which throws IllegalArgumentException.
	    return r.nextInt(max - min + 1) + min;
	}
	
	/**
	 * Returns null for null, empty or "null" input and a parsed JSONObject otherwise. Malformed
	 * text or array text throws JSONException to the caller.
	 */
	public JSONObject getJson(String data) throws JSONException {
	    
		if (data == null) return null;
		
		try {
	        if (data.equals("")) return null;
	        if (data.equals("null")) return null;
	    }
	    catch (IllegalStateException ex) {
	        // ignore IllegalStateException
	        return null;
	    }
		
		// Only text that opens as a JSON object gets past this constructor.
		try {
	    	return new JSONObject(data);
	    }
	    catch (IllegalStateException ex) {
	        // ignore IllegalStateException
	        return null;
	    }
	}

	/**
	 * Fills the duel grid with four cells: three for a pending duel, or for a friend and a random
	 * category when fewer duels exist, plus a "challenge more" cell. The fallback cells index
	 * friends 0 to 2 and pick from categories; a fallback cell whose friend is missing stays
	 * empty. They assume at least one category.
	 */
	public void setDefies() {
		// Both duel views are shown before any cell is built; the cells are appended to
		// duelContainer below.
		duelTitle.setVisibility(View.VISIBLE);
		duelContainer.setVisibility(View.VISIBLE);
		
		// The random picks below choose among these top-level categories for the user's Ue.
		final ArrayList<Defie> defies = main.db.getDefies(main.db.getUserConfig().getId());
		ArrayList<Category> categories = main.db.getCategories("0",""+main.db.getUserConfig().getUe());
		System.out.println("ArrayList<Category> categories size => "+categories.size());
		// Friends come from getFriend(1) if it has at least three entries, else from
		// getFriend(99), else from getFriend(0), whatever size that last one has.
		ArrayList<Friend> friends = main.db.getFriend(1);
		if(friends.size()<3) {
			friends = main.db.getFriend(99);
		}
		
		if(friends.size()<3) {
			friends = main.db.getFriend(0);
		}
		
		// Only the first cell uses this count; the later cells call defies.size() directly.
		int defiesSize = defies.size();
		
		int margins = (int) (7 * main.getResources().getDisplayMetrics().density);
		int fondPadding = (int) (3 * main.getResources().getDisplayMetrics().density);
		int margins2 = (int) (20 * main.getResources().getDisplayMetrics().density);
		// Cell width is half the screen minus 1.5 margins. At 1080 px and density 3, margins is 21
		// and rwidth = (int)(540 − 31.5) = 508 px. Each cell is rheight2 = 465 px tall, with a 225
		// px avatar square.
		int rwidth = (int) (main.sWidth / 2 - (margins * 1.5));
		int rheight = (int) (75 * main.getResources().getDisplayMetrics().density);
		int rheight2 = (int) (155 * main.getResources().getDisplayMetrics().density); //defi
		int padding = (int)(15 * main.getResources().getDisplayMetrics().density);
		int googles = (int) (20 * main.getResources().getDisplayMetrics().density);

		// First cell, white by default and aligned top-left.
		RelativeLayout container = new RelativeLayout(main);
		container.setBackgroundColor(0xffffffff);
		RelativeLayout.LayoutParams home2 = new RelativeLayout.LayoutParams(rwidth, rheight2);
		home2.setMargins(margins, 0, 0, margins);
		home2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	    home2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		container.setLayoutParams(home2);
		
		
		RoundedImageView imageView	= new RoundedImageView(main);
    	RelativeLayout.LayoutParams avatar2 = new RelativeLayout.LayoutParams(rheight, rheight);
		// The avatar's right margin fills the rest of the cell and holds it at the left: 508 − 225
		// − 21 = 262 px in the example.
		avatar2.setMargins(margins, margins, rwidth-rheight-margins, margins);
		avatar2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	    avatar2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		imageView.setLayoutParams(avatar2);
		container.addView(imageView);

		TextView categoryTitle;

		categoryTitle = new TextView(main);
		categoryTitle.setTypeface(main.knockout);
		categoryTitle.getPaint().setSubpixelText(true);
        categoryTitle.setTextSize(26);
        categoryTitle.setTextColor(main.getResources().getColor(main.getResources().getIdentifier("color7", "color", main.getPackageName())));
        
        categoryTitle.setGravity(Gravity.CENTER);
        
        RelativeLayout.LayoutParams defit = new RelativeLayout.LayoutParams(rwidth-rheight-(margins*2), rheight);
        defit.setMargins(rheight+(margins*2), margins, margins, margins);
        categoryTitle.setLayoutParams(defit);
		container.addView(categoryTitle);
		
		TextView libelle = new TextView(main);
		libelle.setTypeface(main.roboto);
		libelle.getPaint().setSubpixelText(true);
        libelle.setMaxLines(1);
        libelle.setTextSize(20);
        
        libelle.setGravity(Gravity.CENTER);
        // Measured before any text is set. The category line below is offset by this measured
        // height, so it sits just under the label.
        libelle.measure(0, 0);
        RelativeLayout.LayoutParams libellet = new RelativeLayout.LayoutParams(rwidth-(margins*2), LinearLayout.LayoutParams.WRAP_CONTENT);
        libellet.setMargins(margins, rheight+margins+fondPadding, 0, 0);
		libelle.setLayoutParams(libellet);
		container.addView(libelle);
		
		TextView categoryCat = new TextView(main);
		categoryCat.setTextColor(0xffcccccc);
		categoryCat.setTypeface(main.knockout);
		categoryCat.getPaint().setSubpixelText(true);
		categoryCat.setTextSize(26);
        categoryCat.setMaxLines(1);
        categoryCat.setGravity(Gravity.CENTER);
        categoryCat.measure(0, 0);
        RelativeLayout.LayoutParams libellet2 = new RelativeLayout.LayoutParams(rwidth-(margins*2), LinearLayout.LayoutParams.WRAP_CONTENT);
        // The category line's top is the avatar height plus margins, the background padding and
        // the label's measured height.
        libellet2.setMargins(margins, rheight+margins+fondPadding+libelle.getMeasuredHeight(), 0, 0);
        categoryCat.setLayoutParams(libellet2);
		container.addView(categoryCat);
		
		TextView defiNow = new TextView(main);
		defiNow.setTypeface(main.roboto);
		defiNow.getPaint().setSubpixelText(true);
		defiNow.setTextSize(24);
		defiNow.setTextColor(0xffffffff);

		defiNow.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams gwidget = new RelativeLayout.LayoutParams(rwidth-(margins*2)-(rheight/2), LinearLayout.LayoutParams.WRAP_CONTENT);
		gwidget.setMargins(rheight+margins, margins+rheight, margins, margins2);
		gwidget.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		defiNow.setLayoutParams(gwidget);
		container.addView(defiNow);

		ImageView imageview = new ImageView(main);
		imageview.setBackgroundResource(R.drawable.disclosureindicator);
    	RelativeLayout.LayoutParams imageviewwidget = new RelativeLayout.LayoutParams(googles, padding);
    	imageviewwidget.setMargins(0, margins, margins, margins);
    	imageviewwidget.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    	imageviewwidget.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    	imageview.setLayoutParams(imageviewwidget);
		container.addView(imageview);
		
		// First cell. A pending challenge fills it in the category colour with white text. Failing
		// that, the first friend and a random category fill it with coloured labels on white. With
		// neither, it stays a blank white cell.
		Category category;
		if(defiesSize > 0) {
			//DEFIS
			if(defies.get(0).getUserId() > 0) {
				// A positive user id uses the friend's image; otherwise the bot drawable is used.
				System.out.println("EXTERNALURL=>"+main.EXTERNALURL+"img.php?w=300&p="+main.db.getFriendWithUser(defies.get(0).getUserId()).getImage());
    			imageLoader.DisplayImage(main.EXTERNALURL+"img.php?w=300&p="+main.db.getFriendWithUser(defies.get(0).getUserId()).getImage(), imageView);
            } else {
            	imageView.setImageResource(main.getResources().getIdentifier(main.botsImage[defies.get(0).getHidden()], "drawable", main.getPackageName()));
            }
			// If the challenge's category is not found, the cell falls through to the friend
			// branch, though the avatar set above stays.
			category = main.db.getCategoryWithId(defies.get(0).getIdCat()+"");
		} else {
			category = null;
		}
		
		if(category != null) {
			//Max parent
			if(category.getParent() != 0) {
            	 // Sub-categories are replaced by their first ancestor whose img contains "form",
            	 // so the colour and title come from that ancestor.
            	 category = getCatParent(main.db.getCategoryWithId(category.getParent()+""));
             }

        	// Black unless the resolved category's img names a form, in which case the matching
        	// colour resource is used.
        	Integer color = 0xff000000;
			if(!category.getImg().contains("form")) {
				color = 0xff000000;
         	} else {
         		color = main.getResources().getColor(main.getResources().getIdentifier(category.getImg().replace("form", "color"), "color", main.getPackageName()));
         	}
			
        	categoryCat.setText(category.getTitle().toUpperCase());
			
			// Human opponents show the friend's name; user id 0 or below shows botsName[hidden].
			if(defies.get(0).getUserId() > 0) {
				categoryTitle.setText(main.db.getFriendWithUser(defies.get(0).getUserId()).getName().toUpperCase());
			} else {
				categoryTitle.setText(main.botsName[defies.get(0).getHidden()].toUpperCase());
			}
			
			libelle.setText("te defie en");
			// The whole cell takes the category colour, and the three texts turn white to stay
			// readable on it.
			container.setBackgroundColor(color);
			
			categoryCat.setTextColor(0xffffffff);
			libelle.setTextColor(0xffffffff);
			categoryTitle.setTextColor(0xffffffff);
			// Tapping stores the challenge on main, writes its category id as currentCategory and
			// opens the duel screen.
			container.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					main.mDefie = defies.get(0);
					main.writeData(defies.get(0).getIdCat()+"#","currentCategory");
					main.loadDefie(null);
				}
			});
			imageview.setBackgroundResource(R.drawable.disclosureindicator_white);
		} else if(friends.size() > 0) {
			// A random category is drawn and its parent resolved for display only; the tap writes
			// the drawn category's own id.
			final Category mcategory = categories.get(random(0, categories.size()-1));
			if(mcategory.getParent() != 0) {
				category = getCatParent(main.db.getCategoryWithId(mcategory.getParent()+""));
			} else {
				category = mcategory;
			}
			
			categoryTitle.setText(friends.get(0).getName().toUpperCase());
			
        	Integer color = 0;
			if(!category.getImg().contains("form")) {
				color = 0xff000000;
         	} else {
         		color = main.getResources().getColor(main.getResources().getIdentifier(category.getImg().replace("form", "color"), "color", main.getPackageName()));
         	}
			
			// In the friend case the label and category text take the colour while the cell stays
			// white.
			libelle.setTextColor(color);
			
			libelle.setText("defie le en");
			
			categoryCat.setTextColor(!category.getImg().contains("form") ? 0xff000000 : main.getResources().getColor(main.getResources().getIdentifier(category.getImg().replace("form", "color"), "color", main.getPackageName())));
			
			categoryCat.setText(category.getTitle().toUpperCase());

			
			imageLoader.DisplayImage(main.EXTERNALURL+"img.php?w=300&p="+friends.get(0).getImage(), imageView);
			
			final ArrayList<Friend> mFriends = friends;
			
			// Tapping clears any stored challenge and selects friends.get(0) as the opponent
			// before opening the duel screen.
			container.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					main.mDefie = null;
					main.friendSelected = mFriends.get(0);
					main.writeData(mcategory.getId()+"#","currentCategory");
			 		// Only this first friend cell tracks launch_duels with UID and FROM "HOME"
			 		// before opening the duel screen.
			 		main.parameters = new JSONObject();
		        	try {
						main.parameters.put("UID",""+main.db.getUserConfig().getId());
						main.parameters.put("FROM","HOME");
						main.trackOmniataEvent("launch_duels", main.parameters);
				 	} catch (JSONException er) {}
		        	main.loadDefie(null);
				}
			});
		}
		// Added even when it stayed blank, so the grid always keeps its four positions.
		duelContainer.addView(container);

		
		

		RelativeLayout container2 = new RelativeLayout(main);
		container2.setBackgroundColor(0xffffffff);
		// Second cell, the same size as the first and aligned top-right.
		RelativeLayout.LayoutParams home22 = new RelativeLayout.LayoutParams(rwidth, rheight2);
		home22.setMargins(0, 0, margins, margins);
		home22.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	    home22.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		container2.setLayoutParams(home22);
		
		RoundedImageView imageView2	= new RoundedImageView(main);
    	RelativeLayout.LayoutParams avatar22 = new RelativeLayout.LayoutParams(rheight, rheight);
    	avatar22.setMargins(margins, margins, rwidth-rheight-margins, margins);
    	avatar22.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	    avatar22.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		imageView2.setLayoutParams(avatar22);
		container2.addView(imageView2);
		
		TextView categoryTitle2 = new TextView(main);
		categoryTitle2.setTypeface(main.knockout);
		categoryTitle2.getPaint().setSubpixelText(true);
		categoryTitle2.setTextSize(26);
		categoryTitle2.setTextColor(main.getResources().getColor(main.getResources().getIdentifier("color7", "color", main.getPackageName())));
		categoryTitle2.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams defit2 = new RelativeLayout.LayoutParams(rwidth-rheight-(margins*2), rheight);
        defit2.setMargins(rheight+(margins*2), margins, margins, margins);
        categoryTitle2.setLayoutParams(defit2);
		container2.addView(categoryTitle2);
		
		TextView subLibelle = new TextView(main);
		subLibelle.setTypeface(main.roboto);
		subLibelle.getPaint().setSubpixelText(true);
		subLibelle.setMaxLines(1);
		subLibelle.setTextSize(20);
        
		subLibelle.setGravity(Gravity.CENTER);
		subLibelle.measure(0, 0);
		RelativeLayout.LayoutParams libellet3 = new RelativeLayout.LayoutParams(rwidth-(margins*2), LinearLayout.LayoutParams.WRAP_CONTENT);
		libellet3.setMargins(margins, rheight+margins+fondPadding, 0, 0);
		subLibelle.setLayoutParams(libellet3);
		container2.addView(subLibelle);
		
		TextView categoryCat2 = new TextView(main);
		categoryCat2.setTextColor(0xffcccccc);
		categoryCat2.setTypeface(main.knockout);
		categoryCat2.getPaint().setSubpixelText(true);
		categoryCat2.setTextSize(26);
        categoryCat2.setMaxLines(1);
        categoryCat2.setGravity(Gravity.CENTER);
        categoryCat2.measure(0, 0);
        RelativeLayout.LayoutParams libellet4 = new RelativeLayout.LayoutParams(rwidth-(margins*2), LinearLayout.LayoutParams.WRAP_CONTENT);
        libellet4.setMargins(margins, rheight+margins+fondPadding+subLibelle.getMeasuredHeight(), 0, 0);
        categoryCat2.setLayoutParams(libellet4);
		container2.addView(categoryCat2);
		

		ImageView imageview2 = new ImageView(main);
		imageview2.setBackgroundResource(R.drawable.disclosureindicator);
    	RelativeLayout.LayoutParams imageviewwidget2 = new RelativeLayout.LayoutParams(googles, padding);
    	imageviewwidget2.setMargins(0, margins, margins, margins);
    	imageviewwidget2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    	imageviewwidget2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    	imageview2.setLayoutParams(imageviewwidget2);
		container2.addView(imageview2);

		
		Category category2;
		// The second cell follows the same rules with challenge index 1 and friend index 1.
		if(defies.size() > 1) {
			category2 = main.db.getCategoryWithId(defies.get(1).getIdCat()+"");
		} else {
			category2 = null;
		}
		
		
		if(category2 != null) {
			//Max parent
             if(category2.getParent() != 0) {
            	 // As in the first cell, a sub-category is replaced by its first "form" ancestor.
            	 category2 = getCatParent(main.db.getCategoryWithId(category2.getParent()+""));
             }

             categoryCat2.setText(category2.getTitle().toUpperCase());

        	 Integer color = 0;
			 if(!category2.getImg().contains("form")) {
			     color = 0xff000000;
         	 } else {
         		color = main.getResources().getColor(main.getResources().getIdentifier(category2.getImg().replace("form", "color"), "color", main.getPackageName()));
         	 }
			
			
			
			if(defies.get(1).getUserId() > 0) {
				categoryTitle2.setText(main.db.getFriendWithUser(defies.get(1).getUserId()).getName().toUpperCase());
			} else {
				categoryTitle2.setText(main.botsName[defies.get(1).getHidden()].toUpperCase());
			}
			
			
			subLibelle.setText("te defie en");
			if(defies.get(1).getUserId() > 0) {
    			imageLoader.DisplayImage(main.EXTERNALURL+"img.php?w=300&p="+main.db.getFriendWithUser(defies.get(1).getUserId()).getImage(),  imageView2);
            } else {
            	imageView2.setImageResource(main.getResources().getIdentifier(main.botsImage[defies.get(1).getHidden()], "drawable", main.getPackageName()));
            }
			
            
			container2.setBackgroundColor(color);
			
			categoryCat2.setTextColor(0xffffffff);
			subLibelle.setTextColor(0xffffffff);
			categoryTitle2.setTextColor(0xffffffff);
			// Tapping opens the second challenge with its category written as currentCategory.
			container2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					
					main.mDefie = defies.get(1);
					main.writeData(defies.get(1).getIdCat()+"#","currentCategory");
					main.loadDefie(null);
				}
			});

			imageview2.setBackgroundResource(R.drawable.disclosureindicator_white);
		} else if(friends.size() > 1) {
			// The category is drawn independently of the first cell, so two cells may show the
			// same one.
			final Category mcategory = categories.get(random(0, categories.size()-1));
			if(mcategory.getParent() != 0) {
				category2 = getCatParent(main.db.getCategoryWithId(mcategory.getParent()+""));
			} else {
				category2 = mcategory;
			}
			
			categoryTitle2.setText(friends.get(1).getName().toUpperCase());
			
			Integer color = 0;
			if(!category2.getImg().contains("form")) {
				color = 0xff000000;
         	} else {
         		color = main.getResources().getColor(main.getResources().getIdentifier(category2.getImg().replace("form", "color"), "color", main.getPackageName()));
         	}
			
			subLibelle.setTextColor(color);
			subLibelle.setText("defie le en");
			
			categoryCat2.setTextColor(!category2.getImg().contains("form") ? 0xff000000 : main.getResources().getColor(main.getResources().getIdentifier(category2.getImg().replace("form", "color"), "color", main.getPackageName())));
			categoryCat2.setText(category2.getTitle().toUpperCase());
			
			imageLoader.DisplayImage(main.EXTERNALURL+"img.php?w=300&p="+friends.get(1).getImage(), imageView2);
			
			final ArrayList<Friend> mFriends = friends;
			
			// Tapping selects friends.get(1) as the opponent; unlike the first cell, no tracking
			// event is sent.
			container2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					main.mDefie = null;
					main.friendSelected = mFriends.get(1);
					main.writeData(mcategory.getId()+"#","currentCategory");
					main.loadDefie(null);
				}
			});
		}
		duelContainer.addView(container2);
		

		RelativeLayout container22 = new RelativeLayout(main);
		container22.setBackgroundColor(0xffffffff);
		RelativeLayout.LayoutParams home222 = new RelativeLayout.LayoutParams(rwidth, rheight2);
		// Third cell, under the first: its top margin is margins + rheight2, which is 21 + 465 =
		// 486 px in the example.
		home222.setMargins(margins, margins+rheight2, 0, margins);
		home222.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	    home222.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		container22.setLayoutParams(home222);
		

		RoundedImageView imageView22	= new RoundedImageView(main);
    	RelativeLayout.LayoutParams avatar222 = new RelativeLayout.LayoutParams(rheight, rheight);
		avatar222.setMargins(margins, margins, rwidth-rheight-margins, margins);
		avatar222.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	    avatar222.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		imageView22.setLayoutParams(avatar222);
		container22.addView(imageView22);

		TextView categoryTitle22 = new TextView(main);
		categoryTitle22.setTypeface(main.knockout);
		categoryTitle22.getPaint().setSubpixelText(true);
		categoryTitle22.setTextSize(26);
        
		categoryTitle22.setTextColor(main.getResources().getColor(main.getResources().getIdentifier("color7", "color", main.getPackageName())));
		categoryTitle22.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams defit22 = new RelativeLayout.LayoutParams(rwidth-rheight-(margins*2), rheight);
		defit22.setMargins(rheight+(margins*2), margins, margins, margins);
		categoryTitle22.setLayoutParams(defit22);
		container22.addView(categoryTitle22);
		
		TextView subLibelle3 = new TextView(main);
		subLibelle3.setTypeface(main.roboto);
		subLibelle3.getPaint().setSubpixelText(true);
		subLibelle3.setMaxLines(1);
		subLibelle3.setTextSize(20);
		subLibelle3.setGravity(Gravity.CENTER);
		subLibelle3.measure(0, 0);
		RelativeLayout.LayoutParams libellet5 = new RelativeLayout.LayoutParams(rwidth-(margins*2), LinearLayout.LayoutParams.WRAP_CONTENT);
		libellet5.setMargins(margins, rheight+margins+fondPadding, 0, 0);
		subLibelle3.setLayoutParams(libellet5);
		container22.addView(subLibelle3);
		
		TextView categoryCat22 = new TextView(main);
		categoryCat22.setTextColor(0xffcccccc);
		categoryCat22.setTypeface(main.knockout);
		categoryCat22.getPaint().setSubpixelText(true);
		categoryCat22.setTextSize(26);
        categoryCat22.setMaxLines(1);
        categoryCat22.setGravity(Gravity.CENTER);
        categoryCat22.measure(0, 0);
        RelativeLayout.LayoutParams libellet23 = new RelativeLayout.LayoutParams(rwidth-(margins*2), LinearLayout.LayoutParams.WRAP_CONTENT);
		libellet23.setMargins(margins, rheight+margins+fondPadding+subLibelle3.getMeasuredHeight(), 0, 0);
		categoryCat22.setLayoutParams(libellet23);
		container22.addView(categoryCat22);

		ImageView imageview22 = new ImageView(main);
		imageview22.setBackgroundResource(R.drawable.disclosureindicator);
    	RelativeLayout.LayoutParams imageviewwidget22 = new RelativeLayout.LayoutParams(googles, padding);
		imageviewwidget22.setMargins(0, margins, margins, margins);
		imageviewwidget22.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		imageviewwidget22.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		imageview22.setLayoutParams(imageviewwidget22);
		container22.addView(imageview22);

		
		final Category category3;
		// The third cell uses challenge index 2 and friend index 2. Because category3 is final,
		// its resolved parent goes into category, the variable reused from the first cell.
		if(defies.size() > 2) {
			category3 = main.db.getCategoryWithId(defies.get(2).getIdCat()+"");
		} else {
			category3 = null;
		}
		
		// Name and avatar are filled before the parent is resolved; the colour then follows the
		// resolved category.
		if(category3 != null) {
			if(defies.get(2).getUserId() > 0) {
				categoryTitle22.setText(main.db.getFriendWithUser(defies.get(2).getUserId()).getName().toUpperCase());
			} else {
				categoryTitle22.setText(main.botsName[defies.get(2).getHidden()].toUpperCase());
			}
			

			if(defies.get(2).getUserId() > 0) {
    			imageLoader.DisplayImage(main.EXTERNALURL+"img.php?w=300&p="+main.db.getFriendWithUser(defies.get(2).getUserId()).getImage(),  imageView22);
            } else {
            	imageView22.setImageResource(main.getResources().getIdentifier(main.botsImage[defies.get(2).getHidden()], "drawable", main.getPackageName()));
            }
			

			//Max parent
             if(category3.getParent() != 0) {
            	 category = getCatParent(main.db.getCategoryWithId(category3.getParent()+""));
             } else {
            	 category = category3;
             }

        	 Integer color = 0;
			 if(!category.getImg().contains("form")) {
				 color = 0xff000000;
         	 } else {
         		color = main.getResources().getColor(main.getResources().getIdentifier(category.getImg().replace("form", "color"), "color", main.getPackageName()));
         	 }
			
        	categoryCat22.setText(category.getTitle().toUpperCase());
			
			subLibelle3.setText("te defie en");
		
	        container22.setBackgroundColor(color);
			
	        categoryCat22.setTextColor(0xffffffff);
	        subLibelle3.setTextColor(0xffffffff);
	        categoryTitle22.setTextColor(0xffffffff);
			// Tapping opens the third challenge with its category written as currentCategory.
			container22.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					main.mDefie = defies.get(2);
					main.writeData(defies.get(2).getIdCat()+"#","currentCategory");
					main.loadDefie(null);
				}
			});
			

			imageview22.setBackgroundResource(R.drawable.disclosureindicator_white);
		} else if(friends.size() > 2) {
			// Same fallback as the other cells, with friends.get(2).
			final Category mcategory = categories.get(random(0, categories.size()-1));
			if(mcategory.getParent() != 0) {
				category = getCatParent(main.db.getCategoryWithId(mcategory.getParent()+""));
			} else {
				category = mcategory;
			}
			
			categoryTitle22.setText(friends.get(2).getName().toUpperCase());
			
			Integer color = 0;
			if(!category.getImg().contains("form")) {
				color = 0xff000000;
         	} else {
         		color = main.getResources().getColor(main.getResources().getIdentifier(category.getImg().replace("form", "color"), "color", main.getPackageName()));
         	}
			
			subLibelle3.setTextColor(color);
			subLibelle3.setText("defie le en");
			
			categoryCat22.setTextColor(!category.getImg().contains("form") ? 0xff000000 : main.getResources().getColor(main.getResources().getIdentifier(category.getImg().replace("form", "color"), "color", main.getPackageName())));
			categoryCat22.setText(category.getTitle().toUpperCase());

			
			imageLoader.DisplayImage(main.EXTERNALURL+"img.php?w=300&p="+friends.get(2).getImage(), imageView22);
			
			final ArrayList<Friend> mFriends = friends;
			
			container22.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					main.mDefie = null;
					main.friendSelected = mFriends.get(2);
					main.writeData(mcategory.getId()+"#","currentCategory");
					main.loadDefie(null);
				}
			});
		}
		// Added even when it stayed blank.
		duelContainer.addView(container22);
		
		
		
		// Fourth cell, under the second at bottom-right. It is always built, and tapping it opens
		// loadSocial(null).
		RelativeLayout containerDefiPlus = new RelativeLayout(main);
		containerDefiPlus.setBackgroundColor(0xffffffff);
		RelativeLayout.LayoutParams canpd = new RelativeLayout.LayoutParams(rwidth, rheight2);
		canpd.setMargins(0, margins+rheight2, margins, margins);
		canpd.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		canpd.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		containerDefiPlus.setLayoutParams(canpd);
		
		ImageView fAddimage = new ImageView(main);
		fAddimage.setImageResource(R.drawable.ico_defier_plus);
		// The image is four margins narrower than the cell and is indented by two margins.
		RelativeLayout.LayoutParams fAddimageParam = new RelativeLayout.LayoutParams(rwidth-(margins*4), LayoutParams.WRAP_CONTENT);
		fAddimageParam.setMargins(margins*2, 0, 0, margins);
		fAddimageParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		fAddimageParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		fAddimage.setLayoutParams(fAddimageParam);
		fAddimage.measure(0, 0);
		containerDefiPlus.addView(fAddimage);

		ImageView imageview2222 = new ImageView(main);
		imageview2222.setImageResource(R.drawable.disclosureindicator);
		RelativeLayout.LayoutParams imageviewwidget22222 = new RelativeLayout.LayoutParams(googles, padding);
		imageviewwidget22222.setMargins(0, margins, margins, margins);
		imageviewwidget22222.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		imageviewwidget22222.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		imageview2222.setLayoutParams(imageviewwidget22222);
		containerDefiPlus.addView(imageview2222);
		
		// Set button CTA
		TextView mbutton = new TextView(main);
		mbutton.setText(main.getString(R.string.defier_plus).toUpperCase());
		mbutton.setTypeface(main.knockout);
		mbutton.getPaint().setSubpixelText(true);
		mbutton.setTextSize(26);
		mbutton.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams mbutton2 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The label's bottom margin mixes dp-based margins with 40 raw pixels, so the gap changes
		// with density: 42 + 40 = 82 px at density 3.
		mbutton2.setMargins(margins, 0, margins, (margins*2)+40);
		mbutton2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mbutton.setLayoutParams(mbutton2);
		containerDefiPlus.addView(mbutton);
		containerDefiPlus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				main.loadSocial(null);
			}
		});
		// After this call duelContainer holds four more cells than before.
		duelContainer.addView(containerDefiPlus);
		     	
	}
	
	/**
	 * Returns true when the text parses as a JSON object or, failing that, as a JSON array;
	 * anything else returns false.
	 */
	public boolean isJSONValid(String test) {
	    try {
	        new JSONObject(test);
	    } catch (JSONException ex) {
	        // a JSONArray is accepted as well
	        try {
	            // The array is tried only after the object parse has failed.
	            new JSONArray(test);
	        } catch (JSONException ex1) {
	            return false;
	        }
	    }
	    return true;
	}
	
	
	/**
	 * GET PARENT CATEGORY
	 * **/
	public Category getCatParent(Category category) {
		int i = 0;
		// The 100-step bound stops the walk on a parent chain that loops back on itself.
		while (category != null && !category.getImg().contains("form") && i < 100) {
			category = main.db.getCategoryWithId(category.getParent()+"");
			i++;
		}
		return category;
	}
	
	
	
	/**
	 * Writes "OK#" under loadCGU, then calls loadParameter with the tapped view.
	 */
	class CguClickListener implements OnClickListener { 
    	public void onClick(final View v) {
			main.writeData("OK#","loadCGU");
			main.loadParameter(v);
    	}
    }
	
	/**
	 * Proceeds only when rgpd1 is "1"; otherwise it shows a dialog. On acceptance, the local user
	 * config is updated with rgpd1 "1" and the current rgpd2 before the sync, so generatenewHome's
	 * later getRgpd1 checks see the acceptance even if the sync fails.
	 */
	class RgpdConfirmListener implements OnClickListener { 
    	public void onClick(final View v) {
    		if (rgpd1.equals("1")) {
	    		 final Middleware middleware = new Middleware(main);
	    		 // The server fields are "user[rgpd1]##1" and "user[rgpd2]##" plus rgpd2, after
	    		 // "Contributors", sent with the same "syncUserPremium" tag as the key submission.
	    		 String[] parent = {"Contributors","user[rgpd1]##1","user[rgpd2]##"+rgpd2};
					 				
	    		 // updateUserConfig stores the changed config through main.db before any network
	    		 // call.
	    		 UserConfig userConfig = main.db.getUserConfig();
				 userConfig.setRgpd1("1");
				 userConfig.setRgpd2(rgpd2);
				 main.db.updateUserConfig(userConfig);
					
				JSONObject props = new JSONObject();
        		try {
        			props.put("step", "rgpd");
					main.mixpanel.track("setting_account",props);
				} catch (JSONException e) {}

	    		// Sync with server
	    		main.mProgressHUD = ProgressHUD.show(main, "Merci de patienter ...", false, false, null);
	    		// A progress HUD with "Merci de patienter ..." is shown just before the sync, and
	    		// any checked exception from the sync is only printed.
	    		try {
	    			middleware.syncUser(""+main.appID, "0", parent, "syncUserPremium");
				} catch (IOException e) {
					e.printStackTrace();
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
    		} else {
    			// With rgpd1 still "0", nothing is written or synced; only this message appears.
    			main.dialogBox("Vous devez acceptez la politique de confidentialité pour pouvoir continuer.");
    		}
    	}
    }
}

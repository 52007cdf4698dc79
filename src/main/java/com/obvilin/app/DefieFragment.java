/*
 * Drives the challenge screens of a quiz: a list of pending challenges and of friends, a screen
 * for picking one of three subject/chapter pairs for a new challenge, and a three-second countdown
 * before the quiz starts. onCreateView inflates the layout into rootView, and onActivityCreated
 * then wires the views and picks which ViewFlipper child to show. loadFirstDefie, loadCat and
 * loadFinal each fill one of the flipper's screens. State is shared through the host MainActivity:
 * mDefie (the challenge being answered), friendSelected, the database helper db, and stored values
 * such as currentCategory. Choosing a friend leads to loadCat, where a tile and bt2 send a new
 * challenge through Middleware; choosing a pending challenge leads to loadFinal, whose runnable
 * counts down and then calls main.loadQuizz.
 */
package com.obvilin.app;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Timer;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;

public class DefieFragment extends android.support.v4.app.Fragment {

	/**
	 * Host activity, set in onActivityCreated; the fragment reads and writes its shared state
	 * (mDefie, friendSelected, db, stored values) rather than keeping its own copies.
	 */
	public MainActivity main;
	/**
	 * Child 2 shows the category tiles filled by loadCat and child 3 the countdown filled by
	 * loadFinal; bt1 steps to the next child.
	 */
	public ViewFlipper viewFlipper;
	/**
	 * Subject of the tile last tapped in loadCat; when no challenge is being answered, loadFinal
	 * uses it for the subject title and the ring colour.
	 */
	public Category catParentSelected;
	/**
	 * Opponent for a new challenge, set from main.friendSelected or by a tap in the friend list;
	 * bt2 sends its user id as the destination.
	 */
	public Friend friendSelected;
	/**
	 * Chapter of the tapped tile; bt2 sends its id as the challenge category and fetches its
	 * questions.
	 */
	public Category catSelected;
	/**
	 * Read only by loadImage, which indexes it with indexUser1, indexUser2 and indexUser3, so each
	 * index must be within its size.
	 */
	public ArrayList<Friend> aFriend;
	public ImageLoader imageLoader;
	public LinearLayout containerUser1;
	public LinearLayout containerUser2;
	public LinearLayout containerUser3;
	public RoundedImageView imageUser1;
	public RoundedImageView imageUser2;
	public RoundedImageView imageUser3;
	/**
	 * limageUser1 and limageUser2 are the two players on the countdown screen, filled by
	 * loadFinal; limageUser21 and limageUser22 are the same two players on the category screen,
	 * filled by loadCat.
	 */
	public RoundedImageView limageUser1;
	public RoundedImageView limageUser2;
	public RoundedImageView limageUser21;
	public RoundedImageView limageUser22;
	public TextView textUser1;
	public TextView textUser2;
	public TextView textUser3;
	public TextView ltextUser1;
	public TextView ltextUser2;
	public TextView ltextUser21;
	public TextView ltextUser22;
	/**
	 * Shows whole seconds elapsed during the countdown, in the subject colour.
	 */
	public TextView counter;
	public int indexUser1;
	public int indexUser2;
	public int indexUser3;
	public Button bt1;
	public Button bt2;
	public TextView tcatSelected;
	public TextView tchapSelected;
	/**
	 * Countdown ticks per second. The runnable reposts itself every 1000/affinite ms (100 ms at
	 * 10), and a full countdown lasts qTiming*affinite ticks.
	 */
	public int affinite = 10;
	/**
	 * counterImageView shows the coloured arc growing each tick; counterImageView2 holds the full
	 * grey ring that loadFinal draws once as its track.
	 */
	public ImageView counterImageView;
	public ImageView counterImageView2;
    /**
     * createBitMap replaces bitMap and canvas together whenever its first flag is true and draws
     * into the existing pair otherwise.
     */
    public Bitmap bitMap = null;
    /**
     * Once loadFinal returns, this holds a resolved colour value rather than a resource id; it
     * colours the arc and the counter text.
     */
    public int tmpColor;
    /**
     * Bound to the looper of the thread that created the fragment; calling removeCallbacks on it
     * stops the countdown.
     */
    private Handler loadCounter = new Handler();
    /**
     * Countdown length in seconds.
     */
    public int qTiming = 3;
    /**
     * Ticks elapsed. It is reset to 0 only when the countdown completes, so a loadFinal restart
     * part-way resumes from the current tick.
     */
    public int countNumber;
    public Canvas canvas;
    public ImageView adsBanner;
    // Countdown ticking affinite times per second; starts the quiz once the challenge delay has elapsed
    private Runnable runnableCounter = new Runnable() {
	// Each call either finishes the countdown or advances it by one tick and reschedules itself,
	// so only one post is pending while it runs.
	public void run() {
		// With qTiming 3 and affinite 10 the limit is 30. Ticks 1 to 30 draw and repost, and the
		// call after tick 30, about 3 s after the start, lands here.
		if (countNumber >= (qTiming * affinite)) {
			countNumber = 0;
			
            // Drops any pending post so that no tick runs after the quiz has been requested.
            loadCounter.removeCallbacks(runnableCounter);
            // Without a challenge being answered, the countdown simply stops here and starts
            // nothing.
            if(main.mDefie != null) {
            	// Stores the challenge's category id followed by '#' under currentCategory, which
            	// loadCat reads back. It then clears both quiz objects before main.loadQuizz
            	// builds the next one.
            	main.writeData(main.mDefie.getIdCat()+"#", "currentCategory");
            	main.oquizz = null;
            	main.squizz = null;
				main.loadQuizz();
			}
			
		} else { 
				countNumber ++;
				// The sweep grows with countNumber; createBitMap derives the angle.
				createBitMap(tmpColor, countNumber, true, counterImageView);
	    		loadCounter.postDelayed(this, 1000/affinite);
	    		// Integer division happens before rounding, so 15 ticks show 1 and 29 ticks show
	    		// 2; the display runs from 0 to 3.
	    		counter.setText(""+Math.round(countNumber/affinite));
		}
		
	}
};
	/**
	 * Runs after onCreateView has set rootView, so every lookup below reads that inflated layout.
	 * When main holds a challenge it shows the countdown. Otherwise it loads the lists after a
	 * three-second delay under a progress dialog, and shows the category screen at once if a
	 * friend was already chosen.
	 */
	@Override
	public void onActivityCreated (Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		
		this.main = (MainActivity)getActivity();	
		this.imageLoader = ImageLoader.getInstance(main);
		
		// Only the plain list uses mode 0 with a title; a preselected friend or challenge gets
		// mode 2 with no title.
		if(this.main.friendSelected == null && this.main.mDefie == null) {
			this.main.loadActionBar(0, "D\u00e9fis".toUpperCase());

		} else {
			this.main.loadActionBar(2, "");
		}
		
		viewFlipper = (ViewFlipper)rootView.findViewById(R.id.viewFlipper);
		bt1 = (Button)rootView.findViewById(R.id.button);
		bt2 = (Button)rootView.findViewById(R.id.button2);
		final ProgressBar progressBar = (ProgressBar)rootView.findViewById(R.id.progressBar);
		// Hidden until bt2 is tapped; it is final so the bt2 listener can show it.
		progressBar.setVisibility(android.view.View.GONE);
		
		TextView choseCat = (TextView)rootView.findViewById(R.id.choseCat);
		choseCat.setTypeface(this.main.knockout);
		choseCat.getPaint().setSubpixelText(true);
		this.counterImageView = (ImageView)rootView.findViewById(R.id.counterImageView);
		this.counterImageView2 = (ImageView)rootView.findViewById(R.id.counterImageView2);
		
		this.containerUser1 = (LinearLayout)rootView.findViewById(R.id.containerUser1);
		this.containerUser2 = (LinearLayout)rootView.findViewById(R.id.containerUser2);
		this.containerUser3 = (LinearLayout)rootView.findViewById(R.id.containerUser3);
		this.imageUser1 = (RoundedImageView)rootView.findViewById(R.id.imageViewUser1);
		this.imageUser2 = (RoundedImageView)rootView.findViewById(R.id.imageViewUser2);
		this.imageUser3 = (RoundedImageView)rootView.findViewById(R.id.imageViewUser3);
		this.textUser1 = (TextView)rootView.findViewById(R.id.textViewUser1);
		this.textUser2 = (TextView)rootView.findViewById(R.id.textViewUser2);
		this.textUser3 = (TextView)rootView.findViewById(R.id.textViewUser3);
		this.counter = (TextView)rootView.findViewById(R.id.counterDedie);
		
		this.limageUser1 = (RoundedImageView)rootView.findViewById(R.id.limageViewUser1);
		this.limageUser2 = (RoundedImageView)rootView.findViewById(R.id.limageViewUser2);
		this.ltextUser1 = (TextView)rootView.findViewById(R.id.ltextViewUser1);
		this.ltextUser2 = (TextView)rootView.findViewById(R.id.ltextViewUser2);
		
		this.limageUser21 = (RoundedImageView)rootView.findViewById(R.id.imageViewUser21);
		this.limageUser22 = (RoundedImageView)rootView.findViewById(R.id.imageViewUser22);
		this.ltextUser21 = (TextView)rootView.findViewById(R.id.textViewUser21);
		this.ltextUser22 = (TextView)rootView.findViewById(R.id.textViewUser22);
		
		
		this.tcatSelected = (TextView)rootView.findViewById(R.id.catSelected);
		this.tchapSelected = (TextView)rootView.findViewById(R.id.chapSelected);
		
		this.ltextUser1.setTypeface(main.knockout);
		this.ltextUser1.getPaint().setSubpixelText(true);
		
		this.ltextUser2.setTypeface(main.knockout);
		this.ltextUser2.getPaint().setSubpixelText(true);
		this.tcatSelected.setTypeface(main.knockout);
		this.tcatSelected.getPaint().setSubpixelText(true);
		
		this.tchapSelected.setTypeface(main.knockout);
		this.tchapSelected.getPaint().setSubpixelText(true);
		
		
		
		EditText searchText = (EditText) rootView.findViewById(R.id.searchfriendtext);
	    searchText.setTypeface(main.knockout);
	    searchText.getPaint().setSubpixelText(true);
	    
	    // Each keystroke rebuilds both lists from filtered queries.
	    searchText.addTextChangedListener(new TextWatcher() {    
            public void afterTextChanged(Editable s) {}
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            	// The text is passed as a string even when the field is cleared, so an empty field
            	// runs the filtered queries with "" rather than the unfiltered ones used for null.
            	loadFirstDefie(""+s);
            }            
		});
		
		// An existing challenge skips the lists and goes straight to the countdown screen.
		if(this.main.mDefie != null) {
				viewFlipper.setDisplayedChild(3);

				loadFinal();
				
			
		} else {
			(((ScrollView)rootView.findViewById(R.id.scrollDefie))).getChildAt(0).setVisibility(android.view.View.INVISIBLE);

			// Shown here and cancelled at the end of loadFirstDefie.
			this.main.mProgressHUD = ProgressHUD.show(this.main, "Merci de patienter ...", true, false, null);
			// The scroll content stays invisible until loadFirstDefie makes it visible at its end.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					// Skipped once the screen has been left: the list reads this fragment's resources.
					if (isAdded()) loadFirstDefie(null);
				}
				}, 3000);	
						
							
			this.textUser1.setTypeface(this.main.knockout);
			this.textUser1.getPaint().setSubpixelText(true);
			
			this.textUser2.setTypeface(this.main.knockout);
			this.textUser2.getPaint().setSubpixelText(true);
			
			this.textUser3.setTypeface(this.main.knockout);
			this.textUser3.getPaint().setSubpixelText(true);
			
			this.bt1.setTypeface(this.main.knockout);
			this.bt1.getPaint().setSubpixelText(true);
			
			this.bt2.setTypeface(this.main.knockout);
			this.bt2.getPaint().setSubpixelText(true);
			
			
			// A friend chosen elsewhere in the app becomes the opponent here, and the category
			// tiles are filled immediately.
			if(this.main.friendSelected != null) {
				this.friendSelected = this.main.friendSelected;
			}
			
			
			if(this.friendSelected != null){
			this.loadCat();
			}
	
	
			if(this.main.mDefie != null){
				viewFlipper.setDisplayedChild(3);
			} else {
				// Shows the category screen directly instead of the lists.
				if(this.main.friendSelected != null) {
					this.friendSelected = this.main.friendSelected;
					viewFlipper.setDisplayedChild(2);
				}
			}
			
			// Stays hidden until a category tile is tapped, so catSelected and catParentSelected
			// are always set before bt2 can be used.
			bt2.setVisibility(android.view.View.GONE);
				
				
			bt1.setOnClickListener(
					new View.OnClickListener(){
					// Steps to the next flipper child; nothing is loaded here.
					public void onClick(View v){
							viewFlipper.showNext();
							}
						}
					);
					
			bt2.setOnClickListener(
				new View.OnClickListener(){
				// Sends a new challenge to friendSelected on catSelected. The tiles are made
				// unclickable and bt2 is hidden first, so the selection cannot change while the
				// request runs. On the caught exceptions only a stack trace is printed, and the
				// screen stays in this state.
				public void onClick(View v){
		           
						System.out.println("loadbt2");
						progressBar.setVisibility(android.view.View.VISIBLE);
						bt2.setVisibility(android.view.View.GONE);
						
						RelativeLayout mcat2 = (RelativeLayout)rootView.findViewById(R.id.mcat2);
						RelativeLayout mcat3 = (RelativeLayout)rootView.findViewById(R.id.mcat3);
						RelativeLayout mcat1 = (RelativeLayout)rootView.findViewById(R.id.mcat1);
						
						
						mcat1.setClickable(false);
						mcat2.setClickable(false);
						mcat3.setClickable(false);
						
						Defie defie = new Defie();
						Middleware middleWare = new Middleware(DefieFragment.this.main);

	 					// A zero id, zero timestamps and single-space answers describe a challenge
	 					// that neither side has played yet; getArrayForUpdate turns the object
	 					// into the request data.
	 					defie.setId(0);
	 					defie.setCreated(0);
	 					defie.setModified(0);
	 					defie.setDeleted(0);
	 					defie.setHidden(0);
	 					defie.setUserId(DefieFragment.this.main.db.getUserConfig().getId());
	 					defie.setDestId(DefieFragment.this.friendSelected.getUserId());
	 					defie.setIdCat(DefieFragment.this.catSelected.getId());
	 					defie.setAnswersDest(" ");
	 					defie.setAnswersUser(" ");
	 					
	 					// Question ids are joined with commas in list order: ids 4, 7 and 9 give
	 					// "4,7,9", and an empty list gives "".
	 					ArrayList<Fqcm> fqcms = main.db.getFqcmsForQuizz(""+DefieFragment.this.catSelected.getId());
	 					String questionIds = "";
	 					for(int i = 0; i < fqcms.size(); i++)
						{
							if(i == 0){
								questionIds = questionIds + fqcms.get(0).getId();
							} else {
								questionIds = questionIds + ","+fqcms.get(i).getId();
							}
							
							
						}
	 					System.out.println("questio,nsID=>"+questionIds);
	 					
	 					defie.setQuestions(questionIds);
	 					
	 					defie.setWhoWin(0);
	 					defie.setScoreWin(0);
	 					defie.setScoreLoose(0);
	 					// appID must hold a decimal integer, or parseInt throws
	 					// NumberFormatException.
	 					defie.setApplicationId(Integer.parseInt(DefieFragment.this.main.appID));
					
						try {
							middleWare.createDefie(defie.getArrayForUpdate());
						} catch (IOException e) {
							e.printStackTrace();
						} catch (InterruptedException e) {
							e.printStackTrace();
						} catch (ExecutionException e) {
							e.printStackTrace();
						}
					}
				});
		}
	}
	/**
	 * View.generateViewId needs API 17, hence the target annotation. The method rebuilds both
	 * lists from scratch: the current user's challenges as coloured rows that open the countdown,
	 * and friends as white rows that open the category screen. A null search loads everything, and
	 * any string filters both queries. Rows are placed inside RelativeLayouts by top margin alone.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public void loadFirstDefie(String search) {
		LinearLayout repondreDefiesTitle = (LinearLayout)rootView.findViewById(R.id.repondredefies_title);
		LinearLayout rejouerDefiesTitle = (LinearLayout)rootView.findViewById(R.id.rejouerdefies_title);
		
		RelativeLayout repondreDefiesList = (RelativeLayout)rootView.findViewById(R.id.repondredefies_list);
		RelativeLayout rejouerDefiesList = (RelativeLayout)rootView.findViewById(R.id.rejouerdefies_list);
		
		TextView repondreDefiesListTitle = (TextView)rootView.findViewById(R.id.repondredefisTitle);
		TextView rejouerDefiesListTitle = (TextView)rootView.findViewById(R.id.rejouerdefisTitle);
		TextView txtaleatoire = (TextView)rootView.findViewById(R.id.txtaleatoire);
		
		
		
		// Every section starts hidden, and a section is shown again only when its list is
		// non-empty.
		repondreDefiesTitle.setVisibility(android.view.View.GONE);
		rejouerDefiesTitle.setVisibility(android.view.View.GONE);
		
		repondreDefiesList.setVisibility(android.view.View.GONE);
		rejouerDefiesList.setVisibility(android.view.View.GONE);
		
		repondreDefiesListTitle.setVisibility(android.view.View.GONE);
		rejouerDefiesListTitle.setVisibility(android.view.View.GONE);
		
		// Clearing the old rows lets this method run on every search keystroke without stacking
		// duplicate rows.
		repondreDefiesList.removeAllViews();
		rejouerDefiesList.removeAllViews ();
		
		// Upper-casing the current text gives the same result on every run, so repeated calls
		// leave the titles unchanged.
		txtaleatoire.setTypeface(this.main.knockout);
		txtaleatoire.getPaint().setSubpixelText(true);
		txtaleatoire.setText(txtaleatoire.getText().toString().toUpperCase());
		
		repondreDefiesListTitle.setTypeface(this.main.knockout);
		repondreDefiesListTitle.getPaint().setSubpixelText(true);
		repondreDefiesListTitle.setText(repondreDefiesListTitle.getText().toString().toUpperCase());
		
		rejouerDefiesListTitle.setTypeface(this.main.knockout);
		rejouerDefiesListTitle.getPaint().setSubpixelText(true);
		rejouerDefiesListTitle.setText(rejouerDefiesListTitle.getText().toString().toUpperCase());
	
		ArrayList<Defie> defies;
		if(search != null){
			defies = this.main.db.getDefiesStr(this.main.db.getUserConfig().getId(), search);
		} else {
			defies = this.main.db.getDefies(this.main.db.getUserConfig().getId());
		}
		
		this.main.db.getCategories("0", ""+this.main.db.getUserConfig().getUe());
		
		ArrayList<Friend> friends;
		// Friends are gathered with the arguments 1, 0 and 99 in that order; the sort below then
		// mixes the three groups together.
		if(search != null){
			friends = this.main.db.getFriendStr(1, search);
			ArrayList<Friend> afriends = this.main.db.getFriendStr(0, search);
			for(int i = 0; i < afriends.size(); i++){
				friends.add(afriends.get(i));
			}
			
			ArrayList<Friend> afriends99 = this.main.db.getFriendStr(99, search);
			for(int i = 0; i < afriends99.size(); i++){
				friends.add(afriends99.get(i));
			}
		} else {
			friends = this.main.db.getFriend(1);
			ArrayList<Friend> afriends = this.main.db.getFriend(0);
			for(int i = 0; i < afriends.size(); i++){
				friends.add(afriends.get(i));
			}
			
			ArrayList<Friend> afriends99 = this.main.db.getFriend(99);
			for(int i = 0; i < afriends99.size(); i++){
				friends.add(afriends99.get(i));
			}
		}

		// String.compareTo is case-sensitive and compares UTF-16 code units, so "Zoe" sorts before
		// "alice", and accented initials sort after plain ones.
		class FriendNameComparator implements Comparator<Friend> {
		    public int compare(Friend f1, Friend f2) {
		       return f1.getName().compareTo(f2.getName());
		    }
		}
		
		Collections.sort(friends, new FriendNameComparator());
		
		// Converts dp values to pixels, with the cast dropping fractions; at density 2.0, smargin
		// is 20 px and a challenge row is 280 px.
		int smargin = (int)(10 * getResources().getDisplayMetrics().density);
		int smargin2 = (int)(7 * getResources().getDisplayMetrics().density);
		int listRowHeight = (int)(140 * getResources().getDisplayMetrics().density);
		int listRowHeight2 = (int)(120 * getResources().getDisplayMetrics().density);
		int listRowHeight3 = (int)(60 * getResources().getDisplayMetrics().density);
		int listRowHeight4 = (int)(20 * getResources().getDisplayMetrics().density);
		
		
		if(defies.size() > 0) {
			
			repondreDefiesList.setVisibility(android.view.View.VISIBLE);
			repondreDefiesListTitle.setVisibility(android.view.View.VISIBLE);
			repondreDefiesTitle.setVisibility(android.view.View.VISIBLE);
			
			for(int i = 0; i < defies.size(); i ++ ) {
				// A top-level category (parent 0) is its own subject. Otherwise getCatParent walks
				// up to the first ancestor whose image name contains "form", and that ancestor
				// supplies the row colour.
				Category cat1 = this.main.db.getCategoryWithId(""+defies.get(i).getIdCat());
				Category catSelected;
				
				if(cat1.getParent() == 0) {
					catSelected = cat1;
				} else {
					catSelected = getCatParent(this.main.db.getCategoryWithId(""+cat1.getParent()));
					
				}
				
				// Opaque black is kept when the category image has no "form" part.
				int tmpColor = Color.BLACK;
			
				// Colours follow a naming rule: the image name with "form" replaced by "color"
				// names a colour resource. getIdentifier returns 0 when no such resource exists,
				// and getColor then throws Resources.NotFoundException.
				if(catSelected.getImg().contains("form")) {
					tmpColor = getResources().getIdentifier(catSelected.getImg().replace("form", "color"), "color", main.getPackageName());
					tmpColor = main.getResources().getColor(tmpColor);
				}
				
				// A final copy so that the row's click listener keeps this challenge.
				final Defie mDefie = defies.get(i);
				
				RelativeLayout clayout = new RelativeLayout(this.main);		
				LayoutParams mNextLayoutParams = new LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, listRowHeight);
				// Rows are stacked by top margin alone: row i starts at (listRowHeight+smargin)*i,
				// so at density 2.0 the third row (i = 2) starts at 600 px.
				mNextLayoutParams.setMargins(smargin, (listRowHeight+smargin)*i, smargin, smargin);
				mNextLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
				mNextLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
				clayout.setLayoutParams(mNextLayoutParams);
				
				repondreDefiesList.addView(clayout);
				// Opening a challenge records it in main and shows its countdown.
				clayout.setOnClickListener(new View.OnClickListener() {
					public void onClick(android.view.View arg0) {
						DefieFragment.this.main.mDefie = mDefie;
		            	viewFlipper.setDisplayedChild(3);
		            	loadFinal();
					}
				});
				
				// The coloured 120 dp block sits at the bottom of the 140 dp row, which leaves a
				// 20 dp strip on top for the date text.
				RelativeLayout clayout2 = new RelativeLayout(this.main);	
				clayout2.setBackgroundColor(tmpColor);
				LayoutParams mNextLayoutParams3 = new LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, listRowHeight2);
				mNextLayoutParams3.setMargins(0, 0, 0, 0);
				mNextLayoutParams3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
				mNextLayoutParams3.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
				clayout2.setLayoutParams(mNextLayoutParams3);
				
				clayout.addView(clayout2);
				
				RelativeLayout clayout3 = new RelativeLayout(this.main);
				LayoutParams mNextLayoutParams2 = new LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
				mNextLayoutParams2.setMargins(smargin, smargin, smargin, smargin);
				mNextLayoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
				mNextLayoutParams2.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
				clayout3.setLayoutParams(mNextLayoutParams2);
				
				clayout2.addView(clayout3);
				
				TextView timeleft = new TextView(this.main);
				// The height is listRowHeight-listRowHeight2, exactly the strip above the coloured
				// block.
				LayoutParams mNextLayoutParams7 = new LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, listRowHeight-listRowHeight2);
				mNextLayoutParams7.setMargins(0, 0, 0, 0);
				mNextLayoutParams7.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
				
				timeleft.setLayoutParams(mNextLayoutParams7);
				timeleft.setText("Expire dans 3 jours");
				
				
				clayout.addView(timeleft);
				RoundedImageView clmageView = new RoundedImageView(this.main);
			
				RelativeLayout.LayoutParams mNextLayoutParams4 = new RelativeLayout.LayoutParams(listRowHeight3, listRowHeight3);
				mNextLayoutParams4.setMargins(smargin, smargin, smargin, 0);
				mNextLayoutParams4.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
				mNextLayoutParams4.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
				clmageView.setLayoutParams(mNextLayoutParams4);
				
				clayout3.addView(clmageView);
				
				TextView ctextView = new TextView(this.main);
				// The ids let the views below be placed with RelativeLayout.BELOW, and generated
				// ids do not clash with the layout's own ids.
				int id1 = View.generateViewId();
				ctextView.setId(id1);
				
				
				ctextView.setTextColor(Color.WHITE);
				ctextView.setTextSize( 24 );
				
				ctextView.setTypeface(main.knockout);
				ctextView.getPaint().setSubpixelText(true);
				LayoutParams mNextLayoutParams5 = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
				// The left margin clears the avatar, which spans smargin to
				// smargin+listRowHeight3; at density 1.0 the avatar ends at 70 px and the text
				// starts at 90 px.
				mNextLayoutParams5.setMargins(smargin*3+listRowHeight3, smargin, listRowHeight3, 0);
				
				mNextLayoutParams5.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
				ctextView.setLayoutParams(mNextLayoutParams5);
				
				ctextView.setText("Expire dans 3 jours");
				
				
				clayout3.addView(ctextView);
				
				TextView p_level_c = new TextView(this.main);
				int id2 = View.generateViewId();
				p_level_c.setId(id2);
				
				p_level_c.setTextSize(16);
				p_level_c.setTextColor(Color.WHITE);
				LayoutParams mNextLayoutParams5_00 = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
				mNextLayoutParams5_00.setMargins(smargin*3+listRowHeight3, smargin/2, listRowHeight3, smargin/2);
				
				
				mNextLayoutParams5_00.addRule(RelativeLayout.BELOW, id1);
				p_level_c.setLayoutParams(mNextLayoutParams5_00);
				
				p_level_c.setText("Expire dans 3 jours");
				
				
				clayout3.addView(p_level_c);
				
				
				TextView ctextView2 = new TextView(this.main);
				ctextView2.setPadding(smargin, smargin2, smargin, smargin2);
				ctextView2.setBackgroundColor(Color.WHITE);
				ctextView2.setTextColor(this.main.getResources().getColor(this.main.getResources().getIdentifier("title", "color", main.getPackageName())));
				LayoutParams mNextLayoutParams5_0 = new LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
				mNextLayoutParams5_0.setMargins(smargin*3+listRowHeight3, smargin/2, 0, 0);
				mNextLayoutParams5_0.addRule(RelativeLayout.BELOW, id2);
				
				clayout3.addView(ctextView2);
				
				
				
				// Params set after addView still take effect; the BELOW rule places this label
				// under the school line.
				ctextView2.setLayoutParams(mNextLayoutParams5_0);
				
				ctextView2.setText("Expire dans 3 jours");
				
				
				ctextView2.setTypeface(main.knockout);
				ctextView2.getPaint().setSubpixelText(true);
				
				
				ImageView clmageView2 = new ImageView(this.main);
				
				RelativeLayout.LayoutParams mNextLayoutParams6 = new RelativeLayout.LayoutParams(listRowHeight4, listRowHeight4);
				mNextLayoutParams6.setMargins(0, 0, 0, smargin);
				mNextLayoutParams6.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
				mNextLayoutParams6.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
				
				clmageView2.setLayoutParams(mNextLayoutParams6);
				
				clmageView2.setImageResource(R.drawable.disclosureindicator_white);
				clayout3.addView(clmageView2);
				TextView ctextView3 = new TextView(this.main);
				int id3 = View.generateViewId();
				ctextView3.setId(id3);
				ctextView3.setTextColor(Color.WHITE);
				LayoutParams mNextLayoutParams8 = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
				mNextLayoutParams8.setMargins(0, smargin, 0, smargin/2);
				mNextLayoutParams8.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
				ctextView3.setLayoutParams(mNextLayoutParams8);
				ctextView3.setText("20000");
				ctextView3.setTextSize(24);
				
				
				ctextView3.setTypeface(main.knockout);
				ctextView3.getPaint().setSubpixelText(true);
				
				clayout3.addView(ctextView3);
				
				TextView p_level = new TextView(this.main);
				
				p_level.setTextColor(Color.WHITE);
				LayoutParams mNextLayoutParams8_00 = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
				mNextLayoutParams8_00.setMargins(0, 0, 0, smargin);
				mNextLayoutParams8_00.addRule(RelativeLayout.BELOW, id3);
				
				
				mNextLayoutParams8_00.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
				p_level.setLayoutParams(mNextLayoutParams8_00);
				
				p_level.setText("POINT");
				p_level.setTextSize(16);
				
				clayout3.addView(p_level);
				
					// getModified is read as epoch milliseconds. The "kk" pattern gives hours 1 to
					// 24, so midnight prints as 24.
					java.util.Date reservationDate1 = new java.util.Date();
					reservationDate1.setTime(defies.get(i).getModified());
					SimpleDateFormat spf1 = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");
					timeleft.setText(spf1.format(reservationDate1));
					
					
					// A bot (user id 0) has no friend row: its name comes from botsName.
					Friend aFriend =  this.main.db.getFriendWithUser(defies.get(i).getUserId());
				
					int score_c = 0;
					// A missing rank leaves the score at 0.
					Rank rank_c = aFriend == null ? null : this.main.db.getRankWithId(aFriend.getUserId());
				
					if(rank_c != null){
						score_c = rank_c.getScore();
					}
					
					ctextView3.setText(""+score_c);
					// Scores of 0 and 1 keep the singular label; 2 and above switch it to
					// "POINTS".
					if(Integer.parseInt(""+ctextView3.getText()) > 1){
						p_level.setText("POINTS");
					}
					
					// Bot rows take their name from main.botsName and, below, their image from
					// main.botsImage, both indexed by the challenge's hidden value.
					ctextView.setText(aFriend == null ? main.botsName[defies.get(i).getHidden()].toUpperCase() : aFriend.getName().toUpperCase());
					p_level_c.setText(aFriend == null ? "" : aFriend.get_schoolname());
					ctextView2.setText(cat1.getTitle().toUpperCase());
					
					// A positive user id loads the friend's photo from the server through Picasso;
					// user id 0 uses a bundled drawable.
					if(defies.get(i).getUserId() > 0 ){
						Picasso.with(main)
							.load(main.EXTERNALURL+"img.php?w=300&p="+aFriend.getImage())
							.into(clmageView);
					} else {
						clmageView.setImageResource(main.getResources().getIdentifier(main.botsImage[defies.get(i).getHidden()], "drawable", main.getPackageName()));
					}
				
			}
		}
		
		if(friends.size() > 0) {
			rejouerDefiesList.setVisibility(android.view.View.VISIBLE);
			rejouerDefiesListTitle.setVisibility(android.view.View.VISIBLE);
			rejouerDefiesTitle.setVisibility(android.view.View.VISIBLE);
		
			for(int i = 0; i < friends.size(); i ++ ) {
				
				RelativeLayout clayout = new RelativeLayout(this.main);	
				LayoutParams mNextLayoutParams = new LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, listRowHeight2);
				// The same stacking with the shorter 120 dp row: at density 2.0, row i starts at
				// 260*i px.
				mNextLayoutParams.setMargins(smargin2, (listRowHeight2+smargin)*i, smargin2, 0);
				mNextLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
				mNextLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
				clayout.setLayoutParams(mNextLayoutParams);
				
				rejouerDefiesList.addView(clayout);
				final Friend mFriend = friends.get(i);		
				
				clayout.setEnabled(true);
				clayout.setClickable(true);
				
				// Tapping a friend makes them the opponent both in main and here, then fills and
				// shows the category screen.
				clayout.setOnClickListener(new View.OnClickListener() {

					public void onClick(android.view.View arg0) {
			            	DefieFragment.this.main.friendSelected = mFriend;
							DefieFragment.this.friendSelected = mFriend;
							
			            	viewFlipper.setDisplayedChild(2);
							
							loadCat();
							DefieFragment.this.main.loadActionBar(2, "");
					}
				});
				RelativeLayout clayout2 = new RelativeLayout(this.main);	
				clayout2.setBackgroundColor(Color.WHITE);
				LayoutParams mNextLayoutParams3 = new LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, listRowHeight2);
				mNextLayoutParams3.setMargins(0, 0, 0, 0);
				mNextLayoutParams3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
				mNextLayoutParams3.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
				clayout2.setLayoutParams(mNextLayoutParams3);
				
				clayout.addView(clayout2);
				
				RelativeLayout clayout3 = new RelativeLayout(this.main);
				LayoutParams mNextLayoutParams2 = new LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
				mNextLayoutParams2.setMargins(smargin2, smargin, smargin, smargin2);
				mNextLayoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
				mNextLayoutParams2.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
				clayout3.setLayoutParams(mNextLayoutParams2);
				
				clayout2.addView(clayout3);
				
				RoundedImageView clmageView = new RoundedImageView(this.main);
				
				RelativeLayout.LayoutParams mNextLayoutParams4 = new RelativeLayout.LayoutParams(listRowHeight3, listRowHeight3);
				mNextLayoutParams4.setMargins(smargin, smargin, smargin, 0);
				mNextLayoutParams4.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
				mNextLayoutParams4.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
				clmageView.setLayoutParams(mNextLayoutParams4);
				
				clayout3.addView(clmageView);
				
				TextView ctextView = new TextView(this.main);
				int id1 = View.generateViewId();
				ctextView.setId(id1);
				// Colour resources are looked up by name at run time; a missing name makes
				// getColor throw Resources.NotFoundException.
				ctextView.setTextColor(this.main.getResources().getColor(this.main.getResources().getIdentifier("title", "color", main.getPackageName())));
				ctextView.setTextSize( 24 );
				
				ctextView.setTypeface(main.knockout);
				ctextView.getPaint().setSubpixelText(true);
				LayoutParams mNextLayoutParams5 = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
				mNextLayoutParams5.setMargins(smargin*3+listRowHeight3, smargin, smargin*2+listRowHeight3, 0);
				
				mNextLayoutParams5.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
				ctextView.setLayoutParams(mNextLayoutParams5);
				
				ctextView.setText("Expire dans 3 jours");
				
				
				clayout3.addView(ctextView);
				
				
				
				TextView ctextView2 = new TextView(this.main);
				int id5 = View.generateViewId();
				ctextView2.setId(id5);
				ctextView2.setTextSize( 16 );
				
				ctextView2.setTextColor(this.main.getResources().getColor(this.main.getResources().getIdentifier("title", "color", main.getPackageName())));
				LayoutParams mNextLayoutParams5_0 = new LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
				mNextLayoutParams5_0.setMargins(smargin*3+listRowHeight3, smargin/2, smargin*2+listRowHeight3, smargin/2);
				mNextLayoutParams5_0.addRule(RelativeLayout.BELOW, id1);
				
				clayout3.addView(ctextView2);
				
				
				
				ctextView2.setLayoutParams(mNextLayoutParams5_0);
				
				ctextView2.setText("Expire dans 3 jours");
				
				
				
				ImageView clmageView2 = new ImageView(this.main);
				
				RelativeLayout.LayoutParams mNextLayoutParams6 = new RelativeLayout.LayoutParams(listRowHeight4, listRowHeight4);
				mNextLayoutParams6.setMargins(0, 0, 0, smargin);
				mNextLayoutParams6.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
				mNextLayoutParams6.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
				
				clmageView2.setLayoutParams(mNextLayoutParams6);
				
				clmageView2.setImageResource(R.drawable.disclosureindicator);
				clayout3.addView(clmageView2);
				TextView ctextView3 = new TextView(this.main);
				int id3 = View.generateViewId();
				ctextView3.setId(id3);
				ctextView3.setTextColor(this.main.getResources().getColor(this.main.getResources().getIdentifier("title", "color", main.getPackageName())));
				LayoutParams mNextLayoutParams8 = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
				mNextLayoutParams8.setMargins(0, smargin, 0, smargin/2);
				mNextLayoutParams8.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
				ctextView3.setLayoutParams(mNextLayoutParams8);
				ctextView3.setText("20000");
				ctextView3.setTextSize(24);
				
				ctextView3.setTypeface(main.knockout);
				ctextView3.getPaint().setSubpixelText(true);
				
				clayout3.addView(ctextView3);
				
				TextView p_level = new TextView(this.main);
				
				p_level.setTextColor(this.main.getResources().getColor(this.main.getResources().getIdentifier("grisclair", "color", main.getPackageName())));
				LayoutParams mNextLayoutParams8_00 = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
				mNextLayoutParams8_00.setMargins(0, 0, 0, smargin);
				mNextLayoutParams8_00.addRule(RelativeLayout.BELOW, id3);
				
				mNextLayoutParams8_00.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
				p_level.setLayoutParams(mNextLayoutParams8_00);
				
				p_level.setText("POINT");
				p_level.setTextSize(16);
				
				clayout3.addView(p_level);
				
				// The same friend as mFriend, read here for the row's labels.
				final Friend aFriend =  friends.get(i);
				
				int score = 0;
				Rank srank = this.main.db.getRankWithId(aFriend.getUserId());
				
				if(srank != null){
					score = srank.getScore();
				}
				
				ctextView3.setText(""+score);
				if(Integer.parseInt(""+ctextView3.getText()) > 1){
					p_level.setText("POINTS");
				}
				
				ctextView.setText(aFriend.getName().toUpperCase());
				ctextView2.setText(aFriend.get_schoolname());
				
				// Picasso loads the photo asynchronously, so the row is complete before the image
				// arrives.
				Picasso.with(main)
				.load(main.EXTERNALURL+"img.php?w=300&p="+aFriend.getImage())
				.into(clmageView);
				
			}
		}
		(((ScrollView)rootView.findViewById(R.id.scrollDefie))).getChildAt(0).setVisibility(android.view.View.VISIBLE);
		
		// Closes the dialog opened in onActivityCreated, if one was created.
		if(this.main != null && this.main.mProgressHUD != null) {
			this.main.mProgressHUD.cancel();
		}
	}
	/**
	 * Fills the countdown screen with the two players and the chosen category, then starts the
	 * countdown. With no challenge set, the opponent comes from friendSelected and the subject
	 * from catParentSelected. With a challenge, the opponent depends on whether the current user
	 * sent or received it, and the subject comes from the challenge's category tree.
	 */
	public void loadFinal(){
		this.main.loadActionBar(2, "");
		
		// Passing the full tick count draws a complete 360-degree grey ring as the track behind
		// the coloured arc.
		this.createBitMap(this.main.getResources().getColor(R.color.grisclair), qTiming*affinite, true, this.counterImageView2);
		
		
		
		this.ltextUser1.setText(""+this.main.db.getUserConfig().getPrenom().toUpperCase());
		this.imageLoader.DisplayImage(this.main.EXTERNALURL+"img.php?w=300&p="+this.main.db.getUserConfig().getImage(), this.limageUser1);
		
		String prenom = "";
		if(this.main.mDefie == null) {
			// Only the first space-separated word of the friend's name is shown.
			String[] firstWord = this.friendSelected.getName().split(" ");
			prenom = MainActivity.stripAccents(firstWord[0]).toUpperCase();
			
			this.imageLoader.DisplayImage(this.main.EXTERNALURL+"img.php?w=300&p="+this.friendSelected.getImage(), this.limageUser2);
		} else {
			// The current user received this challenge, so the opponent is its sender: a bot when
			// the sender id is 0, otherwise a stored friend.
			if(this.main.mDefie.getDestId() == this.main.db.getUserConfig().getId()){
				if(this.main.mDefie.getUserId() == 0) {
					prenom = this.main.botsName[this.main.mDefie.getHidden()].toUpperCase();
				} else {
					// This branch shows the sender's whole name, while the other branches keep
					// only the first word.
					prenom = MainActivity.stripAccents(this.main.db.getFriendWithUser(this.main.mDefie.getUserId()).getName()).toUpperCase();
				}
				if(this.main.mDefie.getUserId() == 0) {
					this.limageUser2.setImageResource(this.main.getResources().getIdentifier(this.main.botsImage[this.main.mDefie.getHidden()], "drawable", main.getPackageName()));
				} else {
					this.imageLoader.DisplayImage(this.main.EXTERNALURL+"img.php?w=300&p="+this.main.db.getFriendWithUser(this.main.mDefie.getUserId()).getImage(), this.limageUser2);
				}
			} else {
				// The current user sent this challenge, so the opponent is its receiver, who must
				// be in the friend table.
				String[] firstWord = this.main.db.getFriendWithUser(this.main.mDefie.getDestId()).getName().split(" ");
				prenom = MainActivity.stripAccents(firstWord[0]).toUpperCase();
				this.imageLoader.DisplayImage(this.main.EXTERNALURL+"img.php?w=300&p="+this.main.db.getFriendWithUser(this.main.mDefie.getDestId()).getImage(), this.limageUser2);
			}
		}
		
		this.ltextUser2.setText(prenom);
		
		Category catSelected = null;
		// Finds the subject shown above the chapter by starting at the chapter's parent and
		// climbing while the parent id is positive.
		if(this.main.mDefie != null) {
			Category cat1 = this.main.db.getCategoryWithId(""+this.main.mDefie.getIdCat());
			Category tmpCat = this.main.db.getCategoryWithId(""+cat1.getParent());
			
			if(tmpCat != null){
				// climb at most 10 levels up to the root category
				int parent = 0;
				int i= 0;
				catSelected = tmpCat;
				// Takes at most 10 steps. For chapter C under B under A, where A's parent is 0,
				// the walk starts at B, moves to A on the first pass and stops on the second,
				// giving A.
				while(parent == 0 && i < 10) {
					if(catSelected.getParent() > 0) {
						catSelected = this.main.db.getCategoryWithId(""+catSelected.getParent());
					} else {
						parent = 1;
					}
					i ++;
				}
			} else {
				// When the chapter's parent cannot be found, the chapter itself is treated as the
				// subject.
				catSelected = this.main.db.getCategoryWithId(""+this.main.mDefie.getIdCat());
			}
		} else {
			// With no challenge, the tile tapped in loadCat supplies the subject.
			catSelected = this.catParentSelected;
		}
		
		this.tcatSelected.setText(catSelected.getTitle().toUpperCase());

		if(this.main.mDefie != null) {
			this.tchapSelected.setText(this.main.db.getCategoryWithId(""+this.main.mDefie.getIdCat()).getTitle().toUpperCase());
		} else {
			this.tchapSelected.setText(this.catSelected.getTitle().toUpperCase());
		}
		// The subject's image name gives the colour, as in loadFirstDefie. There is no black
		// fallback here, so the image name must map to a colour resource.
		this.tmpColor = this.main.getResources().getIdentifier(catSelected.getImg().replace("form", "color"), "color", main.getPackageName());
		this.tmpColor = this.main.getResources().getColor(this.tmpColor);
		
		// Removing any pending tick first stops a second call from running two countdowns that
		// both advance countNumber.
		loadCounter.removeCallbacks(runnableCounter);
        loadCounter.postDelayed(runnableCounter, 0);
		this.counter.setTextColor(this.tmpColor);
		
		this.counter.setTypeface(this.main.knockout);
		this.counter.getPaint().setSubpixelText(true);
	}
	
	/**
	 * Shows the friends at indexUser1, indexUser2 and indexUser3 of aFriend in the three user
	 * tiles, and makes the first of them the opponent.
	 */
	public void loadImage(){

			this.textUser1.setText(MainActivity.stripAccents(aFriend.get(this.indexUser1).getName()).toUpperCase());
			this.textUser2.setText(MainActivity.stripAccents(aFriend.get(this.indexUser2).getName()).toUpperCase());
			this.textUser3.setText(MainActivity.stripAccents(aFriend.get(this.indexUser3).getName()).toUpperCase());
	
			imageLoader.DisplayImage(this.main.EXTERNALURL+"img.php?w=300&p="+aFriend.get(this.indexUser1).getImage(), this.imageUser1);

			imageLoader.DisplayImage(this.main.EXTERNALURL+"img.php?w=300&p="+aFriend.get(this.indexUser2).getImage(), this.imageUser2);
			imageLoader.DisplayImage(this.main.EXTERNALURL+"img.php?w=300&p="+aFriend.get(this.indexUser3).getImage(), this.imageUser3);

			this.friendSelected = aFriend.get(this.indexUser1);			
	
	}
	/**
	 * Draws a ring arc that starts at 12 o'clock, with a sweep equal to timeLeft's share of the
	 * countdown, and shows the bitmap in av. When first is true the arc goes on a fresh canvas;
	 * when it is false the arc is drawn over the previous one.
	 */
	private void createBitMap(int color, int timeLeft, Boolean first, ImageView av) {

		if(first == true) {
			// A 220x220 ARGB bitmap; the copy is mutable, which a Canvas needs in order to draw
			// into it.
			bitMap =  Bitmap.createBitmap(220,220, Bitmap.Config.ARGB_8888);
			bitMap = bitMap.copy(bitMap.getConfig(), true);
			canvas = new Canvas(bitMap);
		}
		
		
	    
	    Paint paint = new Paint();
	    paint.setAntiAlias(true);
	    paint.setStyle(Paint.Style.STROKE);
	    paint.setStrokeWidth(15);
	    // The oval is inset by 15 px, and the 15 px stroke is centred on it, so the ring spans 7.5
	    // to 212.5 px and stays inside the bitmap.
	    RectF oval = new RectF(15, 15, 205,205);
	    
	    paint.setColor(color);
	    // The sweep in degrees is timeLeft*360/(qTiming*affinite) in integer arithmetic: 15 of 30
	    // ticks gives 180, 1 tick gives 12, and 30 ticks give a full circle.
	    canvas.drawArc(oval, -90, ((timeLeft*360)/(qTiming*affinite)),false, paint);
	   
		av.setImageBitmap(bitMap);

	}
	/**
	 * Chooses three subject/chapter pairs for the category tiles, then fills the category screen
	 * with them and with the two players. A chapter qualifies only if at least ten of its
	 * questions are stored locally after syncing them from the server. Tapping a tile records its
	 * pair in catSelected and catParentSelected and highlights that tile.
	 */
	public void loadCat(){
		ArrayList<Category> aCat = new ArrayList<Category>();
		ArrayList<Category> aChapter = new ArrayList<Category>();
		
		ArrayList<Category> cat12;
		// With no stored category, the candidates are random top-level categories (parent "0") for
		// the user's ue value; otherwise the stored category is the only candidate.
		if(this.main.readData("currentCategory").equals("")) {
			cat12 = this.main.db.getRandCategories("0", ""+this.main.db.getUserConfig().getUe());
		} else {
			cat12 = new ArrayList<Category>();
			cat12.add(this.main.db.getCategoryWithId(this.main.readData("currentCategory")));
		}
		// These three application ids skip the question-count search, so the fallback below builds
		// the tiles from the candidates directly.
		if(!this.main.appID.equals("36") && !this.main.appID.equals("55") && !this.main.appID.equals("68")){
			int isPicked = 0;
			
			int z = 0;
			// cycle through the candidate categories until three playable ones are found
			while(z < cat12.size() && isPicked == 0){
				
				// Fetches random chapters under the candidate for the user's ue value.
				ArrayList<Category> catChap = this.main.db.getRandCategories(""+cat12.get(z).getId(), ""+this.main.db.getUserConfig().getUe());
				
				System.out.println("getRandCategories => "+cat12.get(z).getId()+" => "+this.main.db.getUserConfig().getUe()+"=>"+catChap.size());
				// descend while the first chapter still has sub-chapters
				while(catChap.size() > 0 && this.main.db.getCategories(""+catChap.get(0).getId(), ""+this.main.db.getUserConfig().getUe()).size() > 0) {
					catChap = this.main.db.getRandCategories(""+catChap.get(0).getId(), ""+this.main.db.getUserConfig().getUe());
				}
				// A candidate with no chapters is checked itself, and if it has enough questions
				// it fills a tile as both subject and chapter.
				if(catChap.size() == 0) {
						Middleware middleWare = new Middleware(this.main);
						String[] statut = new String[1];
						statut[0] = "Contributors";
						try {
							// Pulls this category's questions from the server before counting
							// them, passing the fqcm sync time read from the local db.
							middleWare.syncFqcms(this.main.appID, ""+this.main.db.getSyncTimeWithKey("fqcm"), statut, ""+cat12.get(z).getId());
						} catch (IOException e) {
							e.printStackTrace();
						} catch (InterruptedException e) {
							e.printStackTrace();
						} catch (ExecutionException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						ArrayList<Fqcm> aFqcm = this.main.db.getFqcms(""+cat12.get(z).getId());
						System.out.println("getFqcms => "+cat12.get(z).getId()+" => "+aFqcm.size());
						
						// More than 9 means at least ten questions.
						if(aFqcm.size() > 9) {
							aCat.add(cat12.get(z));
							aChapter.add(cat12.get(z));
						}
					}

						int ok = 0;
						
						int i1 = 0;
						// Tries the chapters in order and stops at the first one with at least ten
						// questions, so each candidate adds at most one pair.
						while(ok == 0 && catChap.size() > i1) {
							Middleware middleWare = new Middleware(this.main);
							String[] statut = new String[1];
							statut[0] = "Contributors";
							try {
								middleWare.syncFqcms(this.main.appID, ""+this.main.db.getSyncTimeWithKey("fqcm"), statut, ""+catChap.get(i1).getId());
							} catch (IOException e) {
								e.printStackTrace();
							} catch (InterruptedException e) {
								e.printStackTrace();
							} catch (ExecutionException e) {
								e.printStackTrace();
							} catch (JSONException e) {
								e.printStackTrace();
							}
							ArrayList<Fqcm> aFqcm = this.main.db.getFqcms(""+catChap.get(i1).getId());
							System.out.println("getFqcms => "+catChap.get(i1).getId()+" => "+aFqcm.size());
							
							if(aFqcm.size() > 9) {
								aCat.add(cat12.get(z));
								aChapter.add(catChap.get(i1));
								ok = 1;
								
							}
							i1 ++;
						}
				
				z ++;
				// Each pass over a candidate adds at most one pair, so the count reaches exactly 3
				// and never skips past it.
				if(aCat.size() == 3) {
					isPicked = 1;
				}
				// At the end of the list the search starts over from the first candidate, so the
				// same category can fill more than one tile; a pass that found nothing ends it.
				if(z == cat12.size() && aCat.size() < 3 && aCat.size() > 0) {
					z  = 0;
				} 
				
			}
		}
		
		
		// If nothing qualified, the candidates are used as the chapters, each under its subject
		// (itself for a subject), whose image gives the tile's colour.
		if(aCat.size() == 0 || aChapter.size() == 0) {
			for(Category candidate : cat12) aCat.add(getCatParent(candidate));
			aChapter.addAll(cat12);
		}
		// Fewer than three pairs (a single stored category) fill the other tiles with the first
		// one again.
		while(aCat.size() < 3) {
			aCat.add(aCat.get(0));
			aChapter.add(aChapter.get(0));
		}

		// The current user's first name, upper-cased before accents are stripped.
		this.ltextUser21.setText(MainActivity.stripAccents(this.main.db.getUserConfig().getPrenom().toUpperCase()));
		
		imageLoader.DisplayImage(this.main.EXTERNALURL+"img.php?w=300&p="+this.main.db.getUserConfig().getImage(), this.limageUser21);
		
		
		String prenom = "";
		// The same opponent choice as in loadFinal, applied to the category screen's widgets.
		if(this.main.mDefie == null) {
			String[] firstWord = this.friendSelected.getName().split(" ");
			prenom = MainActivity.stripAccents(firstWord[0]).toUpperCase();
			
			this.imageLoader.DisplayImage(this.main.EXTERNALURL+"img.php?w=300&p="+this.friendSelected.getImage(), this.limageUser22);
		} else {
			if(this.main.mDefie.getDestId() == this.main.db.getUserConfig().getId()){
				if(this.main.mDefie.getUserId() == 0) {
					prenom = this.main.botsName[this.main.mDefie.getHidden()].toUpperCase();
				} else {
					prenom = MainActivity.stripAccents(this.main.db.getFriendWithUser(this.main.mDefie.getUserId()).getName()).toUpperCase();
				}
				if(this.main.mDefie.getUserId() == 0) {
					this.limageUser22.setImageResource(this.main.getResources().getIdentifier(this.main.botsImage[this.main.mDefie.getHidden()], "drawable", main.getPackageName()));
				} else {
					this.imageLoader.DisplayImage(this.main.EXTERNALURL+"img.php?w=300&p="+this.main.db.getFriendWithUser(this.main.mDefie.getUserId()).getImage(), this.limageUser22);
				}
			} else {
				String[] firstWord = this.main.db.getFriendWithUser(this.main.mDefie.getDestId()).getName().split(" ");
				prenom = MainActivity.stripAccents(firstWord[0]).toUpperCase();
				this.imageLoader.DisplayImage(this.main.EXTERNALURL+"img.php?w=300&p="+this.main.db.getFriendWithUser(this.main.mDefie.getDestId()).getImage(), this.limageUser22);
			}
		}
		
		
		this.ltextUser22.setText(prenom);	
		System.out.println("loadCat => "+prenom);
		TextView categoriesTxt1 = (TextView)rootView.findViewById(R.id.categoriesTxt1);
		TextView categoriesTxt2 = (TextView)rootView.findViewById(R.id.categoriesTxt2);
		TextView categoriesTxt3 = (TextView)rootView.findViewById(R.id.categoriesTxt3);
		
		TextView chapterTxt1 = (TextView)rootView.findViewById(R.id.chapterTxt1);
		TextView chapterTxt2 = (TextView)rootView.findViewById(R.id.chapterTxt2);
		TextView chapterTxt3 = (TextView)rootView.findViewById(R.id.chapterTxt3);
		
		ImageView categoriesImg1 = (ImageView)rootView.findViewById(R.id.categoriesImg1);
		ImageView categoriesImg2 = (ImageView)rootView.findViewById(R.id.categoriesImg2);
		ImageView categoriesImg3 = (ImageView)rootView.findViewById(R.id.categoriesImg3);
		
		final RelativeLayout cCat1 = (RelativeLayout)rootView.findViewById(R.id.mcat1);
		final RelativeLayout cCat2 = (RelativeLayout)rootView.findViewById(R.id.mcat2);
		final RelativeLayout cCat3 = (RelativeLayout)rootView.findViewById(R.id.mcat3);
		
		final ImageView cImg1 = (ImageView)rootView.findViewById(R.id.status1);
		final ImageView cImg2 = (ImageView)rootView.findViewById(R.id.status2);
		final ImageView cImg3 = (ImageView)rootView.findViewById(R.id.status3);
		
		// The status icons start hidden.
		cImg1.setVisibility(android.view.View.GONE);
		cImg2.setVisibility(android.view.View.GONE);
		cImg3.setVisibility(android.view.View.GONE);
		System.out.println("loadCat => "+aCat.get(0).getTitle());
		categoriesTxt1.setText(aCat.get(0).getTitle().toUpperCase());
		// Tile text and icon follow the subject's image name: for an image "xform", the colour
		// resource is "xcolor" and the drawable is "pxform".
		categoriesTxt1.setTextColor(this.main.getResources().getColor(this.main.getResources().getIdentifier(aCat.get(0).getImg().replace("form", "color"), "color", main.getPackageName())));
		categoriesImg1.setImageResource(this.main.getResources().getIdentifier("p"+aCat.get(0).getImg(), "drawable", main.getPackageName()));
		System.out.println("loadCat => "+aCat.get(1).getTitle());
		categoriesTxt2.setText(aCat.get(1).getTitle().toUpperCase());
		categoriesTxt2.setTextColor(this.main.getResources().getColor(this.main.getResources().getIdentifier(aCat.get(1).getImg().replace("form", "color"), "color", main.getPackageName())));
		categoriesImg2.setImageResource(this.main.getResources().getIdentifier("p"+aCat.get(1).getImg(), "drawable", main.getPackageName()));
		
		categoriesTxt3.setText(aCat.get(2).getTitle().toUpperCase());
		categoriesTxt3.setTextColor(this.main.getResources().getColor(this.main.getResources().getIdentifier(aCat.get(2).getImg().replace("form", "color"), "color", main.getPackageName())));
		categoriesImg3.setImageResource(this.main.getResources().getIdentifier("p"+aCat.get(2).getImg(), "drawable", main.getPackageName()));
		
		// All three tile listeners follow one pattern with their own index. Each records its pair,
		// shows bt2, gives its tile a rounded background tinted with the subject colour and white
		// text, and returns the other two tiles to transparent backgrounds and their normal text
		// colours.
		cCat1.setOnClickListener(new View.OnClickListener() {
            public void onClick(android.view.View v) {
            	catSelected = aChapter.get(0);
            	catParentSelected = aCat.get(0);
				bt2.setVisibility(android.view.View.VISIBLE);
				cCat2.setBackgroundColor(0);
				cCat3.setBackgroundColor(0);
				cCat1.setBackgroundResource(R.drawable.cornerw40);
				// The cast relies on cornerw40 being a shape drawable, whose colour is then set to
				// the tapped subject's colour.
				GradientDrawable bgShape = (GradientDrawable)v.getBackground();
				bgShape.setColor(main.getResources().getColor(main.getResources().getIdentifier(aCat.get(0).getImg().replace("form", "color"), "color", main.getPackageName())));

				categoriesTxt1.setTextColor(Color.WHITE);
				chapterTxt1.setTextColor(Color.WHITE);
				
				categoriesTxt2.setTextColor(main.getResources().getColor(main.getResources().getIdentifier(aCat.get(1).getImg().replace("form", "color"), "color", main.getPackageName())));
				chapterTxt2.setTextColor(main.getResources().getColor(main.getResources().getIdentifier("color7", "color", main.getPackageName())));
			
				categoriesTxt3.setTextColor(main.getResources().getColor(main.getResources().getIdentifier(aCat.get(2).getImg().replace("form", "color"), "color", main.getPackageName())));
				chapterTxt3.setTextColor(main.getResources().getColor(main.getResources().getIdentifier("color7", "color", main.getPackageName())));
			}
		});
		cCat2.setOnClickListener(new View.OnClickListener() {
            public void onClick(android.view.View v) {
            	catSelected = aChapter.get(1);
            	catParentSelected = aCat.get(1);
				bt2.setVisibility(android.view.View.VISIBLE);
				cCat1.setBackgroundColor(0);
				cCat3.setBackgroundColor(0);
				cCat2.setBackgroundResource(R.drawable.cornerw40);
				GradientDrawable bgShape = (GradientDrawable)v.getBackground();
				bgShape.setColor(main.getResources().getColor(main.getResources().getIdentifier(aCat.get(1).getImg().replace("form", "color"), "color", main.getPackageName())));

				categoriesTxt1.setTextColor(main.getResources().getColor(main.getResources().getIdentifier(aCat.get(0).getImg().replace("form", "color"), "color", main.getPackageName())));
				chapterTxt1.setTextColor(main.getResources().getColor(main.getResources().getIdentifier("color7", "color", main.getPackageName())));
			
				categoriesTxt2.setTextColor(Color.WHITE);
				chapterTxt2.setTextColor(Color.WHITE);
					
				categoriesTxt3.setTextColor(main.getResources().getColor(main.getResources().getIdentifier(aCat.get(2).getImg().replace("form", "color"), "color", main.getPackageName())));
				chapterTxt3.setTextColor(main.getResources().getColor(main.getResources().getIdentifier("color7", "color", main.getPackageName())));
			}
		});
		cCat3.setOnClickListener(new View.OnClickListener() {
            public void onClick(android.view.View v) {
            	catSelected = aChapter.get(2);
            	catParentSelected = aCat.get(2);
				bt2.setVisibility(android.view.View.VISIBLE);
				    
				cCat1.setBackgroundColor(0);
				cCat2.setBackgroundColor(0);
				cCat3.setBackgroundResource(R.drawable.cornerw40);
				GradientDrawable bgShape = (GradientDrawable)v.getBackground();
				bgShape.setColor(main.getResources().getColor(main.getResources().getIdentifier(aCat.get(2).getImg().replace("form", "color"), "color", main.getPackageName())));	
				categoriesTxt1.setTextColor(main.getResources().getColor(main.getResources().getIdentifier(aCat.get(0).getImg().replace("form", "color"), "color", main.getPackageName())));
				chapterTxt1.setTextColor(main.getResources().getColor(main.getResources().getIdentifier("color7", "color", main.getPackageName())));
			
				categoriesTxt2.setTextColor(main.getResources().getColor(main.getResources().getIdentifier(aCat.get(1).getImg().replace("form", "color"), "color", main.getPackageName())));
				chapterTxt2.setTextColor(main.getResources().getColor(main.getResources().getIdentifier("color7", "color", main.getPackageName())));
				
				categoriesTxt3.setTextColor(Color.WHITE);
				chapterTxt3.setTextColor(Color.WHITE);
			}
		});
		
		// Chapter titles sit under their subjects; when a candidate serves as its own chapter,
		// both lines show the same title.
		chapterTxt1.setText(aChapter.get(0).getTitle().toUpperCase());
		
		chapterTxt2.setText(aChapter.get(1).getTitle().toUpperCase());
		
		chapterTxt3.setText(aChapter.get(2).getTitle().toUpperCase());
		
		categoriesTxt1.setTypeface(this.main.knockout);
		categoriesTxt1.getPaint().setSubpixelText(true);
		
		categoriesTxt2.setTypeface(this.main.knockout);
		categoriesTxt2.getPaint().setSubpixelText(true);
		
		categoriesTxt3.setTypeface(this.main.knockout);
		categoriesTxt3.getPaint().setSubpixelText(true);
		
		
		chapterTxt1.setTypeface(this.main.knockout);
		chapterTxt1.getPaint().setSubpixelText(true);
		
		chapterTxt2.setTypeface(this.main.knockout);
		chapterTxt2.getPaint().setSubpixelText(true);
		
		chapterTxt3.setTypeface(this.main.knockout);
		chapterTxt3.getPaint().setSubpixelText(true);
		
		TextView choseCat2 = (TextView)rootView.findViewById(R.id.choseCat2);
		choseCat2.setTypeface(this.main.knockout);
		choseCat2.getPaint().setSubpixelText(true);
		
		LinearLayout layoutUser1 = (LinearLayout)rootView.findViewById(R.id.ctUserLeft);
		LinearLayout layoutUserRight = (LinearLayout)rootView.findViewById(R.id.ctUserRight);
		
		
		// Slides the two players in from opposite sides over one second.
		Animation takeImage = this.main.getAnim("fromLeft");
		takeImage.setDuration(1000);
		layoutUser1.startAnimation(takeImage);
		
		
		Animation takeImageRef = this.main.getAnim("fromRight");
		takeImageRef.setDuration(1000);
		
		layoutUserRight.startAnimation(takeImageRef);
	}
		/**
		 * Walks up parent links until it reaches a category whose image name contains "form",
		 * which carries a subject colour; the starting category counts too. It stops after 100
		 * steps and returns the category reached, or returns null if a lookup gives null.
		 */
		public Category getCatParent(Category category) {
			int i = 0;
			while(category != null && category.getImg().contains("form") == false && i < 100) {
				category = main.db.getCategoryWithId(""+category.getParent());
				i++;
			}
			return category;
		}
	/**
	 * Stopping the countdown here keeps it from touching destroyed views or starting a quiz after
	 * the screen has been left.
	 */
	@Override
	public void onDestroyView(){
		super.onDestroyView();
		loadCounter.removeCallbacks(runnableCounter);
	}
	
	 /**
	  * Inflates the layout into rootView, which every other method reads; the fragment framework
	  * calls this before onActivityCreated.
	  */
	 @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.defie, container, false);
    	
        return rootView;
    }
	  /**
	   * Set only in onCreateView.
	   */
	  private View rootView;

	  private Timer timer;
}

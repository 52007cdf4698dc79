/*
 * Binds Category rows into a list in one of three layouts chosen by the type string. "home" rows
 * show a colored title with a logo and an arrow, and "profil" rows add a score and average fetched
 * over HTTP. Any other type gives numbered chapter rows with three level icons read from the
 * user's stored levels JSON. Colors and drawables are looked up by name, derived from the
 * category's image name. Fonts, the database and the show-level flag all come from the
 * MainActivity passed in, and getJson and isJSONValid parse the levels string.
 */
package com.obvilin.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryAdapter extends ArrayAdapter<Category> {
    private ArrayList<Category> categories;	
    	private MainActivity main;
    	/**
    	 * Matched with == against the literals "home" and "profil"; any other reference selects
    	 * the chapter layout.
    	 */
    	private String type;
    
    public CategoryAdapter(String type, MainActivity m, int textViewResourceId, ArrayList<Category> cat) {
    	super(m,textViewResourceId, cat);
    	this.categories = cat;
    	this.main = m;
    	this.type = type;
    }
    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
    		View res = convertView;
        	Category c = categories.get(pos);
        	LayoutInflater vi;
        	
        // A recycled view is reused as it is, which fits because the type, and so the layout, is
        // fixed for the adapter's lifetime.
        if (res == null) {
        	 vi = (LayoutInflater)this.main.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        	 
        	if(type == "home") res = vi.inflate(R.layout.category_item, null);
        	else if(type == "profil") res = vi.inflate(R.layout.category_item_profil, null);
        	else res = vi.inflate(R.layout.category_chapter, null);
        }
        if (c != null) {
        	if(this.type == "home"){
        		TextView t = (TextView)res.findViewById(R.id.catName); 
        		ImageView i = (ImageView) res.findViewById(R.id.logo);
        		ImageView j = (ImageView) res.findViewById(R.id.fleche);
        		t.setText(c.getTitle().toUpperCase());
        		
        		t.setTypeface(this.main.knockout);
        		t.getPaint().setSubpixelText(true);
        		
        		// An image name without "form" is replaced by "form1" and stored back on the
        		// category, so the names derived below follow the form, color and fleche scheme.
        		if(!c.getImg().contains("form")){ c.setImg("form1"); }
        		
        		// For image "form3", the title color is the color resource "color3", the logo is
        		// drawable "form3" and the arrow is drawable "fleche3"; getIdentifier returns 0
        		// for a name it cannot find.
        		t.setTextColor(this.main.getResources().getColor(this.main.getResources().getIdentifier(c.getImg().replace("form","color"), "color", this.main.getPackageName())));
        		i.setImageResource(this.main.getResources().getIdentifier(c.getImg(), "drawable", this.main.getPackageName()));
        		j.setImageResource(this.main.getResources().getIdentifier(c.getImg().replace("form","fleche"), "drawable", this.main.getPackageName()));
        	}else if(this.type == "profil"){

        		
        		TextView t = (TextView)res.findViewById(R.id.catName); 
        		ImageView i = (ImageView) res.findViewById(R.id.logo);
        		ImageView j = (ImageView) res.findViewById(R.id.fleche);
        		final TextView score = (TextView)res.findViewById(R.id.textView31);
        		final TextView moyenne = (TextView)res.findViewById(R.id.textView32);
        		

        		score.setTypeface(this.main.knockout);
        		score.getPaint().setSubpixelText(true);
        		
        		moyenne.setTypeface(this.main.knockout);
        		moyenne.getPaint().setSubpixelText(true);
        		
        		t.setText(c.getTitle().toUpperCase());
        		t.setTypeface(this.main.knockout);
        		t.getPaint().setSubpixelText(true);
        		if(!c.getImg().contains("form")){ c.setImg("form1"); }
        		
        		// get the score
        		
        		final String url = "https://backend.quizapp.example/graph/ajax.php?type=matieres&userid="+main.db.getUserConfig().getId()+"&categoryid="+c.getId() + "&ch="+System.currentTimeMillis();

                // Each time this row is bound, the score is requested on a worker thread. The row
                // is cleared first and tagged with the URL, so an answer for a row that has been
                // bound again since is dropped.
                score.setText("");
                moyenne.setText("");
                score.setTag(url);
                // Only the network call runs on the worker thread; the views are touched only
                // inside runOnUiThread.
                new Thread(new Runnable() {
                    public void run() {
                MiddlewareHttpClient client = new MiddlewareHttpClient(main);
                client.init();// initialize client
                final JSONArray result = client.getData("GET", url, new String[1]);
                main.runOnUiThread(new Runnable() {
                    public void run() {
                // A null result also leaves the row empty.
                if (result == null || !url.equals(score.getTag())) return;
                try {

                // Only the first element is read. It must contain the "score" and "moyenne" keys,
                // otherwise a JSONException leaves the row empty.
                JSONObject jsonObj = result.getJSONObject(0);
                score.setText(jsonObj.getString("score"));
                // The average is shown out of 10, so "7.5" is displayed as "7.5/10".
                moyenne.setText(jsonObj.getString("moyenne") + "/10");
               	}
                catch (JSONException e) {
                    e.printStackTrace();
                }
                    }
                });
                    }
                }).start();
				
        		t.setTextColor(this.main.getResources().getColor(this.main.getResources().getIdentifier(c.getImg().replace("form","color"), "color", this.main.getPackageName())));
        		i.setImageResource(this.main.getResources().getIdentifier(c.getImg(), "drawable", this.main.getPackageName()));
        		// Profile rows keep the logo and colored title but hide the arrow.
        		j.setVisibility(View.GONE);
        	}
        	else {
        		
        		// Both containers are reset on every bind because a recycled row may still show a
        		// completed chapter; only level 3 above 60 swaps them again below.
        		LinearLayout ctChapterComplete = (LinearLayout) res.findViewById(R.id.ctChapterComplete);
        		LinearLayout chapterLevelContainer = (LinearLayout) res.findViewById(R.id.chapterLevelContainer);
        		
        		ctChapterComplete.setVisibility(View.GONE);
        		chapterLevelContainer.setVisibility(View.VISIBLE);
        		
        		TextView t = (TextView) res.findViewById(R.id.chapterName);
        		TextView n = (TextView) res.findViewById(R.id.chapterNumber);       		
        		ImageView level1 = (ImageView) res.findViewById(R.id.level1);
        		ImageView level2 = (ImageView) res.findViewById(R.id.level2);
        		ImageView level3 = (ImageView) res.findViewById(R.id.level3);
        		TextView level1_t = (TextView) res.findViewById(R.id.level1_text);
        		TextView level2_t = (TextView) res.findViewById(R.id.level2_text);
        		TextView level3_t = (TextView) res.findViewById(R.id.level3_text);
        		TextView chapterComplete = (TextView) res.findViewById(R.id.chapterComplete);
        		
        		chapterComplete.setTypeface(this.main.knockout);
        		chapterComplete.getPaint().setSubpixelText(true);      
        		
        		t.setText(c.getTitle());
        		
        		// The number is the position plus one, so position 0 shows the localized chapter
        		// word followed by " 1", uppercased.
        		n.setText((this.main.getString(R.string.chapitre) + " "+(pos+1)).toUpperCase());
        		
        		t.setTypeface(this.main.roboto);
        		t.setTextSize(18);
        		
        		n.setTypeface(this.main.knockout);
        		level1_t.setTypeface(this.main.knockout);
        		level2_t.setTypeface(this.main.knockout);
        		level3_t.setTypeface(this.main.knockout);
        		
        		n.getPaint().setSubpixelText(true);
        		level1_t.getPaint().setSubpixelText(true);
        		level2_t.getPaint().setSubpixelText(true);
        		level3_t.getPaint().setSubpixelText(true);
        		        		         		     		
        		// Level captions stay hidden in every branch; only the icons are ever shown.
        		level1_t.setVisibility(View.GONE);
        		level2_t.setVisibility(View.GONE);
        		level3_t.setVisibility(View.GONE);
        		
        		// levels are shown only for chapters without sub-categories
        		if(main.kAppShowLevel && main.db.getCategories(c.getId()+"", main.db.getUserConfig().getUe()+"").size() == 0){
        			// Expected to be a JSON object keyed by category id, each entry holding a
        			// string "l" and an int "n".
        			String userLevels = main.db.getUserConfig().getLevels();
        			
        			System.out.println("JSONVALID LEVELS => " + userLevels);
        			
        			// All three icons are first shown and reset to the b variant, because recycled
        			// rows may still show the state of another chapter.
        			level1.setVisibility(View.VISIBLE);
        			level2.setVisibility(View.VISIBLE);
        			level3.setVisibility(View.VISIBLE);
        			level3.setImageResource(R.drawable.l3b);
            		level2.setImageResource(R.drawable.l2b);
            		level1.setImageResource(R.drawable.l1b);
        			
        			// isJSONValid also accepts a JSON array; getJson then throws JSONException,
        			// which is caught below, and all three icons keep their b variant.
        			if(isJSONValid(userLevels)){
        				try {
							JSONObject json = this.getJson(userLevels);
							
							String iString = c.getId()+"";
							
							if(json.has(iString) && json.getJSONObject(iString) != null){
								
								JSONObject cJson = json.getJSONObject(iString);
								
								String currentLevel = cJson.getString("l");
								int currentLevelPerc = cJson.getInt("n");
								
								// Level 3 marks levels 1 and 2 with their a icons and picks the
								// level 3 icon from n: up to 45 gives b, up to 50 d, up to 55 e,
								// up to 60 f, and above 60 gives a plus the complete banner. For
								// example, n = 52 shows l3e.
								if(currentLevel.equals("3")){
									
									level2.setImageResource(R.drawable.l2a);
									level1.setImageResource(R.drawable.l1a);
									
									if(currentLevelPerc <= 45)
										level3.setImageResource(R.drawable.l3b);
									else if(currentLevelPerc <= 50)
										level3.setImageResource(R.drawable.l3d);
									else if(currentLevelPerc <= 55)
										level3.setImageResource(R.drawable.l3e);
									else if(currentLevelPerc <= 60)
										level3.setImageResource(R.drawable.l3f);
									else {										
										level3.setImageResource(R.drawable.l3a);
										
										ctChapterComplete.setVisibility(View.VISIBLE);
						        		chapterLevelContainer.setVisibility(View.GONE);
									}
								}
								else if(currentLevel.equals("2")){
									// Level 2 marks level 1 done and leaves level 3 at b; n = 38
									// gives l2f, and anything above 40 gives l2a.
									level3.setImageResource(R.drawable.l3b);
									level1.setImageResource(R.drawable.l1a);
									
									if(currentLevelPerc <= 25)
										level2.setImageResource(R.drawable.l2b);
									else if(currentLevelPerc <= 30)
										level2.setImageResource(R.drawable.l2d);
									else if(currentLevelPerc <= 35)
										level2.setImageResource(R.drawable.l2e);
									else if(currentLevelPerc <= 40)
										level2.setImageResource(R.drawable.l2f);
									else {										
										level2.setImageResource(R.drawable.l2a);
									}
								}
								else{
									// Any level other than "3" or "2" is treated as level 1. Here
									// n of 5 or less shows l1d, never l1b; n = 12 gives l1e, and
									// anything above 20 gives l1a.
									level3.setImageResource(R.drawable.l3b);
									level2.setImageResource(R.drawable.l2b);
									
									if(currentLevelPerc <= 5)
										level1.setImageResource(R.drawable.l1d);
									else if(currentLevelPerc <= 15)
										level1.setImageResource(R.drawable.l1e);
									else if(currentLevelPerc <= 20)
										level1.setImageResource(R.drawable.l1f);
									else {										
										level1.setImageResource(R.drawable.l1a);
									}
								}
							}
							
							
							
						} catch (JSONException e) {
							// A missing key or wrong type stops the update midway, so the icons
							// keep whatever was set before the throw.
							e.printStackTrace();
						}
        			}
        		}else{
        			// Either levels are switched off or the chapter has sub-categories, so all
        			// icons and captions are hidden.
        			level1.setVisibility(View.GONE);
        			level2.setVisibility(View.GONE);
        			level3.setVisibility(View.GONE);
        			level1_t.setVisibility(View.GONE);
            		level2_t.setVisibility(View.GONE);
            		level3_t.setVisibility(View.GONE);
        		}
        	}
        }	
        
        return res;
    }
    
    /**
     * Returns null for null, empty or "null" input, and for an IllegalStateException; otherwise it
     * parses, and any JSONException from malformed text reaches the caller.
     */
    public JSONObject getJson(String json) throws JSONException {		
		if(json != null){
			if(!json.equals("") && !json.equals("null")){
				try{
				return new JSONObject(json);
				}
				catch (IllegalStateException e ) {
					return null;
				}
			}else{
				return null;
			}
		}else{
			return null;
		}
	}
    
    /**
     * Tries a JSON object first, then an array, and returns true if either one parses; for example
     * "[1]" fails as an object but passes as an array.
     */
    public boolean isJSONValid(String test) {
        try {
            new JSONObject(test);
        } catch (JSONException ex) {
            try {
                new JSONArray(test);
            } catch (JSONException ex1) {
                return false;
            }
        }
        return true;
    }
}

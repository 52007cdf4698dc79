/*
 * Shows one study case inside the main activity, choosing one of three prepared layouts from the
 * case's type string and filling it from the case's JSON data. onCreateView inflates the layout
 * and hides all three type containers. onActivityCreated records load state through the activity,
 * checks the data with getJson, and calls the matching setStudycase*Config method, which shows its
 * container, binds text and images, and attaches listeners. Types 1 and 3 page through a
 * ViewFlipper kept in the shared currentViewFlipper field, sideways for type 1 and vertically for
 * type 3, while type 2 toggles twelve overlay panels through resetBulle. Each type sends a view
 * request during setup, and its final button sends a click request, a tracking event and an
 * external link.
 */
package com.obvilin.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * onActivityCreated casts the host to MainActivity, so this fragment must be hosted by that
 * activity. The config methods then read appID, db, parameters and the typefaces from it.
 */
public class StudycaseFragment extends Fragment {
	
	/**
	 * Host activity, set in onActivityCreated and null until then, so no config method or listener
	 * may run before that callback.
	 */
	public MainActivity main;
	
	/**
	 * Inflated in onCreateView. Every config method searches it with findViewById, so the layout
	 * must hold the views of all three types at once.
	 */
	private View rootView;

/**
 * Type 1 container and its five pages. The pages are looked up in setStudycase1Config, and each
 * one gets a horizontal swipe listener there.
 */
public RelativeLayout studycase1;
public RelativeLayout studycase1_1;
public RelativeLayout studycase1_2;
public RelativeLayout studycase1_3;
public RelativeLayout studycase1_4;
public RelativeLayout studycase1_5;

/**
 * Flipper moved by every next, previous, arrow and swipe listener. The config method sets it to
 * the type 1 or type 3 flipper, and listeners read the field when an event fires rather than
 * capturing it. Type 2 leaves it null, and none of the type 2 listeners use it.
 */
public ViewFlipper currentViewFlipper;
/**
 * Flipper holding the type 1 pages; setStudycase1Config also stores it in currentViewFlipper.
 */
public ViewFlipper studycase1ViewFlipper;

public HorizontalScrollView studycase1_scroolview;

/**
 * Image loader obtained in onActivityCreated before any config method runs; every DisplayImage
 * call below goes through it.
 */
ImageLoader imageLoader;


/**
 * Type 2 container, made visible only by setStudycase2Config.
 */
public RelativeLayout studycase2;
public ScrollView studycase2_scroolview;

/**
 * Type 2 overlay panels, assigned in setStudycase2Config. resetBulle hides all twelve, and each
 * toggle button then shows at most one of them.
 */
RelativeLayout bulle1;
RelativeLayout bulle2;
RelativeLayout bulle3;
RelativeLayout bulle4;
RelativeLayout bulle5;
RelativeLayout bulle6;
RelativeLayout bulle7;
RelativeLayout bulle8;
RelativeLayout bulle9;
RelativeLayout bulle10;
RelativeLayout bulle11;
RelativeLayout bulle12;

/**
 * Type 3 container, made visible only by setStudycase3Config.
 */
public RelativeLayout studycase3;

/**
 * Type 3 pages; each gets a vertical swipe listener in setStudycase3Config.
 */
public RelativeLayout studycase3_1;
public RelativeLayout studycase3_2;
public RelativeLayout studycase3_3;
public RelativeLayout studycase3_4;
public RelativeLayout studycase3_5;
public RelativeLayout studycase3_6;

/**
 * Flipper holding the type 3 pages; setStudycase3Config also stores it in currentViewFlipper.
 */
public ViewFlipper studycase3ViewFlipper;

public ScrollView studycase3_scroolview;

	@Override
    public void onDestroyView() {
        super.onDestroyView();   
    }
	
	/**
	 * Runs after onCreateView, so rootView and the three hidden containers exist before any config
	 * method looks up views. JSON, I/O, interrupt and execution exceptions raised while a config
	 * method runs are caught below and only printed. The parts of the layout set up before the
	 * failure stay on screen.
	 */
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState); 
        // The cast fails unless the host is MainActivity, and everything below depends on its
        // fields.
        main = (MainActivity)getActivity();
        main.loadActionBar(2,"");
        imageLoader=ImageLoader.getInstance(main);
        // Two values are stored through the activity's writeData before the case is shown, each
        // ending in '#'.
        main.writeData("nok#", "canLoadStudyCase");
		// Seconds since the epoch by integer division, so the milliseconds are truncated: 1234567
		// ms becomes 1234 and is stored as "1234#".
		main.writeData(System.currentTimeMillis()/1000+"#", "lastLoad");
        Studycase studycase = main.studyCase;
        // Replaced with an empty object here; each click handler below replaces it again before
        // filling it with that click's tracking values.
        main.parameters = new JSONObject();
		try {
		     // getJson returns null for null, empty or "null" data, so only text that parses
		     // reaches the type checks. Malformed text throws JSONException out of getJson into
		     // the catch below, and no layout is shown.
		     if(getJson(studycase.getData()) == null)
		     {
		    	 // No study case data: nothing to show here, so the user goes home as for an
		    	 // unknown type.
		    	 main.loadHome(false,false);
		     }
		     else if(studycase.getTypee().equals("1"))
		     {
		    	 setStudycase1Config(studycase);
		     }
		     else if(studycase.getTypee().equals("2"))
		     {
		    	 setStudycase2Config(studycase);
		     }
		     else if(studycase.getTypee().equals("3"))
		     {
		    	 setStudycase3Config(studycase);
		     }
		     else
		     {
		    	 // Reached for any type string other than exactly "1", "2" or "3", for example
		    	 // "01", " 1" or "4". All three containers stay hidden.
		    	 main.loadHome(false,false);
		     }
		} catch (JSONException e) {
			// Exceptions are only printed. A missing key in the data stops the config method at
			// that point, and the views it already set up keep working.
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
    } 
	
    
    /**
     * Inflates without attaching to container, since the fragment manager attaches the returned
     * view, and keeps the result in rootView for the later lookups.
     */
    @Override
    public View onCreateView(
        LayoutInflater inflater,
        ViewGroup container,
        Bundle savedInstanceState) {
    	
        rootView = inflater.inflate(R.layout.studycase, container, false);        
        studycase1=(RelativeLayout)rootView.findViewById(R.id.studycase1);
        studycase2=(RelativeLayout)rootView.findViewById(R.id.studycase2);
        studycase3=(RelativeLayout)rootView.findViewById(R.id.studycase3);
        // All three type containers start hidden. Exactly one is shown later by its config method,
        // or none when the user is sent home.
        studycase1.setVisibility(View.GONE);
        studycase2.setVisibility(View.GONE);
        studycase3.setVisibility(View.GONE);
        

        return rootView;
    }
    
    /**
     * Turns raw case data into a JSONObject, or null when there is nothing to parse. Null, the
     * empty string and the literal text "null" all give null. Any other text goes to the
     * JSONObject constructor, and its JSONException for malformed input is thrown to the caller,
     * not mapped to null. For example {"student":{}} parses, "null" gives null and "{" throws.
     */
    public JSONObject getJson(String data) throws JSONException{
    	 if(data==null)
    	 {
    		 return null;	
    	 }
    	 try {
	        if(data.equals(""))
	        {
	        	return null;
	        }
	        else if(data.equals("null"))
	        {
	        	return null;
	        }
         } catch (java.lang.IllegalStateException e) {
         	return null;
         }
      // The text is not trimmed, so " " or " null" still reaches the parser. An
      // IllegalStateException here also gives null.
      try {
    	 return new JSONObject(data);
      } catch (java.lang.IllegalStateException e) {
       	return null;
      }

    }
     
     
     /**
      * Sets up type 3: a vertical sequence of pages (student, three steps, end) moved through by
      * swipes and next buttons. It needs rootView and imageLoader set, and data that getJson
      * already found non-null. Keys read are student name, profession, photo and details; step 1
      * to 3 title and texte; step end title, an optional image, and btcible at click time. A
      * missing required key throws JSONException to onActivityCreated and stops setup there.
      */
     public void setStudycase3Config(final Studycase s) throws JSONException {		
	 // runOnUiThread calls the Thread object's run method, which calls the wrapped Runnable; the
	 // Thread is never started. Since onActivityCreated is on the UI thread, the view request runs
	 // immediately, before any view is filled. The path is built from app id, case id and user id,
	 // for example "studycase_views/add/7/42/9" for app 7, case 42 and user 9. Its exceptions are
	 // printed and setup continues.
	 main.runOnUiThread(new Thread(new Runnable() {
         public void run() {
        	 try {
					new Middleware(main).client.execGetRequest("studycase_views/add/"+main.appID+"/"+s.getId()+"/"+main.db.getUserConfig().getId(), new String[]{"Contributors"}, null, "studycase_views");
				} catch (IOException e2) {
					e2.printStackTrace();
				} catch (InterruptedException e2) {
					e2.printStackTrace();
				} catch (ExecutionException e2) {
					e2.printStackTrace();
				}
         }
     }));

     // The raw data is printed to standard output and then parsed again. onActivityCreated has
     // already checked that it is non-null, so json is dereferenced below without a check.
     String data = s.getData();
     System.out.println("=====================JSONDATA=====================");
     System.out.println(data);
     final JSONObject json = getJson(data);
     studycase3.setVisibility(View.VISIBLE);
     
     studycase3ViewFlipper=(ViewFlipper)rootView.findViewById(R.id.studycase3ViewFlipper);
     // Every next button and swipe listener in this method reads this field, so they all move the
     // type 3 flipper.
     currentViewFlipper=studycase3ViewFlipper;
     
     // The six pages that get the vertical swipe listeners at the end of this method.
     studycase3_1=(RelativeLayout)rootView.findViewById(R.id.studycase3_1);
     studycase3_2=(RelativeLayout)rootView.findViewById(R.id.studycase3_2);
     studycase3_3=(RelativeLayout)rootView.findViewById(R.id.studycase3_3);
     studycase3_4=(RelativeLayout)rootView.findViewById(R.id.studycase3_4);
     studycase3_5=(RelativeLayout)rootView.findViewById(R.id.studycase3_5);
     studycase3_6=(RelativeLayout)rootView.findViewById(R.id.studycase3_6);
     
     
     
     TextView ssc3_name=(TextView)rootView.findViewById(R.id.textView14);
     TextView ssc3_poste=(TextView)rootView.findViewById(R.id.textView19);
     CircleImageView ssc3_image=(CircleImageView)rootView.findViewById(R.id.imageView70);
     
     // Each text view gets the activity's first typeface, subpixel text positioning on its paint,
     // and size 25 in scaled pixels, the unit the one-argument setTextSize uses.
     ssc3_name.setTypeface(main.knockout);
     ssc3_name.getPaint().setSubpixelText(true);
     ssc3_name.setTextSize(25);
     
     ssc3_poste.setTypeface(main.knockout);
     ssc3_poste.getPaint().setSubpixelText(true);
     ssc3_poste.setTextSize(25);
     
     // Name and profession are shown upper-cased, while the details and step texts below keep
     // their case.
     ssc3_name.setText(json.getJSONObject("student").getString("name").toUpperCase());
     ssc3_poste.setText(json.getJSONObject("student").getString("profession").toUpperCase());
     // The photo key is appended to the image-service address with a width parameter of 200, then
     // handed to imageLoader with its target view. The end image below uses the same pattern with
     // width 400.
     imageLoader.DisplayImage("https://media.example/img.php?w=200&p=https://media.example/"+json.getJSONObject("student").getString("photo"),ssc3_image); 
     
     TextView ssc3_desc=(TextView)rootView.findViewById(R.id.textView20);
     ssc3_desc.setTypeface(main.knockout);
     ssc3_desc.getPaint().setSubpixelText(true);
     ssc3_desc.setTextSize(25);
     ssc3_desc.setText(json.getJSONObject("student").getString("details"));
     
     
     TextView ssc3_title1=(TextView)rootView.findViewById(R.id.textView22);
     TextView ssc3_text1=(TextView)rootView.findViewById(R.id.textView21);
     ssc3_title1.setTypeface(main.knockout);
     ssc3_title1.getPaint().setSubpixelText(true);
     ssc3_title1.setTextSize(25);
     
     ssc3_text1.setTypeface(main.knockout);
     ssc3_text1.getPaint().setSubpixelText(true);
     ssc3_text1.setTextSize(25);
     
     // Steps are keyed by the strings "1", "2", "3" and "end" inside the step object, not by array
     // index. Each numbered step here needs both title and texte.
     ssc3_title1.setText(json.getJSONObject("step").getJSONObject("1").getString("title").toUpperCase());
     ssc3_text1.setText(json.getJSONObject("step").getJSONObject("1").getString("texte"));
     
     
     TextView ssc3_title2=(TextView)rootView.findViewById(R.id.textView23);
     TextView ssc3_text2=(TextView)rootView.findViewById(R.id.textView24);
     ssc3_title2.setTypeface(main.knockout);
     ssc3_title2.getPaint().setSubpixelText(true);
     ssc3_title2.setTextSize(25);
     
     ssc3_text2.setTypeface(main.knockout);
     ssc3_text2.getPaint().setSubpixelText(true);
     ssc3_text2.setTextSize(25);
     
     ssc3_title2.setText(json.getJSONObject("step").getJSONObject("2").getString("title").toUpperCase());
     ssc3_text2.setText(json.getJSONObject("step").getJSONObject("2").getString("texte"));
     
     TextView ssc3_title3=(TextView)rootView.findViewById(R.id.textView25);
     TextView ssc3_text3=(TextView)rootView.findViewById(R.id.textView26);
     ssc3_title3.setTypeface(main.knockout);
     ssc3_title3.getPaint().setSubpixelText(true);
     ssc3_title3.setTextSize(25);
     
     ssc3_text3.setTypeface(main.knockout);
     ssc3_text3.getPaint().setSubpixelText(true);
     ssc3_text3.setTextSize(25);
     
     ssc3_title3.setText(json.getJSONObject("step").getJSONObject("3").getString("title").toUpperCase());
     ssc3_text3.setText(json.getJSONObject("step").getJSONObject("3").getString("texte"));
     
     TextView ssc3_title4=(TextView)rootView.findViewById(R.id.textView27);
     ImageView ssc3_image_end=(ImageView)rootView.findViewById(R.id.imageView81);
     
     ssc3_title4.setTypeface(main.knockout);
     ssc3_title4.getPaint().setSubpixelText(true);
     ssc3_title4.setTextSize(25);
     ssc3_title4.setText(json.getJSONObject("step").getJSONObject("end").getString("title").toUpperCase());
     
     // isNull is true both when the key is absent and when it holds JSON null. That makes the end
     // image the one optional key on this page, and when it is skipped the view keeps its layout
     // content.
     if(!json.getJSONObject("step").getJSONObject("end").isNull("image"))
     {
    	 imageLoader.DisplayImage("https://media.example/img.php?w=400&p=https://media.example/"+json.getJSONObject("step").getJSONObject("end").getString("image"),ssc3_image_end); 
     }
     
     // Five next buttons all do the same thing: set the bottom-in and bottom-out animations and
     // show the next page. The animations are set on every click because a swipe down leaves the
     // top animations on the flipper, and the flipper keeps whichever pair was set last.
     RelativeLayout btNext1=(RelativeLayout)rootView.findViewById(R.id.btNext1);
     btNext1.setOnClickListener(new View.OnClickListener() {
	 	  @Override
	 	  public void onClick(View v) {
	 		currentViewFlipper.setInAnimation(getActivity(),R.anim.view_transition_in_bottom);
	 		currentViewFlipper.setOutAnimation(getActivity(), R.anim.view_transition_out_bottom);
	 		currentViewFlipper.showNext();
	 	  }
	 	}); 
     
     RelativeLayout btNext2=(RelativeLayout)rootView.findViewById(R.id.btNext2);
     btNext2.setOnClickListener(new View.OnClickListener() {
	 	  @Override
	 	  public void onClick(View v) {
	 		currentViewFlipper.setInAnimation(getActivity(),R.anim.view_transition_in_bottom);
	 		currentViewFlipper.setOutAnimation(getActivity(), R.anim.view_transition_out_bottom);
	 		currentViewFlipper.showNext();
	 	  }
	 	}); 
     
     RelativeLayout btNext3=(RelativeLayout)rootView.findViewById(R.id.btNext3);
     btNext3.setOnClickListener(new View.OnClickListener() {
	 	  @Override
	 	  public void onClick(View v) {
	 		currentViewFlipper.setInAnimation(getActivity(),R.anim.view_transition_in_bottom);
	 		currentViewFlipper.setOutAnimation(getActivity(), R.anim.view_transition_out_bottom);
	 		currentViewFlipper.showNext();
	 	  }
	 	}); 
     
     RelativeLayout btNext4=(RelativeLayout)rootView.findViewById(R.id.btNext4);
     btNext4.setOnClickListener(new View.OnClickListener() {
	 	  @Override
	 	  public void onClick(View v) {
	 		currentViewFlipper.setInAnimation(getActivity(),R.anim.view_transition_in_bottom);
	 		currentViewFlipper.setOutAnimation(getActivity(), R.anim.view_transition_out_bottom);
	 		currentViewFlipper.showNext();
	 	  }
	 	}); 
     
     RelativeLayout btNext5=(RelativeLayout)rootView.findViewById(R.id.btNext5);
     btNext5.setOnClickListener(new View.OnClickListener() {
	 	  @Override
	 	  public void onClick(View v) {
	 		currentViewFlipper.setInAnimation(getActivity(),R.anim.view_transition_in_bottom);
	 		currentViewFlipper.setOutAnimation(getActivity(), R.anim.view_transition_out_bottom);
	 		currentViewFlipper.showNext();
	 	  }
	 	}); 
     
     // End button: a click request, a tracking event, then the external link, in that order. Each
     // step has its own error handling, so a failed request still leads to tracking and the link.
     RelativeLayout sc3_end_link=(RelativeLayout)rootView.findViewById(R.id.btOk);
     sc3_end_link.setOnClickListener(new View.OnClickListener() {
	 	  @Override
	 	  public void onClick(View v) {
	 		  try {
						// Click request with the same path shape as the view request, under
						// studycase_clicks, run on the UI thread inside the handler.
						new Middleware(main).client.execGetRequest("studycase_clicks/add/"+main.appID+"/"+s.getId()+"/"+main.db.getUserConfig().getId(), new String[]{"Contributors"}, null, "studycase_clicks");
					} catch (IOException e) {
						e.printStackTrace();
					} catch (InterruptedException e) {
						e.printStackTrace();
					} catch (ExecutionException e) {
						e.printStackTrace();
					}
 				  // A fresh object on each click, so values from an earlier event are not sent
 				  // again. It carries the user id and case id as strings, ACTION CLICK and TYPE
 				  // STUDYCASE, and is sent under the name "ads". A JSONException while filling it
 				  // skips the tracking call silently.
 				  main.parameters = new JSONObject();
 			       try {
					main.parameters.put("UID",main.db.getUserConfig().getId()+"");
					main.parameters.put("ACTION","CLICK");
					main.parameters.put("TYPE","STUDYCASE");
					main.parameters.put("OBJID",s.getId()+"");
					main.trackOmniataEvent("ads", main.parameters);
				} catch (JSONException e1) {
				}
 					try {
						// btcible is read from the captured json when the button is clicked. Its
						// text is parsed into an ACTION_VIEW intent, so the link opens in
						// whichever app handles it. If btcible is missing, the exception is
						// printed and nothing opens.
						Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(json.getJSONObject("step").getJSONObject("end").getString("btcible")));
						startActivity(i);
	 		  		} catch (JSONException e) {
	 		  			e.printStackTrace();
	 		  		}
	 	  }
	 	});      
     
     
     
     // Cancel returns to the home screen with the same arguments as the no-data and unknown-type
     // cases; failures are only printed.
     final Button btCancel3=(Button)rootView.findViewById(R.id.button22);
     btCancel3.setOnClickListener(new View.OnClickListener() {
  	  @Override
  	  public void onClick(View v) {
  		try {
			main.loadHome(false,false);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		} 
  	  }
  	}); 
     
     
     
   // Vertical swipes on each type 3 page: up shows the next page with the bottom animations, down
   // shows the previous one with the top animations, and sideways swipes do nothing. ViewFlipper
   // wraps around, so swiping up on its last child shows the first and swiping down on the first
   // shows the last.
   studycase3_1.setOnTouchListener(new OnSwipeTouchListener(getActivity()) {
     	public boolean onTouch(View v, MotionEvent event) {
             // Returns the result of the gestureDetector field inherited from
             // OnSwipeTouchListener, which decides which onSwipe method fires. That result tells
             // the page whether the touch was consumed.
             return gestureDetector.onTouchEvent(event);
         }
         public void onSwipeRight() {

         }
         public void onSwipeLeft() {
         }
         public void onSwipeTop() {
       		currentViewFlipper.setInAnimation(getActivity(),R.anim.view_transition_in_bottom);
    		currentViewFlipper.setOutAnimation(getActivity(), R.anim.view_transition_out_bottom);
    		currentViewFlipper.showNext();
         }
         public void onSwipeBottom() {
         	currentViewFlipper.setInAnimation(getActivity(),R.anim.view_transition_in_top);
 	  		currentViewFlipper.setOutAnimation(getActivity(), R.anim.view_transition_out_top);
 	  		currentViewFlipper.showPrevious();
         }

     });
 
     // Same rules as the first page. A touch listener is set per view, so each page needs its own
     // instance.
     studycase3_2.setOnTouchListener(new OnSwipeTouchListener(getActivity()) {
     	public boolean onTouch(View v, MotionEvent event) {
             return gestureDetector.onTouchEvent(event);
         }
         public void onSwipeRight() {

         }
         public void onSwipeLeft() {
         }
         public void onSwipeTop() {
       		currentViewFlipper.setInAnimation(getActivity(),R.anim.view_transition_in_bottom);
    		currentViewFlipper.setOutAnimation(getActivity(), R.anim.view_transition_out_bottom);
    		currentViewFlipper.showNext();
         }
         public void onSwipeBottom() {
           	currentViewFlipper.setInAnimation(getActivity(),R.anim.view_transition_in_top);
     		currentViewFlipper.setOutAnimation(getActivity(), R.anim.view_transition_out_top);
     		currentViewFlipper.showPrevious();
         }

     });
     studycase3_3.setOnTouchListener(new OnSwipeTouchListener(getActivity()) {
     	public boolean onTouch(View v, MotionEvent event) {
             return gestureDetector.onTouchEvent(event);
         }
         public void onSwipeRight() {

         }
         public void onSwipeLeft() {
         }
         public void onSwipeTop() {
       		currentViewFlipper.setInAnimation(getActivity(),R.anim.view_transition_in_bottom);
    		currentViewFlipper.setOutAnimation(getActivity(), R.anim.view_transition_out_bottom);
    		currentViewFlipper.showNext();
         }
         public void onSwipeBottom() {
           	currentViewFlipper.setInAnimation(getActivity(),R.anim.view_transition_in_top);
     		currentViewFlipper.setOutAnimation(getActivity(), R.anim.view_transition_out_top);
     		currentViewFlipper.showPrevious();
         }

     });
     studycase3_4.setOnTouchListener(new OnSwipeTouchListener(getActivity()) {
     	public boolean onTouch(View v, MotionEvent event) {
             return gestureDetector.onTouchEvent(event);
         }
         public void onSwipeRight() {

         }
         public void onSwipeLeft() {
         }
         public void onSwipeTop() {
       		currentViewFlipper.setInAnimation(getActivity(),R.anim.view_transition_in_bottom);
    		currentViewFlipper.setOutAnimation(getActivity(), R.anim.view_transition_out_bottom);
    		currentViewFlipper.showNext();
         }
         public void onSwipeBottom() {
           	currentViewFlipper.setInAnimation(getActivity(),R.anim.view_transition_in_top);
     		currentViewFlipper.setOutAnimation(getActivity(), R.anim.view_transition_out_top);
     		currentViewFlipper.showPrevious();
         }

     });
     studycase3_5.setOnTouchListener(new OnSwipeTouchListener(getActivity()) {
     	public boolean onTouch(View v, MotionEvent event) {
             return gestureDetector.onTouchEvent(event);
         }
         public void onSwipeRight() {

         }
         public void onSwipeLeft() {
         }
         public void onSwipeTop() {
       		currentViewFlipper.setInAnimation(getActivity(),R.anim.view_transition_in_bottom);
    		currentViewFlipper.setOutAnimation(getActivity(), R.anim.view_transition_out_bottom);
    		currentViewFlipper.showNext();
         }
         public void onSwipeBottom() {
           	currentViewFlipper.setInAnimation(getActivity(),R.anim.view_transition_in_top);
     		currentViewFlipper.setOutAnimation(getActivity(), R.anim.view_transition_out_top);
     		currentViewFlipper.showPrevious();
         }

     });
     // Last page, with the same vertical rules; swiping up here wraps to the flipper's first
     // child.
     studycase3_6.setOnTouchListener(new OnSwipeTouchListener(getActivity()) {
     	public boolean onTouch(View v, MotionEvent event) {
             return gestureDetector.onTouchEvent(event);
         }
         public void onSwipeRight() {

         }
         public void onSwipeLeft() {
         }
         public void onSwipeTop() {
       		currentViewFlipper.setInAnimation(getActivity(),R.anim.view_transition_in_bottom);
    		currentViewFlipper.setOutAnimation(getActivity(), R.anim.view_transition_out_bottom);
    		currentViewFlipper.showNext();
         }
         public void onSwipeBottom() {
           	currentViewFlipper.setInAnimation(getActivity(),R.anim.view_transition_in_top);
     		currentViewFlipper.setOutAnimation(getActivity(), R.anim.view_transition_out_top);
     		currentViewFlipper.showPrevious();
         }

     });
	
     }
     
     
     /**
      * Sets up type 2: one page with steps 1 to 11 and an end image, plus twelve overlay panels
      * toggled by buttons, and no flipper. Required keys are the student photo; title and texte
      * for steps 1, 2, 4 and 7; image for steps 3, 5, 6, 8, 9, 10, 11 and end; and end btcible at
      * click time. A missing key throws JSONException to onActivityCreated.
      */
     public void setStudycase2Config(final Studycase s) throws JSONException {		     
  	 // Same view request as the other types, run at once on the UI thread through the Thread's run
  	 // method, with exceptions only printed.
  	 main.runOnUiThread(new Thread(new Runnable() {
             public void run() {
      	   try {
      		new Middleware(main).client.execGetRequest("studycase_views/add/"+main.appID+"/"+s.getId()+"/"+main.db.getUserConfig().getId(), new String[]{"Contributors"}, null, "studycase_views");
 		} catch (IOException e) {
 			e.printStackTrace();
 		} catch (InterruptedException e) {
 			e.printStackTrace();
 		} catch (ExecutionException e) {
 			e.printStackTrace();
 		}
             }
         }));

      String data = s.getData();
      final JSONObject json = getJson(data);
      studycase2.setVisibility(View.VISIBLE);

      final Button btCancel2=(Button)rootView.findViewById(R.id.button8);
      btCancel2.setOnClickListener(new View.OnClickListener() {
   	  @Override
   	  public void onClick(View v) {
   		try {
 			main.loadHome(false,false);
 		} catch (IOException e) {
 			e.printStackTrace();
 		} catch (InterruptedException e) {
 			e.printStackTrace();
 		} catch (ExecutionException e) {
 			e.printStackTrace();
 		}
   	  }
   	});
      
       // These lookups must come before resetBulle and before any toggle click, since both
       // dereference the twelve fields.
       bulle1=(RelativeLayout)rootView.findViewById(R.id.relativeLayout10);
       bulle2=(RelativeLayout)rootView.findViewById(R.id.relativeLayout12);
       bulle3=(RelativeLayout)rootView.findViewById(R.id.relativeLayout14);
       bulle4=(RelativeLayout)rootView.findViewById(R.id.relativeLayout16);
       bulle5=(RelativeLayout)rootView.findViewById(R.id.relativeLayout18);
       bulle6=(RelativeLayout)rootView.findViewById(R.id.relativeLayout20);
       bulle7=(RelativeLayout)rootView.findViewById(R.id.relativeLayout22);
       bulle8=(RelativeLayout)rootView.findViewById(R.id.relativeLayout24);
       bulle9=(RelativeLayout)rootView.findViewById(R.id.relativeLayout26);
       bulle10=(RelativeLayout)rootView.findViewById(R.id.relativeLayout28);
       bulle11=(RelativeLayout)rootView.findViewById(R.id.relativeLayout30);
       bulle12=(RelativeLayout)rootView.findViewById(R.id.relativeLayout32);
       
      // Starts with every panel hidden, whatever visibility the layout file declares.
      resetBulle();
      
      // Button n toggles panel n+1. The ids are not in order: btBulle3 is button14 and opens
      // bulle4, and btBulle4 is button13 and opens bulle5.
      final Button btBulle=(Button)rootView.findViewById(R.id.button10);
      final Button btBulle1=(Button)rootView.findViewById(R.id.button11);
      final Button btBulle2=(Button)rootView.findViewById(R.id.button12);
      final Button btBulle3=(Button)rootView.findViewById(R.id.button14);
      final Button btBulle4=(Button)rootView.findViewById(R.id.button13);
      final Button btBulle5=(Button)rootView.findViewById(R.id.button15);
      final Button btBulle6=(Button)rootView.findViewById(R.id.button16);
      final Button btBulle7=(Button)rootView.findViewById(R.id.button17);
      final Button btBulle8=(Button)rootView.findViewById(R.id.button18);
      final Button btBulle9=(Button)rootView.findViewById(R.id.button19);
      final Button btBulle10=(Button)rootView.findViewById(R.id.button20);
      final Button btBulle11=(Button)rootView.findViewById(R.id.button21);
      
      // Toggle rule shared by all twelve buttons: if the target panel is shown, hide every panel;
      // otherwise hide every panel and show only the target. Example: with bulle3 open, tapping
      // this button hides bulle3 and shows bulle1, and tapping it again hides bulle1, leaving none
      // open.
      btBulle.setOnClickListener(new View.OnClickListener() {
     	  @Override
     	  public void onClick(View v) {
     		// isShown also requires every ancestor to be visible. studycase2 is already visible at
     		// this point, so the check reflects the panel's own visibility.
     		if(bulle1.isShown())
     		{
     			resetBulle();
     		}
     		else
     		{
     			resetBulle();
     			bulle1.setVisibility(View.VISIBLE);
     		}
     	  }
     	});
      
      btBulle1.setOnClickListener(new View.OnClickListener() {
      	  @Override
      	  public void onClick(View v) {
      		if(bulle2.isShown())
     		{
     			resetBulle();
     		}
     		else
     		{
     			resetBulle();
     			bulle2.setVisibility(View.VISIBLE);
     		}
      	  }
      	});
      
      btBulle2.setOnClickListener(new View.OnClickListener() {
       	  @Override
       	  public void onClick(View v) {
       		if(bulle3.isShown())
      		{
      			resetBulle();
      		}
      		else
      		{
      			resetBulle();
      			bulle3.setVisibility(View.VISIBLE);
      		}
       	  }
       	});
      
      btBulle3.setOnClickListener(new View.OnClickListener() {
        	  @Override
        	  public void onClick(View v) {
        		if(bulle4.isShown())
       		{
       			resetBulle();
       		}
       		else
       		{
       			resetBulle();
       			bulle4.setVisibility(View.VISIBLE);
       		}
        	  }
        	});
      
      btBulle4.setOnClickListener(new View.OnClickListener() {
         	  @Override
         	  public void onClick(View v) {
         		if(bulle5.isShown())
        		{
        			resetBulle();
        		}
        		else
        		{
        			resetBulle();
        			bulle5.setVisibility(View.VISIBLE);
        		}
         	  }
         	});
      
      btBulle5.setOnClickListener(new View.OnClickListener() {
          	  @Override
          	  public void onClick(View v) {
          		if(bulle6.isShown())
         		{
         			resetBulle();
         		}
         		else
         		{
         			resetBulle();
         			bulle6.setVisibility(View.VISIBLE);
         		}
          	  }
          	});
      
      btBulle6.setOnClickListener(new View.OnClickListener() {
           	  @Override
           	  public void onClick(View v) {
           		if(bulle7.isShown())
          		{
          			resetBulle();
          		}
          		else
          		{
          			resetBulle();
          			bulle7.setVisibility(View.VISIBLE);
          		}
           	  }
           	});
      
      btBulle7.setOnClickListener(new View.OnClickListener() {
            	  @Override
            	  public void onClick(View v) {
            		if(bulle8.isShown())
           		{
           			resetBulle();
           		}
           		else
           		{
           			resetBulle();
           			bulle8.setVisibility(View.VISIBLE);
           		}
            	  }
            	});
      
      btBulle8.setOnClickListener(new View.OnClickListener() {
             	  @Override
             	  public void onClick(View v) {
             		if(bulle9.isShown())
            		{
            			resetBulle();
            		}
            		else
            		{
            			resetBulle();
            			bulle9.setVisibility(View.VISIBLE);
            		}
             	  }
             	});
      
      btBulle9.setOnClickListener(new View.OnClickListener() {
              	  @Override
              	  public void onClick(View v) {
              		if(bulle10.isShown())
             		{
             			resetBulle();
             		}
             		else
             		{
             			resetBulle();
             			bulle10.setVisibility(View.VISIBLE);
             		}
              	  }
              	});
      
      btBulle10.setOnClickListener(new View.OnClickListener() {
               	  @Override
               	  public void onClick(View v) {
               		if(bulle11.isShown())
              		{
              			resetBulle();
              		}
              		else
              		{
              			resetBulle();
              			bulle11.setVisibility(View.VISIBLE);
              		}
               	  }
               	});
      
      // Last toggle, for bulle12. resetBulle covers all twelve panels, so opening this one closes
      // any other.
      btBulle11.setOnClickListener(new View.OnClickListener() {
                	  @Override
                	  public void onClick(View v) {
                		if(bulle12.isShown())
               		{
               			resetBulle();
               		}
               		else
               		{
               			resetBulle();
               			bulle12.setVisibility(View.VISIBLE);
               		}
                	  }
                	});
        
      
      // Content binding comes after the listeners, so a missing key leaves working toggles and
      // cancel with only part of the text filled.
      CircleImageView s_photo=(CircleImageView)rootView.findViewById(R.id.imageView48);
	     imageLoader.DisplayImage("https://media.example/img.php?w=200&p=https://media.example/"+json.getJSONObject("student").getString("photo"),s_photo);     
	     TextView s_title=(TextView)rootView.findViewById(R.id.textView9);
	     TextView s_text=(TextView)rootView.findViewById(R.id.textView10);
	     
	     s_title.setTypeface(main.knockout);
	     s_title.getPaint().setSubpixelText(true);
	     s_title.setTextSize(25);
	     
	     s_text.setTypeface(main.knockout);
	     s_text.getPaint().setSubpixelText(true);
	     // Body texts in type 2 use size 18, against 25 for the titles.
	     s_text.setTextSize(18);
	     
	     s_title.setText(json.getJSONObject("step").getJSONObject("1").getString("title").toUpperCase());
	     s_text.setText(json.getJSONObject("step").getJSONObject("1").getString("texte"));
	     
	     TextView s_title2=(TextView)rootView.findViewById(R.id.textView11);
	     TextView s_text2=(TextView)rootView.findViewById(R.id.textView12);
	     s_title2.setTypeface(main.knockout);
	     s_title2.getPaint().setSubpixelText(true);
	     s_title2.setTextSize(25);
	     
	     s_text2.setTypeface(main.knockout);
	     s_text2.getPaint().setSubpixelText(true);
	     s_text2.setTextSize(18);
	     
	     s_title2.setText(json.getJSONObject("step").getJSONObject("2").getString("title").toUpperCase());
	     s_text2.setText(json.getJSONObject("step").getJSONObject("2").getString("texte"));
	     
	     // Steps 3, 5, 6, 8, 9, 10, 11 and end carry only an image, loaded at width 600, while
	     // steps 1, 2, 4 and 7 carry only a title and text.
	     ImageView s_image=(ImageView)rootView.findViewById(R.id.imageView53);
	     imageLoader.DisplayImage("https://media.example/img.php?w=600&p=https://media.example/"+json.getJSONObject("step").getJSONObject("3").getString("image"),s_image);
	     
	     TextView s_title4=(TextView)rootView.findViewById(R.id.textView15);
	     TextView s_text4=(TextView)rootView.findViewById(R.id.textView16);
	     
	     s_title4.setTypeface(main.knockout);
	     s_title4.getPaint().setSubpixelText(true);
	     s_title4.setTextSize(25);
	     
	     s_text4.setTypeface(main.knockout);
	     s_text4.getPaint().setSubpixelText(true);
	     s_text4.setTextSize(18);
	     
	     s_title4.setText(json.getJSONObject("step").getJSONObject("4").getString("title").toUpperCase());
	     s_text4.setText(json.getJSONObject("step").getJSONObject("4").getString("texte"));
	     
	     ImageView s_image2=(ImageView)rootView.findViewById(R.id.imageView55);
	     imageLoader.DisplayImage("https://media.example/img.php?w=600&p=https://media.example/"+json.getJSONObject("step").getJSONObject("5").getString("image"),s_image2); 
	     
	     ImageView s_image3=(ImageView)rootView.findViewById(R.id.imageView57);
	     imageLoader.DisplayImage("https://media.example/img.php?w=600&p=https://media.example/"+json.getJSONObject("step").getJSONObject("6").getString("image"),s_image3); 
	     
	     
	     TextView stext_title=(TextView)rootView.findViewById(R.id.textView18);
	     TextView stext_text=(TextView)rootView.findViewById(R.id.textView13);
	     
	     stext_title.setTypeface(main.knockout);
	     stext_title.getPaint().setSubpixelText(true);
	     stext_title.setTextSize(25);
	     
	     stext_text.setTypeface(main.knockout);
	     stext_text.getPaint().setSubpixelText(true);
	     stext_text.setTextSize(18);
	     
	     stext_title.setText(json.getJSONObject("step").getJSONObject("7").getString("title").toUpperCase());
	     stext_text.setText(json.getJSONObject("step").getJSONObject("7").getString("texte"));
	     
	     ImageView s_image4=(ImageView)rootView.findViewById(R.id.imageView61);
	     imageLoader.DisplayImage("https://media.example/img.php?w=600&p=https://media.example/"+json.getJSONObject("step").getJSONObject("8").getString("image"),s_image4); 
	     
	     ImageView s_image5=(ImageView)rootView.findViewById(R.id.imageView63);
	     imageLoader.DisplayImage("https://media.example/img.php?w=600&p=https://media.example/"+json.getJSONObject("step").getJSONObject("9").getString("image"),s_image5); 
	     
	     ImageView s_image6=(ImageView)rootView.findViewById(R.id.imageView65);
	     imageLoader.DisplayImage("https://media.example/img.php?w=600&p=https://media.example/"+json.getJSONObject("step").getJSONObject("10").getString("image"),s_image6); 
	     
	     ImageView s_image7=(ImageView)rootView.findViewById(R.id.imageView67);
	     imageLoader.DisplayImage("https://media.example/img.php?w=600&p=https://media.example/"+json.getJSONObject("step").getJSONObject("11").getString("image"),s_image7); 
	     
	     
	     ImageView s_imageend=(ImageView)rootView.findViewById(R.id.imageView69);
	     imageLoader.DisplayImage("https://media.example/img.php?w=600&p=https://media.example/"+json.getJSONObject("step").getJSONObject("end").getString("image"),s_imageend); 
	     
	     // Link button: click request, tracking event, then the external link, the same sequence
	     // as the type 3 end button.
	     final Button btSee2=(Button)rootView.findViewById(R.id.button9);
	     btSee2.setOnClickListener(new View.OnClickListener() {
	   	  @Override
	   	  public void onClick(View v) {
	   		  try {
					new Middleware(main).client.execGetRequest("studycase_clicks/add/"+main.appID+"/"+s.getId()+"/"+main.db.getUserConfig().getId(), new String[]{"Contributors"}, null, "studycase_clicks");
 				} catch (IOException e) {
 					e.printStackTrace();
 				} catch (InterruptedException e) {
 					e.printStackTrace();
 				} catch (ExecutionException e) {
 					e.printStackTrace();
 				}
	   		  main.parameters = new JSONObject();
			       try {
					main.parameters.put("UID",main.db.getUserConfig().getId()+"");
					main.parameters.put("ACTION","CLICK");
					main.parameters.put("TYPE","STUDYCASE");
					main.parameters.put("OBJID",s.getId()+"");
					main.trackOmniataEvent("ads", main.parameters);
				} catch (JSONException e1) {
				}
	   				// startActivity here is the fragment's own, which needs the fragment still
	   				// attached when the button is clicked.
	   				try {
							Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(json.getJSONObject("step").getJSONObject("end").getString("btcible")));
							startActivity(i);
 		  		} catch (JSONException e) {
 		  			e.printStackTrace();
 		  		}
	   	  }
	   	});
	     
	     

      
          
      }
      
      /**
       * Hides all twelve type 2 panels with GONE, so they also give up their layout space. It is
       * valid only after setStudycase2Config has assigned them; before that the fields are null.
       */
      public void resetBulle()
      {
    	  bulle1.setVisibility(View.GONE);
          bulle2.setVisibility(View.GONE);
          bulle3.setVisibility(View.GONE);
          bulle4.setVisibility(View.GONE);
          bulle5.setVisibility(View.GONE);
          bulle6.setVisibility(View.GONE);
          bulle7.setVisibility(View.GONE);
          bulle8.setVisibility(View.GONE);
          bulle9.setVisibility(View.GONE);
          bulle10.setVisibility(View.GONE);
          bulle11.setVisibility(View.GONE);
          bulle12.setVisibility(View.GONE);  
      }
     
    
     /**
      * Sets up type 1: five pages in a horizontal flipper (student card, steps 1 to 3, end), with
      * arrows, close buttons and swipes all moving between them. Listeners are attached first and
      * the JSON is bound at the end, so a missing key leaves navigation working with the layout's
      * own content. Keys read are student name, age, profession, details and photo; step 1 title,
      * texte, image1 and image2; step 2 title, texte and image; step 3 title, texte, image1 and
      * image2; step end title and image1 to image3; and btcible at click time.
      */
     public void setStudycase1Config(final Studycase s) throws JSONException {      
  	 // The view request runs at once on the UI thread, before any view is filled, with exceptions
  	 // only printed.
  	 main.runOnUiThread(new Thread(new Runnable() {
             public void run() {
      	   try {
      		new Middleware(main).client.execGetRequest("studycase_views/add/"+main.appID+"/"+s.getId()+"/"+main.db.getUserConfig().getId(), new String[]{"Contributors"}, null, "studycase_views");
 		} catch (IOException e) {
 			e.printStackTrace();
 		} catch (InterruptedException e) {
 			e.printStackTrace();
 		} catch (ExecutionException e) {
 			e.printStackTrace();
 		}
             }
         }));
             	
      String data = s.getData();
      final JSONObject json = getJson(data);
      studycase1.setVisibility(View.VISIBLE);
      
      studycase1ViewFlipper=(ViewFlipper)rootView.findViewById(R.id.studycase1ViewFlipper);
      // Every arrow, close-button and swipe listener below reads this field, so they all drive the
      // type 1 flipper.
      currentViewFlipper=studycase1ViewFlipper;
      studycase1_1=(RelativeLayout)rootView.findViewById(R.id.studycase1_1);
      studycase1_2=(RelativeLayout)rootView.findViewById(R.id.studycase1_2);
      studycase1_3=(RelativeLayout)rootView.findViewById(R.id.studycase1_3);
      studycase1_4=(RelativeLayout)rootView.findViewById(R.id.studycase1_4);
      studycase1_5=(RelativeLayout)rootView.findViewById(R.id.studycase1_5);
      

      final RelativeLayout sc1_bulle1=(RelativeLayout)rootView.findViewById(R.id.sc1_2_bulle1);
      final RelativeLayout sc1_4_bulle1=(RelativeLayout)rootView.findViewById(R.id.sc1_4_bulle1);
      final RelativeLayout sc1_3_bulle1=(RelativeLayout)rootView.findViewById(R.id.containerBulle_sc1_3);
      
      
      final RelativeLayout contentBulle=(RelativeLayout)rootView.findViewById(R.id.contentBulle);
      
      // Raises the bubble containers so they draw, and receive touches, above their siblings.
      // bringToFront reorders a view only within its own parent, so where two of these share a
      // parent, the one raised last ends up on top.
      contentBulle.bringToFront();
      sc1_bulle1.bringToFront();
      sc1_4_bulle1.bringToFront();
      sc1_3_bulle1.bringToFront();
      
      // Cancel returns home, as in the other types.
      final Button btCancel=(Button)rootView.findViewById(R.id.button3);
      btCancel.setOnClickListener(new View.OnClickListener() {
    	  @Override
    	  public void onClick(View v) {
    		try {
    			main.loadHome(false,false);
    		} catch (IOException e) {
    			e.printStackTrace();
    		} catch (InterruptedException e) {
    			e.printStackTrace();
    		} catch (ExecutionException e) {
    			e.printStackTrace();
    		}
    	  }
    	});
      
      TextView s_name=(TextView)rootView.findViewById(R.id.studentName);
      TextView s_age=(TextView)rootView.findViewById(R.id.studentAge);
      TextView s_poste=(TextView)rootView.findViewById(R.id.studentPoste);
      CircleImageView s_photo=(CircleImageView)rootView.findViewById(R.id.studentImage);
      ImageView s_clic_btn=(ImageView)rootView.findViewById(R.id.button4);
      
      s_name.setTypeface(main.knockout);
      s_name.getPaint().setSubpixelText(true);
      s_name.setTextSize(25);
      
      s_age.setTypeface(main.knockout);
      s_age.getPaint().setSubpixelText(true);
      s_age.setTextSize(25);
      
      s_poste.setTypeface(main.knockout);
      s_poste.getPaint().setSubpixelText(true);
      s_poste.setTextSize(18);
      
      // Upper-cases whatever text the layout gave the name view. The binding at the end of the
      // method replaces it with the case's name, whose case is not changed.
      s_name.setText(s_name.getText().toString().toUpperCase());
      
      TextView s_title=(TextView)rootView.findViewById(R.id.studentTitle);
      TextView s_text=(TextView)rootView.findViewById(R.id.studentText);
      
      s_title.setTypeface(main.knockout);
      s_title.getPaint().setSubpixelText(true);
      s_title.setTextSize(25);
      
      // Body texts on type 1 use the second typeface at size 14, and titles use the first at 25.
      s_text.setTypeface(main.roboto);
      s_text.getPaint().setSubpixelText(true);
      s_text.setTextSize(14);

      
      // The button on the student card moves to the next page with the left animations.
      s_clic_btn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
			currentViewFlipper.setInAnimation(getActivity(),R.anim.view_transition_in_left);
			currentViewFlipper.setOutAnimation(getActivity(), R.anim.view_transition_out_left);
			currentViewFlipper.showNext();
        }
      });
      
           
      
      TextView stext_title=(TextView)rootView.findViewById(R.id.sc1_2_title);
      TextView stext_text=(TextView)rootView.findViewById(R.id.sc1_2_text);
      CircleImageView stext_image=(CircleImageView)rootView.findViewById(R.id.imageView39);
      ImageView stext_image2=(ImageView)rootView.findViewById(R.id.imageView38);
      
      stext_title.setTypeface(main.knockout);
      stext_title.getPaint().setSubpixelText(true);
      stext_title.setTextSize(25);
      
      stext_text.setTypeface(main.roboto);
      stext_text.getPaint().setSubpixelText(true);
      stext_text.setTextSize(14);
      // ScrollingMovementMethod lets a fixed-height text view scroll its own content when dragged.
      // Raising it keeps it above overlapping views on its page, so the drag reaches it rather
      // than the page's swipe listener.
      stext_text.setMovementMethod(new ScrollingMovementMethod());
      stext_text.bringToFront();
      
      TextView stext_title2=(TextView)rootView.findViewById(R.id.textView4);
      TextView stext_text2=(TextView)rootView.findViewById(R.id.textView5);
      CircleImageView stext_image3=(CircleImageView)rootView.findViewById(R.id.sc1_3_image1);
      ImageView s_close=(ImageView)rootView.findViewById(R.id.button5);
      
      stext_title2.setTypeface(main.knockout);
      stext_title2.getPaint().setSubpixelText(true);
      stext_title2.setTextSize(25);
      
      stext_text2.setTypeface(main.roboto);
      stext_text2.getPaint().setSubpixelText(true);
      stext_text2.setTextSize(14);
      stext_text2.setVerticalScrollBarEnabled(true);
      stext_text2.setMovementMethod(new ScrollingMovementMethod());
      stext_text2.bringToFront();
      
      // The close buttons on the step pages move forward, not back, with the same left animations
      // as the arrows.
      s_close.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
  			currentViewFlipper.setInAnimation(getActivity(),R.anim.view_transition_in_left);
  			currentViewFlipper.setOutAnimation(getActivity(), R.anim.view_transition_out_left);
  			currentViewFlipper.showNext();
          }
        });
      
      TextView stext_title3=(TextView)rootView.findViewById(R.id.textView6);
      TextView stext_text3=(TextView)rootView.findViewById(R.id.textView7);
      CircleImageView stext_image4=(CircleImageView)rootView.findViewById(R.id.imageView42);
      ImageView stext_image5=(ImageView)rootView.findViewById(R.id.imageView41);
      ImageView s_close2=(ImageView)rootView.findViewById(R.id.button6);
      
      stext_title3.setTypeface(main.knockout);
      stext_title3.getPaint().setSubpixelText(true);
      stext_title3.setTextSize(25);
      
      stext_text3.setTypeface(main.roboto);
      stext_text3.getPaint().setSubpixelText(true);
      stext_text3.setTextSize(14);
      
      stext_text3.setMovementMethod(new ScrollingMovementMethod());
      stext_text3.bringToFront();
      
      s_close2.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
  			currentViewFlipper.setInAnimation(getActivity(),R.anim.view_transition_in_left);
  			currentViewFlipper.setOutAnimation(getActivity(), R.anim.view_transition_out_left);
  			currentViewFlipper.showNext();
          }
        });
      
      
      TextView stext_title4=(TextView)rootView.findViewById(R.id.textView8);
      ImageView stext_image6=(ImageView)rootView.findViewById(R.id.imageView46);
      CircleImageView stext_image7=(CircleImageView)rootView.findViewById(R.id.imageView1539);
      ImageView stext_image8=(ImageView)rootView.findViewById(R.id.imageView1538);
      ImageView s_clic2_btn=(ImageView)rootView.findViewById(R.id.button7);
      
      stext_title4.setTypeface(main.knockout);
      stext_title4.getPaint().setSubpixelText(true);
      stext_title4.setTextSize(25);
      
      // End-page button: click request, tracking event and link, in that order, each with its own
      // error handling. The tracking fields match the other types.
      s_clic2_btn.setOnClickListener(new View.OnClickListener() {
    	  @Override
    	  public void onClick(View v) {
    		  try {
					new Middleware(main).client.execGetRequest("studycase_clicks/add/"+main.appID+"/"+s.getId()+"/"+main.db.getUserConfig().getId(), new String[]{"Contributors"}, null, "studycase_clicks");
				} catch (IOException e) {
					e.printStackTrace();
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				}
    		 main.parameters = new JSONObject();
			       try {
					main.parameters.put("UID",main.db.getUserConfig().getId()+"");
					main.parameters.put("ACTION","CLICK");
					main.parameters.put("TYPE","STUDYCASE");
					main.parameters.put("OBJID",s.getId()+"");
					main.trackOmniataEvent("ads", main.parameters);
				} catch (JSONException e1) {
				}
    		  try {
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(json.getJSONObject("step").getJSONObject("end").getString("btcible")));
					// Unlike types 2 and 3, this starts the intent through the activity rather
					// than the fragment.
					main.startActivity(i);
  		  		} catch (JSONException e) {
  		  			e.printStackTrace();
  		  		}
    	  }
        });
            
      // All four arrow views advance with the left animations; btArrow4 is looked up from
      // imageView30, the others from 33 to 35.
      ImageView btArrow1=(ImageView)rootView.findViewById(R.id.imageView33);
      ImageView btArrow2=(ImageView)rootView.findViewById(R.id.imageView34);
      ImageView btArrow3=(ImageView)rootView.findViewById(R.id.imageView35);
      
      ImageView btArrow4=(ImageView)rootView.findViewById(R.id.imageView30);
      
     
      btArrow4.setOnClickListener(new View.OnClickListener() {
  	  @Override
  	  public void onClick(View v) {
  			currentViewFlipper.setInAnimation(getActivity(),R.anim.view_transition_in_left);
  			currentViewFlipper.setOutAnimation(getActivity(), R.anim.view_transition_out_left);
  			currentViewFlipper.showNext();
  	  }
  		});
    
      
      
      btArrow1.setOnClickListener(new View.OnClickListener() {
    	  @Override
    	  public void onClick(View v) {
    			currentViewFlipper.setInAnimation(getActivity(),R.anim.view_transition_in_left);
    			currentViewFlipper.setOutAnimation(getActivity(), R.anim.view_transition_out_left);
    			currentViewFlipper.showNext();
    	  }
    		});
      btArrow2.setOnClickListener(new View.OnClickListener() {
    	  @Override
    	  public void onClick(View v) {
    			currentViewFlipper.setInAnimation(getActivity(),R.anim.view_transition_in_left);
    			currentViewFlipper.setOutAnimation(getActivity(), R.anim.view_transition_out_left);
    			currentViewFlipper.showNext();
    	  }
    		});
      btArrow3.setOnClickListener(new View.OnClickListener() {
    	  @Override
    	  public void onClick(View v) {
    			currentViewFlipper.setInAnimation(getActivity(),R.anim.view_transition_in_left);
    			currentViewFlipper.setOutAnimation(getActivity(), R.anim.view_transition_out_left);
    			currentViewFlipper.showNext();
    	  }
    		});
        

      // Horizontal swipes on each type 1 page: left shows the next page with the left animations,
      // and right shows the previous one with the right animations. Vertical swipes do nothing.
      // The animations are set on every swipe because the flipper keeps whichever pair was set
      // last, and the flipper wraps, so swiping left on its last child shows the first.
      studycase1_1.setOnTouchListener(new OnSwipeTouchListener(getActivity()) {
       	public boolean onTouch(View v, MotionEvent event) {
               return gestureDetector.onTouchEvent(event);
           }
         public void onSwipeRight() {
        	 currentViewFlipper.setInAnimation(getActivity(),R.anim.view_transition_in_right);
      		currentViewFlipper.setOutAnimation(getActivity(), R.anim.view_transition_out_right);
      		currentViewFlipper.showPrevious();
         }
         public void onSwipeLeft() {
         	currentViewFlipper.setInAnimation(getActivity(),R.anim.view_transition_in_left);
    		currentViewFlipper.setOutAnimation(getActivity(), R.anim.view_transition_out_left);
    		currentViewFlipper.showNext();
         }
         public void onSwipeBottom() {
         }
         public void onSwipeTop() {
         }

       });
       
       studycase1_2.setOnTouchListener(new OnSwipeTouchListener(getActivity()) {
     	    public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
          public void onSwipeRight() {
         	 currentViewFlipper.setInAnimation(getActivity(),R.anim.view_transition_in_right);
       		currentViewFlipper.setOutAnimation(getActivity(), R.anim.view_transition_out_right);
       		currentViewFlipper.showPrevious();
          }
          public void onSwipeLeft() {
           	currentViewFlipper.setInAnimation(getActivity(),R.anim.view_transition_in_left);
     		currentViewFlipper.setOutAnimation(getActivity(), R.anim.view_transition_out_left);
     		currentViewFlipper.showNext();
          }
          public void onSwipeBottom() {
          }
          public void onSwipeTop() {
          }

        });
       
       studycase1_3.setOnTouchListener(new OnSwipeTouchListener(getActivity()) {
      	    public boolean onTouch(View v, MotionEvent event) {
                 return gestureDetector.onTouchEvent(event);
             }
           public void onSwipeRight() {
          	 currentViewFlipper.setInAnimation(getActivity(),R.anim.view_transition_in_right);
        		currentViewFlipper.setOutAnimation(getActivity(), R.anim.view_transition_out_right);
        		currentViewFlipper.showPrevious();
           }
           public void onSwipeLeft() {
            	currentViewFlipper.setInAnimation(getActivity(),R.anim.view_transition_in_left);
      		currentViewFlipper.setOutAnimation(getActivity(), R.anim.view_transition_out_left);
      		currentViewFlipper.showNext();
           }
           public void onSwipeBottom() {
           }
           public void onSwipeTop() {
           }

         });
       
       studycase1_4.setOnTouchListener(new OnSwipeTouchListener(getActivity()) {
     	    public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
          public void onSwipeRight() {
         	 currentViewFlipper.setInAnimation(getActivity(),R.anim.view_transition_in_right);
       		currentViewFlipper.setOutAnimation(getActivity(), R.anim.view_transition_out_right);
       		currentViewFlipper.showPrevious();
          }
          public void onSwipeLeft() {
           	currentViewFlipper.setInAnimation(getActivity(),R.anim.view_transition_in_left);
     		currentViewFlipper.setOutAnimation(getActivity(), R.anim.view_transition_out_left);
     		currentViewFlipper.showNext();
          }
          public void onSwipeBottom() {
          }
          public void onSwipeTop() {
          }

        });
       
       
       // Last page: swiping left wraps to the flipper's first child, and swiping right returns to
       // the previous page.
       studycase1_5.setOnTouchListener(new OnSwipeTouchListener(getActivity()) {
     	    public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
          public void onSwipeRight() {
         	 currentViewFlipper.setInAnimation(getActivity(),R.anim.view_transition_in_right);
       		currentViewFlipper.setOutAnimation(getActivity(), R.anim.view_transition_out_right);
       		currentViewFlipper.showPrevious();
          }
          public void onSwipeLeft() {
           	currentViewFlipper.setInAnimation(getActivity(),R.anim.view_transition_in_left);
     		currentViewFlipper.setOutAnimation(getActivity(), R.anim.view_transition_out_left);
     		currentViewFlipper.showNext();
          }
          public void onSwipeBottom() {
          }
          public void onSwipeTop() {
          }

        });

      
      // Binds the student card. Example: name "X" and age "30" give name "X", age "30, " and title
      // "X 30, ". getString also turns a numeric age into its text.
      s_name.setText(json.getJSONObject("student").getString("name"));
      s_age.setText(json.getJSONObject("student").getString("age")+", ");
      s_poste.setText(json.getJSONObject("student").getString("profession"));
      s_title.setText(json.getJSONObject("student").getString("name")+" "+json.getJSONObject("student").getString("age")+", ");
      s_text.setText(json.getJSONObject("student").getString("details"));
      // Student photo at width 200; every type 1 image uses width 200.
      imageLoader.DisplayImage("https://media.example/img.php?w=200&p=https://media.example/"+json.getJSONObject("student").getString("photo"),s_photo);
      
      // Step titles are upper-cased, while the step texts are kept as given.
      stext_title.setText(json.getJSONObject("step").getJSONObject("1").getString("title").toUpperCase());
      stext_text.setText(json.getJSONObject("step").getJSONObject("1").getString("texte"));
      stext_title2.setText(json.getJSONObject("step").getJSONObject("2").getString("title").toUpperCase());
      stext_text2.setText(json.getJSONObject("step").getJSONObject("2").getString("texte"));
      stext_title3.setText(json.getJSONObject("step").getJSONObject("3").getString("title").toUpperCase());
      stext_text3.setText(json.getJSONObject("step").getJSONObject("3").getString("texte"));
      
      stext_title4.setText(json.getJSONObject("step").getJSONObject("end").getString("title").toUpperCase());
      
      // Step 1 and step 3 each need two image keys, image1 and image2, while step 2 needs a single
      // image key. Any of these missing throws JSONException after all the listeners are already
      // attached.
      imageLoader.DisplayImage("https://media.example/img.php?w=200&p=https://media.example/"+json.getJSONObject("step").getJSONObject("1").getString("image1"),stext_image); 
      imageLoader.DisplayImage("https://media.example/img.php?w=200&p=https://media.example/"+json.getJSONObject("step").getJSONObject("1").getString("image2"),stext_image2); 
      
      imageLoader.DisplayImage("https://media.example/img.php?w=200&p=https://media.example/"+json.getJSONObject("step").getJSONObject("2").getString("image"),stext_image3); 
      
      imageLoader.DisplayImage("https://media.example/img.php?w=200&p=https://media.example/"+json.getJSONObject("step").getJSONObject("3").getString("image1"),stext_image4); 
      imageLoader.DisplayImage("https://media.example/img.php?w=200&p=https://media.example/"+json.getJSONObject("step").getJSONObject("3").getString("image2"),stext_image5); 
      
      // The end page needs image1, image2 and image3. Unlike type 3, here the end images are
      // required, and a missing one stops binding before the later images load.
      imageLoader.DisplayImage("https://media.example/img.php?w=200&p=https://media.example/"+json.getJSONObject("step").getJSONObject("end").getString("image1"),stext_image6); 
      imageLoader.DisplayImage("https://media.example/img.php?w=200&p=https://media.example/"+json.getJSONObject("step").getJSONObject("end").getString("image2"),stext_image7); 
      imageLoader.DisplayImage("https://media.example/img.php?w=200&p=https://media.example/"+json.getJSONObject("step").getJSONObject("end").getString("image3"),stext_image8); 

      }

}

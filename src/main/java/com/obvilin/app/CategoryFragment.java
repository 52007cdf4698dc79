/*
 * Shows a list of categories for the position stored under "currentCategory" and the user's getUe
 * value, after recording a page-view event. Tapping an entry with children swaps the adapter's
 * contents for its sub-categories in place. Tapping a leaf stores its id with a trailing "#" under
 * "currentCategory" and shows a progress dialog; one second later, on the main thread, the
 * activity's three quiz fields are cleared and loadQuizz is called. The fragment relies on
 * MainActivity's shared fields (db, parameters, mProgressHUD, currentView, mDefie) and on rootView
 * being set by onCreateView before onActivityCreated runs.
 */
package com.obvilin.app;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryFragment extends Fragment {
	private View rootView;
	public MainActivity main;
	public  CategoryAdapter adapter;
	public  ArrayList<Category> tpcategories = null;
	/**
	 * Shared by every leaf tap; it runs one second after the tap, once the progress dialog has
	 * been shown.
	 */
	Runnable runnable = new QuizzLoadTask();
	/**
	 * Backing list handed to the adapter; item clicks index into it by position.
	 */
	public ArrayList<Category> categories = null;

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
    	main = (MainActivity) getActivity();
    	
    	// Load the Navigation Bar 
    	main.loadActionBar(1, "");
		
    	// Field identification
		ListView listView = (ListView) rootView.findViewById(R.id.listViewChapter);
		TextView title = (TextView) rootView.findViewById(R.id.txtaleatoire);
    	title.setTypeface(main.knockout);
		title.getPaint().setSubpixelText(true);
		
    	// Tracking 
        if(main.db == null || main.db.getUserConfig() == null)
        {
        	// This user has been a problem, redirect the user to the Homepage 
        	try {
				main.loadHome(false, false);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			}
			
        	// Stops here so nothing below calls getUserConfig on a missing configuration.
        	return; 
        }

        main.parameters = new JSONObject();
        try {main.parameters.put("UID", "" + main.db.getUserConfig().getId() );
        main.parameters.put("TYPE_PAGE", "CHAPITRE" );
        	main.trackOmniataEvent("page_view", main.parameters);
        } catch (JSONException e) {}
    	
		// Category accessor 
		categories = new ArrayList<Category>();
		tpcategories = main.db.getCategories(main.readData("currentCategory"), "" + main.db.getUserConfig().getUe());
		
        adapter = new  CategoryAdapter("list", main, android.R.layout.simple_list_item_1, categories);
        
        for(int i=0; i < tpcategories.size(); i++)
        {
        }

        adapter.addAll(tpcategories);
        
        if(main.mProgressHUD != null)
        {
        	main.mProgressHUD.hide();
        }
        
        // Keeps "category2" if the sub-category view is already current, otherwise marks the plain
        // category view.
        main.currentView = (main.currentView == "category2")?"category2":"category";
		System.out.println("ArrayList<Category> categories => "+ tpcategories.size() );
       
        listView.setAdapter(adapter);

        // Set the listView height 
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Fixed at 120 pixels per entry in categories, so 5 entries give a 600-pixel-tall list.
        int height = categories.size() * 120;
        params.height = height;
        listView.setLayoutParams(params);
        listView.requestLayout();
        
        // Bind the Category Item Click Callback 
        listView.setOnItemClickListener(new CategoryItemClickListener());
    }
 
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.chapter, container, false);

        return rootView;
    }
 
	// Reset the current quizzes and load the selected one
	  class QuizzLoadTask implements Runnable{
		    /**
		     * Runs on the thread whose Handler posted it; the three quiz fields are cleared before
		     * loadQuizz is called.
		     */
		    public void run() {
		    	main.mDefie = null;
		    	main.oquizz = null;
		    	main.squizz = null;
		    	main.loadQuizz();
		    }
	  }
	  
	 class CategoryItemClickListener implements AdapterView.OnItemClickListener
	 {    
		    @Override
		    public void onItemClick(AdapterView<?> parent, View view, int pos,
		        long id) {
		    	
		    	// Show me what's inside me !
		    	Category item = categories.get(pos);
		    	System.out.println(item.getId() + "================getHasChild==================== =" + item.getHasChild());
		    	

		    	// Rebuild the interface 
		    	if(item.getHasChild() == 1)
		    	{
		    		
		    		// The tapped item's id becomes the parent id, with the same getUe value as the
		    		// first load; the adapter is then cleared and refilled one entry at a time.
		    		ArrayList<Category> subCategories = main.db.getCategories(item.getId()+"", main.db.getUserConfig().getUe()+"");
			    	System.out.println(item.getId() + "================getHasChild==================== =" + subCategories.size() );
			        
			        
			            adapter.clear();
		
			            for(int i=0; i < subCategories.size(); i++)
				        {
				            adapter.add(subCategories.get(i));
				        }
		    	
					main.currentView = "category2";
		    	}
		    	else
		    	{
		    		// Launch the Quizz ! 
		    		main.mProgressHUD = ProgressHUD.show(main, "Merci de patienter ...", true, false, null);
		    		main.mProgressHUD.show();
		    		
		    		
		    		// The stored form is the id followed by "#", e.g. id 12 becomes "12#", under
		    		// the key that onActivityCreated reads for getCategories.
		    		main.writeData(""+item.getId()+"#", "currentCategory");
					System.out.println(main.readData("currentCategory")  + "================loadSquizz==================== =");
					

					main.mDefie = null;

					Handler mHandler = new Handler();
					// Delays quiz loading by 1000 ms on the current thread's looper; a new Handler
					// is created on each tap.
					mHandler.postDelayed(runnable, 1000);
		    	}
		    }
	   }

}

/*
 * Binds each MenuItem to a menu_item row with its title in the knockout typeface and an image
 * looked up by name among the app's drawables. The item whose image name is global_exam gets a
 * taller image and no title. Every other item gets a shorter image and a visible title.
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

public class MenuItemAdapter extends ArrayAdapter<MenuItem> {

	/**
	 * list of menu item
	 */
	private ArrayList<MenuItem> menuItems;
	
	/**
	 * reference to the main activity
	 */
	private MainActivity main;
	
	/**
	 * constructor
	 * 
	 * @param tag
	 * @param context
	 * @param resource
	 * @param menuItems
	 */
	public MenuItemAdapter(String tag, MainActivity context,
			int resource, ArrayList<MenuItem> menuItems) {
		
		super(context, resource, menuItems);
		
		this.menuItems = menuItems;
		this.main      = context;
		
		System.out.println("afficheListTicket 1");
		
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View menuConvertView, ViewGroup parent) {
		
		
		MenuItem menuItem = menuItems.get(position);
		
		// Only a null convertView inflates menu_item; recycled rows are refilled.
		if (menuConvertView == null) {

			LayoutInflater menuVi = (LayoutInflater) main.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			menuConvertView = menuVi.inflate(R.layout.menu_item, null);
		}
		
		if (menuItem != null) {
			
			TextView textView = (TextView) menuConvertView.findViewById(R.id.textView);
			ImageView image   = (ImageView)menuConvertView.findViewById(R.id.adsFullscreen);
			
			textView.setTypeface(main.knockout);
			textView.getPaint().setSubpixelText(true);
			
			textView.setText(menuItem.getTitle());

			// Heights are given in dp and multiplied by density: at density 2 the global_exam
			// image is 180 px tall and the others 98 px.
			float scale = main.getResources().getDisplayMetrics().density;
			
			LinearLayout.LayoutParams params;
			// correction pour menu spécial !!!
			if(menuItem.getImg().equals("global_exam")){
				
				params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						(int) (90 * scale));
				
				image.setLayoutParams(params);
				
				textView.setVisibility(View.GONE);
				
			}else{
				
				params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					(int) (49 * scale));
				
				// Visibility is reset on both branches because a recycled row may come from the
				// global_exam item with its title hidden.
				textView.setVisibility(View.VISIBLE);
			}
			
			// These margins are raw pixels and do not scale with density.
			params.setMargins(0, 20, 0, 10);
			image.setLayoutParams(params);
			// getImg doubles as a drawable name, resolved at run time in the app's own package.
			int imageId = main.getResources().getIdentifier(menuItem.getImg(), "drawable", main.getPackageName());
			image.setImageResource(imageId);
			
		}
		  
		return menuConvertView;
	}
	
}

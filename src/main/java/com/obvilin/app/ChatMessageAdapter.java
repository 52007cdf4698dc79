/*
 * Renders chat messages, choosing one of four row layouts for each item. Challenge-result rows
 * (defi equal to 1) are split into defeat or victory by comparing the winner with the current
 * user; other rows are split by whether the current user wrote them. Type 1 rows show the text, a
 * relative or absolute time and an avatar loaded through ImageLoader. Any other type shows the
 * time, a lost or won label and the upper-cased text. The list passed to the constructor backs
 * both the ArrayAdapter and the position lookups.
 */
package com.obvilin.app;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;

public class ChatMessageAdapter extends ArrayAdapter<ChatMessage>{
	private ArrayList<ChatMessage> chatMessages;
	private MainActivity main;
	public ImageLoader imageLoader;
	
	public ChatMessageAdapter(String mode, MainActivity context, int ressource,
			ArrayList<ChatMessage> chatContact) {
		super(context, ressource, chatContact);
		this.chatMessages = chatContact;
		this.main = context;
		
		this.imageLoader = ImageLoader.getInstance(this.main);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		// Position lookup goes to the constructor's list, which the superclass also holds.
		ChatMessage i = this.chatMessages.get(position);

		// A new row is inflated on every call and convertView is not reused, so no view state
		// carries over between rows.
		LayoutInflater vi = (LayoutInflater) this.main
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Define our view
		if(i != null && i.getDefi() == 1)
		{
			// Challenge result
			if(i.getIdWinner() != main.db.getUserConfig().getId())
			    v = vi.inflate(R.layout.defeat_chat_item, null);
			else
			    v = vi.inflate(R.layout.victory_chat_item, null);
		}
		else if (i != null && i.getAuthor() != main.db.getUserConfig().getId()) {
			
			v = vi.inflate(R.layout.message_dest_item, null); 
		}
		else
		{		
			// Also taken when the item is null; the row is then returned without any text set.
			v = vi.inflate(R.layout.message_author_item, null);
		}
		
		// Item sender chat
	   if(i != null)
	   {
		   if(i.getType() == 1)
		   {
			   TextView message = (TextView) v.findViewById(R.id.message);
			   TextView date = (TextView) v.findViewById(R.id.date);
			   RoundedImageView imageUser = (RoundedImageView) v.findViewById(R.id.imageUser);
			   message.setText(i.getMessage());
			   
			   date.setTextSize(14);
			   date.setTextColor(Color.GRAY);
			   
			   // Calculate the timediff
				Calendar calendarToday = Calendar.getInstance();
				
				Calendar calendarValue = Calendar.getInstance();
				// Modif is in seconds; 840 seconds are added before converting to milliseconds,
				// e.g. modif 1,000 gives 1,840,000 ms. The other branch below adds no such offset.
				calendarValue.setTimeInMillis((i.getModif() + 840L) * 1000L);
				
				// Manage the formatted date 
				boolean isSameDay = (calendarToday.get(Calendar.YEAR) == calendarValue.get(Calendar.YEAR)) &&
				                     (calendarToday.get(Calendar.DAY_OF_YEAR) == calendarValue.get(Calendar.DAY_OF_YEAR));
				
	
				// On the same calendar day, a gap under 3,600,000 ms shows whole minutes, e.g.
				// 1,500,000 ms gives "il y a 25 min". Otherwise it shows hour and minute without
				// zero padding, so 9:05 appears as "9:5".
				if(isSameDay == true)
				{
				   // This element has been updated today
				   if(( calendarToday.getTimeInMillis() - calendarValue.getTimeInMillis()) < 3600000)
				   {  
					   date.setText("il y a " +
							  ((calendarToday.getTimeInMillis() - calendarValue.getTimeInMillis())/60000)+ " min");
				   }
				   else
				   {
					   date.setText("" + calendarValue.get(Calendar.HOUR_OF_DAY)+ ":" + calendarValue.get(Calendar.MINUTE));
				   }
				}
				else
				{
						 // Other days show the day of month and the full month name from the
						 // default locale's DateFormatSymbols.
						 date.setText("" + calendarValue.get(Calendar.DAY_OF_MONTH)+ " " + new DateFormatSymbols().getMonths() [calendarValue.get(Calendar.MONTH)]);
				}
			   
			   // The avatar view is optional in the layout. The current user's picture uses the
			   // stored Fbid; other authors need a Friend record and get no image when none is
			   // found.
			   if(imageUser != null) 
			   {
					// The current user wrote this message
					if(i.getAuthor() == main.db.getUserConfig().getId()) 
					{
						// The image is requested through img.php at width 200, with the Graph API
						// picture URL passed as the p parameter.
						imageLoader.DisplayImage(main.EXTERNALURL + "img.php?w=200&p="+"http://graph.facebook.com/"+main.db.getUserConfig().getFbid()+"/picture?type=large", imageUser);
					}
					else
					{
						// Get the other guy
						Friend userContact = main.db.getFriendWithUser(i.getAuthor());
						if(userContact != null)
						{
						     imageLoader.DisplayImage(main.EXTERNALURL + "img.php?w=200&p="+"http://graph.facebook.com/"+userContact.getFbId()+"/picture?type=large", imageUser);
						}
					}
			   }
		   }
		   else {
			   
			   TextView message = (TextView) v.findViewById(R.id.message);
			   TextView date = (TextView) v.findViewById(R.id.date);
			   TextView victory = (TextView) v.findViewById(R.id.victory);
			   
			   // Calculate the timediff
				Calendar calendarToday = Calendar.getInstance();
				
				Calendar calendarValue = Calendar.getInstance();
				calendarValue.setTimeInMillis(i.getModif() * 1000L);
				
				// Manage the formatted date 
				boolean isSameDay = (calendarToday.get(Calendar.YEAR) == calendarValue.get(Calendar.YEAR)) &&
				                     (calendarToday.get(Calendar.DAY_OF_YEAR) == calendarValue.get(Calendar.DAY_OF_YEAR));
				
	
				if(isSameDay == true)
				{
				   // This element has been updated today
				   if(( calendarToday.getTimeInMillis() - calendarValue.getTimeInMillis()) < 3600000)
				   {  
					   date.setText("il y a " +
							  ((calendarToday.getTimeInMillis() - calendarValue.getTimeInMillis())/60000)+ " min");
				   }
				   else
				   {
					   date.setText("" + calendarValue.get(Calendar.HOUR_OF_DAY)+ ":" + calendarValue.get(Calendar.MINUTE));
				   }
				}
				else
				{
						 date.setText("" + calendarValue.get(Calendar.DAY_OF_MONTH)+ " " + new DateFormatSymbols().getMonths() [calendarValue.get(Calendar.MONTH)]);
				}
				
			   message.setTypeface(main.knockout);
			   message.getPaint().setSubpixelText(true);
			   
			   // Any type other than 1 lands in this branch; 2 shows the perdu string and every
			   // other value shows the gagne string.
			   if(i.getType() == 2){
		    		victory.setText(main.getString(R.string.perdu));
			   }
			   else{
		    		victory.setText(main.getString(R.string.gagne));
			   }
			   
			   message.setTextSize(24);
			   message.setText(i.getMessage().toUpperCase().trim());
		   }
		   
	   }

		return v;
	}
}

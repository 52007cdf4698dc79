/*
 * Turns ChatRoom entries into room_item rows. Each row shows the other participant's name and
 * picture, and the time of the last change. It also shows the message, cut to two lines. The other
 * participant is the recipient when the current user wrote the room, and the author otherwise.
 * Tapping a row looks the room up again in main.db and, only if it is found, opens a ChatFragment
 * for it on the back stack. Otherwise it shows an error message.
 */
package com.obvilin.app;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;

public class RoomAdapter extends ArrayAdapter<ChatRoom> {

    private ArrayList<ChatRoom> rooms;
    private MainActivity main;
    public ImageLoader imageLoader;
    
	public RoomAdapter(String tag, MainActivity main, int textViewResourceId,ArrayList<ChatRoom> rooms) {
			
			super(main, textViewResourceId, rooms);
			this.rooms = rooms;
			this.main = main;
			
			imageLoader=ImageLoader.getInstance(main);
			}
	
		//On doit redéfinir la fonction de récupération de de vue
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {	
			 
			View v = convertView;
				
			if(v==null){
			LayoutInflater vi=(LayoutInflater)main.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			//Remplissage de la vue avec l'item.Layout prédéfinit
			v=vi.inflate(R.layout.room_item, null);
			}
			// With an empty list the row is returned without being filled.
			if(rooms.size() > 0){
				final ChatRoom room =rooms.get(position);
					
				if(room!=null){
				 
						TextView nameFriend=(TextView) v.findViewById(R.id.nameFriend);
						RoundedImageView imageUser=(RoundedImageView) v.findViewById(R.id.imageUser);
						TextView date=(TextView) v.findViewById(R.id.date);
						
						
						Calendar cal = Calendar.getInstance();
						Calendar cal2 = Calendar.getInstance();
						// getModif is taken as seconds; multiplying by 1000L makes the product a
						// long, so values around 1,700,000,000 don't overflow int.
						cal2.setTimeInMillis(room.getModif()*1000L);
						
						// Same day means same year and day of year, both in the default time zone.
						boolean sameDay = cal.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) && cal.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);

						if (sameDay) {
							// Hours are not padded but minutes are, so 9:05 shows as "9:05" plus a
							// pointer sign. Other days show the day and the full month name in the
							// default locale.
							date.setText(cal2.get(Calendar.HOUR_OF_DAY)+":"+String.format("%02d", cal2.get(Calendar.MINUTE))+" \u25BA");
						} else {
							String[] months =new DateFormatSymbols().getMonths();
							date.setText(cal2.get(Calendar.DAY_OF_MONTH)+" "+months[cal2.get(Calendar.MONTH)]+" \u25BA");
						}
					    
						Integer otherUser = 0;
						// Compares the room author with the current user's id to find the other
						// participant.
						if(room.getAuthor() == main.db.getUserConfig().getId()){
							otherUser=room.getRecipient();
						}
						else{
							otherUser=room.getAuthor();
						}
						
						// When no friend matches, the row shows "Inconnu" and the logo.
						Friend friend = main.db.getFriendWithUser(otherUser); 
						
						nameFriend.setTypeface(main.knockout);
						nameFriend.getPaint().setSubpixelText(true);
					    
					    if(friend != null){
						    nameFriend.setText(friend.getName());
					    
						    if(friend.getImage().contains("http")) {
								// The picture comes from the friend's Facebook id through img.php
								// at width 200; the stored image value only decides whether that
								// remote picture is used.
								imageLoader.DisplayImage(main.EXTERNALURL + "img.php?w=200&p=http://graph.facebook.com/"+friend.getFbId()+"/picture?type=large", imageUser);
							}
							else{
								imageUser.setImageResource(R.drawable.logo);
							}
					    }
					    else{
					    	nameFriend.setText("Inconnu");
					    	imageUser.setImageResource(R.drawable.logo);
					    }
				    
					    TextView text=(TextView) v.findViewById(R.id.textChat);
					   
					    // set the color
					    text.setTextColor(Color.GRAY);
					    text.setLines(2);
					    // set the text for the TextView
					    text.setText(room.getMessage());
					    text.setEllipsize(TextUtils.TruncateAt.END);
					    
					    RelativeLayout friendBoutton = (RelativeLayout) v.findViewById(R.id.friendBoutton);
					    // The listener keeps the row's final room and uses it on click.
					    friendBoutton.setOnClickListener(new View.OnClickListener() {
							@Override
									public void onClick(View arg0) {
										
										Fragment fm = new ChatFragment();
										
										// The room is read again by id, and the fragment opens
										// only when at least one match exists. Its id goes in the
										// "room" argument, and the transaction replaces
										// R.id.container under the "SOCIAL_BACK_TAG" back-stack
										// entry.
										ArrayList<ChatRoom> rooms = main.db.getChatRoomWithId(room.getId());
										
										if(rooms.size() > 0){
											
											 // Création d'un objet Bundle
											Bundle bundle = new Bundle();
											 
											// Ajout des informations
											bundle.putString("room", room.getId()+"");
											 
											// On associe l'objet Bundle au nouveau Fragment
											fm.setArguments( bundle );
											main.getSupportFragmentManager().beginTransaction()
											         .replace(R.id.container, fm).addToBackStack("SOCIAL_BACK_TAG").commit();
										}
										else
										{
											main.loadMessage("Une erreur s'est produite. Merci de r\u00e9\u00e9ssayer.");
										}
							        }
					            });
					    
					    
				}
			}
				return v;
		}
}

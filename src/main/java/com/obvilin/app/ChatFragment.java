package com.obvilin.app;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one chat room, polls its messages every two seconds while resumed, and sends new messages
 * through Middleware.
 */
public class ChatFragment extends Fragment {
	private View rootView;
	public MainActivity main;
	private ChatRoom _room;
	private Handler handler = new Handler();
	private ChatMessageAdapter adapterMessage = null;

	// Refresh the room messages every two seconds
	private Runnable runnable = new Runnable() {
		public void run() {
			// The sync runs on the UI thread; the database read below runs right away on the
			// handler thread and may not yet see its result.
			main.runOnUiThread(new Runnable() 
            { 
               @Override 
               public void run() 
               { 
            	   
		            String[] newTabController = new String[] {"Contributors"};

		            // Get the synchronisation 
		            Middleware middleware = new Middleware(main);
		            try {
						middleware.syncChatMessageBackground(newTabController);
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
            });
             
		
			ArrayList<ChatMessage> messages = main.db
					.getChatMessageWithRoom(_room.getId());
            if(adapterMessage != null)
            {
            	// Replaces the list only when the database holds at least as many messages as
            	// shown, so a locally added message is not dropped by an older read.
            	if(messages.size() >= adapterMessage.getCount())
				{

            	    adapterMessage.clear();
					adapterMessage.addAll(messages);
					adapterMessage.notifyDataSetChanged();
				}
            }

            // The method should be started 
			handler.postDelayed(this, 2000);
		}
	};

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// reset the social name
		TextView appName = (TextView) main.findViewById(R.id.appName);
		// Puts back the generic social title that onActivityCreated replaced with the friend's
		// name.
		appName.setText(main.getString(R.string.social).toUpperCase());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		main = (MainActivity) getActivity();

		// Tracking
		main.parameters = new JSONObject();
        try{ main.parameters.put("UID", "" + main.db.getUserConfig().getId() );
		     main.parameters.put("TYPE_PAGE", "CHAT" );
        	 main.trackOmniataEvent("page_view", main.parameters);
        } catch (JSONException e) {}

		// Get parameters
		Bundle bundle = this.getArguments();
		// Requires a "room" argument holding an integer id; a missing or non-numeric value throws
		// here.
		String ref = bundle.getString("room");
		// Assumes at least one room matches the id; an empty result throws.
		_room = main.db.getChatRoomWithId(Integer.parseInt(ref))
				.get(0);

		// Get the Friend sender with the User Room
		Friend sender;
		// This room has been created by the current user
		if (_room.getAuthor() == main.db.getUserConfig().getId()) {
			sender = main.db.getFriendWithUser(_room.getRecipient());

		}
		// The current user is the recipient of this room
		else {
			sender = main.db.getFriendWithUser(_room.getAuthor());
		}

		// Set the Room Label
		TextView appName = (TextView) main.findViewById(R.id.appName);
		// With no matching friend the title and action bar keep their previous values.
		if (sender != null) {
			appName.setText(sender.getName().toUpperCase());
			main.loadActionBar(1, sender.getName().toUpperCase());
			main.inSocial = true;
		}

		// Field identification
		ListView listView = (ListView) rootView.findViewById(R.id.listChat);
		// New messages stack from the bottom and the list always scrolls to them, as in a chat
		// transcript.
		listView.setStackFromBottom(true);
		listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);

		// Chat adapter
		ArrayList<ChatMessage> messages = main.db.getChatMessageWithRoom(_room.getId());
		adapterMessage = new ChatMessageAdapter("list", main,
				android.R.layout.simple_list_item_1, messages);

		listView.setAdapter(adapterMessage);

		final TextView editMessage = (TextView) rootView
				.findViewById(R.id.editMessage);

		// Send Button
		ImageButton postMessage = (ImageButton) rootView
				.findViewById(R.id.sendMessage);
		postMessage.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// Hide the keyBoard after sended
				InputMethodManager imm = (InputMethodManager) main
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);

				// Empty input is ignored after the keyboard has already been hidden.
				if (editMessage.getText().length() <= 0) {
					return;
				}

				// Set when the server answered. runOnUiThread runs the sending at once from this
				// click, so the flag is known before the message is shown below.
				final boolean[] sent = {false};
				// Send the message through the middleware
				main.runOnUiThread(new Runnable() 
	            { 
	               @Override 
	               public void run() 
	               { 
	 	              
	            	  String[] newTabController = new String[] {"Contributors"};

	            	  // We have to push into the database the data 
	            	  ChatMessage message = new ChatMessage(0,0,0,_room.getId(),main.db.getUserConfig().getId(),1,editMessage.getText().toString(),0, 0);
	            	  
	            	  
			          Middleware middleware = new Middleware(main);
			          main.parameters = new JSONObject();
			        	try {main.parameters.put("UID", "" + main.db.getUserConfig().getId() );
			        	     main.trackOmniataEvent("messagesend_chat", main.parameters);
			            } catch (JSONException e) {}
			          try {
							middleware.createChatMessage(message,newTabController);
							sent[0] = middleware.client.httpResponse != null;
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
	         }); 

				// Add Locally the Chat Message
				ChatMessage message = new ChatMessage(0, 0, (int) (Calendar
						.getInstance().getTimeInMillis() / 1000),
						_room.getId(), main.db.getUserConfig().getId(), 1,
						editMessage.getText().toString(),0,0);

				// A message the server did not take stays in the input, to be sent again.
				if (!sent[0]) {
					return;
				}
				if (adapterMessage != null) {
					adapterMessage.add(message);
					adapterMessage.notifyDataSetChanged();
				}

				// Clean the message
				editMessage.setText("");
			}
		});
	}

	@Override
	public void onPause() {
		handler.removeCallbacks(runnable);
		super.onPause();
	}

	@Override
	public void onResume() {
		// Polling starts after two seconds and pairs with removeCallbacks in onPause.
		handler.postDelayed(runnable, 2000);
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Use the same declared layout
		rootView = inflater.inflate(R.layout.chat, container, false);

		return rootView;
	}
}

/*
 * Binds each Friend to a friend_item row showing the accent-stripped name, a picture, and chat and
 * duel buttons. The duel button records the friend on the activity, logs a launch_duels event and
 * calls loadDefie. The chat button asks Middleware on the UI thread to create a room with that
 * friend. A background thread then takes the last chat room from waitReceived and opens a
 * ChatFragment for it if the local database knows it, otherwise it shows an error message.
 */
package com.obvilin.app;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendAdapter extends ArrayAdapter<Friend> {

    private ArrayList<Friend> friends;
    private MainActivity main;
    public ImageLoader imageLoader;

    public FriendAdapter(String tag, MainActivity context,
                             int resource, ArrayList<Friend> friend) {

        // ArrayAdapter keeps this same list, so positions in getView index the friends field
        // directly.
        super(context, resource, friend);

        this.friends = friend;
        this.main = context;

        imageLoader=ImageLoader.getInstance(this.main);

    }

    @Override
    public View getView(int position, View friendConvertView, ViewGroup parent) {

        final Friend friend = friends.get(position);

        // Only a null convertView is inflated; recycled rows are refilled, and each call sets
        // fresh click listeners that replace the ones from the row's previous use.
        if (friendConvertView == null) {

            LayoutInflater friendVi = (LayoutInflater) main.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            friendConvertView = friendVi.inflate(R.layout.friend_item, null);
        }

        if (friend != null) {
            TextView friendName = (TextView) friendConvertView.findViewById(R.id.nameFriend);
            RoundedImageView friendImage = (RoundedImageView) friendConvertView.findViewById(R.id.imageUser);

            friendName.setTypeface(main.knockout);
            friendName.setText(MainActivity.stripAccents(friend.getName().trim()));


            TextView chat = (TextView) friendConvertView.findViewById(R.id.textChat);
            chat.setTypeface(main.knockout);
            chat.setTextColor(Color.parseColor("#4a97cf"));
            chat.setText(main.getString(R.string.chat).toUpperCase());


            TextView duel = (TextView) friendConvertView.findViewById(R.id.textDefi);
            duel.setTypeface(main.knockout);
            duel.setTextColor(Color.WHITE);
            duel.setText(main.getString(R.string.defier).toUpperCase());

            // Chargement de l'image, facebook ou autre photo ...
            System.out.println("FRIEND IMAGE => "+ friend.getImage());

            if(friend != null) {

                // The picture source is chosen in order. With no stored image and a positive
                // Facebook id, the Facebook profile picture is fetched through the img.php resizer
                // on EXTERNALURL at width 200. A non-empty stored image goes through the same
                // resizer, and otherwise the bundled logo is shown.
                if(friend.getImage().equals("") && friend.getFbId() > 0){

                    imageLoader.DisplayImage(main.EXTERNALURL+"img.php?w=200&p=http://graph.facebook.com/"+friend.getFbId()+"/picture?type=large", friendImage);

                }else if(!friend.getImage().equals("")) {

                    imageLoader.DisplayImage(main.EXTERNALURL+"img.php?w=200&p="+friend.getImage(), friendImage);

                }else{

                    friendImage.setImageResource(R.drawable.logo);
                }

            }else{

                friendImage.setImageResource(R.drawable.logo);
            }


            // Bouton duels
            RelativeLayout defiButton = (RelativeLayout) friendConvertView.findViewById(R.id.defiBoutton);

            // The listener captures the friend bound on this call; rebinding the row for another
            // position installs a new listener.
            defiButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // The selection and tracking parameters are stored on the activity first; a
                    // JSONException only skips the rest of the tracking, and loadDefie still runs.
                    main.friendSelected = friend;

                    main.parameters = new JSONObject();
                    try {
                        main.parameters.put("UID", "" + main.db.getUserConfig().getId());
                        main.parameters.put("FROM", "SOCIAL");
                        main.trackOmniataEvent("launch_duels", main.parameters);
                    } catch (JSONException e) {
                    }
                    main.loadDefie(null);

                }
            });

            // chatButton
            RelativeLayout chatButon = (RelativeLayout) friendConvertView.findViewById(R.id.chatBoutton);

            chatButon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {

                    // Create the chat room with this friend
                    main.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            String[] names = new String[1];

                            // The room is created with the friend's app user id and a one-element
                            // name array holding Contributors.
                            names[0] = "Contributors";

                            Middleware proxy = new Middleware(main);
                            try {
                                proxy.createChatRoom(friend.getUserId(), names);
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

                    // A separate thread reads the last chat room from waitReceived and returns to
                    // the UI thread only to touch the database check, fragments and messages.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            final ChatRoom room = waitReceived.getLastChatRoom();

                            if (room != null) {

                                main.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        // The room must also exist in the local database. Its id
                                        // goes to ChatFragment as a string under the key room, and
                                        // the transaction joins the back stack as SOCIAL_BACK_TAG
                                        // so Back returns to this list.
                                        if(main.db.getChatRoomWithId(room.getId()).size() > 0) {

                                            // Create the chat fragment and show it.
                                            Fragment newFragment = new ChatFragment();
                                            Bundle bundle = new Bundle();
                                            bundle.putString("room", "" + room.getId());
                                            newFragment.setArguments(bundle);

                                            main.getSupportFragmentManager().beginTransaction()
                                                    .replace(R.id.container, newFragment)
                                                    .addToBackStack("SOCIAL_BACK_TAG").commit();
                                        }else{
                                            main.loadMessage(main.getString(R.string.ooops_erreur) + " " + main.getString(R.string.reessayer));
                                        }
                                    }
                                });

                            }
                        }
                    }).start();

                }
            });

        }

        return friendConvertView;
    }

}

/*
 * Shows a two-tab social screen: a searchable friends list with an invite row, and a chat list of
 * the user's rooms ordered by their modification value. onCreateView inflates the layout into
 * rootView. onActivityCreated then reads rootView to style the tabs, build both adapters from
 * main.db and wire the search, invite and tab listeners. While the fragment is resumed, runnable
 * asks Middleware to sync chat rooms, reloads and reorders the rooms into adapterRoom, and reposts
 * itself every 2000 ms; onResume starts that loop and onPause stops it. The two tab listeners swap
 * which list, search bar and invite row are visible.
 */
package com.obvilin.app;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class SocialFragment extends Fragment {
    /**
     * Set by onCreateView and read by onActivityCreated, so views are looked up only after
     * inflation.
     */
    private View rootView;
    /**
     * Host activity, assigned in onActivityCreated; the runnable and every listener reach the
     * database and shared fields through it.
     */
    public MainActivity main;
    /**
     * Runs runnable on the looper of the thread that built the fragment; onPause removes pending
     * posts from it.
     */
    private Handler handler = new Handler();
    /**
     * Filled at start and refreshed by runnable; the chat tab attaches it to listConv and reads
     * its count.
     */
    private RoomAdapter adapterRoom = null;
    /**
     * Friends adapter; the search listener replaces its contents with the filtered list.
     */
    private FriendAdapter adapterFriend = null;
    /**
     * Empty-chat label, shown by the chat tab only when adapterRoom has no rows.
     */
    private TextView zeroConv = null;
    /**
     * One polling step: request a sync, rebuild the room list, then schedule the next step, so the
     * loop continues because each run posts itself again.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // runOnUiThread runs the block at once if this is already the UI thread and otherwise
            // queues it, so the database read below may still see the rooms from before this sync.
            main.runOnUiThread(new Runnable() {
                public void run() {
                    String[] tab_param = new String[1];
                    tab_param[0] = "Contributors";
                    Middleware mid_ware = new Middleware(main);

                    // Each failure is only printed; the rooms are still reloaded and the next run
                    // is still posted.
                    try {
                        mid_ware.syncChatRoomBackground(tab_param);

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

            // Rooms of the current user, reordered by ordonRoom so the highest getModif comes
            // first.
            ArrayList<ChatRoom> tmp = main.db.getChatRoomWithUser(main.db.getUserConfig().getId());
            ArrayList<ChatRoom> aff = ordonRoom(tmp);

            // The null check skips the refresh when no adapter exists yet; here the empty label is
            // only hidden when rooms exist, and showing it is left to the chat tab listener.
            if (adapterRoom != null) {
                if (aff.size() > 0)
                    zeroConv.setVisibility(View.INVISIBLE);
                // clear then addAll replaces the rows in place, so listConv keeps the same adapter
                // object.
                adapterRoom.clear();
                adapterRoom.addAll(aff);
                adapterRoom.notifyDataSetChanged();
            }
            // Reposting makes the refresh repeat every 2000 ms until onPause removes it.
            handler.postDelayed(this, 2000);
        }
    };
    @SuppressWarnings("deprecation")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The cast means this fragment must be hosted by MainActivity, otherwise it throws
        // ClassCastException.
        main = ((MainActivity) getActivity());
        main.loadActionBar(0, "SOCIAL");

        if (main.menuIsShow) {
            main.closeMenu();
        }
        main.inSocial = false;

        // rootView was inflated in onCreateView, which the fragment lifecycle runs before
        // onActivityCreated.
        final TextView onglet1 = (TextView) rootView.findViewById(R.id.onglet1);
        final TextView onglet2 = (TextView) rootView.findViewById(R.id.onglet2);

        final ImageView ongletActif1 = (ImageView) rootView.findViewById(R.id.ongletActif1);
        final ImageView ongletActif2 = (ImageView) rootView.findViewById(R.id.ongletActif2);

        final RelativeLayout searchBar = (RelativeLayout) rootView.findViewById(R.id.relativeLayoutSearch);

        final RelativeLayout friendInvit = (RelativeLayout) rootView.findViewById(R.id.relativeLayoutInvitAmi);

        final TextView inviteText = (TextView) rootView.findViewById(R.id.imageButton);

        zeroConv = (TextView) rootView.findViewById(R.id.zeroConv);

        // App 53 => pas de contact
        if(main.appID.equals("53")) {
            friendInvit.setVisibility(View.GONE);
        }

        inviteText.setTypeface(main.knockout);
        inviteText.getPaint().setSubpixelText(true);
        inviteText.setText(main.getString(R.string.inviter_tout_vos_amis));
        inviteText.setTextColor(Color.WHITE);
        inviteText.setTextSize(22);

        final TextView amis_study = (TextView) rootView.findViewById(R.id.amis_studdy);
        amis_study.setTypeface(main.knockout);
        amis_study.getPaint().setSubpixelText(true);
        amis_study.setTextColor(Color.GRAY);
        amis_study.setText(main.getString(R.string.tes_amis_obvilin));

        // App 53 => pas de contact
        if(main.appID.equals("53")) {
            amis_study.setText("");
        }

        onglet1.setTypeface(main.knockout);
        onglet1.getPaint().setSubpixelText(true);
        onglet2.setTypeface(main.knockout);
        onglet2.getPaint().setSubpixelText(true);

        // Initial state matches the friends tab: its marker is shown and the chat list is hidden
        // below.
        ongletActif1.setVisibility(View.VISIBLE);
        ongletActif2.setVisibility(View.INVISIBLE);

        final String AMIS = main.getString(R.string.amis);
        final String CHAT = main.getString(R.string.chat);

        onglet1.setText(AMIS.toUpperCase());
        onglet1.setTextColor(Color.BLACK);

        onglet2.setText(CHAT.toUpperCase());

        zeroConv.setTypeface(main.knockout);
        zeroConv.getPaint().setSubpixelText(true);

        final String NO_CONV = main.getString(R.string.aucune_conversation).toUpperCase();
        zeroConv.setText(NO_CONV);

        final ListView listView = (ListView) rootView.findViewById(R.id.listAmi);
        final ListView listConv = (ListView) rootView.findViewById(R.id.listConvers);
        listConv.setVisibility(View.INVISIBLE);

        // Friends are loaded once here; the search listener reloads them from main.db on every
        // query change instead of filtering this list.
        final ArrayList<Friend> rs = main.db.getFriend(0);
        System.out.println("testList=>"+rs);
        adapterFriend = new FriendAdapter("list", main, android.R.layout.simple_list_item_1, rs);

        // Same load and ordering as the runnable, so the chat list has rows before the first poll.
        ArrayList<ChatRoom> tmp = main.db.getChatRoomWithUser(main.db.getUserConfig().getId());
        ArrayList<ChatRoom> aff = ordonRoom(tmp);
        adapterRoom = new RoomAdapter("list", main, android.R.layout.simple_list_item_1, aff);

        // Only the friends list gets an adapter now; listConv gets adapterRoom when the chat tab
        // is clicked.
        listView.setAdapter(adapterFriend);

        final SearchView searchView = (SearchView)rootView.findViewById(R.id.searchView);
        searchView.setQueryHint(main.getString(R.string.recharcher_ami));
        // The field is expanded here and loses focus further down, so it starts open but
        // unfocused.
        searchView.setIconified(false);
        searchView.setSelected(false);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String arg0) {
                // Returning false leaves submit to the SearchView's default handling, since
                // filtering already happens on each change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String arg0) {

                ArrayList<Friend> al = main.db.getFriend(0);
                ArrayList<Friend> copy = new ArrayList<Friend>();

                for(Friend n : al){

                    // The query is read from searchView, and Pattern.quote makes it literal, so
                    // find() matches it anywhere in the name ignoring case: the query "an" keeps
                    // "Anna" and "Jean". An empty query matches every friend and restores the full
                    // list.
                    final Pattern pattern = Pattern.compile(Pattern.quote(searchView.getQuery().toString()), Pattern.CASE_INSENSITIVE);
                    final Matcher matcher = pattern.matcher(n.getName());
                    if(matcher.find()) {
                        copy.add(n);
                    }
                }

                adapterFriend.clear();
                adapterFriend.addAll(copy);
                adapterFriend.notifyDataSetChanged();

                return false;
            }

        });

        searchView.clearFocus();

        friendInvit.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                // A fresh JSONObject replaces main.parameters before tracking; a JSONException
                // only skips the tracking, and the invite dialog still opens.
                main.parameters = new JSONObject();
                try {
                    // Concatenating with an empty string sends the user id as a string.
                    main.parameters.put("UID", main.db.getUserConfig().getId()+"");
                    main.trackOmniataEvent("invite_friends", main.parameters);
                } catch (JSONException e) {
                }
                sendRequestDialog();
            }
        });

        // The friends tab shows its list and search bar and hides the chat list and empty label.
        onglet1.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {

                ongletActif1.setVisibility(View.VISIBLE);
                ongletActif2.setVisibility(View.INVISIBLE);
                searchBar.setVisibility(View.VISIBLE);
                // Re-shows the invite row, except for the app id whose check above hid it at start.
                friendInvit.setVisibility(main.appID.equals("53") ? View.GONE : View.VISIBLE);
                amis_study.setVisibility(View.VISIBLE);
                listView.setVisibility(View.VISIBLE);
                listConv.setVisibility(View.INVISIBLE);
                onglet1.setTextColor(Color.BLACK);
                onglet2.setTextColor(Color.GRAY);

                zeroConv.setVisibility(View.INVISIBLE);

                listView.setAdapter(adapterFriend);
            }
        });

        // The chat tab shows its list and hides the search and invite controls; the empty label
        // appears only when adapterRoom.getCount() is 0.
        onglet2.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {

                ongletActif1.setVisibility(View.INVISIBLE);
                ongletActif2.setVisibility(View.VISIBLE);
                searchBar.setVisibility(View.INVISIBLE);
                friendInvit.setVisibility(View.INVISIBLE);
                amis_study.setVisibility(View.INVISIBLE);
                listView.setVisibility(View.INVISIBLE);
                listConv.setVisibility(View.VISIBLE);
                onglet1.setTextColor(Color.GRAY);
                onglet2.setTextColor(Color.BLACK);

                if(adapterRoom.getCount() <= 0)
                    zeroConv.setVisibility(View.VISIBLE);

                // The first click is when listConv first gets an adapter; later clicks reattach
                // the same one.
                listConv.setAdapter(adapterRoom);
            }
        });
    }

    @Override
    public void onPause(){
        // Removing callbacks before pausing stops the polling loop, so no sync or refresh runs
        // while the fragment is paused.
        handler.removeCallbacks(runnable);
        super.onPause();
    }

    @Override
    public void onResume() {
        // Starts polling almost at once after resume; each run then reschedules itself.
        handler.postDelayed(runnable, 1);
        super.onResume();
    }


    // Sorts rooms by descending modification value
    private ArrayList<ChatRoom> ordonRoom(ArrayList<ChatRoom> rooms) {
        // Insertion sort. With values 5, 9, 5 the list becomes [5], then 9 goes to index 0 giving
        // [9,5], then the second 5 passes both and lands at the end, giving [9,5,5]. An empty
        // input returns an empty list.
        int beg = 0;
        boolean isAdded;
        ArrayList<ChatRoom> ord_room = new ArrayList<ChatRoom>();
        while (beg < rooms.size()) {
            ChatRoom room = rooms.get(beg);
            int index = 0;
            isAdded = false;
            while(index < ord_room.size() && !isAdded) {
                // Strict < places a room after existing ones with an equal value, so ties keep
                // their input order.
                if(ord_room.get(index).getModif() < room.getModif()) {
                    isAdded = true;
                } else {
                    index++;
                }

            }
            ord_room.add(index, room);
            beg++;
        }
        return ord_room;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        rootView = inflater.inflate(R.layout.social, container ,false);
        return rootView;
    }

    private void sendRequestDialog() {
        Bundle gameRequestContent = new Bundle();
        gameRequestContent.putString("message", "Join me on Study Quizz!");
        String applink = main.getString(R.string.app_link);
        // The ###ID### placeholder is replaced with main.appID to build the preview image address.
        String previewImage = "http://app-backend.example/Applications/AppIcon/app_###ID###.png";
        previewImage = previewImage.replace("###ID###", main.appID);
        System.out.println("APPLINK=>"+applink);
        // The dialog opens only when AppInviteDialog.canShow() is true; otherwise the click does
        // nothing beyond tracking.
        if (AppInviteDialog.canShow()){
            AppInviteContent content = new AppInviteContent.Builder()
                    .setApplinkUrl(applink)
                    .setPreviewImageUrl(previewImage)
                    .build();
            AppInviteDialog.show(this, content);
        }
    }

}

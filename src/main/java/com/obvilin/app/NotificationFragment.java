/*
 * Shows the notifications screen. onCreateView inflates the layout and keeps it, and
 * onActivityCreated, which runs after it, finds a waiting message, an empty-state message and the
 * list through it. It also styles both messages and sets the action bar title. When the activity
 * reports a connection it starts a notification sync through a Middleware built with the activity;
 * otherwise the waiting text is replaced by a message asking the user to connect.
 */
package com.obvilin.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;

public class NotificationFragment extends Fragment {
    public MainActivity main;
    private View rootView;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.notification, container, false);
        return rootView;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        main = (MainActivity) getActivity();

        final TextView waitnotif = (TextView) rootView.findViewById(R.id.waitNotif);
        final TextView textView = (TextView) rootView.findViewById(R.id.noNotif);
        final ListView listView = (ListView) rootView.findViewById(R.id.listNotif);

        waitnotif.setText(main.getString(R.string.patientez));
        textView.setText(main.getString(R.string.no_notification));

        // Only the waiting message starts visible; nothing in this method makes the list or the
        // empty-state text visible.
        listView.setVisibility(View.INVISIBLE);
        textView.setVisibility(View.INVISIBLE);
        waitnotif.setVisibility(View.VISIBLE);

        textView.setTypeface(main.knockout);
        textView.getPaint().setSubpixelText(true);
        waitnotif.setTypeface(main.knockout);
        waitnotif.getPaint().setSubpixelText(true);

        main.loadActionBar(0, main.getString(R.string.notification).toUpperCase());


        if (main.isInternet) {

            // The sync's checked exceptions are printed and otherwise ignored, so this method
            // changes nothing on screen when the sync fails.
            try {
                (new Middleware(main)).syncNotif();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            waitnotif.setText("Vous devez être connecté pour accéder à vos notifications !");
        }

    }

}

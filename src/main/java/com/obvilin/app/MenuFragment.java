/*
 * Inflates the menu layout without attaching it, since the fragment manager attaches the returned
 * view itself. main is set only in onActivityCreated, which runs after onCreateView, so it is
 * still null while the view is being created.
 */
package com.obvilin.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MenuFragment extends Fragment {

    // This is the Fragment's main activity object.
    public MainActivity main;

    // Declare layoutels
    private View rootView;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        main = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.menu, container, false);

        return rootView;
    }
}

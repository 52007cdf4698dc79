/*
 * Inflates squizz_home_item rows and loads a banner image into each one with Picasso. getView
 * ignores position and the list passed to the constructor and reads main.squizz instead, so every
 * row shows the same banner.
 */
package com.obvilin.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SquizzAdapter extends ArrayAdapter<Squizz> {

    private MainActivity main;

    public SquizzAdapter(final MainActivity _main, int textViewResourceId, ArrayList<Squizz> items) {
        super(_main, textViewResourceId, items);
        this.main = _main;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {

        // If main.squizz is null, the view is returned unfilled, and a recycled view keeps its
        // previous image.
        Squizz item = main.squizz;

        View view = v;
        // A recycled row is reused, and only a null one is inflated.
        if (view == null) {
            LayoutInflater vi = (LayoutInflater) main.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.squizz_home_item, null);
        }

        if (item != null) {

            final ImageView logo = (ImageView) view.findViewById(R.id.logo);

            String imgUrl = main.EXTERNALURL + item.getBanner();
            System.out.println("SQUIZZ IMAGE => "+imgUrl);

            Picasso.with(logo.getContext())
                    .load(imgUrl)
                    .into(logo);
        }
        return view;
    }
}

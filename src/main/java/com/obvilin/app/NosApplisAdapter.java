/*
 * Fills a list in MainActivity with NosApplis items, one image per row. getView reuses a recycled
 * row when one is given and inflates nosapplis_item otherwise. Each row's image is the drawable
 * named by the item's getImg.
 */
package com.obvilin.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

public class NosApplisAdapter extends ArrayAdapter<NosApplis> {


    private MainActivity main;
    private ArrayList<NosApplis> nosApplis;

    public NosApplisAdapter(String tag, MainActivity activity, int textViewResourceId, ArrayList<NosApplis> objects) {
        super(activity, textViewResourceId, objects);
        this.nosApplis = objects;
        main = activity;
        System.out.println("NosApplisAdapter =====> "+objects.size());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NosApplis c = nosApplis.get(position);
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) main.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.nosapplis_item, null);
        }
        if (c != null) {
            ImageView adsImage = (ImageView) convertView.findViewById(R.id.adsFullscreen);

            System.out.println(c.getImg());
            // getIdentifier looks the drawable up by name at run time and returns 0 when no
            // drawable has that name.
            int id = main.getResources().getIdentifier(c.getImg(), "drawable", main.getPackageName());

            adsImage.setImageResource(id);
        }

        return convertView;
    }
}

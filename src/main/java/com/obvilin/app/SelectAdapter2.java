/*
 * Works like SelectAdapter but picks the row layout from substrings of type. Rows of type "np" or
 * "tags" keep the original case at 18sp and are tagged with their string. "np" rows are also
 * highlighted when their position is in main.mSelectedItem. Other rows are uppercased at 16sp.
 * Every row hides its arrow.
 */
package com.obvilin.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class SelectAdapter2 extends ArrayAdapter<String> {

    private ArrayList<String> values;
    private MainActivity main;
    private String type;

    public SelectAdapter2(String t,MainActivity c,int id,ArrayList<String> v) {
        super(c,id,v);
        this.values = v;
        this.main = c;
        this.type = t;
    }

    @SuppressLint("WrongConstant")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // Récupère notre matière courante
        if(this.values.size()>0) {
            String mat = this.values.get(position);
            // Création d'une vue pour un seul objet de notre ArrayList
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) main.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // "np" is tested first, so a type containing both "np" and "tags" uses the np
                // layout. The layout is chosen only when a row is inflated, but type is fixed per
                // adapter, so recycled rows already have the right layout.
                if(type.contains("np"))
                    v = vi.inflate(R.layout.select_item_np, null);
                else if(type.contains("tags"))
                    v = vi.inflate(R.layout.select_item_np2, null);
                else
                    v = vi.inflate(R.layout.select_item2, null);
            }
            if (mat != null) {
                TextView name = (TextView) v.findViewById(R.id.catName);
                ImageView fleche = (ImageView) v.findViewById(R.id.fleche);

                name.setTypeface(main.roboto);
                if(type.contains("np") || type.contains("tags")){
                    name.setTextSize(18f);
                    name.setText(Html.fromHtml(mat));
                    // The tag holds the raw string, before HTML conversion.
                    v.setTag(mat);
                    if(type.contains("np")) {
                        RelativeLayout rl = (RelativeLayout) v.findViewById(R.id.ctitemnp);
                        // The row counts as selected when main.mSelectedItem contains the position
                        // as text. Both branches set the background and text colour, so a recycled
                        // row never keeps the other state.
                        if (main.mSelectedItem.indexOf("" + position) > -1) {
                            rl.setBackgroundResource(R.drawable.bgfullblue2);
                            name.setTextColor(Color.parseColor("#ffffff"));
                        } else {
                            rl.setBackgroundResource(R.drawable.bgfullgray3);
                            name.setTextColor(ContextCompat.getColor(main, R.color.title));
                        }
                    }
                }
                else {
                    name.setTextSize(16f);
                    name.setText(Html.fromHtml(mat.toUpperCase()));
                }

                // setTextAlignment exists only from API 17, so older devices keep the alignment
                // defined in the layout.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                    name.setTextAlignment(name.TEXT_ALIGNMENT_CENTER);
                name.getPaint().setSubpixelText(true);
                // GONE rather than INVISIBLE, so the arrow takes no space in these rows.
                fleche.setVisibility(View.GONE);
            }

        }
        return v;
    }

}

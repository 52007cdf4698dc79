/*
 * Shows each string in a select_item row, uppercased and rendered as HTML in the Roboto typeface.
 * An arrow icon is hidden by default and shown only on the row matching the user's saved choice.
 * The type given to the constructor decides whether that choice is the gender, UE or school read
 * from main.db.getUserConfig().
 */
package com.obvilin.app;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class SelectAdapter extends ArrayAdapter<String> {

    private ArrayList<String> values;
    private MainActivity main;
    private String type;

    public SelectAdapter(String t,MainActivity c,int id,ArrayList<String> v) {
        super(c,id,v);
        this.values = v;
        this.main = c;
        this.type = t;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // Récupère notre matière courante
        if(this.values.size()>0) {
            String mat = this.values.get(position);
            // Création d'une vue pour un seul objet de notre ArrayList
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) main.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.select_item, null);
            }
            if (mat != null) {
                TextView name = (TextView) v.findViewById(R.id.catName);
                ImageView fleche = (ImageView) v.findViewById(R.id.fleche);
                name.setText(Html.fromHtml(mat.toUpperCase()));
                name.setTypeface(main.roboto);
                name.getPaint().setSubpixelText(true);
                // Hidden on every bind, because a recycled row would otherwise keep the arrow from
                // an earlier position.
                fleche.setVisibility(View.INVISIBLE);
                if (type == "gender") {
                    // Gender 0 is matched to the label "Homme" and 1 to "Femme"; any other value
                    // marks no row.
                    if (main.db.getUserConfig().getGender() == 0 && mat.equals("Homme"))
                        fleche.setVisibility(View.VISIBLE);
                    if (main.db.getUserConfig().getGender() == 1 && mat.equals("Femme"))
                        fleche.setVisibility(View.VISIBLE);
                }
                if (type == "ue") {
                    // A UE id of 0 or below means none is chosen. Otherwise the row whose text
                    // equals that UE's title is marked, and a missing UE marks nothing.
                    if (main.db.getUserConfig().getUe() > 0) {
                        if (main.db.getUserConfig().getUe() > 0
                                && main.db.getUeWithId(main.db.getUserConfig().getUe()) != null
                                && main.db.getUeWithId(main.db.getUserConfig().getUe()).getTitle().equals(mat))
                            fleche.setVisibility(View.VISIBLE);
                    }
                }
                if (type == "school") {
                    if (main.db.getUserConfig().getSchool() > 0) {
                        // Same rule as UE: the school is looked up by id and the row whose text
                        // equals its title is marked.
                        School u = main.db.getSchoolWithId(main.db.getUserConfig().getSchool());
                        if (u != null && u.getTitle().equals(mat))
                            fleche.setVisibility(View.VISIBLE);
                    }
                }
            }

        }
        return v;
    }

}

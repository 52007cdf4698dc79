/*
 * Shows a screen of other apps. The layout is inflated in onCreateView and kept in rootView, and
 * onActivityCreated, which runs later, finds every child view through it. That method closes the
 * host's side menu if it is open, sets the action bar title and styles a fixed intro text. For two
 * specific app IDs it hides the grid and loads a web page into an embedded WebView. For every
 * other ID it fills the grid with a hardcoded list of entries, each with a title, a drawable name
 * and a store link, and opens the tapped entry's link through ACTION_VIEW.
 */
package com.obvilin.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class NosApplisFragment extends Fragment {

    /**
     * Set in onCreateView and read in onActivityCreated, so it is null until the view has been
     * inflated.
     */
    private View rootView;
    public MainActivity main;

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.nosaplis, container, false);

        return rootView;
    }

    /**
     * The setup runs here rather than in onCreateView because it needs getActivity() as a
     * MainActivity, whose menu state, typeface and appID drive the screen; under any other host
     * activity the cast throws ClassCastException.
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        main = (MainActivity) getActivity();

        if (main.menuIsShow)
            main.closeMenu();

        main.loadActionBar(0, "NOS APPLICATIONS");

        TextView nosApplisTxt = (TextView) rootView.findViewById(R.id.nosapplis_txt);
        String textToDisplay = "At vero eos et accusamus et iusto odio dignissimos ducimus qui blanditiis praesentium voluptatum deleniti atque corrupti quos dolores et quas molestias excepturi sint occaecati cupiditate non provident.";
        // The fixed text is uppercased before display, and subpixel text positioning is turned on
        // for its paint, as for every text styled with the custom typefaces.
        nosApplisTxt.setText(textToDisplay.toUpperCase());
        nosApplisTxt.setTypeface(main.knockout);
        nosApplisTxt.getPaint().setSubpixelText(true);

        GridView gridView = (GridView) rootView.findViewById(R.id.nosApplisGridView);
        RelativeLayout ctNosApplisWebView = (RelativeLayout) rootView.findViewById(R.id.ctNosApplisWebView);
        WebView nosApplisWebView = (WebView) rootView.findViewById(R.id.nosApplisWebView);

        // equals is called on main.appID itself, so a null appID throws here. For the two listed
        // IDs the grid is hidden and the web container shown; otherwise the visibility of both
        // stays as the layout defines it and the WebView is never loaded.
        if(main.appID.equals("35") || main.appID.equals("32")){

            gridView.setVisibility(View.GONE);
            ctNosApplisWebView.setVisibility(View.VISIBLE);

            String urlWebView =  "http://backend.quizapp.example/globalExam.html";

            nosApplisWebView.loadUrl(urlWebView);

        }else {

            ArrayList<NosApplis> applis = new ArrayList<NosApplis>();
            applis.add(new NosApplis("Bac", "app_bac", "https://play.google.com/store/apps/details?id=com.obvilin.bac"));
            applis.add(new NosApplis("Licence de droit", "app_droit", "https://play.google.com/store/apps/details?id=com.obvilin.licencedroit"));
            applis.add(new NosApplis("Brevet", "app_brevet", "https://play.google.com/store/apps/details?id=com.obvilin.brevet2014"));
            applis.add(new NosApplis("Prepa HEC", "app_hec", "https://play.google.com/store/apps/details?id=com.obvilin.prepahec"));
            applis.add(new NosApplis("Math sup/spé", "app_math", "https://play.google.com/store/apps/details?id=com.obvilin.mathssupspe"));
            applis.add(new NosApplis("Master droit", "app_masterdroit", "https://play.google.com/store/apps/details?id=com.obvilin.masterdroit"));
            applis.add(new NosApplis("Seconde", "app_seconde", "https://play.google.com/store/apps/details?id=com.obvilin.seconde"));
            applis.add(new NosApplis("Eco Gestion", "app_ecogestion", "https://play.google.com/store/apps/details?id=com.obvilin.ecogestion"));
            applis.add(new NosApplis("Premiere", "app_premiere", "https://play.google.com/store/apps/details?id=com.obvilin.premiere"));
            applis.add(new NosApplis("IEP", "app_iep", "https://play.google.com/store/apps/details?id=com.obvilin.concoursiep"));
            applis.add(new NosApplis("Sesame", "app_sesame", "https://play.google.com/store/apps/details?id=com.obvilin.accessesame"));
            applis.add(new NosApplis("ingePostBac", "app_ingepostbac", "https://play.google.com/store/apps/details?id=com.obvilin.ingespostbac"));

            // final so that the click listener below can read items back from it; the list is
            // passed as built, so grid order matches the order of the add calls.
            final NosApplisAdapter adapter = new NosApplisAdapter("list", main, android.R.layout.simple_list_item_1, applis);

            gridView.setAdapter(adapter);

            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {

                    // position indexes the adapter, which holds applis in insertion order, so
                    // tapping the fourth cell opens the fourth entry's link; startActivity throws
                    // ActivityNotFoundException if no installed app can view the URI.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(adapter.getItem(position).getLink()));
                    startActivity(intent);
                }
            });
        }
    }
}

/*
 * Runs a sign-up completion screen in one of two forms, chosen by app ID. The newer form is a step
 * machine: `npStep` names the current step (regions, schools, filieres, tag levels, tags, rgpd,
 * notification). `loadNpScreen`, the next button and `backNewProcess` move between steps, and
 * `npSelected`/`npIdSelected` collect the picked names and ids under each step's key. The older
 * form drives a ViewFlipper through pages from the `tNext` click handler. Along the way it fills a
 * tag cloud, school and ue lists and, for app 53, nested qualification lists held in `customData`.
 * Both forms save choices through `main.db.updateUserConfig` and end with a profile sync.
 */
package com.obvilin.app;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every view lookup goes through `rootView`, which `onCreateView` inflates; the process methods
 * can only run after that, which is why they start from `onActivityCreated`.
 */
public class CompleteFragment extends Fragment {
    /**
     * Host activity, cast in `onActivityCreated`. Supplies the database, app ID, fonts, server
     * host, screen width and the shared `mSelectedItem` list used by every method here.
     */
    public MainActivity main;
    private View rootView;
    /**
     * Country display names for the app 53 spinner, sorted alphabetically; the spinner position
     * indexes this list.
     */
    public List<String> countries;
    /**
     * Maps a country display name back to its code, the reverse of the server's code-to-name
     * object, so the spinner's chosen name can be turned into the code written to `edit_country`.
     */
    public HashMap<String, String> countriesCode;
    /**
     * Set back to 0 each time `loadTagViewsSelected` starts a new row of selected tags.
     */
    public int mTextViewId = 0;
    public UserConfig config;
    /**
     * Tag TextViews the user has picked in the older form, kept in pick order. Membership is
     * tested with `indexOf`, i.e. by view identity, and their texts are joined with commas into
     * `user[tags]` at send time.
     */
    public ArrayList<View> tagViews;
    /**
     * Checkbox states as the strings "0" or "1", flipped by the checkbox images in both forms.
     * `rgpd1` must be "1" before the phone step may go on; `rgpd2` is saved as it stands.
     */
    String rgpd1 = "0";
    String rgpd2 = "0";

    /**
     * Layout cursor for `loadTagViewsSelected`: tags on the current row, pixel width used so far
     * and row count. All three are reset at the start of each redraw.
     */
    public int tagcpt = 0;
    public LinearLayout tagctLinearLayout = null;
    public int taglinewidth = 0;
    public int tagnblines = 0;

    /**
     * School list that the visible school ListView was built from. The search watcher replaces it
     * with query results, and click handlers scan it to turn a clicked title back into a school
     * id, so it must match the list on screen.
     */
    public ArrayList<School> tpmData;

    /**
     * App 53 only: maps a group key such as "qualif2_ACT" or "admJobs" to an ordered code-to-label
     * map. LinkedHashMap keeps insertion order, which becomes the display order of each list.
     */
    LinkedHashMap<String, LinkedHashMap> customDataObj;
    /**
     * App 53 only: the chosen code for each group key, with "" meaning not chosen yet. The click
     * handlers test for "" to tell a first pick from a tap that undoes the pick.
     */
    LinkedHashMap<String, String> customData;
    /**
     * Code-to-label map for the list level the user is choosing from right now. Handlers match a
     * tapped label against its values to find the code.
     */
    LinkedHashMap<String, String> mapselected;

    /**
     * Height of the school container, captured on the first global-layout callback. Later
     * callbacks shrink the container from this base by the keyboard height.
     */
    public int ctHeight;
    /**
     * Last measured gap between the root view height and the visible frame height, in pixels.
     */
    public int heightDifference;
    // The keyboard listener of the school step, removed before another is added and at destroy.
    private ViewTreeObserver.OnGlobalLayoutListener keyboardListener;

    /**
     * Names shown in the new-form list and their ids, kept index-aligned. The search watcher
     * replaces both together, so a tapped position always reads the id that belongs to the shown
     * name.
     */
    public ArrayList<String> currentValues;
    public ArrayList<String> currentIdValues;

    /**
     * Picks of the new form keyed by step name, names in `npSelected` and ids in `npIdSelected`.
     * Under "tags" `npSelected` holds an array of saved universes. The next button checks
     * `has(npStep)` before advancing.
     */
    public JSONObject npSelected;
    public JSONObject npIdSelected;
    public TextView btnpaddunivers;
    public ImageView npgoodtogo, nptagprez;
    public RelativeLayout npcttagok, npsearchct;
    public RelativeLayout btnewprocess;
    public ListView nplistview;
    public EditText npsearch;
    public LinearLayout nplisttag;
    public TextView nptxt;
    /**
     * Current step of the new form. Both the next and back handlers branch on it, and
     * `loadNpScreen` sets it to the step it draws.
     */
    public String npStep = "regions";
    /**
     * Reset to null whenever the search text changes.
     */
    View viewSelected = null;
    /**
     * 1 or 0 from the notification choice, sent as `user[notification]`. It starts at 1, but the
     * next button stays hidden until one of the two choice buttons is tapped.
     */
    public int sendnotification = 1;

    /**
     * Looks up the host activity and its stored user config, marks this fragment as current, then
     * shows and fills either the new or the old layout.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        main = (MainActivity) getActivity();
        main.loadActionBar(2,"");
        config = main.db.getUserConfig();

        main.currentView = "complete";
        main.mCurrentFragment = this;

        RelativeLayout newprocess = (RelativeLayout) rootView.findViewById(R.id.newprocess);
        RelativeLayout oldprocess = (RelativeLayout) rootView.findViewById(R.id.oldprocess);
        // The listed app IDs get the old ViewFlipper form; every other app gets the new step form.
        // `newCompleteProcess` needs API 21, so it is called only on Lollipop or later.
        if (!main.appID.equals("54") && !main.appID.equals("49") && !main.appID.equals("50") && !main.appID.equals("53") && !main.appID.equals("55")  && !main.appID.equals("56") && !main.appID.equals("68")) {
            newprocess.setVisibility(View.VISIBLE);
            oldprocess.setVisibility(View.GONE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                newCompleteProcess();
            }
        }else{
            newprocess.setVisibility(View.GONE);
            oldprocess.setVisibility(View.VISIBLE);
            oldCompleteProcess();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the keyboard listener that `loadSelectSchool` put on the activity's layout, so
        // it stops resizing the container of this destroyed view.
        main.myLayout.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardListener);
    }

    /**
     * Starts the new form with empty pick objects, binds the shared widgets to fields and wires
     * the back, next and add-universe buttons. The first screen is regions.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void newCompleteProcess() {
        main.currentView = "complete";

        npSelected = new JSONObject();
        npIdSelected = new JSONObject();

        npsearch = (EditText) rootView.findViewById(R.id.npsearch);
        npsearch.setTypeface(main.roboto);
        nptxt = (TextView) rootView.findViewById(R.id.nptxt);
        nptxt.setTypeface(main.roboto);
        btnewprocess = (RelativeLayout) rootView.findViewById(R.id.btnewprocess);
        npcttagok = (RelativeLayout) rootView.findViewById(R.id.npcttagok);
        npsearchct = (RelativeLayout) rootView.findViewById(R.id.npsearchct);
        btnpaddunivers = (TextView) rootView.findViewById(R.id.btnpaddunivers);
        npgoodtogo = (ImageView) rootView.findViewById(R.id.npgoodtogo);
        nptagprez = (ImageView) rootView.findViewById(R.id.nptagprez);
        npcttagok.setVisibility(View.GONE);

        TextView btnewprocesstxt = (TextView) rootView.findViewById(R.id.btnewprocesstxt);
        btnewprocesstxt.setTypeface(main.roboto);

        nplistview = (ListView) rootView.findViewById(R.id.nplistview);
        nplisttag = (LinearLayout) rootView.findViewById(R.id.nplisttag);
        nplisttag.setVisibility(View.GONE);

        // Regions is always the first screen; the other steps are reached only through the next
        // and back handlers below.
        try {
            loadNpScreen("regions");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ImageView back = (ImageView) rootView.findViewById(R.id.backnewprocess);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backNewProcess();
            }
        });
        // Next advances only once the current step has a pick. Path: regions, schools, filieres,
        // then the tag intro image (its tap opens taglevel1), then taglevel2, tags, rgpd,
        // notification, send. On taglevel1 with no new pick but at least one saved universe, next
        // goes straight to the rgpd step.
        btnewprocess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(npStep == "regions"){
                    if (npSelected.has("regions")) {
                        try {loadNpScreen("schools");} catch (JSONException e) {e.printStackTrace();}
                    }
                }else if(npStep == "schools"){
                    if (npSelected.has("schools")) {
                        try {loadNpScreen("filieres");} catch (JSONException e) {e.printStackTrace();}
                    }
                }else if(npStep == "filieres"){
                    if (npSelected.has("filieres")) {
                        try {loadNpScreen("tagprez");} catch (JSONException e) {e.printStackTrace();}
                    }
                }else if(npStep == "taglevel1"){
                    if (npSelected.has("taglevel1")) {
                        try {loadNpScreen("taglevel2");} catch (JSONException e) {e.printStackTrace();}
                    }else
                    if (npSelected.has("tags")) {
                        npLoadRgpd();
                    }
                }else if(npStep == "taglevel2"){
                    if (npSelected.has("taglevel2")) {
                        try {loadNpScreen("tags");} catch (JSONException e) {e.printStackTrace();}
                    }
                }else if(npStep == "taglevel3"){
                    if (npSelected.has("taglevel3")) {
                        try {loadNpScreen("tags");} catch (JSONException e) {e.printStackTrace();}
                    }
                }else if(npStep == "tags"){
                    if (npSelected.has("tags")) {
                        npLoadRgpd();
                    }
                }else if(npStep == "rgpd"){
                    // On the rgpd step, next runs the phone check, which moves on to the
                    // notification step only when it passes.
                    tcheckrgpd();
                }else if(npStep == "notification"){
                    // The button is hidden first and `npsendData` then builds and syncs the
                    // profile.
                    btnewprocess.setVisibility(View.GONE);
                    npsendData();
                }
            }
        });

        // Shown on the summary after the first universe is saved. It restores the list and goes
        // back to first-level tags so another universe can be added.
        btnpaddunivers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nplistview.setVisibility(View.VISIBLE);
                npcttagok.setVisibility(View.GONE);
                npsearchct.setVisibility(View.GONE);
                btnpaddunivers.setVisibility(View.GONE);
                try {loadNpScreen("taglevel1");} catch (JSONException e) {e.printStackTrace();}
            }
        });
    }
    /**
     * Steps back one screen by reloading the previous step. Regions has no back button because
     * `loadNpScreen` hides it there.
     */
    public void backNewProcess(){
         if(npStep == "schools"){
             try {loadNpScreen("regions");} catch (JSONException e) {e.printStackTrace();}
        }else if(npStep == "filieres"){
             try {loadNpScreen("schools");} catch (JSONException e) {e.printStackTrace();}
        }else if(npStep == "taglevel1"){
             try {loadNpScreen("filieres");} catch (JSONException e) {e.printStackTrace();}
        }else if(npStep == "taglevel2"){
             try {loadNpScreen("taglevel1");} catch (JSONException e) {e.printStackTrace();}
        }else if(npStep == "tags"){
             // The saved universe's picks are gone, so back leads to the first-level list.
             try {loadNpScreen("taglevel1");} catch (JSONException e) {e.printStackTrace();}
        }else if(npStep == "rgpd"){
             // The rgpd panel replaces the list panel, so going back has to swap them again before
             // reloading the first-level tag list.
             RelativeLayout newprocesscontent = (RelativeLayout) rootView.findViewById(R.id.newprocesscontent);
             RelativeLayout newprocessrgpd = (RelativeLayout) rootView.findViewById(R.id.newprocessrgpd);
             newprocesscontent.setVisibility(View.VISIBLE);
             newprocessrgpd.setVisibility(View.GONE);
             try {loadNpScreen("taglevel1");} catch (JSONException e) {e.printStackTrace();}
        }else if(npStep == "notification"){
             // From the notification panel, back shows the rgpd panel again and rebinds its
             // widgets. The checkbox values in `rgpd1`/`rgpd2` are kept.
             RelativeLayout newprocessnotification = (RelativeLayout) rootView.findViewById(R.id.newprocessnotification);
             RelativeLayout newprocessrgpd = (RelativeLayout) rootView.findViewById(R.id.newprocessrgpd);
             newprocessnotification.setVisibility(View.GONE);
             newprocessrgpd.setVisibility(View.VISIBLE);
             npLoadRgpd();
             btnewprocess.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Switches to the rgpd panel, which has a phone field and two checkboxes, and binds its
     * handlers. The actual check runs later from the next button through `tcheckrgpd`.
     */
    public void npLoadRgpd(){
        npStep = "rgpd";
        RelativeLayout newprocesscontent = (RelativeLayout) rootView.findViewById(R.id.newprocesscontent);
        RelativeLayout newprocessrgpd = (RelativeLayout) rootView.findViewById(R.id.newprocessrgpd);
        newprocesscontent.setVisibility(View.GONE);
        newprocessrgpd.setVisibility(View.VISIBLE);
        TextView nprgpdtxt = (TextView) rootView.findViewById(R.id.nprgpdtxt);
        nprgpdtxt.setText(Html.fromHtml("<span style='color:#52a3df'>Quelques informations,</span><br/>ajoute ton num\u00e9ro de t\u00e9l\u00e9phone pour valider ton compte."));

        TextView btrgpd2 = (TextView) rootView.findViewById(R.id.nprgpd2textView69);
        ImageView btrgpd1 = (ImageView) rootView.findViewById(R.id.nprgpd2imageView120);
        ImageView btrgpd2img = (ImageView) rootView.findViewById(R.id.nprgpd2imageView121);
        TextView jump = rootView.findViewById(R.id.nptextView66);
        EditText nprgpdPhoneEditText = rootView.findViewById(R.id.nprgpdPhoneEditText);

        // Tapping the hint label moves input focus to the phone field.
        jump.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                nprgpdPhoneEditText.requestFocus();
            }
        });
        // Each tap flips the checkbox image and the matching "0"/"1" field; the state lives in the
        // fragment field, so it survives leaving and reopening this panel.
        btrgpd1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (rgpd1.equals("0")) {
                    btrgpd1.setImageResource(R.drawable.sesamechecked);
                    rgpd1 = "1";
                } else {
                    btrgpd1.setImageResource(R.drawable.sesamecheck);
                    rgpd1 = "0";
                }
            }
        });

        btrgpd2img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (rgpd2.equals("0")) {
                    btrgpd2img.setImageResource(R.drawable.sesamechecked);
                    rgpd2 = "1";
                } else {
                    btrgpd2img.setImageResource(R.drawable.sesamecheck);
                    rgpd2 = "0";
                }
            }
        });
        // `toString` drops the previous underline span, so wrapping the plain text in `<u>` again
        // on a later call still gives a single underline.
        btrgpd2.setText(Html.fromHtml("<u>" + btrgpd2.getText().toString() + "</u>"));
        btrgpd2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stores "OK#" under the "loadCGU" key before opening the parameter screen with
                // the tapped view.
                main.writeData("OK#", "loadCGU");
                main.loadParameter(view);
            }
        });
    }
    /**
     * Validates the phone on the rgpd panel, asks the server whether that number is already
     * registered, then saves the rgpd choices and phone to the config and opens the notification
     * step.
     */
    public void tcheckrgpd(){
        TextView rgpd2textView = (TextView) rootView.findViewById(R.id.nprgpd2textView);
        TextView rgpd2textView62 = (TextView) rootView.findViewById(R.id.nprgpd2textView62);

        EditText nprgpdPhone = rootView.findViewById(R.id.nprgpdPhoneEditText);
        // Hides any message from the previous attempt so only the outcome of this check is shown.
        rgpd2textView62.setVisibility(View.GONE);

        String s = nprgpdPhone.getText().toString();
        // Accepts exactly one of three shapes for the whole string: ten digits ("0612345678"),
        // 3-3-4 with dashes ("061-234-5678"), or a bracketed 3 then 3 and 4 with an optional dash
        // ("(061)234-5678"). Spaces or a leading "+" fail.
        Pattern pattern = Pattern.compile("\\d{10}|(?:\\d{3}-){2}\\d{4}|\\(\\d{3}\\)\\d{3}-?\\d{4}");
        Matcher matcher = pattern.matcher(s);
        if (!s.equals("") && matcher.matches()) {
            MiddlewareHttpClient apiclient = new MiddlewareHttpClient(main);
            apiclient.init();
            // The request runs on this thread and its result is read right away. The form fields
            // go as "key##value" pairs: key "phone" and the typed number.
            JSONArray apiReturnPhone = apiclient.getData("POST", "https://" + main.server + "/users/tcheck/exists/" + main.appID, new String[]{"data[key]##phone", "data[value]##" + s});
            JSONObject apireturn = null;
            boolean testPrezRgpd = true;
            try {
                // If the reply has no first object, `apireturn` stays null and the number counts
                // as unused.
                apireturn = apiReturnPhone.getJSONObject(0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                // `exists == 1` means the number is already registered: the field is cleared and
                // the user stays on this step. A reply object without `exists` throws and also
                // blocks the step.
                if (apireturn != null && apireturn.getInt("exists") == 1) {
                    rgpd2textView62.setVisibility(View.VISIBLE);
                    rgpd2textView62.setText("Num\u00e9ro de t\u00e9l\u00e9phone d\u00e9j\u00e0 pr\u00e9sent dans notre base.");
                    nprgpdPhone.setText("");
                    testPrezRgpd = false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                testPrezRgpd = false;
            }
            // Only a number not found on the server gets here. The first checkbox is required; the
            // second is saved as it stands, "0" or "1".
            if (testPrezRgpd) {
                if (rgpd1.equals("1")) {
                    config.setRgpd1("1");
                    config.setRgpd2(rgpd2);
                    config.setPhone(s);
                    main.db.updateUserConfig(config);
                    loadAskNotification();
                } else main.dialogBox("Vous devez acceptez la politique de confidentialit\u00e9 pour pouvoir continuer.");
            }
        } else {
            rgpd2textView62.setVisibility(View.VISIBLE);
            rgpd2textView62.setText("Num\u00e9ro de t\u00e9l\u00e9phone \u00e9rron\u00e9");
            nprgpdPhone.setText("");
        }
    }
    /**
     * Shows the notification choice panel. The next button stays hidden until the user taps yes or
     * no, so `sendnotification` is always set by a choice before sending.
     */
    public void loadAskNotification(){
        npStep = "notification";
        RelativeLayout newprocessnotification = (RelativeLayout) rootView.findViewById(R.id.newprocessnotification);
        RelativeLayout newprocessrgpd = (RelativeLayout) rootView.findViewById(R.id.newprocessrgpd);
        newprocessnotification.setVisibility(View.VISIBLE);
        newprocessrgpd.setVisibility(View.GONE);
        btnewprocess.setVisibility(View.GONE);
        TextView npnotificationtxt = (TextView) rootView.findViewById(R.id.npnotificationtxt);
        npnotificationtxt.setTypeface(main.roboto);
        npnotificationtxt.setText(Html.fromHtml("<span style='color:#52a3df'>Afin de profiter plainement,</span><br/>de l'exp\u00e9rience obvilin nous te conseillons d'activer les notifications."));
        TextView npbtnotifok = (TextView) rootView.findViewById(R.id.npbtnotifok);
        TextView npbtnotifnok = (TextView) rootView.findViewById(R.id.npbtnotifnok);

        npbtnotifok.setTypeface(main.roboto);
        npbtnotifnok.setTypeface(main.roboto);

        // Yes and no share one pattern: set `sendnotification`, draw the tapped button filled and
        // the other outlined, then reveal next.
        npbtnotifok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendnotification = 1;

                npbtnotifnok.setBackgroundResource(R.drawable.bglineblue);
                npbtnotifnok.setTextColor(Color.parseColor("#52a3df"));

                npbtnotifok.setBackgroundResource(R.drawable.bgfullblue);
                npbtnotifok.setTextColor(Color.parseColor("#ffffff"));

                btnewprocess.setVisibility(View.VISIBLE);
            }
        });
        npbtnotifnok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendnotification = 0;

                npbtnotifok.setBackgroundResource(R.drawable.bglineblue);
                npbtnotifok.setTextColor(Color.parseColor("#52a3df"));


                npbtnotifnok.setBackgroundResource(R.drawable.bgfullblue);
                npbtnotifnok.setTextColor(Color.parseColor("#ffffff"));

                btnewprocess.setVisibility(View.VISIBLE);
            }
        });
    }
    /**
     * Builds the final profile from the new form's picks and config, saves the school, ue and
     * region ids to the config, then runs the sync.
     */
    public void npsendData(){
        // Slot 0 holds "Contributors" and slots 1 to 5 hold "key##value" entries. If reading
        // "tags" throws, the catch leaves slots 1 to 5 null and the ids below are not saved.
        String[] profile = new String[6];
        profile[0] = "Contributors";
        try {

            profile[1] = "user[tags]##" + npSelected.getJSONArray("tags").toString();
            profile[2] = "user[rgpd1]##" + config.getRgpd1();
            profile[3] = "user[rgpd2]##" + config.getRgpd2();
            profile[4] = "user[phone]##" + config.getPhone();
            profile[5] = "user[notification]##" + sendnotification;

            // Step ids are stored as strings in `npIdSelected`, so they are parsed back to ints
            // for the config; a school picked with id "12" is saved as 12.
            config.setSchool(Integer.parseInt(npIdSelected.getString("schools")));
            config.setUe(Integer.parseInt(npIdSelected.getString("filieres")));
            config.setRegion(Integer.parseInt(npIdSelected.getString("regions")));
            main.db.updateUserConfig(config);
        }catch (JSONException e) {
            e.printStackTrace();
        }
        Middleware middleware = new Middleware(main);
        // The flag is set before the sync starts, so it is already on while `syncUserLoad` runs.
        main.showSync = true;
        try {
            middleware.syncUserLoad(main.appID, "0", profile);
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
    /**
     * Draws one step of the new form. It hides every control, sets `npStep`, fills index-aligned
     * name and id lists for the step, installs them in the list view with a click handler, and
     * adds a search watcher. Network lists are fetched on the calling thread.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void loadNpScreen(String types) throws JSONException {
        // Each step starts from everything hidden and re-shows only what it needs, so no control
        // from the previous step stays visible.
        nplisttag.setVisibility(View.GONE);
        nplistview.setVisibility(View.GONE);
        npcttagok.setVisibility(View.GONE);
        npsearchct.setVisibility(View.GONE);
        btnpaddunivers.setVisibility(View.GONE);
        btnewprocess.setVisibility(View.GONE);

        nptagprez.setVisibility(View.GONE);
        // The tag intro is only an image whose tap opens taglevel1. `npStep` is left unchanged
        // here, so back still acts as on the filieres step.
        if(types.equals("tagprez")){
            nptagprez.setVisibility(View.VISIBLE);
            nptagprez.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v){
                    try {loadNpScreen("taglevel1");} catch (JSONException e) {e.printStackTrace();}
                }
            });
        }else {

            // The back arrow is hidden only on regions, the first step.
            ImageView buttonback = (ImageView) rootView.findViewById(R.id.backnewprocess);
            if(types.equals("regions")){
                buttonback.setVisibility(View.GONE);
            }else{
                buttonback.setVisibility(View.VISIBLE);
            }
            npStep = types;
            ArrayList<String> values = new ArrayList<String>();
            ArrayList<String> valuesid = new ArrayList<String>();
            // Once at least one universe is saved, next is shown on every list step so the user
            // can finish without adding another.
            if (npSelected.has("tags")) {
                btnewprocess.setVisibility(View.VISIBLE);
            }else{
                btnewprocess.setVisibility(View.GONE);
            }

            npsearchct.setVisibility(View.GONE);
            nplistview.setVisibility(View.VISIBLE);

            // Clearing the field runs any watcher added by an earlier call. `npStep` already holds
            // the new step, so those watchers drop this step's earlier pick, and their list swap
            // is replaced by the lists installed below.
            npsearch.setText("");
            // Tapping the search field clears it, which restores the full list through the
            // watcher.
            npsearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    npsearch.setText("");
                }
            });
            SpannableString txt;
            // Regions: greeting with the user's first name plus an inline image, then the region
            // list fetched from the server.
            if (types == "regions") {
                npsearchct.setVisibility(View.VISIBLE);
                txt = new SpannableString(Html.fromHtml("<span style='color:#52a3df'>Hello "+main.db.getUserConfig().getPrenom() + " " + " ,</span><br/>d'o\u00f9 viens-tu ?"));
                Drawable drawable = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    drawable = main.getDrawable(R.drawable.nf_hello);
                }
                // Scales the image to 40 px high and keeps its aspect ratio: a 120x60 image gets
                // width 120/60*40 = 80, so bounds are 80x40.
                int newWidth = (int) ((float) drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight() * 40);
                drawable.setBounds(0, 0, newWidth, 40);

                // The span covers one character just after the name, starting after the six
                // characters of "Hello ". For the name "Ana" it covers index 9 to 10, the space
                // after the name, which the image replaces.
                txt.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), main.db.getUserConfig().getPrenom().length() + 6, (main.db.getUserConfig().getPrenom().length() + 7), 0);
                nptxt.setText(txt, TextView.BufferType.SPANNABLE);

                MiddlewareHttpClient apiclient = new MiddlewareHttpClient(main);
                apiclient.init();
                // The reply's first element is an array of objects with "region" and "id". Names
                // and ids are added in the same order to keep the two lists aligned.
                JSONArray myregions = apiclient.getData("GET", "https://api.obvilin.fr/migration/regions/index.php", new String[1]);
                for (int y = 0; y < myregions.getJSONArray(0).length(); y++) {
                    try {
                        values.add(myregions.getJSONArray(0).getJSONObject(y).getString("region"));
                        valuesid.add(myregions.getJSONArray(0).getJSONObject(y).getString("id"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (types == "schools") {
                npsearchct.setVisibility(View.VISIBLE);
                nptxt.setText(Html.fromHtml("<span style='color:#52a3df'>Merci.</span><br/>Quel est ton \u00e9tablissement ?"));

                // Schools and filieres come from the local database, with ids turned into strings
                // so they fit the same list as server ids.
                ArrayList<School> myschools = main.db.getSchool();
                for (School school : myschools) {
                    values.add(school.getTitle());
                    valuesid.add(school.getId() + "");
                }
            } else if (types == "filieres") {
                npsearchct.setVisibility(View.VISIBLE);
                nptxt.setText(Html.fromHtml("<span style='color:#52a3df'>Merci.</span><br/>Quel est ta fili\u00e8re ?"));

                ArrayList<Ue> myues = main.db.getUe();
                for (Ue ue : myues) {
                    values.add(ue.getTitle());
                    valuesid.add(ue.getId() + "");
                }
            } else if (types == "taglevel1") {
                // The chips for saved universes are rebuilt from scratch each time this step is
                // drawn.
                LinearLayout nplisttagtags = (LinearLayout) rootView.findViewById(R.id.nplisttagtags);
                nplisttagtags.removeAllViews();

                // With saved universes, each one's first-level name is listed as a chip. The
                // heading differs for exactly one saved universe versus two or more, and next is
                // shown.
                if (npSelected.has("tags")) {
                    nplisttag.setVisibility(View.VISIBLE);
                    for (int y = 0; y < npSelected.getJSONArray("tags").length(); y++) {
                        String dataName = npSelected.getJSONArray("tags").getJSONObject(y).getJSONObject("taglevel1").getString("name");

                        LayoutInflater inflater = (LayoutInflater) main.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        final View myViewName = inflater.inflate(R.layout.select_item_np2, null);

                        TextView catName = (TextView) myViewName.findViewById(R.id.catName);
                        catName.setTypeface(main.roboto);
                        catName.setTextSize(18);

                        catName.setText(Html.fromHtml(dataName));
                        nplisttagtags.addView(myViewName);
                    }
                    TextView nplisttagtxt2 = (TextView) rootView.findViewById(R.id.nplisttagtxt2);
                    if (npSelected.getJSONArray("tags").length() == 1) {
                        nptxt.setText(Html.fromHtml("<span style='color:#52a3df'>Super.</span><br/>Un autre univers ?"));
                        nplisttagtxt2.setVisibility(View.GONE);
                    } else {
                        nptxt.setText(Html.fromHtml("<span style='color:#52a3df'>Good.</span>"));
                        nplisttagtxt2.setText("Veux-tu en ajouter un autre ?");
                        nplisttagtxt2.setVisibility(View.VISIBLE);
                    }
                    btnewprocess.setVisibility(View.VISIBLE);
                } else {
                    nplisttag.setVisibility(View.GONE);
                    nptxt.setText(Html.fromHtml("<span style='color:#52a3df'>Super.</span><br/>Quel est ton univers ?"));
                }

                MiddlewareHttpClient apiclient = new MiddlewareHttpClient(main);
                apiclient.init();
                // Lists top-level tags (parent 0). Any tag whose name matches a saved universe's
                // first-level name is left out, so a universe cannot be picked twice.
                JSONArray mytags = apiclient.getData("GET", "https://api.obvilin.fr/migration/tag/index.php?parent_tag=0", new String[1]);
                for (int y = 0; y < mytags.getJSONArray(0).length(); y++) {
                    try {
                        if (npSelected.has("tags")) {
                            Boolean alreadySaved = false;
                            for (int h = 0; h < npSelected.getJSONArray("tags").length(); h++) {
                                // `alreadySaved` stops further checks once a match is found; only
                                // the name is compared, not the id.
                                if (!alreadySaved && mytags.getJSONArray(0).getJSONObject(y).getString("name").equals(npSelected.getJSONArray("tags").getJSONObject(h).getJSONObject("taglevel1").getString("name"))) {
                                    alreadySaved = true;
                                }
                            }
                            if (!alreadySaved) {
                                values.add(mytags.getJSONArray(0).getJSONObject(y).getString("name"));
                                valuesid.add(mytags.getJSONArray(0).getJSONObject(y).getString("id"));
                            }
                        } else {
                            values.add(mytags.getJSONArray(0).getJSONObject(y).getString("name"));
                            valuesid.add(mytags.getJSONArray(0).getJSONObject(y).getString("id"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (types == "taglevel2") {
                // Lists the children of the chosen first-level tag, fetched with its id as parent.
                // This step allows several picks, which the click handler joins.
                nptxt.setText(Html.fromHtml("<span style='color:#52a3df'>" + npSelected.getString("taglevel1") + ",</span><br/>choisis une sous-categorie"));
                MiddlewareHttpClient apiclient = new MiddlewareHttpClient(main);
                apiclient.init();
                JSONArray mytags = apiclient.getData("GET", "https://api.obvilin.fr/migration/tag/index.php?parent_tag=" + npIdSelected.getString("taglevel1"), new String[1]);
                for (int y = 0; y < mytags.getJSONArray(0).length(); y++) {
                    try {
                        values.add(mytags.getJSONArray(0).getJSONObject(y).getString("name"));
                        valuesid.add(mytags.getJSONArray(0).getJSONObject(y).getString("id"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (types == "taglevel3") {
                // Lists the children of the chosen second-level tag; the heading shows both picked
                // names.
                nptxt.setText(Html.fromHtml("<span style='color:#52a3df'>" + npSelected.getString("taglevel1") + " - " + npSelected.getString("taglevel2") + ",</span><br/>choisis une sous-categorie"));
                MiddlewareHttpClient apiclient = new MiddlewareHttpClient(main);
                apiclient.init();
                JSONArray mytags = apiclient.getData("GET", "https://api.obvilin.fr/migration/tag/index.php?parent_tag=" + npIdSelected.getString("taglevel2"), new String[1]);
                for (int y = 0; y < mytags.getJSONArray(0).length(); y++) {
                    try {
                        values.add(mytags.getJSONArray(0).getJSONObject(y).getString("name"));
                        valuesid.add(mytags.getJSONArray(0).getJSONObject(y).getString("id"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (types == "tags") {
                nptxt.setText(Html.fromHtml("<span style='color:#52a3df'>Super.</span><br/>Univers enregistr\u00e9. Un autre ?"));

                // Saves the current universe as {taglevel1:{name,id}, taglevel2:{name,id}}
                // appended to "tags". It then removes both level keys so the next universe starts
                // empty, and rebuilds the top-level list without saved universes.
                JSONArray savedTags = new JSONArray();
                if (npSelected.has("tags")) {
                    // getJSONArray returns the array held by npSelected, so savedTags.put below updates
                    // it in place. The put on "tags" keeps the key present when it was absent.
                    savedTags = npSelected.getJSONArray("tags");
                }

                // `taglevel2` may hold a comma-joined list from a multi-pick, or the first-level
                // values copied when there were no sub-tags; either is stored as it stands.
                JSONObject level1 = new JSONObject();
                level1.put("name", npSelected.getString("taglevel1"));
                level1.put("id", npIdSelected.getString("taglevel1"));
                JSONObject level2 = new JSONObject();
                level2.put("name", npSelected.getString("taglevel2"));
                level2.put("id", npIdSelected.getString("taglevel2"));
                JSONObject tagLevels = new JSONObject();
                tagLevels.put("taglevel1", level1);
                tagLevels.put("taglevel2", level2);
                savedTags.put(tagLevels);
                npSelected.put("tags", savedTags);

                npSelected.remove("taglevel1");
                npIdSelected.remove("taglevel1");

                npSelected.remove("taglevel2");
                npIdSelected.remove("taglevel2");

                MiddlewareHttpClient apiclient = new MiddlewareHttpClient(main);
                apiclient.init();
                // The top-level list is fetched again and filtered against every saved universe,
                // now including the one just added.
                JSONArray mytags = apiclient.getData("GET", "https://api.obvilin.fr/migration/tag/index.php?parent_tag=0", new String[1]);
                for (int y = 0; y < mytags.getJSONArray(0).length(); y++) {
                    try {
                        Boolean alreadySaved = false;
                        if (npSelected.has("tags")) {
                            for (int h = 0; h < npSelected.getJSONArray("tags").length(); h++) {
                                if (mytags.getJSONArray(0).getJSONObject(y).getString("name").equals(npSelected.getJSONArray("tags").getJSONObject(h).getJSONObject("taglevel1").getString("name"))) {
                                    alreadySaved = true;
                                }
                            }
                        }

                        if (!alreadySaved) {
                            values.add(mytags.getJSONArray(0).getJSONObject(y).getString("name"));
                            valuesid.add(mytags.getJSONArray(0).getJSONObject(y).getString("id"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // After the first universe, a summary with the add-universe button replaces the
                // list. From the second on, taglevel1 is drawn at once. When that call returns,
                // this call still installs its own filtered list, which leaves out the same saved
                // universes.
                if(savedTags.length() == 1){
                    nplisttag.setVisibility(View.GONE);
                    nplistview.setVisibility(View.GONE);
                    npcttagok.setVisibility(View.VISIBLE);
                    npsearchct.setVisibility(View.GONE);
                    btnpaddunivers.setVisibility(View.VISIBLE);
                    btnewprocess.setVisibility(View.VISIBLE);
                }else{
                    loadNpScreen("taglevel1");
                }
            }
            // The list view, click handler and search watcher all work from these fields, which
            // the watcher may replace with filtered copies.
            currentValues = values;
            currentIdValues = valuesid;
            // Positions in the shared selection list are stored as strings, such as "3". It is
            // emptied so no position from the previous list carries over.
            main.mSelectedItem.clear();
            // The adapter gets only the names; ids are looked up by the same position in
            // `currentIdValues`.
            nplistview.setAdapter(new SelectAdapter2("np", main, android.R.layout.simple_list_item_1, currentValues));
            nplistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                @TargetApi(Build.VERSION_CODES.M)
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Tapping a selected row unselects it. Otherwise every step but taglevel2
                    // first clears earlier picks, making it single-choice, while taglevel2 keeps
                    // adding picks.
                    if (main.mSelectedItem.indexOf("" + position) > -1) {
                        main.mSelectedItem.remove("" + position);
                    } else {
                        if(!npStep.equals("taglevel2"))main.mSelectedItem.clear();
                        main.mSelectedItem.add("" + position);

                    }
                    // Setting the same adapter again makes the list rebuild its rows with the new
                    // selection, then it scrolls back to the tapped row.
                    nplistview.setAdapter(nplistview.getAdapter());
                    nplistview.setSelection(position);
                    if (main.mSelectedItem.size() > 0) {
                        try {
                            // Single-choice steps store the tapped name and id under the step key,
                            // and a later pick replaces them.
                            if(!npStep.equals("taglevel2")) {
                                npSelected.put(npStep, currentValues.get(position));
                                npIdSelected.put(npStep, currentIdValues.get(position));
                            }else{
                                // For taglevel2, every selected position is collected in tap
                                // order. JSONArray.join quotes string values, so picking "Jazz"
                                // then "Rock" stores `"Jazz","Rock"` with the quotes; ids are
                                // stored the same way.
                                JSONArray pickedNames = new JSONArray();
                                JSONArray pickedIds = new JSONArray();
                                for (int h = 0; h < main.mSelectedItem.size(); h++) {
                                    pickedNames.put(currentValues.get(Integer.parseInt(main.mSelectedItem.get(h))));
                                    pickedIds.put(currentIdValues.get(Integer.parseInt(main.mSelectedItem.get(h))));
                                }
                                npSelected.put(npStep,pickedNames.join(","));
                                npIdSelected.put(npStep,pickedIds.join(","));
                            }
                            btnewprocess.setVisibility(View.VISIBLE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // When the last pick is removed, the step key is dropped and next hidden.
                        // On the tags step the saved universe array is left alone.
                        if(!npStep.equals("tags")) {
                            npSelected.remove(npStep);
                            npIdSelected.remove(npStep);
                            btnewprocess.setVisibility(View.GONE);
                        }
                    }
                }
            });
            // A first-level tag without children is saved as a universe whose second level repeats
            // the first. For "Sport" with id 7, both levels become Sport/7 and the tags step runs
            // at once.
            if(types == "taglevel2" && values.size() == 0){
                npSelected.put("taglevel2",npSelected.get("taglevel1"));
                npIdSelected.put("taglevel2",npIdSelected.get("taglevel1"));
                loadNpScreen("tags");
            }
            // One watcher is added on every call. Its lists are the ones captured from this call,
            // so filtering works on this step's full lists.
            npsearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    System.out.println("onTextChanged=>"+s.toString()+"=>"+s.toString().length());
                    // Filtering starts at three characters and matches case-insensitively anywhere
                    // in the name. With names [Lyon, Lille, Nantes], "ly" keeps all three, while
                    // "lyo" keeps only Lyon and its id.
                    if(s.toString().length() >= 3){
                        ArrayList<String> vals = new ArrayList<String>();
                        ArrayList<String> idvals = new ArrayList<String>();
                        for (int h = 0; h < values.size(); h++) {
                            if (values.get(h).toLowerCase().contains(s.toString().toLowerCase())) {
                                vals.add(values.get(h));
                                idvals.add(valuesid.get(h));
                            }
                        }
                        currentValues = vals;
                        currentIdValues = idvals;
                    }else{
                        currentValues = values;
                        currentIdValues = valuesid;
                    }
                    // A change in the search text shifts positions, so the step's pick and the
                    // next button are dropped. The user has to tap again in the new list.
                    if(!npStep.equals("tags")) npSelected.remove(npStep);
                    viewSelected = null;
                    btnewprocess.setVisibility(View.GONE);
                    nplistview.setAdapter(new SelectAdapter2("np", main, android.R.layout.simple_list_item_1, currentValues));
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }
    }

    /**
     * Builds the older form: a ViewFlipper whose pages are advanced by `tNext`. It sets up the tag
     * cloud, the app 53 country spinner, the ue picker or the app 53 contest lists, gender, email,
     * the study reminder, header step icons and the phone step. The final tap sends the profile.
     */
    public void oldCompleteProcess() {
        ViewFlipper v = (ViewFlipper) rootView.findViewById(R.id.viewFlipper1);
        TextView textView1 = (TextView) rootView.findViewById(R.id.viewText1);

        TextView textView2 = (TextView) rootView.findViewById(R.id.viewText2);
        TextView textView3 = (TextView) rootView.findViewById(R.id.viewText3);
        TextView tInformations = (TextView) rootView.findViewById(R.id.tInformations);
        TextView textView22 = (TextView) rootView.findViewById(R.id.viewText22);
        TextView felicitation1 = (TextView) rootView.findViewById(R.id.felicitation1);
        TextView felicitation2 = (TextView) rootView.findViewById(R.id.felicitation2);
        TextView emailValideTxt = (TextView) rootView.findViewById(R.id.emailValideTxt);
        TextView title_compte = (TextView) rootView.findViewById(R.id.title_compte);
        TextView title_profil = (TextView) rootView.findViewById(R.id.title_profil);
        TextView title_adresse = (TextView) rootView.findViewById(R.id.title_adresse);

        LinearLayout icoprocessinscription = (LinearLayout) rootView.findViewById(R.id.icoprocessinscription);
        icoprocessinscription.setVisibility(View.VISIBLE);

        TextView titleStudyTimer = (TextView) rootView.findViewById(R.id.titleStudyTimer);
        TextView textStudyTimer1 = (TextView) rootView.findViewById(R.id.textStudyTimer1);
        TextView textStudyTimer2 = (TextView) rootView.findViewById(R.id.textStudyTimer2);
        TextView textView43 = (TextView) rootView.findViewById(R.id.textView43);
        TextView trueStudyTimer2 = rootView.findViewById(R.id.trueStudyTimer2);
        TextView falseStudyTimer2 = rootView.findViewById(R.id.falseStudyTimer2);
        ImageView trueStudyTimer = rootView.findViewById(R.id.trueStudyTimer);
        ImageView falseStudyTimer = rootView.findViewById(R.id.falseStudyTimer);

        TextView textUeValue = (TextView) rootView.findViewById(R.id.textUeValue);
        EditText textSchoolValue = (EditText) rootView.findViewById(R.id.textSchoolValue);
        TextView tNext = (TextView) rootView.findViewById(R.id.tNext);

        TextView textViewMen = (TextView) rootView.findViewById(R.id.textViewMen);
        ImageView imageViewMen = (ImageView) rootView.findViewById(R.id.imageViewMen);
        RelativeLayout viewMen = (RelativeLayout) rootView.findViewById(R.id.viewMen);

        TextView textViewWomen = (TextView) rootView.findViewById(R.id.textViewWomen);
        ImageView imageViewWomen = (ImageView) rootView.findViewById(R.id.imageViewWomen);
        RelativeLayout viewWomen = (RelativeLayout) rootView.findViewById(R.id.viewWomen);

        EditText textEmailValue = (EditText) rootView.findViewById(R.id.textEmailValue);

        EditText edit_pseudo = (EditText) rootView.findViewById(R.id.edit_pseudo);
        EditText edit_lastname = (EditText) rootView.findViewById(R.id.edit_lastname);
        EditText edit_firstname = (EditText) rootView.findViewById(R.id.edit_firstname);

        EditText edit_birthdate = (EditText) rootView.findViewById(R.id.edit_birthdate);
        EditText edit_phone = (EditText) rootView.findViewById(R.id.edit_phone);

        EditText edit_voie = (EditText) rootView.findViewById(R.id.edit_voie);
        EditText edit_rue = (EditText) rootView.findViewById(R.id.edit_rue);
        EditText edit_city = (EditText) rootView.findViewById(R.id.edit_city);
        EditText edit_zip = (EditText) rootView.findViewById(R.id.edit_zip);
        EditText edit_country = (EditText) rootView.findViewById(R.id.edit_country);

        final Spinner spinner_country = (Spinner) rootView.findViewById(R.id.spinner_country);

        textView43.setTypeface(main.knockout);
        textView43.getPaint().setSubpixelText(true);

        MiddlewareHttpClient apiclient = new MiddlewareHttpClient(main);
        apiclient.init();
        // Fetches the full tag list once. The cloud is drawn from it and redrawn from the same
        // data on each keystroke in the tag search, filtered by the typed text.
        final JSONArray apiReturnTag = apiclient.getData("GET", "https://api.obvilin.fr/migration/tag/index.php", new String[1]);
        System.out.println("apiReturnTag => " + apiReturnTag);
        try {
            tagViews = new ArrayList<View>();
            generateListTag(apiReturnTag, "");
            final EditText editTextSearchTag = (EditText) rootView.findViewById(R.id.editTextSearchTag);
            editTextSearchTag.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        generateListTag(apiReturnTag, "" + s);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // App 53 only: loads the country object (code to name) from the server and inverts it,
        // since the spinner shows names but the form must store the code.
        if (main.appID.equals("53")) {
            apiclient = new MiddlewareHttpClient(main);
            apiclient.init();
            JSONArray data = apiclient.getData("GET", this.getString(R.string.apiclient) + "/obvilin/liste-pays", new String[1]);
            try {
                // A country entry whose value cannot be read is skipped without a message.
                JSONObject countriesByCode = data.getJSONObject(0).getJSONObject("countries");
                Iterator<String> iterator = countriesByCode.keys();
                countriesCode = new HashMap();
                countries = new ArrayList();
                while (iterator.hasNext()) {
                    String n = iterator.next();
                    try {
                        String nom = (String) countriesByCode.get(n);
                        countriesCode.put(nom, n);
                        countries.add(nom);
                    } catch (JSONException e) {
                    }
                }
                // Sorted by name so the spinner shows countries alphabetically; `countriesCode`
                // still finds each code from its name.
                Collections.sort(countries);
                int selection = 0;
                int pos = 0;
                // Finds the position of "france", compared in lower case, to preselect it. `pos`
                // equals `i` in each pass, so `selection` is that index.
                for (int i = 0; i < countries.size(); i++) {
                    String nom = countries.get(i);
                    if (nom.toLowerCase().equals("france")) {
                        selection = pos;
                    }
                    pos++;
                }
                ArrayAdapter<String> dataAdapter = new ArrayAdapter(main, android.R.layout.simple_list_item_1, countries);
                // "FR" is the value shown before the spinner reports a selection; the spinner's
                // listener then overwrites it with the code of the chosen name.
                edit_country.setText("FR");
                spinner_country.setAdapter(dataAdapter);
                // Setting the selection after the listener is attached lets the listener write the
                // preselected country's code.
                spinner_country.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                        edit_country.setText(countriesCode.get(countries.get(position)));
                        System.out.println("PAYS => " + countriesCode.get(countries.get(position)));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {

                    }
                });
                spinner_country.setSelection(selection);
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
        }
        edit_pseudo.setText(main.db.getUserConfig().getPseudo());
        // Uppercased ue titles become the picker labels. The first ue is saved as the default
        // right away, so the list must hold at least one ue.
        final ArrayList<Ue> uesArray = main.db.getUe();
        String[] uestrtmp = new String[uesArray.size()];
        for (int y = 0; y < uesArray.size(); y++) {

            // For app 68 the array is rebuilt on each pass from that title's comma-separated
            // parts, so after the loop it holds the parts of the last title. For example "sport,
            // sante" gives SPORT and SANTE.
            if (main.appID.equals("68")) {
                String[] titleParts = uesArray.get(y).getTitle().split(",");
                System.out.println("aMue => " + titleParts.length);
                uestrtmp = new String[titleParts.length];
                for (int j = 0; j < titleParts.length; j++) {
                    uestrtmp[j] = titleParts[j].trim().toUpperCase();
                    System.out.println("aMue => " + titleParts[j].trim());
                }
            } else {
                uestrtmp[y] = uesArray.get(y).getTitle().toUpperCase();
            }
        }
        final String[] uestr = uestrtmp;

        config.setUe(uesArray.get(0).getId());
        main.db.updateUserConfig(config);

        // The picker's range 0..n-1 matches the label array, so `newVal` indexes `uestr` directly.
        final NumberPicker np = (NumberPicker) rootView.findViewById(R.id.numberPicker);
        np.setMinValue(0);
        np.setMaxValue(uestr.length - 1);
        np.setDisplayedValues(uestr);

        // Recolors the wheel by reading the picker's private `mSelectorWheelPaint` field through
        // reflection and styles the inner EditText. If the field is missing or inaccessible, the
        // exception is only logged and default styling stays.
        final int c = np.getChildCount();
        for (int j = 0; j < c; j++) {
            final View child = np.getChildAt(j);

            if (child instanceof EditText) {
                try {
                    Field mSelectorWheelPaintField = np.getClass()
                            .getDeclaredField("mSelectorWheelPaint");

                    mSelectorWheelPaintField.setAccessible(true);
                    ((Paint) mSelectorWheelPaintField.get(np)).setColor(getResources().getColor(R.color.gris));
                    ((Paint) mSelectorWheelPaintField.get(np)).setTextSize(90);
                    ((EditText) child).setTextColor(getResources().getColor(R.color.gris));
                    ((EditText) child).setTextSize(30);
                    np.invalidate();
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
        np.setDividerPadding(10);
        // On change, the chosen label is shown, saved as the ue and next is revealed. For app 68
        // the ue stays the first one and the label goes into the pseudo field instead.
        np.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                                         @Override
                                         public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                                             textUeValue.setText(uestr[newVal]);
                                             if (main.appID.equals("68")) {
                                                 config.setUe(uesArray.get(0).getId());
                                                 edit_pseudo.setText(uestr[newVal]);
                                             } else {
                                                 config.setUe(uesArray.get(newVal).getId());
                                             }

                                             main.db.updateUserConfig(config);
                                             tNext.setVisibility(View.VISIBLE);
                                         }
                                     }
        );

        // App 53 only: replaces the picker with three chained lists and defines the label maps.
        // Level-2 maps are keyed "qualif2_" plus a qualif1 code and level-3 maps "qualif3_" plus a
        // qualif2 code, so picking ACT then ACT_SPP reads `qualif3_ACT_SPP` and stores the code
        // under that key.
        if (main.appID.equals("53")) {

            // Every group starts at "", meaning nothing chosen. Each key here is later sent as
            // `user[key]`, in this insertion order.
            customData = new LinkedHashMap<String, String>();
            customDataObj = new LinkedHashMap<String, LinkedHashMap>();
            mapselected = new LinkedHashMap<String, String>();
            customData.put("qualif1", "");
            customData.put("qualif2_ETU", "");
            customData.put("qualif2_ACT", "");
            customData.put("qualif2_SNS", "");
            customData.put("qualif2_RET", "");
            customData.put("qualif3_ETU_AUT", "");
            customData.put("qualif3_ACT_EDN", "");
            customData.put("qualif3_ACT_SPP", "");
            customData.put("qualif3_ACT_FPT", "");
            customData.put("qualif3_ACT_ASC", "");
            customData.put("qualif3_ACT_AUT", "");
            customData.put("qualif3_ACT_SPR", "");
            customData.put("qualif3_RET_EDN", "");
            customData.put("qualif3_RET_SPP", "");
            customData.put("qualif3_RET_FPT", "");
            customData.put("qualif3_RET_ASC", "");
            customData.put("qualif3_RET_SPR", "");

            customData.put("contestType", "");
            customData.put("schoolLevels", "");
            customData.put("schoolSubjects", "");
            customData.put("contestCateg", "");
            customData.put("admJobs", "");
            customData.put("ssJobs", "");

            LinkedHashMap contestTypeObj = new LinkedHashMap<String, String>();
            contestTypeObj.put("ENS", "Concours de l'enseignement ou Enseignant");
            contestTypeObj.put("ADM", "Concours administratifs");
            contestTypeObj.put("SAN", "Concours sanitaires et sociaux");

            LinkedHashMap schoolLevelsObj = new LinkedHashMap<String, String>();
            schoolLevelsObj.put("mat", "Maternelle");
            schoolLevelsObj.put("elem", "Élémentaire");
            schoolLevelsObj.put("coll", "Collège");
            schoolLevelsObj.put("lycee", "Lycée");

            LinkedHashMap schoolSubjectsObj = new LinkedHashMap<String, String>();
            schoolSubjectsObj.put("MAT", "Mathématiques");
            schoolSubjectsObj.put("FRA", "Français");
            schoolSubjectsObj.put("LAN", "Langues");
            schoolSubjectsObj.put("PHY", "Physique");
            schoolSubjectsObj.put("CHI", "Chimie");
            schoolSubjectsObj.put("HIS", "Histoire");
            schoolSubjectsObj.put("GEO", "Géographie");
            schoolSubjectsObj.put("SVT", "Sciences de la vie et de la terre");
            schoolSubjectsObj.put("EDC", "Éducation civique");
            schoolSubjectsObj.put("Oth", "Autres");

            LinkedHashMap contestCategObj = new LinkedHashMap<String, String>();
            contestCategObj.put("CATA", "Catégorie A");
            contestCategObj.put("CATB", "Catégorie B");
            contestCategObj.put("OTH", "Autre");

            LinkedHashMap admJobsObj = new LinkedHashMap<String, String>();
            admJobsObj.put("ADM", "métiers administratifs");
            admJobsObj.put("ING", "métiers d'ingénieurs");
            admJobsObj.put("ENS", "métiers de l'enseignement et de la jeunesse");
            admJobsObj.put("ECO", "métiers de l'économie et des finances");
            admJobsObj.put("JUS", "métiers de la justice et de la sécurité");
            admJobsObj.put("REC", "métiers de la recherche et de la documentation");
            admJobsObj.put("LAB", "métiers des laboratoires");
            admJobsObj.put("CUL", "métiers du patrimoine et de la culture");
            admJobsObj.put("TEC", "métiers techniques");

            LinkedHashMap ssJobsObj = new LinkedHashMap<String, String>();
            ssJobsObj.put("PAR", "paramédical");
            ssJobsObj.put("SOC", "social");

            //QUALIF 1
            LinkedHashMap empl1Obj = new LinkedHashMap<String, String>();
            empl1Obj.put("ETU", "Étudiant");
            empl1Obj.put("ACT", "En activité");
            empl1Obj.put("SNS", "Sans profession");
            empl1Obj.put("RET", "Retraité");

            //QUALIF 2
            LinkedHashMap qualif2_ETUObj = new LinkedHashMap<String, String>();
            qualif2_ETUObj.put("ETU_M1E", "M1 éducation");
            qualif2_ETUObj.put("ETU_M2E", "M2 éducation");
            qualif2_ETUObj.put("ETU_TS01", "Étudiant du travail social 1re année");
            qualif2_ETUObj.put("ETU_TS02", "Étudiant du travail social 2e année");
            qualif2_ETUObj.put("ETU_TS03", "Étudiant du travail social 3e année");
            qualif2_ETUObj.put("ETU_TSJD", "Étudiant du travail social jeune diplômé");
            qualif2_ETUObj.put("ETU_AUT", "Autres");

            LinkedHashMap qualif2_ACTObj = new LinkedHashMap<String, String>();
            qualif2_ACTObj.put("ACT_EDN", "Éducation nationale");
            qualif2_ACTObj.put("ACT_SPP", "Secteur public / parapublic");
            qualif2_ACTObj.put("ACT_FPT", "Fonction publique territoriale");
            qualif2_ACTObj.put("ACT_ASC", "Associatif ou consulaire");
            qualif2_ACTObj.put("ACT_SPR", "Secteur privé");
            qualif2_ACTObj.put("ACT_AUT", "Autre");

            LinkedHashMap qualif2_SNSObj = new LinkedHashMap<String, String>();
            qualif2_SNSObj.put("SNS_DEM", "Demandeur d'emploi");
            qualif2_SNSObj.put("SNS_FOY", "Homme ou femme au foyer");

            LinkedHashMap qualif2_RETObj = new LinkedHashMap<String, String>();
            qualif2_RETObj.put("RET_EDN", "Éducation nationale");
            qualif2_RETObj.put("RET_SPP", "Secteur public / parapublic");
            qualif2_RETObj.put("RET_FPT", "Fonction publique territoriale");
            qualif2_RETObj.put("RET_ASC", "Associatif ou consulaire");
            qualif2_RETObj.put("RET_SPR", "Secteur privé");

            //qualif3
            LinkedHashMap qualif3_ETU_AUT = new LinkedHashMap<String, String>();
            qualif3_ETU_AUT.put("ETU_BC0", "Niveau Bac");
            qualif3_ETU_AUT.put("ETU_BC1", "Niveau Bac +1");
            qualif3_ETU_AUT.put("ETU_BC2", "Niveau Bac +2");
            qualif3_ETU_AUT.put("ETU_BC3", "Niveau Bac +3");
            qualif3_ETU_AUT.put("ETU_BC4", "Niveau Bac +4");
            qualif3_ETU_AUT.put("ETU_BC5", "Niveau Bac +5");
            qualif3_ETU_AUT.put("ETU_BC6", "Niveau Bac +6 et plus");

            LinkedHashMap qualif3_ACT_EDN = new LinkedHashMap<String, String>();
            qualif3_ACT_EDN.put("ACT_EDN_EN1", "Enseignant du 1er degré");
            qualif3_ACT_EDN.put("ACT_EDN_EN2", "Enseignant du 2nd degré");
            qualif3_ACT_EDN.put("ACT_EDN_ENS", "Enseignant du supérieur");
            qualif3_ACT_EDN.put("ACT_EDN_DIR", "Personnel de direction et d'encadrement");
            qualif3_ACT_EDN.put("ACT_EDN_ADM", "Personnel administratif et technique");

            LinkedHashMap qualif3_ACT_SPP = new LinkedHashMap<String, String>();
            qualif3_ACT_SPP.put("ACT_SPP_AAS", "Aide et action sociale");
            qualif3_ACT_SPP.put("ACT_SPP_ADV", "Audiovisuel");
            qualif3_ACT_SPP.put("ACT_SPP_CUL", "Culture");
            qualif3_ACT_SPP.put("ACT_SPP_EMP", "Emploi");
            qualif3_ACT_SPP.put("ACT_SPP_ENV", "Environnement");
            qualif3_ACT_SPP.put("ACT_SPP_FOR", "Formation");
            qualif3_ACT_SPP.put("ACT_SPP_HAN", "Handicap");
            qualif3_ACT_SPP.put("ACT_SPP_HUM", "Humanitaire");
            qualif3_ACT_SPP.put("ACT_SPP_JAP", "Justice et administration pénitentiaire");
            qualif3_ACT_SPP.put("ACT_SPP_REC", "Recherche");
            qualif3_ACT_SPP.put("ACT_SPP_SAN", "Santé");
            qualif3_ACT_SPP.put("ACT_SPP_VLS", "Vacances, loisirs et sports");
            qualif3_ACT_SPP.put("ACT_SPP_AUT", "Autres");

            LinkedHashMap qualif3_ACT_FPT = new LinkedHashMap<String, String>();
            qualif3_ACT_FPT.put("ACT_FPT_AAS", "Aide et action sociale");
            qualif3_ACT_FPT.put("ACT_FPT_ENV", "Environnement");
            qualif3_ACT_FPT.put("ACT_FPT_FOR", "Formation");
            qualif3_ACT_FPT.put("ACT_FPT_HAN", "Handicap");
            qualif3_ACT_FPT.put("ACT_FPT_REC", "Recherche");
            qualif3_ACT_FPT.put("ACT_FPT_SAN", "Santé");
            qualif3_ACT_FPT.put("ACT_FPT_ADM", "Administration");
            qualif3_ACT_FPT.put("ACT_FPT_TEC", "Technique");
            qualif3_ACT_FPT.put("ACT_FPT_ACS", "Animation, Culture, Sport");
            qualif3_ACT_FPT.put("ACT_FPT_PPP", "Police, Pompier professionnel");
            qualif3_ACT_FPT.put("ACT_FPT_AUT", "Autres");

            LinkedHashMap qualif3_ACT_ASC = new LinkedHashMap<String, String>();
            qualif3_ACT_ASC.put("ACT_ASC_AAS", "Aide et action sociale");
            qualif3_ACT_ASC.put("ACT_ASC_ENV", "Environnement");
            qualif3_ACT_ASC.put("ACT_ASC_HAN", "Handicap");
            qualif3_ACT_ASC.put("ACT_ASC_HUM", "Humanitaire");
            qualif3_ACT_ASC.put("ACT_ASC_VLS", "Vacances, loisirs et sports");
            qualif3_ACT_ASC.put("ACT_ASC_SCO", "Scolaire et éducatif");
            qualif3_ACT_ASC.put("ACT_ASC_FOR", "Formation et information");
            qualif3_ACT_ASC.put("ACT_ASC_SOC", "Socioculturel");
            qualif3_ACT_ASC.put("ACT_ASC_ART", "Artistique");
            qualif3_ACT_ASC.put("ACT_ASC_SCI", "Sciences, techniques, recherche");
            qualif3_ACT_ASC.put("ACT_ASC_SRV", "Services");
            qualif3_ACT_ASC.put("ACT_ASC_AUT", "Autres");

            LinkedHashMap qualif3_ACT_AUT = new LinkedHashMap<String, String>();
            qualif3_ACT_AUT.put("ACT_AUT_AAS", "Actif d'un secteur autre \u2010 Aide et action sociale");

            LinkedHashMap qualif3_ACT_SPR = new LinkedHashMap<String, String>();
            qualif3_ACT_SPR.put("ACT_SPR_CEO", "Chef d'entreprise");
            qualif3_ACT_SPR.put("ACT_SPR_CAD", "Cadre, ingénieur");
            qualif3_ACT_SPR.put("ACT_SPR_LIB", "Profession libérale");
            qualif3_ACT_SPR.put("ACT_SPR_IAS", "Profession de l'information, des arts et des spectacles");
            qualif3_ACT_SPR.put("ACT_SPR_SAN", "Profession intermédiaire de la santé et du travail social");
            qualif3_ACT_SPR.put("ACT_SPR_EFC", "Enseignant, Formateur, Chercheur");
            qualif3_ACT_SPR.put("ACT_SPR_EAM", "Éducateur, Animateur, Moniteur");
            qualif3_ACT_SPR.put("ACT_SPR_MAI", "Contremaître, Agent de maîtrise");
            qualif3_ACT_SPR.put("ACT_SPR_TEC", "Technicien");
            qualif3_ACT_SPR.put("ACT_SPR_AGE", "Agent, employé");
            qualif3_ACT_SPR.put("ACT_SPR_OUV", "Ouvrier");

            LinkedHashMap qualif3_RET_EDN = new LinkedHashMap<String, String>();
            qualif3_RET_EDN.put("RET_EDN_EN1", "Enseignant du 1er degré");
            qualif3_RET_EDN.put("RET_EDN_EN2", "Enseignant du 2nd degré");
            qualif3_RET_EDN.put("RET_EDN_ENS", "Enseignant du supérieur");
            qualif3_RET_EDN.put("RET_EDN_DIR", "Personnel de direction et d'encadrement");
            qualif3_RET_EDN.put("RET_EDN_ADM", "Personnel administratif et technique");

            LinkedHashMap qualif3_RET_SPP = new LinkedHashMap<String, String>();
            qualif3_RET_SPP.put("RET_SPP_AAS", "Aide et Action sociale");
            qualif3_RET_SPP.put("RET_SPP_ADV", "Audiovisuel");
            qualif3_RET_SPP.put("RET_SPP_CUL", "Culture");
            qualif3_RET_SPP.put("RET_SPP_EMP", "Emploi");
            qualif3_RET_SPP.put("RET_SPP_ENV", "Environnement");
            qualif3_RET_SPP.put("RET_SPP_FOR", "Formation");
            qualif3_RET_SPP.put("RET_SPP_HAN", "Handicap");
            qualif3_RET_SPP.put("RET_SPP_HUM", "Humanitaire");
            qualif3_RET_SPP.put("RET_SPP_JAP", "Justice et administration pénitentiaire");
            qualif3_RET_SPP.put("RET_SPP_REC", "Recherche");
            qualif3_RET_SPP.put("RET_SPP_SAN", "Santé");
            qualif3_RET_SPP.put("RET_SPP_VLS", "Vacances, loisirs et sports");
            qualif3_RET_SPP.put("RET_SPP_AUT", "Autres");

            LinkedHashMap qualif3_RET_FPT = new LinkedHashMap<String, String>();
            qualif3_RET_FPT.put("RET_FPT_AAS", "Aide et Action sociale");
            qualif3_RET_FPT.put("RET_FPT_ENV", "Environnement");
            qualif3_RET_FPT.put("RET_FPT_FOR", "Formation");
            qualif3_RET_FPT.put("RET_FPT_HAN", "Handicap");
            qualif3_RET_FPT.put("RET_FPT_REC", "Recherche");
            qualif3_RET_FPT.put("RET_FPT_SAN", "Santé");
            qualif3_RET_FPT.put("RET_FPT_ADM", "Administration");
            qualif3_RET_FPT.put("RET_FPT_TEC", "Technique");
            qualif3_RET_FPT.put("RET_FPT_ACS", "Animation, Culture, Sport");
            qualif3_RET_FPT.put("RET_FPT_PPP", "Police, Pompier professionnel");
            qualif3_RET_FPT.put("RET_FPT_AUT", "Autres");

            LinkedHashMap qualif3_RET_ASC = new LinkedHashMap<String, String>();
            qualif3_RET_ASC.put("RET_ASC_AAS", "Aide et Action sociale");
            qualif3_RET_ASC.put("RET_ASC_ENV", "Environnement");
            qualif3_RET_ASC.put("RET_ASC_HAN", "Handicap");
            qualif3_RET_ASC.put("RET_ASC_HUM", "Humanitaire");
            qualif3_RET_ASC.put("RET_ASC_VLS", "Vacances, loisirs et sports");
            qualif3_RET_ASC.put("RET_ASC_SCO", "Scolaire et éducatif");
            qualif3_RET_ASC.put("RET_ASC_FOR", "Formation et information");
            qualif3_RET_ASC.put("RET_ASC_SOC", "Socioculturel");
            qualif3_RET_ASC.put("RET_ASC_ART", "Artistique");
            qualif3_RET_ASC.put("RET_ASC_SCI", "Sciences, techniques, recherche");
            qualif3_RET_ASC.put("RET_ASC_SRV", "Services");
            qualif3_RET_ASC.put("RET_ASC_AUT", "Autres");

            LinkedHashMap qualif3_RET_SPR = new LinkedHashMap<String, String>();
            qualif3_RET_SPR.put("RET_SPR_CEO", "Chef d'entreprise");
            qualif3_RET_SPR.put("RET_SPR_CAD", "Cadre, ingénieur");
            qualif3_RET_SPR.put("RET_SPR_LIB", "Profession libérale");
            qualif3_RET_SPR.put("RET_SPR_IAS", "Profession de l'information, des arts et des spectacles");
            qualif3_RET_SPR.put("RET_SPR_SAN", "Profession intermédiaire de la santé et du travail social");
            qualif3_RET_SPR.put("RET_SPR_EFC", "Enseignant, Formateur, Chercheur");
            qualif3_RET_SPR.put("RET_SPR_EAM", "Éducateur, Animateur, Moniteur");
            qualif3_RET_SPR.put("RET_SPR_MAI", "Contremaître, Agent de maîtrise");
            qualif3_RET_SPR.put("RET_SPR_TEC", "Technicien");
            qualif3_RET_SPR.put("RET_SPR_AGE", "Agent, employé");
            qualif3_RET_SPR.put("RET_SPR_OUV", "Ouvrier");

            // Only some qualif2 codes have a qualif3 map; for the others, such as SNS_DEM or
            // ETU_M1E, `customDataObj.get` returns null, which the school list handler treats as
            // no third level.
            customDataObj.put("qualif1", empl1Obj);
            customDataObj.put("qualif2_ETU", qualif2_ETUObj);
            customDataObj.put("qualif2_ACT", qualif2_ACTObj);
            customDataObj.put("qualif2_SNS", qualif2_SNSObj);
            customDataObj.put("qualif2_RET", qualif2_RETObj);
            customDataObj.put("qualif3_ETU_AUT", qualif3_ETU_AUT);
            customDataObj.put("qualif3_ACT_EDN", qualif3_ACT_EDN);
            customDataObj.put("qualif3_ACT_SPP", qualif3_ACT_SPP);
            customDataObj.put("qualif3_ACT_FPT", qualif3_ACT_FPT);
            customDataObj.put("qualif3_ACT_ASC", qualif3_ACT_ASC);
            customDataObj.put("qualif3_ACT_AUT", qualif3_ACT_AUT);
            customDataObj.put("qualif3_ACT_SPR", qualif3_ACT_SPR);
            customDataObj.put("qualif3_RET_EDN", qualif3_RET_EDN);
            customDataObj.put("qualif3_RET_SPP", qualif3_RET_SPP);
            customDataObj.put("qualif3_RET_FPT", qualif3_RET_FPT);
            customDataObj.put("qualif3_RET_ASC", qualif3_RET_ASC);
            customDataObj.put("qualif3_RET_SPR", qualif3_RET_SPR);

            customDataObj.put("contestType", contestTypeObj);
            customDataObj.put("schoolLevels", schoolLevelsObj);
            customDataObj.put("schoolSubjects", schoolSubjectsObj);
            customDataObj.put("contestCateg", contestCategObj);
            customDataObj.put("admJobs", admJobsObj);
            customDataObj.put("ssJobs", ssJobsObj);

            np.setVisibility(View.GONE);
            ImageView imageViewUESelect = (ImageView) rootView.findViewById(R.id.imageView82);
            imageViewUESelect.setVisibility(View.GONE);

            final ListView listViewUeLevel1 = (ListView) rootView.findViewById(R.id.listViewUeLevel1);
            final ListView listViewUeLevel2 = (ListView) rootView.findViewById(R.id.listViewUeLevel2);
            final ListView listViewUeLevel3 = (ListView) rootView.findViewById(R.id.listViewUeLevel3);

            final RadioButton radioButton = (RadioButton) rootView.findViewById(R.id.radioButton);
            final RadioButton radioButton2 = (RadioButton) rootView.findViewById(R.id.radioButton2);
            // The two radio buttons clear each other and store "Y" or "N" under a key that exists
            // only after a tap. The profile array is sized from `customData.size()` at send time,
            // so this extra key still gets a slot.
            radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    radioButton2.setChecked(false);
                    customData.put("optinMaif", "Y");
                }
            });
            radioButton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    radioButton.setChecked(false);
                    customData.put("optinMaif", "N");
                }
            });

            listViewUeLevel1.setVisibility(View.VISIBLE);
            ArrayList<String> uestrtvals = new ArrayList<String>();
            for (String s2 : uestr) {
                uestrtvals.add(s2);
            }
            ListAdapter adapternf3 = new SelectAdapter2("school", main, android.R.layout.simple_list_item_1, uestrtvals);
            listViewUeLevel1.setAdapter(adapternf3);
            // Level 1 lists the ue titles in upper case. The first tap picks one, a second tap on
            // the shrunken list resets every contest field and restores all titles.
            listViewUeLevel1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The tapped label is compared with each uppercased ue title. The list then
                    // shows only the matching title in its original case, and the match's id is
                    // saved as the config ue.
                    if (customData.get("contestType").equals("")) {
                        ArrayList<String> uestrtvals2 = new ArrayList<String>();
                        int uid = 0;
                        for (int y = 0; y < uesArray.size(); y++) {
                            System.out.println("########## " + uesArray.get(y).getTitle() + " ##########");
                            if (listViewUeLevel1.getAdapter().getItem(position).equals(uesArray.get(y).getTitle().toUpperCase())) {
                                uid = uesArray.get(y).getId();
                                uestrtvals2.add(uesArray.get(y).getTitle());
                                // Three fixed ue ids decide the contest type code: 205 gives SAN,
                                // 206 ENS and 207 ADM. Any other ue leaves it "", so no level-2
                                // list is filled.
                                if (uesArray.get(y).getId() == 205) {
                                    customData.put("contestType", "SAN");
                                }
                                if (uesArray.get(y).getId() == 206) {
                                    customData.put("contestType", "ENS");
                                }
                                if (uesArray.get(y).getId() == 207) {
                                    customData.put("contestType", "ADM");
                                }
                            }
                        }
                        System.out.println("########## " + listViewUeLevel1.getAdapter().getItem(position).toString() + " " + customData.get("contestType") + " " + uid + " #########");
                        listViewUeLevel1.setAdapter(new SelectAdapter2("school", main, android.R.layout.simple_list_item_1, uestrtvals2));
                        config.setUe(uid);
                        main.db.updateUserConfig(config);

                        // SAN and ADM continue with the contest category list, ENS with the school
                        // level list.
                        mapselected = new LinkedHashMap<String, String>();
                        if (customData.get("contestType").equals("SAN")) mapselected.putAll(customDataObj.get("contestCateg"));
                        if (customData.get("contestType").equals("ENS")) mapselected.putAll(customDataObj.get("schoolLevels"));
                        if (customData.get("contestType").equals("ADM")) mapselected.putAll(customDataObj.get("contestCateg"));

                        // Keeps the level-2 map and its labels so a second tap on level 2 can
                        // bring the full list back.
                        LinkedHashMap mapselectedtmpok = mapselected;
                        ArrayList<String> mapselectedvals = new ArrayList<String>(mapselected.values());

                        listViewUeLevel2.setVisibility(View.VISIBLE);
                        final ListAdapter adapternf2 = new SelectAdapter2("school", main, android.R.layout.simple_list_item_1, mapselectedvals);
                        listViewUeLevel2.setAdapter(adapternf2);
                        listViewUeLevel2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // The first tap on level 2 finds the code whose label equals the
                                // tapped text and stores it under `contestCateg` or `schoolLevels`
                                // by contest type. It then lists the jobs or subjects for that
                                // type on level 3.
                                if (customData.get("contestCateg").equals("") && customData.get("schoolLevels").equals("")) {
                                    ArrayList<String> mapselectedvalok = new ArrayList<String>();
                                    String custdatakey = "";
                                    for (String key : mapselected.keySet()) {
                                        if (adapternf2.getItem(position).equals(mapselected.get(key))) {
                                            mapselectedvalok.add(mapselected.get(key));
                                            custdatakey = key;
                                        }
                                    }
                                    // The third-level map depends on the type: SAN leads to
                                    // ssJobs, ENS to schoolSubjects, ADM to admJobs.
                                    mapselected = new LinkedHashMap<String, String>();
                                    if (customData.get("contestType").equals("SAN")) {
                                        customData.put("contestCateg", custdatakey);
                                        mapselected.putAll(customDataObj.get("ssJobs"));
                                    }

                                    if (customData.get("contestType").equals("ENS")) {
                                        customData.put("schoolLevels", custdatakey);
                                        mapselected.putAll(customDataObj.get("schoolSubjects"));
                                    }

                                    if (customData.get("contestType").equals("ADM")) {
                                        customData.put("contestCateg", custdatakey);
                                        mapselected.putAll(customDataObj.get("admJobs"));
                                    }

                                    System.out.println("########## " + customData.get("contestType") + " #########");
                                    listViewUeLevel2.setAdapter(new SelectAdapter2("school", main, android.R.layout.simple_list_item_1, mapselectedvalok));

                                    ArrayList<String> mapselectedvals2 = new ArrayList<String>(mapselected.values());
                                    listViewUeLevel3.setVisibility(View.VISIBLE);
                                    final ListAdapter adapternf3 = new SelectAdapter2("school", main, android.R.layout.simple_list_item_1, mapselectedvals2);
                                    listViewUeLevel3.setAdapter(adapternf3);
                                    listViewUeLevel3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                            // Level 3 takes one pick while all three job or
                                            // subject fields are empty; the pick shrinks the list
                                            // to it and reveals next. Any later tap clears all
                                            // three and shows the options again.
                                            if (customData.get("ssJobs").equals("") && customData.get("schoolSubjects").equals("") && customData.get("admJobs").equals("")) {
                                                ArrayList<String> mapselectedvalok2 = new ArrayList<String>();
                                                String custdatakey = "";
                                                for (String key : mapselected.keySet()) {
                                                    if (adapternf3.getItem(position).equals(mapselected.get(key))) {
                                                        mapselectedvalok2.add(mapselected.get(key));
                                                        custdatakey = key;
                                                    }
                                                }

                                                if (customData.get("contestType").equals("SAN")) {
                                                    customData.put("ssJobs", custdatakey);
                                                }

                                                if (customData.get("contestType").equals("ENS")) {
                                                    customData.put("schoolSubjects", custdatakey);
                                                }

                                                if (customData.get("contestType").equals("ADM")) {
                                                    customData.put("admJobs", custdatakey);
                                                }
                                                listViewUeLevel3.setAdapter(new SelectAdapter2("school", main, android.R.layout.simple_list_item_1, mapselectedvalok2));
                                                tNext.setVisibility(View.VISIBLE);

                                            } else {
                                                customData.put("admJobs", "");
                                                customData.put("ssJobs", "");
                                                customData.put("schoolSubjects", "");
                                                listViewUeLevel3.setAdapter(new SelectAdapter2("school", main, android.R.layout.simple_list_item_1, mapselectedvals2));
                                            }
                                        }
                                    });
                                } else {
                                    // A second tap on level 2 clears both level-2 fields, hides
                                    // level 3 and restores the saved level-2 map and labels.
                                    customData.put("contestCateg", "");
                                    customData.put("schoolLevels", "");

                                    listViewUeLevel3.setVisibility(View.GONE);
                                    mapselected = mapselectedtmpok;
                                    listViewUeLevel2.setAdapter(new SelectAdapter2("school", main, android.R.layout.simple_list_item_1, mapselectedvals));

                                }
                            }
                        });
                    } else {
                        // Undoing level 1 clears every contest field and hides next, so the user
                        // must go through all levels again.
                        customData.put("contestType", "");
                        customData.put("schoolLevels", "");
                        customData.put("schoolSubjects", "");
                        customData.put("contestCateg", "");
                        customData.put("admJobs", "");
                        customData.put("ssJobs", "");

                        tNext.setVisibility(View.GONE);
                        listViewUeLevel1.setAdapter(new SelectAdapter2("school", main, android.R.layout.simple_list_item_1, uestrtvals));
                        listViewUeLevel2.setVisibility(View.GONE);
                        listViewUeLevel3.setVisibility(View.GONE);

                    }

                }
            });
        }

        //Font
        title_compte.setTypeface(main.knockout);
        title_compte.getPaint().setSubpixelText(true);

        title_profil.setTypeface(main.knockout);
        title_profil.getPaint().setSubpixelText(true);

        title_adresse.setTypeface(main.knockout);
        title_adresse.getPaint().setSubpixelText(true);

        textEmailValue.setTypeface(main.knockout);
        textEmailValue.getPaint().setSubpixelText(true);

        textStudyTimer1.setTypeface(main.roboto);
        textStudyTimer1.getPaint().setSubpixelText(true);

        textStudyTimer2.setTypeface(main.roboto);
        textStudyTimer2.getPaint().setSubpixelText(true);

        titleStudyTimer.setTypeface(main.knockout);
        titleStudyTimer.getPaint().setSubpixelText(true);
        titleStudyTimer.setText(titleStudyTimer.getText().toString().toUpperCase());

        trueStudyTimer2.setTypeface(main.knockout);
        trueStudyTimer2.getPaint().setSubpixelText(true);

        falseStudyTimer2.setTypeface(main.knockout);
        falseStudyTimer2.getPaint().setSubpixelText(true);

        emailValideTxt.setTypeface(main.knockout);
        emailValideTxt.getPaint().setSubpixelText(true);

        textView2.setTypeface(main.knockout);
        textView2.getPaint().setSubpixelText(true);

        tInformations.setTypeface(main.knockout);
        tInformations.getPaint().setSubpixelText(true);

        textView22.setTypeface(main.knockout);
        textView22.getPaint().setSubpixelText(true);

        textView3.setTypeface(main.knockout);
        textView3.getPaint().setSubpixelText(true);

        textView1.setTypeface(main.knockout);
        textView1.getPaint().setSubpixelText(true);

        felicitation1.setTypeface(main.knockout);
        felicitation1.getPaint().setSubpixelText(true);

        felicitation2.setTypeface(main.knockout);
        felicitation2.getPaint().setSubpixelText(true);

        tNext.setTypeface(main.knockout);
        tNext.getPaint().setSubpixelText(true);

        textViewMen.setTypeface(main.knockout);
        textViewMen.getPaint().setSubpixelText(true);

        textViewWomen.setTypeface(main.knockout);
        textViewWomen.getPaint().setSubpixelText(true);

        textSchoolValue.setTypeface(main.knockout);
        textSchoolValue.getPaint().setSubpixelText(true);

        textUeValue.setTypeface(main.knockout);
        textUeValue.getPaint().setSubpixelText(true);

        //Message
        textEmailValue.setHint(main.getString(R.string.enter_mail).toUpperCase());

        felicitation1.setText(main.getString(R.string.felicitation).toUpperCase());
        felicitation2.setText(main.getString(R.string.maintenant_jouer).toUpperCase());

        textView1.setText(main.getString(R.string.quel_sexe).toUpperCase());

        textView2.setText(main.getString(R.string.quel_est_ton_etablissement).toUpperCase());
        // Several app IDs replace the school question and hint with their own wording; the layout
        // and the handling of the field stay the same.
        if (main.appID.equals("32") || main.appID.equals("35") || main.appID.equals("10")) {
            textView2.setText(main.getString(R.string.quel_est_ton_pays).toUpperCase());
        }
        if (main.appID.equals("39")) {
            textView2.setText("QUELLE EST TA CATEGORIE ?");
        }
        if (main.appID.equals("50")) {
            textView2.setText("ENTREPRISE");
        }
        if (main.appID.equals("53")) {
            textView2.setText("SITUATION");
        }

        tInformations.setText("INFORMATIONS");

        textView3.setText(main.getString(R.string.quelle_est_ta_filiere).toUpperCase());
        if (main.appID.equals("53")) {
            textView3.setText("CONCOURS PR\u00c9PAR\u00c9 ?");
        }

        textView22.setText(main.getString(R.string.quel_mail).toUpperCase());

        textViewMen.setText(main.getString(R.string.homme).toUpperCase());
        textViewWomen.setText(main.getString(R.string.femme).toUpperCase());

        tNext.setText(main.getString(R.string.etape_suivante).toUpperCase());
        textSchoolValue.setHint(main.getString(R.string.ton_etablissement_ici).toUpperCase());
        if (main.appID.equals("32") || main.appID.equals("35") || main.appID.equals("10")) {
            textSchoolValue.setHint(main.getString(R.string.ton_pays_ici).toUpperCase());
        }
        if (main.appID.equals("39")) {
            textSchoolValue.setHint("TA CATEGORIE ICI");
        }
        if (main.appID.equals("50")) {
            textSchoolValue.setHint("ENTREPRISE ICI");
        }
        if (main.appID.equals("53")) {
            textSchoolValue.setHint("VOTRE SITUATION ICI");
        }
        textSchoolValue.setText("");

        textUeValue.setText(main.getString(R.string.ta_filiere_ici).toUpperCase());

        emailValideTxt.setHint(main.getString(R.string.entrer_email_).toUpperCase());
        final ViewFlipper viewFlipperLocal = v;

        // The reminder's "yes" state is drawn on and the reminder is saved and scheduled on every
        // load of this form, before the user has tapped either option.
        trueStudyTimer.setImageResource(R.drawable.ico_true);
        trueStudyTimer2.setTextColor(main.getResources().getColor(R.color.green));

        // The reminder starts on at 19:00, as the "true" icons show.
        main.writeData("19:00#", "studytimer");
        main.setAlarm(19, 0);

        // The "no" icon and its label do the same thing: store "0#", cancel the alarm and draw the
        // icons as off. The two "yes" handlers below restore 19:00.
        falseStudyTimer2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                main.writeData("0#", "studytimer");
                main.delAlarm();

                trueStudyTimer.setImageResource(R.drawable.ico_true_2);
                trueStudyTimer2.setTextColor(main.getResources().getColor(R.color.gris));

                falseStudyTimer.setImageResource(R.drawable.icon_false);
                falseStudyTimer2.setTextColor(main.getResources().getColor(R.color.rouge));

            }
        });
        falseStudyTimer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                main.writeData("0#", "studytimer");
                main.delAlarm();

                trueStudyTimer.setImageResource(R.drawable.ico_true_2);
                trueStudyTimer2.setTextColor(main.getResources().getColor(R.color.gris));

                falseStudyTimer.setImageResource(R.drawable.icon_false);
                falseStudyTimer2.setTextColor(main.getResources().getColor(R.color.rouge));

            }
        });
        trueStudyTimer2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                main.writeData("19:00#", "studytimer");
                main.setAlarm(19, 0);

                trueStudyTimer.setImageResource(R.drawable.ico_true);
                trueStudyTimer2.setTextColor(main.getResources().getColor(R.color.green));

                falseStudyTimer.setImageResource(R.drawable.icon_false_2);
                falseStudyTimer2.setTextColor(main.getResources().getColor(R.color.gris));

            }
        });
        trueStudyTimer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                main.writeData("19:00#", "studytimer");
                main.setAlarm(19, 0);

                trueStudyTimer.setImageResource(R.drawable.ico_true);
                trueStudyTimer2.setTextColor(main.getResources().getColor(R.color.green));

                falseStudyTimer.setImageResource(R.drawable.icon_false_2);
                falseStudyTimer2.setTextColor(main.getResources().getColor(R.color.gris));

            }
        });

        //laststep
        ImageView laststep = (ImageView) rootView.findViewById(R.id.laststep);
        // The last-step image stays hidden until `tNext` reaches page 3 or the single-ue shortcut;
        // app 68 gets its own image.
        laststep.setVisibility(View.GONE);
        if (main.appID.equals("68")) {
            laststep.setImageResource(R.drawable.avantorientation68);
        } else {
            laststep.setImageResource(R.drawable.avantorientation);
        }

        //Top Navigation
        ImageView headerone = (ImageView) rootView.findViewById(R.id.imageView105);
        ImageView headertwo = (ImageView) rootView.findViewById(R.id.imageView106);
        ImageView headerthree = (ImageView) rootView.findViewById(R.id.imageView107);
        ImageView headerfour = (ImageView) rootView.findViewById(R.id.imageView108);
        ImageView headerfive = (ImageView) rootView.findViewById(R.id.imageView109);

        // Header icon sizes in pixels from dp: 10 dp margin and 30, 40 and 55 dp squares. At
        // density 2 that is 20, 60, 80 and 110 px. The largest icon marks the current page.
        int margin = (int) (getResources().getDisplayMetrics().density * 10.0F);
        int stop0 = (int) (getResources().getDisplayMetrics().density * 30.0F);
        int mtop0 = (int) (getResources().getDisplayMetrics().density * 40.0F);
        int htop0 = (int) (getResources().getDisplayMetrics().density * 55.0F);

        final LinearLayout.LayoutParams stop2 = new LinearLayout.LayoutParams(stop0, stop0);
        stop2.setMargins(0, 0, 0, 0);
        stop2.gravity = Gravity.CENTER_VERTICAL;

        final LinearLayout.LayoutParams stop20 = new LinearLayout.LayoutParams(stop0, stop0);
        stop20.setMargins(margin, 0, margin, 0);
        stop20.gravity = Gravity.CENTER_VERTICAL;

        final LinearLayout.LayoutParams mtop2 = new LinearLayout.LayoutParams(mtop0, mtop0);
        mtop2.setMargins(0, 0, 0, 0);
        mtop2.gravity = Gravity.CENTER_VERTICAL;

        final LinearLayout.LayoutParams mtop20 = new LinearLayout.LayoutParams(mtop0, mtop0);
        mtop20.setMargins(margin, 0, margin, 0);
        mtop20.gravity = Gravity.CENTER_VERTICAL;

        final LinearLayout.LayoutParams htop2 = new LinearLayout.LayoutParams(htop0, htop0);
        htop2.setMargins(0, 0, 0, 0);
        htop2.gravity = Gravity.CENTER_VERTICAL;

        final LinearLayout.LayoutParams htop20 = new LinearLayout.LayoutParams(htop0, htop0);
        htop20.setMargins(margin, 0, margin, 0);
        htop20.gravity = Gravity.CENTER_VERTICAL;

        // Starting layout: large icon in the middle and medium icons at positions two and four.
        headerone.setLayoutParams(stop2);
        headertwo.setLayoutParams(mtop20);
        headerthree.setLayoutParams(htop2);
        headerfour.setLayoutParams(mtop20);
        headerfive.setLayoutParams(stop2);

        headerone.setImageResource(R.drawable.htopemail);
        headertwo.setImageResource(R.drawable.htopcadenas);
        headerthree.setImageResource(R.drawable.htopprofil);
        headerfour.setImageResource(R.drawable.mtopschool);
        headerfive.setImageResource(R.drawable.stopfiliere);

        //END Top Navigation

        if (config.getEmail().contains("@")) {
            // With an email containing "@" already stored, the email page is skipped, so the
            // fourth header icon becomes the large one.
            headertwo.setLayoutParams(stop20);
            headerthree.setLayoutParams(mtop2);
            headerfour.setLayoutParams(htop20);
            headerthree.setImageResource(R.drawable.htopprofil);
            headerfour.setImageResource(R.drawable.htopschool);
        } else {
            headerthree.setImageResource(R.drawable.htopprofil);
            headerfour.setImageResource(R.drawable.mtopschool);
        }

        // Whatever the stored gender, this block saves it (2 when neither 0 nor 1) and opens page
        // 2 if an email is known or page 1 if not. Page 0 is therefore never the first page shown.
        if (config != null) {
            emailValideTxt.setText(config.getEmail());
            if (config.getGender() == 0) {
                imageViewMen.setImageResource(R.drawable.picto_men_act);
                imageViewWomen.setImageResource(R.drawable.picto_women);
                textViewMen.setTextColor(main.getResources().getColor(R.color.color7));
                textViewWomen.setTextColor(main.getResources().getColor(R.color.gris));

                config.setGender(0);
                main.db.updateUserConfig(config);
                textViewMen.setTextColor(main.getResources().getColor(R.color.color7));
                textViewWomen.setTextColor(main.getResources().getColor(R.color.gris));

                if (config.getEmail().contains("@")) {
                    loadSelectSchool(textSchoolValue, tNext);
                    tNext.setVisibility(View.GONE);
                    viewFlipperLocal.setDisplayedChild(2);
                } else {
                    viewFlipperLocal.setDisplayedChild(1);
                }
            } else if (config.getGender() == 1) {
                imageViewMen.setImageResource(R.drawable.picto_men);
                imageViewWomen.setImageResource(R.drawable.picto_women_act);

                textViewMen.setTextColor(main.getResources().getColor(R.color.gris));
                textViewWomen.setTextColor(main.getResources().getColor(R.color.color7));

                config.setGender(1);
                main.db.updateUserConfig(config);

                if (config.getEmail().contains("@")) {
                    loadSelectSchool(textSchoolValue, tNext);
                    tNext.setVisibility(View.GONE);
                    viewFlipperLocal.setDisplayedChild(2);
                } else {
                    viewFlipperLocal.setDisplayedChild(1);
                }
            } else {
                config.setGender(2);
                main.db.updateUserConfig(config);
                if (config.getEmail().contains("@")) {
                    loadSelectSchool(textSchoolValue, tNext);
                    tNext.setVisibility(View.GONE);
                    viewFlipperLocal.setDisplayedChild(2);
                } else {
                    viewFlipperLocal.setDisplayedChild(1);
                }
            }
        } else {

            imageViewMen.setImageResource(R.drawable.picto_men);
            imageViewWomen.setImageResource(R.drawable.picto_women);

            textViewMen.setTextColor(main.getResources().getColor(R.color.gris));
            textViewWomen.setTextColor(main.getResources().getColor(R.color.gris));

            config.setGender(2);
            main.db.updateUserConfig(config);
            textViewMen.setTextColor(main.getResources().getColor(R.color.color7));
            textViewWomen.setTextColor(main.getResources().getColor(R.color.gris));
            if (config.getEmail().contains("@")) {
                loadSelectSchool(textSchoolValue, tNext);
                tNext.setVisibility(View.GONE);
                viewFlipperLocal.setDisplayedChild(2);
            } else {
                viewFlipperLocal.setDisplayedChild(1);
            }
        }

        // Tapping a gender saves 0 or 1, draws the chosen icon and label as active and moves one
        // page forward.
        viewMen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageViewMen.setImageResource(R.drawable.picto_men_act);
                imageViewWomen.setImageResource(R.drawable.picto_women);
                config.setGender(0);
                main.db.updateUserConfig(config);
                textViewMen.setTextColor(main.getResources().getColor(R.color.color7));
                textViewWomen.setTextColor(main.getResources().getColor(R.color.gris));
                viewFlipperLocal.showNext();
            }
        });

        viewWomen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageViewMen.setImageResource(R.drawable.picto_men);
                imageViewWomen.setImageResource(R.drawable.picto_women_act);
                config.setGender(1);
                main.db.updateUserConfig(config);
                textViewMen.setTextColor(main.getResources().getColor(R.color.gris));
                textViewWomen.setTextColor(main.getResources().getColor(R.color.color7));
                viewFlipperLocal.showNext();
            }
        });

        // For apps 50 and 53 the flipper steps forward once more. With an email known it goes
        // straight to page 2 and loads the school selection there.
        if (main.appID.equals("50") || main.appID.equals("53")) {
            System.out.println("viewFlipper Email => "+config.getEmail());
            viewFlipperLocal.showNext();
            if (config.getEmail().contains("@")) {
                viewFlipperLocal.setDisplayedChild(2);
                if (viewFlipperLocal.getDisplayedChild() == 2) {
                    loadSelectSchool(textSchoolValue, tNext);
                    tNext.setVisibility(View.GONE);
                }
            }
        }


        // Phone step of the old form, shown on the last page when the application row asks for a
        // phone. The final step is shown instead when it does not.
        final RelativeLayout rgdpstep = (RelativeLayout) rootView.findViewById(R.id.rgpdstep);
        final LinearLayout finalstep = (LinearLayout) rootView.findViewById(R.id.finalstep);

        TextView btrgpd1T = (TextView) rootView.findViewById(R.id.rgpd2textView61);
        TextView btrgpd2T = (TextView) rootView.findViewById(R.id.rgpd2textView);
        TextView btrgpd3T = (TextView) rootView.findViewById(R.id.rgpd2textView62);
        EditText btrgpd4T = (EditText) rootView.findViewById(R.id.rgpdPhoneEditText);

        TextView btrgpd2 = (TextView) rootView.findViewById(R.id.rgpd2textView69);
        ImageView btrgpd1 = (ImageView) rootView.findViewById(R.id.rgpd2imageView120);
        ImageView btrgpd2img = (ImageView) rootView.findViewById(R.id.rgpd2imageView121);
        TextView btrgpd1T2 = (TextView) rootView.findViewById(R.id.rgpd2textView64);
        RelativeLayout btrgpd1T3 = (RelativeLayout) rootView.findViewById(R.id.rgpd2accessgoodtogo);

        btrgpd1T.setTypeface(main.knockout);
        btrgpd1T.getPaint().setSubpixelText(true);

        // The error label starts hidden and is shown only after a failed check.
        btrgpd2T.setVisibility(View.GONE);

        btrgpd1.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View view) {
                if (rgpd1.equals("0")) {
                    btrgpd1.setImageResource(R.drawable.sesamechecked);
                    rgpd1 = "1";
                } else {
                    btrgpd1.setImageResource(R.drawable.sesamecheck);
                    rgpd1 = "0";
                }
            }
        });

        btrgpd2img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (rgpd2.equals("0")) {
                    btrgpd2img.setImageResource(R.drawable.sesamechecked);
                    rgpd2 = "1";
                } else {
                    btrgpd2img.setImageResource(R.drawable.sesamecheck);
                    rgpd2 = "0";
                }
            }
        });
        btrgpd2.setText(Html.fromHtml("<u>" + btrgpd2.getText().toString() + "</u>"));
        btrgpd2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                main.writeData("OK#", "loadCGU");
                main.loadParameter(view);
            }
        });

        // Same phone pattern and server check as `tcheckrgpd`. On success it saves the rgpd
        // choices and phone, shows the final step and syncs just those fields with `syncUser`,
        // without waiting for the rest of the profile.
        btrgpd1T3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String s = btrgpd4T.getText().toString();
                Pattern pattern = Pattern.compile("\\d{10}|(?:\\d{3}-){2}\\d{4}|\\(\\d{3}\\)\\d{3}-?\\d{4}");
                Matcher matcher = pattern.matcher(s);
                if (!s.equals("") && matcher.matches()) {

                    //exists phone
                    MiddlewareHttpClient apiclient = new MiddlewareHttpClient(main);
                    apiclient.init();

                    JSONArray apiReturnPhone = apiclient.getData("POST", "https://" + main.server + "/users/tcheck/exists/" + main.appID, new String[]{"data[key]##phone", "data[value]##" + s});

                    JSONObject apireturn = null;
                    boolean testPrezRgpd = true;
                    try {
                        apireturn = apiReturnPhone.getJSONObject(0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        if (apireturn != null && apireturn.getInt("exists") == 1) {

                            btrgpd2T.setVisibility(View.VISIBLE);
                            btrgpd2T.setText("Num\u00e9ro de t\u00e9l\u00e9phone d\u00e9j\u00e0 pr\u00e9sent dans notre base.");
                            btrgpd4T.setText("");
                            testPrezRgpd = false;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        testPrezRgpd = false;
                    }

                    // Same outcomes as in the new form: a taken number clears the field, a missing
                    // "exists" field blocks the step, and the first checkbox must be on.
                    if (testPrezRgpd) {
                        if (rgpd1.equals("1")){
                            Middleware MiProfile = new Middleware(main);
                            String[] profile = new String[]{
                                    "Contributors",
                                    "user[rgpd1]##1",
                                    "user[rgpd2]##" + rgpd2,
                                    "user[phone]##" + s
                            };
                            UserConfig currentConfig = main.db.getUserConfig();
                            currentConfig.setRgpd1("1");
                            currentConfig.setRgpd2(rgpd2);
                            currentConfig.setPhone(s);
                            main.db.updateUserConfig(currentConfig);

                            rgdpstep.setVisibility(View.GONE);
                            finalstep.setVisibility(View.VISIBLE);
                            tNext.setVisibility(View.VISIBLE);

                            try {
                                MiProfile.syncUser("" + main.appID, "0", profile, "syncUser");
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
                            main.dialogBox("Vous devez acceptez la politique de confidentialit\u00e9 pour pouvoir continuer.");
                        }
                    }
                } else{
                    btrgpd2T.setVisibility(View.VISIBLE);
                    btrgpd2T.setText("Num\u00e9ro de t\u00e9l\u00e9phone \u00e9rron\u00e9");
                    btrgpd4T.setText("");
                }
            }
        });


        System.out.println("DEBUG PIPE CONNEXION SYNC STEP : SYNC APPLICATION AFTER COMPLETEFRAGMENT =>" + main.db.getApplication().size());

        // When the first application row asks for a phone and both ue and school are already
        // saved, the form opens directly on page 7 with the step icons and next hidden.
        if (config != null && main.db.getApplication().get(0).getPhone() == 1 && config.getUe() > 0 && config.getSchool() > 0) {
            v.setDisplayedChild(7);
            icoprocessinscription.setVisibility(View.GONE);
            tNext.setVisibility(View.GONE);
        }

        final ViewFlipper viewFlipper2 = v;
        // Each tap on `tNext` reads the current page index, possibly moves the flipper, then later
        // checks read the new index. Checks therefore run in a fixed order: page 3 special cases,
        // the last page send, single-ue shortcut, then the per-page moves and header updates.
        tNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both listener classes hide the step icons and the last-step image and open page
                // 6; they differ only in the order of those calls.
                class LastStepFirstListener implements View.OnClickListener {
                    @Override
                    public void onClick(View v) {
                        icoprocessinscription.setVisibility(View.GONE);
                        laststep.setVisibility(View.GONE);
                        viewFlipper2.setDisplayedChild(6);
                    }
                }

                class LastStepSecondListener implements View.OnClickListener {
                    @Override
                    public void onClick(View v) {
                        laststep.setVisibility(View.GONE);
                        icoprocessinscription.setVisibility(View.GONE);
                        viewFlipper2.setDisplayedChild(6);
                    }
                }

                // Next is hidden at the start of every tap; each branch shows it again only when
                // the new page needs it.
                tNext.setVisibility(View.GONE);

                // On page 3, the last-step image becomes the way forward. Apps 54 and 56 jump to
                // page 6 and return at the check below. App 53 moves one page on and keeps next.
                // Only app 68 goes on to page 7, where the last-page check can run in this same
                // tap.
                if (viewFlipper2.getDisplayedChild() == 3) {


                    laststep.setVisibility(View.VISIBLE);
                    laststep.setEnabled(true);
                    laststep.setClickable(true);
                    laststep.setOnClickListener(new LastStepFirstListener());

                    if (main.appID.equals("54") || main.appID.equals("56")) {

                        viewFlipper2.setDisplayedChild(6);
                        icoprocessinscription.setVisibility(View.GONE);
                        laststep.setVisibility(View.GONE);
                    }

                    if (main.appID.equals("53")) {
                        icoprocessinscription.setVisibility(View.GONE);
                        laststep.setVisibility(View.GONE);
                        viewFlipper2.showNext();
                        tNext.setVisibility(View.VISIBLE);
                        return;
                    }
                    if (!main.appID.equals("68")) {
                        return;
                    }
                    viewFlipper2.setDisplayedChild(7);
                    icoprocessinscription.setVisibility(View.GONE);
                    laststep.setVisibility(View.GONE);

                    rgdpstep.setVisibility(View.GONE);
                    finalstep.setVisibility(View.GONE);
                }
                // On the last page the profile is built and synced. That means 13 fixed slots,
                // plus one per `customData` key for app 53, then the method returns.
                if (viewFlipper2.getDisplayedChild() == viewFlipper2.getChildCount() - 1) {
                    headerone.setLayoutParams(mtop2);
                    headertwo.setLayoutParams(mtop20);
                    headerthree.setLayoutParams(mtop2);
                    headerfour.setLayoutParams(mtop20);
                    headerfive.setLayoutParams(mtop2);
                    headerone.setImageResource(R.drawable.htopemail);
                    headertwo.setImageResource(R.drawable.htopcadenas);
                    headerthree.setImageResource(R.drawable.htopprofil);
                    headerfour.setImageResource(R.drawable.htopschool);
                    headerfive.setImageResource(R.drawable.htopfiliere);
                    tNext.setVisibility(View.INVISIBLE);
                    ProgressBar progressBar2 = (ProgressBar) rootView.findViewById(R.id.progressBar2);
                    progressBar2.setVisibility(View.VISIBLE);

                    String[] profile = new String[13];
                    if (main.appID.equals("53")) {
                        profile = new String[customData.size() + 13];
                    }
                    // Defaults to now; only a date that splits into three parts replaces it.
                    // "05/03/2001" sets day 5 of March 2001 and is sent as whole seconds since the
                    // epoch.
                    Calendar birthdate = Calendar.getInstance();
                    String[] dateofbirth = edit_birthdate.getText().toString().split("/");
                    if (dateofbirth.length == 3) {
                        // Calendar months are zero-based, the form month is 1..12
                        birthdate.set(Integer.parseInt(dateofbirth[2]), Integer.parseInt(dateofbirth[1]) - 1, Integer.parseInt(dateofbirth[0]));
                    }
                    // An empty pseudo falls back to the last name. The other slots copy the form
                    // fields as typed.
                    profile[0] = "Contributors";
                    profile[1] = "user[ipseudo]##" + (edit_pseudo.getText().toString().equals("") ? edit_lastname.getText().toString() : edit_pseudo.getText().toString());
                    profile[2] = "user[inom]##" + edit_lastname.getText().toString();
                    profile[3] = "user[iprenom]##" + edit_firstname.getText().toString();
                    profile[4] = "user[isituation]##" + textSchoolValue.getText().toString();
                    profile[5] = "user[iphone]##" + edit_phone.getText().toString();
                    profile[6] = "user[invoie]##" + edit_voie.getText().toString();
                    profile[7] = "user[iville]##" + edit_city.getText().toString();
                    profile[8] = "user[icodepostal]##" + edit_zip.getText().toString();
                    profile[9] = "user[ipays]##" + edit_country.getText().toString();
                    profile[10] = "user[ivoie]##" + edit_rue.getText().toString();
                    profile[11] = "user[ibirthdate]##" + birthdate.getTimeInMillis() / 1000L;
                    // Selected tags are sent by their displayed (lower-cased) text joined with
                    // commas, e.g. "art,musique".
                    String[] tags = new String[tagViews.size()];
                    for (int t = 0; t < tagViews.size(); t++) {
                        tags[t] = "" + ((TextView) tagViews.get(t)).getText();
                    }
                    profile[12] = "user[tags]##" + TextUtils.join(",", tags);
                    // Custom fields follow the 13 fixed slots in `customData` insertion order,
                    // each sent as `user[key]##code`, with "" when nothing was chosen.
                    if (main.appID.equals("53")) {
                        int cpt = 0;
                        for (String key : customData.keySet()) {
                            profile[cpt + 13] = "user[" + key + "]##" + (customData.get(key).equals("") ? "" : customData.get(key));
                            cpt++;
                        }
                    }
                    Middleware middleware = new Middleware(main);
                    main.showSync = true;
                    try {
                        middleware.syncUserLoad(main.appID, "0", profile);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return;
                }
                // On page 2 with exactly one ue in the database and not app 68, that ue is saved
                // without asking and the last-step image is offered. Apps 54 and 56 go straight to
                // page 6.
                if (viewFlipper2.getDisplayedChild() == 2 && main.db.getUe().size() == 1 && !main.appID.equals("68")) {
                    config.setUe(main.db.getUe().get(0).getId());
                    main.db.updateUserConfig(config);

                    laststep.setVisibility(View.VISIBLE);
                    laststep.setEnabled(true);
                    laststep.setClickable(true);
                    laststep.setOnClickListener(new LastStepSecondListener());

                    if (main.appID.equals("54") || main.appID.equals("56") || main.appID.equals("68")) {

                        viewFlipper2.setDisplayedChild(6);
                        laststep.setVisibility(View.GONE);
                        icoprocessinscription.setVisibility(View.GONE);
                    }
                }

                // From page 0 with an email known, the email page is skipped: the form goes to
                // page 2, updates the header icons and loads the school list, and next stays
                // hidden until a school is picked.
                if (viewFlipper2.getDisplayedChild() == 0 && config.getEmail().contains("@")) {
                    viewFlipper2.setDisplayedChild(2);
                    if (viewFlipper2.getDisplayedChild() == 2) {
                        headerone.setLayoutParams(stop2);
                        headertwo.setLayoutParams(stop20);
                        headerthree.setLayoutParams(mtop2);
                        headerfour.setLayoutParams(htop20);
                        headerfive.setLayoutParams(mtop2);
                        headerone.setImageResource(R.drawable.htopemail);
                        headertwo.setImageResource(R.drawable.htopcadenas);
                        headerthree.setImageResource(R.drawable.htopprofil);
                        headerfour.setImageResource(R.drawable.htopschool);
                        headerfive.setImageResource(R.drawable.mtopfiliere);

                        loadSelectSchool(textSchoolValue, tNext);
                        tNext.setVisibility(View.GONE);

                    }
                    return;
                } else if (viewFlipper2.getDisplayedChild() == 1) {
                    headerone.setLayoutParams(stop2);
                    headertwo.setLayoutParams(mtop20);
                    headerthree.setLayoutParams(htop2);
                    headerfour.setLayoutParams(mtop20);
                    headerfive.setLayoutParams(stop2);
                    headerone.setImageResource(R.drawable.htopemail);
                    headertwo.setImageResource(R.drawable.htopcadenas);
                    headerthree.setImageResource(R.drawable.htopprofil);
                    headerfour.setImageResource(R.drawable.mtopschool);
                    headerfive.setImageResource(R.drawable.stopfiliere);
                    if (textEmailValue.getText().toString().equals("") == false && textEmailValue.getText().toString().contains("@") == true) {
                        config.setEmail(textEmailValue.getText().toString());
                        main.db.updateUserConfig(config);
                        viewFlipper2.showNext();

                    } else {
                        main.dialogBox(main.getString(R.string.entrer_email_));
                    }

                } else if (viewFlipper2.getDisplayedChild() == 3) {
                    if (main.appID.equals("53")) {
                        viewFlipper2.showNext();
                        tNext.setVisibility(View.VISIBLE);
                    } else {
                        headerone.setLayoutParams(mtop2);
                        headertwo.setLayoutParams(mtop20);
                        headerthree.setLayoutParams(mtop2);
                        headerfour.setLayoutParams(mtop20);
                        headerfive.setLayoutParams(mtop2);
                        headerone.setImageResource(R.drawable.htopemail);
                        headertwo.setImageResource(R.drawable.htopcadenas);
                        headerthree.setImageResource(R.drawable.htopprofil);
                        headerfour.setImageResource(R.drawable.htopschool);
                        headerfive.setImageResource(R.drawable.htopfiliere);
                        if (main.appID.equals("54") || main.appID.equals("56") || main.appID.equals("68")) {

                            viewFlipper2.setDisplayedChild(7);
                            laststep.setVisibility(View.GONE);
                            icoprocessinscription.setVisibility(View.GONE);

                        } else
                            viewFlipper2.setDisplayedChild(6);
                    }

                } else if (viewFlipper2.getDisplayedChild() != 4) {
                    tNext.setVisibility(View.VISIBLE);
                    viewFlipper2.showNext();
                } else {
                    // Page 4 requires every personal field to be non-empty before the birth date
                    // is checked.
                    if (!edit_pseudo.getText().toString().equals("") &&
                            !edit_lastname.getText().toString().equals("") &&
                            !edit_firstname.getText().toString().equals("") &&
                            !edit_phone.getText().toString().equals("") &&
                            !edit_voie.getText().toString().equals("") &&
                            !edit_rue.getText().toString().equals("") &&
                            !edit_city.getText().toString().equals("") &&
                            !edit_zip.getText().toString().equals("") &&
                            !edit_country.getText().toString().equals("") &&
                            !edit_birthdate.getText().toString().equals("")) {


                        String[] dateofbirth = edit_birthdate.getText().toString().split("/");
                        // The date must split into three parts on "/"; "5-3-2001" fails here.
                        if (dateofbirth.length != 3) {
                            main.dialogBox("La date de naissance est mal format\u00e9e ! Format attendu JJ/MM/AAAA.");
                        } else {
                            try {
                                // Day must be 1..31, month 1..12 and year positive, with no check
                                // against the month's length, so "31/02/2000" passes. Non-numeric
                                // parts reach the NumberFormatException dialog.
                                if (Integer.parseInt(dateofbirth[0]) <= 0 || Integer.parseInt(dateofbirth[0]) > 31 || Integer.parseInt(dateofbirth[1]) <= 0 || Integer.parseInt(dateofbirth[1]) > 12 || Integer.parseInt(dateofbirth[2]) <= 0) {
                                    main.dialogBox("La date de naissance est mal format\u00e9e ! Format attendu JJ/MM/AAAA");
                                } else {
                                    // A valid form jumps to page 7 and turns next into the green
                                    // go button, whose next tap takes the last-page send branch.
                                    viewFlipper2.setDisplayedChild(7);
                                    tNext.setTextColor(main.getResources().getColor(R.color.green));
                                    tNext.setText(main.getString(R.string.cest_parti).toUpperCase());
                                    tNext.setVisibility(View.VISIBLE);
                                }
                            } catch (NumberFormatException nfe) {
                                main.dialogBox("La date de naissance est mal format\u00e9e ! Format attendu JJ/MM/AAAA !");
                            }
                        }
                    } else {


                        main.dialogBox("Tous les champs sont obligatoires !");
                        tNext.setVisibility(View.VISIBLE);
                    }
                }
                System.out.println("viewFlipper => " + viewFlipper2.getDisplayedChild());
                // After the move, pages 2 and 3 get their own header icon sizes; page 2 also loads
                // the school list and hides next until a school is picked.
                if (viewFlipper2.getDisplayedChild() == 2 || viewFlipper2.getDisplayedChild() == 3) {

                    if (viewFlipper2.getDisplayedChild() == 3) {
                        headerone.setLayoutParams(stop2);
                        headertwo.setLayoutParams(stop20);
                        headerthree.setLayoutParams(stop2);
                        headerfour.setLayoutParams(mtop20);
                        headerfive.setLayoutParams(htop2);
                        headerone.setImageResource(R.drawable.htopemail);
                        headertwo.setImageResource(R.drawable.htopcadenas);
                        headerthree.setImageResource(R.drawable.htopprofil);
                        headerfour.setImageResource(R.drawable.htopschool);
                        headerfive.setImageResource(R.drawable.htopfiliere);
                    }

                    if (viewFlipper2.getDisplayedChild() == 2) {
                        headerone.setLayoutParams(stop2);
                        headertwo.setLayoutParams(stop20);
                        headerthree.setLayoutParams(mtop2);
                        headerfour.setLayoutParams(htop20);
                        headerfive.setLayoutParams(mtop2);
                        headerone.setImageResource(R.drawable.stopemail);
                        headertwo.setImageResource(R.drawable.stopcadenas);
                        headerthree.setImageResource(R.drawable.mtopprofil);
                        headerfour.setImageResource(R.drawable.htopschool);
                        headerfive.setImageResource(R.drawable.mtopfiliere);
                        loadSelectSchool(textSchoolValue, tNext);
                        tNext.setVisibility(View.GONE);
                    }
                }
                // Reaching the last page shows either the phone step or the final step, based on
                // the application row's phone setting. With the phone step, next stays hidden
                // because that step syncs on its own button.
                if (viewFlipper2.getDisplayedChild() == viewFlipper2.getChildCount() - 1) {
                    rgdpstep.setVisibility(View.GONE);
                    finalstep.setVisibility(View.GONE);
                    // `getPhone() == 1` on the first application row selects the phone step, so
                    // that row must exist.
                    if (main.db.getApplication().get(0).getPhone() == 1) {
                        rgdpstep.setVisibility(View.VISIBLE);
                        tNext.setVisibility(View.GONE);
                        icoprocessinscription.setVisibility(View.GONE);
                    } else {
                        finalstep.setVisibility(View.VISIBLE);
                        tNext.setVisibility(View.VISIBLE);
                    }

                    headerone.setLayoutParams(mtop2);
                    headertwo.setLayoutParams(mtop20);
                    headerthree.setLayoutParams(mtop2);
                    headerfour.setLayoutParams(mtop20);
                    headerfive.setLayoutParams(mtop2);
                    headerone.setImageResource(R.drawable.htopemail);
                    headertwo.setImageResource(R.drawable.htopcadenas);
                    headerthree.setImageResource(R.drawable.htopprofil);
                    headerfour.setImageResource(R.drawable.htopschool);
                    headerfive.setImageResource(R.drawable.htopfiliere);
                    tNext.setTextColor(main.getResources().getColor(R.color.green));
                    tNext.setText(main.getString(R.string.cest_parti).toUpperCase());
                }

            }
        });

    }

    /**
     * Draws the tag cloud. Each matching tag becomes a TextView in a horizontal row, and each row
     * is placed in the RelativeLayout with a top margin of 70 dp per earlier row. A row closes
     * after three tags, at the last entry, or when its estimated width passes the screen width.
     */
    public void generateListTag(JSONArray myTag, String filter) throws JSONException {
        System.out.println("apiReturnTag => #######INIT########");
        RelativeLayout tagcontainer = (RelativeLayout) rootView.findViewById(R.id.tagcontainer);
        TextView tNext = (TextView) rootView.findViewById(R.id.tNext);
        // The container is emptied first because this runs again on every keystroke in the tag
        // search.
        tagcontainer.removeAllViews();

        int cpt = 0;
        // Widths are estimated, not measured: each tag counts 60 dp of padding and margin plus 9
        // dp per character. At density 1, "art" counts 87 px and "musique" 123 px.
        int dpun = (int) (10 * getResources().getDisplayMetrics().density);
        int dpcat = (int) (70 * getResources().getDisplayMetrics().density);
        int dptxt = (int) (9 * getResources().getDisplayMetrics().density);
        int linewidth = 0;
        LinearLayout linearLayout = null;
        int nblines = 0;
        // The reply's first element is the tag array; each entry needs a "name".
        for (int z = 0; z < myTag.getJSONArray(0).length(); z++) {
            JSONObject t = myTag.getJSONArray(0).getJSONObject(z);
            TextView textView = null;
            // An empty filter keeps every tag. Otherwise the name must contain the filter,
            // case-insensitively, so "MUS" matches "musique".
            if (filter.equals("") || (!filter.equals("") && t.getString("name").toLowerCase().indexOf(filter.toLowerCase()) > -1)) {

                // A new row is started only when the previous one was closed (`cpt == 0`), so
                // filtered-out entries never open an empty row.
                if (cpt == 0) {
                    linearLayout = new LinearLayout(main);
                }
                cpt++;

                System.out.println("apiReturnTag => " + t.getString("name"));
                textView = new TextView(main);

                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                textView.setText(t.getString("name").toLowerCase());
                textView.setTextSize(20);

                textView.setPadding(dpun * 2, dpun, dpun * 2, dpun);
                layoutParams.setMargins(dpun, dpun, dpun, dpun);
                textView.setLayoutParams(layoutParams);

                final TextView tag = textView;

                // Tapping adds the tag view to the selection once, looked up by view identity,
                // redraws the selected tags and reveals next.
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (tagViews.indexOf(tag) <= -1) {
                            tagViews.add(tag);
                            loadTagViewsSelected();
                            tNext.setVisibility(View.VISIBLE);
                        }
                    }
                });
                // Only matching tags add width; filtered-out entries leave `linewidth` unchanged.
                linewidth += (dpun * 6) + (t.getString("name").toLowerCase().length() * dptxt);
                layoutParams.addRule(RelativeLayout.START_OF);
                textView.setBackgroundResource(R.drawable.corner_answer_normal);

            }
            System.out.println("apiReturnTag => linewidth > main.sWidth => " + linewidth + ">" + main.sWidth + " => z == (apiReturnTag.getJSONArray(0).length() - 1) => " + z + " == " + (myTag.getJSONArray(0).length() - 1));

            // When the estimate passes the screen width, the open row is placed without this tag
            // and the tag starts a new row. With `sWidth` 360 and 330 px already used, a tag of 87
            // px moves down.
            if (linewidth > main.sWidth) {

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                layoutParams.setMargins(0, dpcat * nblines, 0, 0);
                linearLayout.setLayoutParams(layoutParams);
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);

                tagcontainer.addView(linearLayout);

                // The new row already holds one tag, so `cpt` restarts at 1 and the width at that
                // tag's estimate.
                linearLayout = new LinearLayout(main);
                linearLayout.addView(textView);

                nblines++;
                cpt = 1;
                linewidth = (dpun * 6) + (t.getString("name").toLowerCase().length() * dptxt);


            } else {
                // The row closes at three tags or at the last entry, even when the last entry was
                // filtered out.
                if (textView != null) linearLayout.addView(textView);
                if (cpt == 3 || z == (myTag.getJSONArray(0).length() - 1)) {

                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(0, dpcat * nblines, 0, 0);

                    // The null check covers a filter that matches nothing, where no row was ever
                    // created. `removeView` covers a row that was already placed at three tags and
                    // is seen again at the last entry, so it is not added twice.
                    if(linearLayout != null) {
                        linearLayout.setLayoutParams(layoutParams);
                        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                        tagcontainer.removeView(linearLayout);
                        tagcontainer.addView(linearLayout);
                    }

                    nblines++;
                    cpt = 0;
                    linewidth = 0;
                }
            }
        }
    }

    /**
     * Redraws the selected tags as white chips from `tagViews`. Each chip is placed by its own
     * left and top margins inside the RelativeLayout, so the layout cursor fields are reset before
     * each pass.
     */
    public void loadTagViewsSelected() {
        RelativeLayout tagselected = (RelativeLayout) rootView.findViewById(R.id.tagselected);

        tagselected.removeAllViews();
        tagcpt = 0;
        taglinewidth = 0;
        tagnblines = 0;

        // Same width estimate as the cloud: 60 dp plus 9 dp per character, in pixels at the
        // current density.
        int dpun = (int) (10 * getResources().getDisplayMetrics().density);
        int dpcat = (int) (70 * getResources().getDisplayMetrics().density);
        int dptxt = (int) (9 * getResources().getDisplayMetrics().density);
        for (int t = 0; t < tagViews.size(); t++) {
            final TextView tag = (TextView) tagViews.get(t);

            tagcpt++;
            TextView textView = new TextView(main);

            if (main.appID.equals("68")) {
                textView.setBackgroundResource(R.drawable.corner_answer_atoutplus3);
            } else {
                textView.setBackgroundResource(R.drawable.corner_answer_nogood);
            }
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            textView.setText(tag.getText());
            textView.setTextSize(20);
            textView.setTextColor(Color.WHITE);

            // Tapping a chip removes that tag from the selection and redraws. The cloud's own view
            // stays, so it can be picked again.
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tagViews.remove(tag);
                    loadTagViewsSelected();
                }
            });

            layoutParams.addRule(RelativeLayout.START_OF);
            textView.setPadding(dpun * 2, dpun, dpun * 2, dpun);
            // Margins are set from the width used before this chip; the chip's own width is added
            // afterwards to place the next one. At density 1 the first chip "art" sits at x 0 and
            // the next at x 87.
            layoutParams.setMargins(taglinewidth, dpcat * tagnblines, dpun, dpun);
            taglinewidth = taglinewidth + (dpun * 6);
            taglinewidth = taglinewidth + (textView.getText().length() * dptxt);

            // A chip that would pass the screen width moves to x 0 on the next row and starts that
            // row's width. After every third chip the next chip starts a new row.
            if (taglinewidth > main.sWidth) {
                tagcpt = 1;
                tagnblines++;
                layoutParams.setMargins(0, dpcat * tagnblines, dpun, dpun);
                taglinewidth = (dpun * 6) + (textView.getText().length() * dptxt);
                mTextViewId = 0;
            } else if (tagcpt == 3) {
                tagcpt = 0;
                tagnblines++;
                taglinewidth = 0;
                mTextViewId = 0;
            }
            textView.setLayoutParams(layoutParams);
            tagselected.addView(textView);
        }
    }

    /**
     * Shows the school selection: a searchable list from the local database, or for app 53 three
     * chained qualification lists. For other apps it also adds a keyboard listener that shrinks
     * the list container while the keyboard is open.
     */
    public void loadSelectSchool(EditText txtview, TextView txtval) {
        LinearLayout rLayout = ((LinearLayout) rootView.findViewById(R.id.containerSelect));
        rLayout.setVisibility(View.VISIBLE);
        ImageButton mMenuButton = (ImageButton) rootView.findViewById(R.id.menuButtonParameter);

        ArrayList<String> values = new ArrayList<String>();
        tpmData = main.db.getSchool();
        System.out.println("getSchool => " + tpmData.size());
        for (int y = 0; y < tpmData.size(); y++) {
            values.add(tpmData.get(y).getTitle());
        }
        final ListView lv = (ListView) rootView.findViewById(R.id.listViewSearch);

        // The plain list is set up for every app; app 53 hides it and its search field right
        // after.
        this.setSchoolListView(lv, values, txtview, txtval);

        if (main.appID.equals("53")) {

            lv.setVisibility(View.GONE);
            txtview.setVisibility(View.GONE);
            ImageView imageViewSchoolSelect = (ImageView) rootView.findViewById(R.id.imageView83);
            imageViewSchoolSelect.setVisibility(View.GONE);

            final ListView listViewSchoolLevel1 = (ListView) rootView.findViewById(R.id.listViewSchoolLevel1);
            final ListView listViewSchoolLevel2 = (ListView) rootView.findViewById(R.id.listViewSchoolLevel2);
            final ListView listViewSchoolLevel3 = (ListView) rootView.findViewById(R.id.listViewSchoolLevel3);
            listViewSchoolLevel1.setVisibility(View.VISIBLE);

            ListAdapter adapternf1 = new SelectAdapter2("school", main, android.R.layout.simple_list_item_1, values);
            listViewSchoolLevel1.setAdapter(adapternf1);
            // Level 1 lists school titles. The first tap picks one and saves its id as the config
            // school, and a second tap clears `qualif1` and restores the full list.
            listViewSchoolLevel1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (customData.get("qualif1").equals("")) {
                        ArrayList<String> valbis = new ArrayList<String>();
                        int selectedID = 0;
                        for (int y = 0; y < tpmData.size(); y++) {
                            if (listViewSchoolLevel1.getAdapter().getItem(position).equals(tpmData.get(y).getTitle())) {
                                selectedID = tpmData.get(y).getId();
                                valbis.add(tpmData.get(y).getTitle());
                                System.out.println("DATASELECTED => " + selectedID);
                                // Four fixed school ids map to the qualif1 codes ETU, ACT, SNS and
                                // RET. Any other school leaves `qualif1` "" and the level-2 list
                                // empty.
                                if (tpmData.get(y).getId() == 52315) customData.put("qualif1", "ETU");
                                if (tpmData.get(y).getId() == 52316) customData.put("qualif1", "ACT");
                                if (tpmData.get(y).getId() == 52317) customData.put("qualif1", "SNS");
                                if (tpmData.get(y).getId() == 52318) customData.put("qualif1", "RET");
                            }
                        }

                        listViewSchoolLevel1.setAdapter(new SelectAdapter2("school", main, android.R.layout.simple_list_item_1, valbis));
                        config.setSchool(selectedID);
                        main.db.updateUserConfig(config);

                        // The level-2 map is looked up by the qualif1 code, e.g. ACT selects
                        // `qualif2_ACT`.
                        mapselected = new LinkedHashMap<String, String>();
                        System.out.println("DATASELECTED => " + customData.get("qualif1"));

                        if (customData.get("qualif1").equals("ETU"))
                            mapselected.putAll(customDataObj.get("qualif2_ETU"));
                        if (customData.get("qualif1").equals("ACT"))
                            mapselected.putAll(customDataObj.get("qualif2_ACT"));
                        if (customData.get("qualif1").equals("SNS"))
                            mapselected.putAll(customDataObj.get("qualif2_SNS"));
                        if (customData.get("qualif1").equals("RET"))
                            mapselected.putAll(customDataObj.get("qualif2_RET"));

                        ArrayList<String> mapselectedvals = new ArrayList<String>(mapselected.values());
                        listViewSchoolLevel2.setVisibility(View.VISIBLE);
                        final ListAdapter adapternf2 = new SelectAdapter2("school", main, android.R.layout.simple_list_item_1, mapselectedvals);
                        listViewSchoolLevel2.setAdapter(adapternf2);
                        // Level 2 stores its code under "qualif2_" plus the qualif1 code. It then
                        // looks for the level-3 map "qualif3_" plus that code: picking ACT_FPT
                        // loads `qualif3_ACT_FPT`.
                        listViewSchoolLevel2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                if (customData.get("qualif2_" + customData.get("qualif1")).equals("")) {
                                    ArrayList<String> valbis2 = new ArrayList<String>();
                                    String key2 = "";
                                    for (String key : mapselected.keySet()) {
                                        if (adapternf2.getItem(position).equals(mapselected.get(key))) {
                                            customData.put("qualif2_" + customData.get("qualif1"), key);
                                            valbis2.add(mapselected.get(key));
                                            key2 = "qualif3_" + key;
                                        }
                                    }
                                    listViewSchoolLevel2.setAdapter(new SelectAdapter2("school", main, android.R.layout.simple_list_item_1, valbis2));

                                    // For codes without a level-3 map this is null. The branch
                                    // below then reveals next and stops, since the pick is
                                    // complete at level 2.
                                    mapselected = customDataObj.get(key2);

                                    ArrayList<String> mapselectedvals2;
                                    if (mapselected != null) {
                                        mapselectedvals2 = new ArrayList<String>(mapselected.values());
                                    } else {
                                        txtval.setVisibility(View.VISIBLE);
                                        return;
                                    }

                                    listViewSchoolLevel3.setVisibility(View.VISIBLE);
                                    final ListAdapter adapternf3 = new SelectAdapter2("school", main, android.R.layout.simple_list_item_1, mapselectedvals2);
                                    listViewSchoolLevel3.setAdapter(adapternf3);
                                    listViewSchoolLevel3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                            // Level 3 stores its code under "qualif3_" plus the
                                            // level-2 code. A second tap clears it and reloads the
                                            // full level-3 map so the user can pick again.
                                            if (customData.get("qualif3_" + customData.get("qualif2_" + customData.get("qualif1"))).equals("")) {
                                                ArrayList<String> valbis3 = new ArrayList<String>();
                                                for (String key : mapselected.keySet()) {
                                                    if (adapternf3.getItem(position).equals(mapselected.get(key))) {
                                                        customData.put("qualif3_" + customData.get("qualif2_" + customData.get("qualif1")), key);
                                                        valbis3.add(mapselected.get(key));
                                                    }
                                                }

                                                listViewSchoolLevel3.setAdapter(new SelectAdapter2("school", main, android.R.layout.simple_list_item_1, valbis3));
                                                txtval.setVisibility(View.VISIBLE);
                                            } else {
                                                customData.put("qualif3_" + customData.get("qualif2_" + customData.get("qualif1")), "");
                                                listViewSchoolLevel3.setAdapter(adapternf3);
                                                mapselected = new LinkedHashMap<String, String>();
                                                mapselected.putAll(customDataObj.get("qualif3_" + customData.get("qualif2_" + customData.get("qualif1"))));
                                            }
                                        }
                                    });
                                } else {
                                    // A second tap on level 2 clears the level-2 code, hides level
                                    // 3 and restores the full level-2 list and map.
                                    customData.put("qualif2_" + customData.get("qualif1"), "");
                                    listViewSchoolLevel3.setVisibility(View.GONE);
                                    listViewSchoolLevel2.setAdapter(adapternf2);
                                    mapselected = new LinkedHashMap<String, String>();
                                    mapselected.putAll(customDataObj.get("qualif2_" + customData.get("qualif1")));
                                }
                            }
                        });
                    } else {
                        // A second tap on level 1 clears only `qualif1` and hides the lower lists.
                        // Level-2 and level-3 codes already stored stay in `customData`.
                        customData.put("qualif1", "");

                        listViewSchoolLevel2.setVisibility(View.GONE);
                        listViewSchoolLevel3.setVisibility(View.GONE);

                        listViewSchoolLevel1.setAdapter(adapternf1);
                    }
                }
            });
        } else {
            // `ctHeight` is reset so the next layout pass captures the container's full height
            // again.
            ctHeight = 0;
            Log.d("Keyboard Size", "Size: rLayout : " + rLayout.getHeight());
            // Tracks the soft keyboard: the gap between root height and visible frame is the
            // keyboard height. The listener of an earlier call is removed first.
            main.myLayout.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardListener);
            main.myLayout.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener =
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        public void onGlobalLayout() {
                            Rect r = new Rect();
                            main.myLayout.getWindowVisibleDisplayFrame(r);
                            // Root view height minus visible frame height gives the space taken by
                            // the keyboard and system bars.
                            int screenHeight = main.myLayout.getRootView().getHeight();

                            // r.bottom is the position above soft keypad or device button.
                            // if keypad is shown, the r.bottom is smaller than that before.
                            heightDifference = screenHeight - (r.bottom - r.top);
                            Log.d("Keyboard Size", "Size: " + heightDifference);
                            int desiredPixel = 60;
                            int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, desiredPixel, Resources.getSystem().getDisplayMetrics());

                            // With a 2000 px root, a 1200 px visible frame and a captured height
                            // of 1500, the container becomes 1500 - 800 = 700 px. A gap of 0
                            // restores the full height.
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                            params.leftMargin = 30;
                            params.rightMargin = 30;
                            // The full height is captured once, on the first pass after
                            // MATCH_PARENT is applied, and later passes size from it.
                            if (ctHeight == 0) {
                                rLayout.setLayoutParams(params);
                                ctHeight = rLayout.getHeight();
                            }

                            params.height = (heightDifference > 0) ? ctHeight - heightDifference : ctHeight;
                            rLayout.setLayoutParams(params);
                        }
                    });
        }
        // Each keystroke runs a database search and replaces `tpmData` with its results, so a
        // click maps the tapped title against the list actually shown.
        txtview.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ArrayList<String> vals = new ArrayList<String>();

                tpmData = main.db.getSchoolFromStr(s.toString());
                for (int h = 0; h < tpmData.size(); h++) {
                    vals.add(tpmData.get(h).getTitle());
                }
                lv.setAdapter(new SelectAdapter2("school", main, android.R.layout.simple_list_item_1, vals));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }


            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Installs the school list and its click handler. A click saves the school id, writes the
     * school's title into the search field, then restores the full list.
     */
    public void setSchoolListView(final ListView lv, ArrayList<String> values, final EditText txtview, final TextView txtval) {
        ListAdapter adapter = new SelectAdapter2("school", main, android.R.layout.simple_list_item_1, values);
        lv.setAdapter(adapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int selectedID = 0;
                // Titles are matched against `tpmData`. When several schools share a title the
                // last one wins, and with no match the id 0 is saved.
                for (int y = 0; y < tpmData.size(); y++) {
                    if (lv.getAdapter().getItem(position).equals(tpmData.get(y).getTitle())) {
                        selectedID = tpmData.get(y).getId();
                    }
                }
                config.setSchool(selectedID);
                main.db.updateUserConfig(config);

                String etblssmtTxt = "";
                if (main.db.getSchoolWithId(config.getSchool()) != null)
                    etblssmtTxt = main.db.getSchoolWithId(config.getSchool()).getTitle();
                // Writing the title into the field runs the search watcher, which filters the list
                // down to that title. The two calls below then bring back the full school list.
                txtview.setText(Html.fromHtml(etblssmtTxt.toUpperCase()));
                txtval.setVisibility(View.VISIBLE);

                // The full list from the database replaces the filtered one, and the list is
                // rebuilt from the values first passed in, with this same handler.
                tpmData = main.db.getSchool();
                setSchoolListView(lv, values, txtview, txtval);
            }

        });
    }

    /**
     * Opens a full-screen ue list. A pick saves the ue id, closes the list and shows the title in
     * the given label. The close button does the same with the currently saved ue.
     */
    public void loadSelectUe(TextView tnselectue2, TextView btrgpd1) {
        main.loadActionBar(2,"");
        btrgpd1.setVisibility(View.GONE);

        RelativeLayout actionbarcontainer = (RelativeLayout) rootView.findViewById(R.id.actionBar_parameter2);
        actionbarcontainer.setVisibility(View.VISIBLE);
        LinearLayout rLayout = ((LinearLayout) rootView.findViewById(R.id.containerSelect2));
        rLayout.setVisibility(View.VISIBLE);
        ImageButton mMenuButton = (ImageButton) rootView.findViewById(R.id.menuButtonParameter2);
        TextView appNameParameter2 = (TextView) rootView.findViewById(R.id.appNameParameter2);
        appNameParameter2.setText("fili\u00e8re".toUpperCase());
        appNameParameter2.setTypeface(main.knockout);
        appNameParameter2.getPaint().setSubpixelText(true);

        ArrayList<String> values = new ArrayList<String>();
        final ArrayList<Ue> myues = main.db.getUe();
        for (int y = 0; y < myues.size(); y++) {
            values.add(myues.get(y).getTitle());
        }
        final ListView lv = (ListView) rootView.findViewById(R.id.listViewSearch2);

        // Uses `SelectAdapter` with the "ue" mode, unlike the school lists, which use
        // `SelectAdapter2`.
        ListAdapter adapter = new SelectAdapter("ue", main, android.R.layout.simple_list_item_1, values);
        lv.setAdapter(adapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int selectedID = 0;
                for (int y = 0; y < myues.size(); y++) {
                    if (lv.getAdapter().getItem(position) == myues.get(y).getTitle()) {
                        selectedID = myues.get(y).getId();
                    }
                }
                // `selectedID` stays 0 when no title matched, and 0 is then saved as the ue.
                config.setUe(selectedID);
                main.db.updateUserConfig(config);

                ListAdapter adapter = new SelectAdapter("ue", main, android.R.layout.simple_list_item_1, values);

                lv.setAdapter(adapter);
                RelativeLayout actionbarcontainer = (RelativeLayout) rootView.findViewById(R.id.actionBar_parameter2);
                actionbarcontainer.setVisibility(View.GONE);
                LinearLayout rLayout = ((LinearLayout) rootView.findViewById(R.id.containerSelect2));
                rLayout.setVisibility(View.GONE);
                main.loadActionBar(2,"");

                String ueTxt = "";
                if (main.db.getUeWithId(config.getUe()) != null) ueTxt = main.db.getUeWithId(config.getUe()).getTitle();
                tnselectue2.setText(ueTxt);

                btrgpd1.setVisibility(View.VISIBLE);
            }

        });

        // Closing without a pick shows the saved ue's title, if any, and shows the second button
        // only when that title is not empty.
        mMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RelativeLayout actionbarcontainer = (RelativeLayout) rootView.findViewById(R.id.actionBar_parameter2);
                actionbarcontainer.setVisibility(View.GONE);
                LinearLayout rLayout = ((LinearLayout) rootView.findViewById(R.id.containerSelect2));
                rLayout.setVisibility(View.GONE);
                main.loadActionBar(2,"");

                String ueTxt = "";
                if (main.db.getUeWithId(config.getUe()) != null) ueTxt = main.db.getUeWithId(config.getUe()).getTitle();
                tnselectue2.setText(Html.fromHtml(ueTxt));

                if (ueTxt.equals("") == false) btrgpd1.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is kept in a field because every other method here finds its views through it.
        rootView = inflater.inflate(R.layout.complete, container, false);
        return rootView;
    }
}

/*
 * Builds one list row per notification JSON object, switching between several sub-layouts of the
 * same row view by toggling visibility. For each row getView parses the notification date and
 * decides whether to show a day separator. It fills the body through parseBody, which expands
 * placeholders into HTML, and picks a logo from an image URL, a drawable name or a category. It
 * also wires buttons that start a challenge, replay a category quiz, share the text or open a URL.
 * Rows typed "jpo" swap the normal content for an image-and-text card. Separator decisions rely on
 * two lists kept across getView calls, and getTimeAgo turns a timestamp into a short relative
 * label.
 */
package com.obvilin.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationAdapter extends ArrayAdapter<JSONObject> {

    // Common time unit constants
    private static final int SECOND_MILLIS = 1000;
    /**
     * Derived durations: 60 000 ms per minute, 3 600 000 per hour and 86 400 000 per day, all
     * within int range.
     */
    private static final int MINUTE_MILLIS = 60 * SECOND_MILLIS;
    private static final int HOUR_MILLIS = 60 * MINUTE_MILLIS;
    private static final int DAY_MILLIS = 24 * HOUR_MILLIS;
    /**
     * Static so that the static getTimeAgo can reach string resources; each new adapter overwrites
     * it with its own activity.
     */
    private static MainActivity main;
    public ImageLoader imageLoader;
    /**
     * Mode given by the caller: "list2" hides date separators, gives new_friend rows the banner
     * layout and changes parseBody's wording.
     */
    private String type;
    /**
     * The same list passed to the superclass, so rows are read straight from it by position.
     */
    private ArrayList<JSONObject> notifications;
    /**
     * Day labels that already got a separator, in the order rows were first drawn; entries are
     * only ever added, so redrawing a row adds its label again.
     */
    private ArrayList<String> dateTcheck = new ArrayList<String>();
    /**
     * Positions that showed a separator; a position found here shows its separator again when
     * redrawn, so scrolling back keeps the header on the same row.
     */
    private ArrayList<Integer> dateTcheckPosition = new ArrayList<Integer>();


    public NotificationAdapter(String type, MainActivity context, int layoutResourceId, ArrayList<JSONObject> data) {
        super(context, layoutResourceId, data);
        this.imageLoader = ImageLoader.getInstance(context);
        this.notifications = data;
        this.main = context;
        this.type = type;
    }

    @Override
    public View getView(final int position, final View convertView, ViewGroup parent) {
        View v = convertView;

        // The list hands back a recycled row in convertView, so every view touched below has to be
        // set for each call, not only in the branch that needs it.
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) main.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.notif_item, null);
        }

        try {

            // A null entry leaves the row as it was inflated or last recycled.
            if (notifications.get(position) != null) {
                final JSONObject notification = notifications.get(position);

                System.out.println("notification=>>" + notification);
                TextView catName = (TextView) v.findViewById(R.id.catName);

                ImageView logo = (ImageView) v.findViewById(R.id.logoNotifItem);
                ImageView fleche = (ImageView) v.findViewById(R.id.fleche);
                TextView dateSeparator = (TextView) v.findViewById(R.id.fdate);
                dateSeparator.setTypeface(main.knockout);
                dateSeparator.getPaint().setSubpixelText(true);

                // For jpo rows date stays 0 and nd stays the current time, so their time-ago label
                // is null and their day label is today's.
                long date = 0;
                Date nd = new Date();

                System.out.println("####injpo####=>" + notification.getString("type"));
                if (!notification.getString("type").equals("jpo")) {

                    // Parsed in the device's default time zone; a string that does not match the
                    // pattern throws ParseException, which is caught at the end and leaves the
                    // rest of the row unfilled.
                    date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(notification.getString("date")).getTime();
                    long longDate = date;
                    if (longDate < 1000000000000L) {
                        // if timestamp given in seconds, convert to millis
                        longDate *= 1000;
                    }

                    nd.setTime(longDate);
                }

                LinearLayout zoneNotif = (LinearLayout) v.findViewById(R.id.zonenotif);

                Boolean date_verif = false;

                Date now = new Date();

                SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy");

                // The label drops the year only when the notification falls on today's date; month
                // names follow the device locale.
                SimpleDateFormat sdf1 = new SimpleDateFormat("dd MMM yyyy");
                String sdf1now = sdf1.format(now);
                String sdf1nd = sdf1.format(nd);
                if (sdf1now.equals(sdf1nd))
                    sdf1 = new SimpleDateFormat("dd MMM");
                String dateLabel = sdf1.format(nd);

                // jpo rows and "list2" mode never show a separator.
                if ((!notification.getString("type").equals("jpo")) && (!type.equals("list2"))) {

                    // A separator shows when nothing is recorded yet, when this day's label is
                    // new, when this position showed one before, or at position 0. Example: rows 0
                    // and 1 on day A and row 2 on day B, drawn in order: row 0 shows A, row 1
                    // finds A recorded and hides its separator, row 2 finds B new and shows it.
                    if (dateTcheck.size() <= 0 || !dateTcheck.contains(dateLabel) || dateTcheckPosition.contains(position) || position == 0) {

                        dateSeparator.setVisibility(View.VISIBLE);
                        dateTcheck.add(dateLabel);
                        dateTcheckPosition.add(position);

                        dateSeparator.setText(dateLabel);
                    } else {
                        dateSeparator.setVisibility(View.GONE);
                    }

                } else {
                    dateSeparator.setVisibility(View.GONE);
                }

                // CONTENU

                System.out.println("NOTIFICATION CONTENT => " + notification.getString("body"));
                // parseBody returns HTML, which Html.fromHtml renders as styled text.
                catName.setText(Html.fromHtml(parseBody(notification)));
                catName.setTypeface(main.roboto);
                catName.getPaint().setSubpixelText(true);

                // An explicit leftImage wins over every other logo source and is fetched from the
                // external server at width 55.
                if (notification.has("leftImage"))
                    imageLoader.DisplayImage(main.EXTERNALURL + "img.php?w=55&p=" + notification.get("leftImage").toString(), logo);
                else if (notification.getString("type").equals("defies_result")) {
                    // Challenge results pick the loss or win icon by whether the body contains
                    // "perdu".
                    if (notification.getString("body").contains("perdu")) {
                        int resId = main.getResources().getIdentifier("ico_perdu", "drawable", main.getPackageName());
                        logo.setImageResource(resId);
                    } else {
                        int resId = main.getResources().getIdentifier("ico_win", "drawable", main.getPackageName());
                        logo.setImageResource(resId);
                    }
                } else if (notification.getString("type").equals("studytimer")) {
                    logo.setImageResource(R.drawable.ic_launcher);
                } else if (notification.has("parent_category_id") || notification.has("category_id")) {
                    // parent_category_id wins over category_id; the category's img name is looked
                    // up as a drawable, and when no category matches the logo keeps whatever image
                    // the recycled row had.
                    int catId;
                    if (notification.has("parent_category_id")) {
                        catId = notification.getInt("parent_category_id");
                    } else {
                        catId = notification.getInt("category_id");
                    }
                    Category cat = main.db.getCategoryWithId("" + catId);
                    if (cat != null) {
                        int resId = main.getResources().getIdentifier(cat.getImg(), "drawable", main.getPackageName());
                        logo.setImageResource(resId);
                    }

                } else {
                    logo.setImageResource(R.drawable.ic_launcher);
                }

                RelativeLayout btChatter = (RelativeLayout) v.findViewById(R.id.btChatter);
                RelativeLayout btDefier = (RelativeLayout) v.findViewById(R.id.btDefier);
                LinearLayout btActions = (LinearLayout) v.findViewById(R.id.btActions);
                // Every action area starts hidden and is reopened only by the branch below that
                // needs it, since a recycled row may still show another type's buttons.
                btActions.setVisibility(View.GONE);
                btDefier.setVisibility(View.GONE);
                btChatter.setVisibility(View.GONE);
                // A row recycled from a "jpo" row gets its normal content back.
                v.findViewById(R.id.ctjpo).setVisibility(View.GONE);
                v.findViewById(R.id.ctNotif).setVisibility(View.VISIBLE);
                v.findViewById(R.id.notifseparator).setVisibility(View.VISIBLE);
                v.findViewById(R.id.datefriend).setVisibility(View.VISIBLE);
                // Drops a row-wide click listener that a recycled jpo row may have set.
                v.setOnClickListener(null);

                TextView textchat = (TextView) v.findViewById(R.id.textViewChat);
                textchat.setTypeface(main.knockout);
                textchat.getPaint().setSubpixelText(true);
                textchat.setTextColor(Color.BLUE);
                textchat.setText(main.getString(R.string.chat));

                TextView textdefie = (TextView) v.findViewById(R.id.textViewDefie);
                textdefie.setTypeface(main.roboto);
                textdefie.getPaint().setSubpixelText(true);
                textdefie.setTextColor(Color.WHITE);

                // Vue newfriend cap concours
                RelativeLayout topnewfriend = (RelativeLayout) v.findViewById(R.id.topnewfriend);
                RelativeLayout notifseparator = (RelativeLayout) v.findViewById(R.id.notifseparator);
                TextView txtfriend = (TextView) v.findViewById(R.id.txtfriend);
                TextView datefriend = (TextView) v.findViewById(R.id.datefriend);
                TextView btdefierfriend = (TextView) v.findViewById(R.id.btdefierfriend);
                txtfriend.setTypeface(main.knockout);
                txtfriend.getPaint().setSubpixelText(true);
                datefriend.setTypeface(main.knockout);
                datefriend.getPaint().setSubpixelText(true);
                btdefierfriend.setTypeface(main.knockout);
                btdefierfriend.getPaint().setSubpixelText(true);
                // Date
                datefriend.setText(getTimeAgo(date, main));

                topnewfriend.setVisibility(View.GONE);
                btdefierfriend.setVisibility(View.GONE);
                // Fin vue newfriend cap concours

                if(notification.getString("type").equals("new_friend") && type == "list2"){
                    // In "list2" mode a new_friend row shows the top banner with its own challenge
                    // button instead of btDefier; a tap selects the friend by opponent_id when it
                    // is positive, else none, and opens the challenge screen.
                    textdefie.setText(main.getString(R.string.adefier));
                    if (notification.getString("type").equals("new_friend"))
                        textdefie.setText(main.getString(R.string.defier));

                        final String notifType = notification.getString("type");
                        // getInt throws JSONException when opponent_id is missing, which stops
                        // filling the row from here on.
                        final int opponent_id = notification.getInt("opponent_id");
                        View.OnClickListener defie = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                if (notifType.equals("new_friend") && opponent_id > 0) {
                                    main.friendSelected = main.db.getFriendWithUser(opponent_id);
                                } else {
                                    main.friendSelected = null;
                                }
                                main.loadDefie(null);
                            }
                        };

                    btDefier.setVisibility(View.GONE);
                    notifseparator.setVisibility(View.GONE);
                    topnewfriend.setVisibility(View.VISIBLE);
                    btdefierfriend.setVisibility(View.VISIBLE);
                    btdefierfriend.setOnClickListener(defie);

                }else if (notification.getString("type").equals("defies") || notification.getString("type").equals("new_friend")) {

                    // Remaining challenge and new_friend rows use btDefier, labelled by type.
                    textdefie.setText(main.getString(R.string.adefier));

                    if (notification.getString("type").equals("new_friend"))
                        textdefie.setText(main.getString(R.string.defier));

                    final String notifType = notification.getString("type");
                    final int opponent_id = notification.getInt("opponent_id");
                    View.OnClickListener defie = null;
                    if (notifType.equals("new_friend")) {
                        defie = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                if (notifType.equals("new_friend") && opponent_id > 0) {
                                    main.friendSelected = main.db.getFriendWithUser(opponent_id);
                                } else {
                                    main.friendSelected = null;
                                }
                                main.loadDefie(null);
                            }
                        };
                    }
                    // A challenge tap only navigates when the challenge is found in the local
                    // database; a missing one leaves the screen unchanged.
                    if (notifType.equals("defies")) {
                        defie = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                System.out.println("DEFIE CLICK OK");
                                try {
                                    String url = notification.getString("url");
                                    // The id is the third slash-separated piece of url, so
                                    // "a/b/42" gives "42", and a url with fewer pieces throws
                                    // ArrayIndexOutOfBoundsException.
                                    String defieID = url.split("/")[2];

                                    System.out.println("DEFIE CLICK => " + defieID);
                                    main.mDefie = main.db.getDefieWithId(defieID);
                                    System.out.println("DEFIE CLICK => " + main.mDefie);
                                    if (main.mDefie != null) {
                                        System.out.println("DEFIE CLICK => " + notification.getInt("opponent_id"));
                                        main.friendSelected = main.db.getFriendWithUser(notification.getInt("opponent_id"));
                                        System.out.println("DEFIE CLICK => " + main.friendSelected);
                                        main.loadDefie(null);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                    }
                    btDefier.setVisibility(View.VISIBLE);
                    btDefier.setOnClickListener(defie);

                } else {
                    // All other types get the play and share actions.
                    btActions.setVisibility(View.VISIBLE);
                    LinearLayout ctPlay = (LinearLayout) v.findViewById(R.id.ctPlay);
                    LinearLayout ctShare = (LinearLayout) v.findViewById(R.id.ctShare);
                    ctPlay.setClickable(true);
                    ctShare.setClickable(true);
                    // Share shows only when the body lacks "perdu" and contains "Tu"; it sends the
                    // rendered body with its HTML tags stripped.
                    if (!notification.getString("body").contains("perdu")) {
                        if (notification.getString("body").contains("Tu")) {
                            ctShare.setVisibility(View.VISIBLE);
                            ctShare.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        main.partageThis(Html.fromHtml(parseBody(notification)).toString());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else
                            ctShare.setVisibility(View.GONE);
                    } else
                        ctShare.setVisibility(View.GONE);

                    // Bodies mentioning a win or loss replay as a new challenge with no friend
                    // chosen; all others replay their category.
                    if (!notification.getString("type").equals("jpo") && (notification.getString("body").contains("perdu") || notification.getString("body").contains("gagn")) ) {
                        ctPlay.setOnClickListener(new DefieClickListener());
                    } else {
                        // With category_id missing or unknown to the local database the whole
                        // action area is hidden, though the play listener below is still attached.
                        if (!notification.has("category_id") || main.db.getCategoryWithId("" + notification.getInt("category_id")) == null) {
                            btActions.setVisibility(View.GONE);
                            notifseparator.setVisibility(View.GONE);
                        }
                        ctPlay.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                try {
                                    // Only a positive category id starts a quiz: it is stored
                                    // under "currentCategory" followed by "#", challenge and quiz
                                    // state is cleared, and the quiz loads behind a progress
                                    // dialog.
                                    if (notification.getInt("category_id") > 0) {
                                        main.mProgressHUD = ProgressHUD.show(main, "Merci de patienter ...", true, false, null);
                                        main.mProgressHUD.show();
                                        main.writeData(notification.getInt("category_id") + "#", "currentCategory");
                                        main.mDefie = null;
                                        main.oquizz = null;
                                        main.squizz = null;
                                        main.loadQuizz();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }

                }

                TextView dateView = (TextView) v.findViewById(R.id.dateView);
                dateView.setTypeface(main.roboto);
                dateView.getPaint().setSubpixelText(true);

                // Date
                if(!notification.getString("type").equals("jpo"))
                    dateView.setText(getTimeAgo(date, main));

                // JPO

                System.out.println("####injpo before####=>" + notification.getString("type"));
                // jpo rows hide the normal content, the action area and the separator line, show
                // the banner and an image card loaded from imageURL, and open url when the whole
                // row is tapped.
                if (notification.getString("type").equals("jpo")) {
                    System.out.println("####injpo ok ####");

                    RelativeLayout ctNotif = (RelativeLayout) v.findViewById(R.id.ctNotif);
                    LinearLayout ctjpo = (LinearLayout) v.findViewById(R.id.ctjpo);

                    ctjpo.setVisibility(View.VISIBLE);
                    topnewfriend.setVisibility(View.VISIBLE);

                    btActions.setVisibility(View.GONE);
                    ctNotif.setVisibility(View.GONE);
                    notifseparator.setVisibility(View.GONE);

                    txtfriend.setText("JOURNÉES PORTES OUVERTES");
                    datefriend.setText(dateLabel.toUpperCase());
                    datefriend.setTextColor(main.getResources().getColor(R.color.color2));
                    // datefriend is filled and then hidden, so no date appears on this card.
                    datefriend.setVisibility(View.GONE);

                    ImageView image = (ImageView) v.findViewById(R.id.imagejpo);
                    Picasso.with(main).load(notification.getString("imageURL")).into(image);

                    TextView txtjpo = (TextView) v.findViewById(R.id.txtjpo);
                    txtjpo.setText(notification.getString("body"));

                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent browserIntent = null;
                            try {
                                browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(notification.getString("url")));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // A missing url leaves browserIntent null and the tap does nothing.
                            if (browserIntent != null) {
                                main.startActivity(browserIntent);
                            }
                        }
                    });

                }
            }

        } catch (JSONException e) {
            // A JSON or date error stops filling the row midway; the row is still returned, with
            // its height reset below.
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // To calculate the Height for each cell
        AbsListView.LayoutParams params = (AbsListView.LayoutParams) v.getLayoutParams();
        // A row inflated with no parent has no layout params, so full-width, content-height params
        // are created; recycled rows get their height reset to wrap content.
        if (params == null) {
            params = new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            params.height = AbsListView.LayoutParams.WRAP_CONTENT;
        }

        v.setLayoutParams(params);

        return v;
    }

    /**
     * Values under 1e12 are taken as seconds and scaled to milliseconds. Future or non-positive
     * times give null. Otherwise, under a minute gives the just-now string; under 50 minutes,
     * whole minutes (125 000 ms gives "2 min"); under 24 hours, whole hours (10 800 000 ms gives
     * "3 h", and 50 to 59 minutes gives "0 h"); under 48 hours, the yesterday string; beyond that,
     * whole days plus a unit string.
     */
    public static String getTimeAgo(long time, Context ctx) {
        if (time < 1000000000000L) {
            // if timestamp given in seconds, convert to millis
            time *= 1000;
        }

        long now = new Date().getTime();
        if (time > now || time <= 0) {
            return null;
        }

        final long diff = now - time;
        if (diff < MINUTE_MILLIS) {
            return main.getString(R.string.alinstant);
        } else if (diff < 50 * MINUTE_MILLIS) {
            return diff / MINUTE_MILLIS + " min";
        } else if (diff < 24 * HOUR_MILLIS) {
            return diff / HOUR_MILLIS + " h";
        } else if (diff < 48 * HOUR_MILLIS) {
            return main.getString(R.string.hier);
        } else {
            return diff / DAY_MILLIS + " " + main.getString(R.string.j);
        }
    }

    /**
     * Builds the row's HTML from body; each step uses String.replace, so every occurrence of a
     * placeholder or word is changed, not only the first.
     */
    public String parseBody(JSONObject notification) throws JSONException {
        String body = notification.getString("body");
        if(notification.has("category_name") && notification.get("category_name").toString() != "null"){
            // %categories% becomes the bold category name, prefixed by the parent name and a comma
            // when one is present.
            body = body.replace("%categories%", (notification.has("parent_category_name")?"<b>"+ notification.getString("parent_category_name") +", ":"<b>") + notification.getString("category_name") +"</b>");
        }

        // %user% is only replaced when both opponent and opponent_id exist; new_friend rows in
        // "list2" mode get the name uppercased and followed by a line break.
        if(notification.has("opponent") && notification.has("opponent_id")){
            if(type == "list2" && notification.getString("type").equals("new_friend"))
                body = body.replace("%user%", "<b><font type=KNOKOUT>"+ MainActivity.stripAccents(notification.getString("opponent").toUpperCase())+"</font></b><br/>");
            else
                body = body.replace("%user%", "<b>" + MainActivity.stripAccents(notification.getString("opponent")) + "</b>");
        }

        // Win and loss words are coloured green and red; "gagné" must match with its accent.
        body = body.replace("gagné", "<b><font color=#90D25B>gagné</font></b>");
        body = body.replace("perdu", "<b><font color=#ff6868>perdu</font></b>");

        // In "list2" mode new_friend text gets different wording, a trailing " !" and one fixed
        // name swapped for another.
        if(type == "list2" && notification.getString("type").equals("new_friend")) {
            body = body.replace("révise maintenant sur", "a rejoint");
            body = body+" !";
            body = body.replace("MAIF", "CAP CONCOURS");
        }

        // Each "catégorie" gains an opening bold tag, but only one closing tag is added at the
        // end, so "Ta catégorie X" becomes "Ta <b>catégorie X</b>".
        if(body.indexOf("catégorie")>-1)
            body = body.replace("catégorie", "<b>catégorie")+"</b>";

        return body;
    }

    /**
     * Used by replay on win or loss rows: opens the challenge screen with no friend selected.
     */
    class DefieClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            main.friendSelected = null;
            main.loadDefie(null);
        }
    }

}

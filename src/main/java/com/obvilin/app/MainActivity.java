/*
 * Single activity that owns the shared state the app's fragments read, and swaps screens into
 * R.id.container through show(). onCreate loads fonts, builds the side menu, opens the local
 * database and registers the network and push-token receivers. It then picks the first screen: a
 * stored "auth" value of "ok" with a user config goes into the sync chain, anything else goes to
 * sign-up. The sign-up buttons, action bar, side menu, reminder alarm, animations and the
 * "#"-terminated text files kept by writeData and readData all work through this shared activity
 * state.
 */
package com.obvilin.app;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.ExecutionException;

/**
 * The central activity: it holds the settings, the fonts, the local database and the shared state
 * that every fragment reads through getActivity(), and shows each screen in R.id.container.
 */
public class MainActivity extends FragmentActivity {

    // Settings; appID, server, login and password are the ones SyncService holds, so both open the
    // same database file.
    public String appID = "36";
    public String server = "api.sync-service.example/index.php";
    public String EXTERNALURL = "https://media.example/";
    public String login = "YOUR_LOGIN";
    public String password = "YOUR_PASSWORD";
    public int dbDefaultTime = 1424183917;

    /**
     * Stays null if opening fails in onCreate; tokenReceiver and the start-up check test for that,
     * while initMyCode and loadAstuces assume it is open.
     */
    public DB db;
    public Typeface knockout, roboto, durobold, duroregular;
    public JSONObject parameters = new JSONObject(), oquizz, mUser;
    public Defie mDefie;
    public Friend friendSelected;
    public Squizz squizz;
    public Studycase studyCase;
    public AccessToken fbAccessToken;
    public String regid, accountType, accountCode, currentView = "", completeStyle = "";
    public ProgressHUD mProgressHUD;
    public ImageLoader imageLoader;
    public MixpanelAPI mixpanel;
    public View menuButton, myLayout;
    public boolean menuIsShow;
    public int sWidth, typeViewLogin;
    // Bot opponents, indexed by Defie.getHidden() (0 to 4).
    public String[] botsName = {"Léa", "Hugo", "Chloé", "Lucas", "Manon"};
    /**
     * Drawable names, matched to botsName by the same index.
     */
    public String[] botsImage = {"bot0", "bot1", "bot2", "bot3", "bot4"};
    /**
     * One instance built in onCreate and shared by callers; getAnim makes a fresh one on every
     * call instead.
     */
    public Animation fadeIn;
    public JSONArray jdata;
    public Fragment mCurrentFragment;
    public ArrayList<String> mSelectedItem = new ArrayList<String>();
    public boolean debug, kAppShowLevel = true, isInternet, inSocial, showSync, modeCorrection, forgotActive;
    /**
     * Of these flags, only SyncSchoolEnd is read in this class, by loadSyncTask.
     */
    public boolean SyncCatEnd, SyncFqcmEnd, SyncUeEnd, SyncSchoolEnd, SyncDefiesEnd, SyncRankEnd, SyncRank2End, SyncAdsEnd;

    private NetworkChangeReceiver networkReceiver;
    private View menuContainer;
    /**
     * The order of this list must match the screens array in openMenu, which picks a fragment by
     * the clicked position.
     */
    private final ArrayList<MenuItem> menuItems = new ArrayList<MenuItem>();

    // Receives the push token that MyFirebaseMessagingService broadcasts.
    private final BroadcastReceiver tokenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Kept even when nobody is logged in yet, so the field always holds the latest token
            // received.
            regid = intent.getStringExtra("token");
            // The registration is only sent once the database opened and holds a user config.
            if (db != null && db.getUserConfig() != null) {
                try {
                    new Middleware(MainActivity.this).sendRegistration();
                } catch (IOException | InterruptedException | ExecutionException | JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The HTTP client runs on the UI thread.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());

        myLayout = findViewById(R.id.mainLayout);
        menuButton = findViewById(R.id.menuButton);
        menuContainer = findViewById(R.id.menuContainer);

        // Loaded once and kept in public fields so fragments reuse them rather than reading the
        // asset files again.
        knockout = Typeface.createFromAsset(getAssets(), "fonts/Knockout-HTF49-Liteweight.ttf");
        roboto = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        durobold = Typeface.createFromAsset(getAssets(), "fonts/Duro-Bold.ttf");
        duroregular = Typeface.createFromAsset(getAssets(), "fonts/Duro-Regular.ttf");

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Screen width in pixels.
        sWidth = metrics.widthPixels;

        FacebookSdk.sdkInitialize(getApplicationContext());
        mixpanel = MixpanelAPI.getInstance(this, getString(R.string.app_name));
        // The process-wide loader; passing this activity is enough because only its application
        // context is kept.
        imageLoader = ImageLoader.getInstance(this);
        fadeIn = getAnim("fadeIn");

        menuItems.add(new MenuItem("ACCUEIL", "menu_home"));
        menuItems.add(new MenuItem("CLASSEMENT", "menu_classement"));
        menuItems.add(new MenuItem("MON COMPTE", "menu_profil"));
        menuItems.add(new MenuItem("SOCIAL", "menu_social"));
        menuItems.add(new MenuItem("NOTIFICATIONS", "menu_notification"));
        menuItems.add(new MenuItem("PARAMÈTRES", "menu_parametre"));
        menuItems.add(new MenuItem("NOS APPLICATIONS", "menu_nosapplis"));
        // The menu fragment is attached once at start; openMenu and closeMenu only toggle the
        // visibility of its container.
        getSupportFragmentManager().beginTransaction().replace(R.id.menuContainer, new MenuFragment()).commit();

        try {
            // The database is opened before the start-up check below, which reads the user config
            // from it.
            db = new DB(this);
            db.open();
        } catch (IOException e) {
            e.printStackTrace();
        }

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Connectivity at start-up only; no network means false.
        isInternet = cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
        networkReceiver = new NetworkChangeReceiver(this);
        // Both receivers registered here are unregistered in onDestroy; adding one here means
        // removing it there too.
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        LocalBroadcastManager.getInstance(this).registerReceiver(tokenReceiver, new IntentFilter("MyData"));
        startService(new Intent(this, SyncService.class));

        // readData returns "0" when the file is missing, so a first launch goes to sign-up, as
        // does a failed database open.
        if (readData("auth").equals("ok") && db != null && db.getUserConfig() != null) {
            loadSyncTask();
        } else {
            loadSignup();
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs the registrations made in onCreate.
        unregisterReceiver(networkReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(tokenReceiver);
        super.onDestroy();
    }

    private void show(Fragment fragment) {
        // commitAllowingStateLoss does not throw after onSaveInstanceState, as commit would, so
        // screens can change from callbacks that arrive late; such a change may be lost if the
        // activity is restored.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitAllowingStateLoss();
    }

    // SCREENS

    /**
     * afterSync is set when a sync ends (or fails), b when the server refused a premium key: the home
     * screen then shows its "key already used" message once.
     */
    public void loadHome(boolean afterSync, boolean b) throws IOException, InterruptedException, ExecutionException {
        // A challenge or orientation quiz left half-way does not carry over into the next quiz.
        mDefie = null;
        oquizz = null;
        // Stored as "ok#" so readData("errorPremium") returns "ok".
        if (b) writeData("ok#", "errorPremium");
        if (afterSync) myLayout.setVisibility(View.VISIBLE);
        // The progress HUD and side menu are closed first so the home screen never opens beneath
        // them.
        if (mProgressHUD != null) mProgressHUD.dismiss();
        closeMenu();
        show(new HomeFragment());
    }

    public void loadSignup() {
        show(new SignupFragment());
    }

    /**
     * After a log-in the content is synced. The track and school tables are filled first, once a
     * start (syncApplication2, syncUe, syncSchool), then initMyCode goes on.
     */
    public void loadSyncTask() {
        // Once SyncSchoolEnd is true only SyncFragment is shown, so a pull-to-refresh skips the
        // application, track and school calls.
        if (!SyncSchoolEnd) {
            try {
                new Middleware(this).syncApplication2(appID);
            } catch (IOException | InterruptedException | ExecutionException | JSONException e) {
                e.printStackTrace();
            }
        } else {
            show(new SyncFragment());
        }
    }

    public void syncUe() {
        try {
            new Middleware(this).syncUe2(appID);
        } catch (IOException | InterruptedException | ExecutionException | JSONException e) {
            e.printStackTrace();
        }
    }

    public void syncSchool() {
        try {
            new Middleware(this).syncSchool2(appID);
        } catch (IOException | InterruptedException | ExecutionException | JSONException e) {
            e.printStackTrace();
        }
    }

    /** A profile with no track yet opens the profile steps; any other syncs its content. */
    public void initMyCode() {
        UserConfig user = db.getUserConfig();
        // A null user config also falls through to SyncFragment.
        show(user != null && user.getUe() == 0 ? new CompleteFragment() : new SyncFragment());
    }

    public void loadCategory() {
        show(new CategoryFragment());
    }

    public void loadQuizz() {
        if (mProgressHUD != null) mProgressHUD.dismiss();
        show(new QuizzFragment());
    }

    public void loadSquizz() {
        mDefie = null;
        oquizz = null;
        if (squizz != null) squizz.setIsrun(true);
        show(new QuizzFragment());
    }

    public void loadStudycase() {
        show(new StudycaseFragment());
    }

    /**
     * The tips of the application: its help text, synced from the server.
     */
    public void loadAstuces() {
        String help = "";
        // Only the last application's help text survives the loop; with no rows the dialog shows
        // an empty message.
        for (Application app : db.getApplication()) help = app.getHelp();
        dialogBox(help);
    }

    /**
     * The subject list of the home screen, scrolled into view; HomeFragment comes back to it while
     * currentView is "list2".
     */
    public void loadMatiere(View v) {
        currentView = "list2";
        final ScrollView scroll = (ScrollView) findViewById(R.id.scrollView1);
        final View list = findViewById(R.id.listViewRevise);
        if (scroll == null || list == null) return;
        // Posting waits for layout, so the offsets read inside the runnable are final.
        scroll.post(new Runnable() {
            public void run() {
                // getTop is relative to the direct parent, hence the sum: a parent at 400 px with
                // the list 50 px below its top scrolls to 450.
                scroll.scrollTo(0, ((View) list.getParent()).getTop() + list.getTop());
            }
        });
    }

    public void loadDefie(View v) {
        show(new DefieFragment());
    }

    public void loadSocial(View v) {
        // Reset before SocialFragment is created.
        inSocial = false;
        show(new SocialFragment());
    }

    public void loadParameter(View v) {
        show(new ParametreFragment());
    }

    // SIGN-UP SCREEN (its buttons call these through android:onClick)

    private String text(int id) {
        // Only valid while the sign-up layout is shown; an id missing from the screen makes
        // findViewById return null. Surrounding spaces are dropped, so a blank field reads as "".
        return ((EditText) findViewById(id)).getText().toString().trim();
    }

    private void showForm(int[] visible, String title) {
        int[] all = {R.id.inputMail, R.id.inputMail2, R.id.inputPassword, R.id.inputRepeatPassword, R.id.inputPwd3,
                R.id.inputNickName, R.id.buttonConnexion, R.id.buttonCreation, R.id.buttonMdp};
        // Everything is hidden first, so a view that is in both lists ends up visible.
        for (int id : all) findViewById(id).setVisibility(View.GONE);
        for (int id : visible) findViewById(id).setVisibility(View.VISIBLE);
        ((View) findViewById(R.id.inputMail).getParent()).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.titleLogin)).setText(title);
    }

    /** "Créer un compte": the creation form. */
    public void onBtLogin(View v) {
        showForm(new int[]{R.id.inputMail, R.id.inputPassword, R.id.inputRepeatPassword, R.id.inputNickName, R.id.buttonCreation}, "CRÉER UN COMPTE");
    }

    /** "Déjà membre": the log-in form. */
    public void onBtAllready(View v) {
        forgotActive = false;
        showForm(new int[]{R.id.inputMail, R.id.inputPwd3, R.id.buttonConnexion, R.id.buttonMdp}, "CONNEXION");
    }

    public void onConnexion(View v) {
        String mail = text(R.id.inputMail), pwd = text(R.id.inputPwd3);
        // Fields are trimmed by text(), so spaces alone count as empty.
        if (mail.equals("") || pwd.equals("")) {
            loadMessage("Merci de saisir ton email et ton mot de passe.");
            return;
        }
        // Written with the trailing "#" that readData strips, so readData("useremail") returns the
        // mail as typed.
        writeData(mail + "#", "useremail");
        writeData(pwd + "#", "pwdinput");
        try {
            new Middleware(this).connect(mail, pwd);
        } catch (IOException | InterruptedException | ExecutionException | JSONException e) {
            e.printStackTrace();
        }
    }

    public void onCreation(View v) {
        String mail = text(R.id.inputMail), pwd = text(R.id.inputPassword), nick = text(R.id.inputNickName);
        if (mail.equals("") || pwd.equals("") || nick.equals("")) {
            loadMessage("Merci de remplir tous les champs.");
            return;
        }
        // The repeat field is checked only after all fields are filled, and is trimmed the same
        // way.
        if (!pwd.equals(text(R.id.inputRepeatPassword))) {
            loadMessage("Les mots de passe ne correspondent pas.");
            return;
        }
        writeData(mail + "#", "useremail");
        writeData(pwd + "#", "pwdinput");
        try {
            new Middleware(this).createUser(mail, pwd, nick, "");
        } catch (IOException | InterruptedException | ExecutionException | JSONException e) {
            e.printStackTrace();
        }
    }

    /** "Mot de passe oublié": first shows the e-mail field, then asks the server for a new one. */
    public void onMdp(View v) {
        // The first press only switches the form and sets forgotActive; the request is sent on the
        // second press. onBtAllready clears the flag, so returning to log-in restarts the two
        // steps.
        if (!forgotActive) {
            forgotActive = true;
            showForm(new int[]{R.id.inputMail2, R.id.buttonMdp}, "MOT DE PASSE OUBLIÉ ?");
            return;
        }
        try {
            new Middleware(this).forgot(text(R.id.inputMail2));
        } catch (IOException | InterruptedException | ExecutionException | JSONException e) {
            e.printStackTrace();
        }
    }

    /** Back to the log-in form (typeViewLogin 1), after a new password was sent. */
    public void forgetAccount(View v) {
        // Does nothing unless the sign-up form is on screen.
        if (typeViewLogin == 1 && findViewById(R.id.inputMail) != null) onBtAllready(v);
    }

    public void connectToFacebook() {
        // On failure the method returns after a toast and leaves fbAccessToken and mUser
        // untouched.
        if (!LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"))) {
            loadMessage("La connexion avec Facebook a échoué.");
            return;
        }
        fbAccessToken = AccessToken.getCurrentAccessToken();
        mUser = LoginManager.getTestAccountJson();
        try {
            new Middleware(this).connectFB();
        } catch (IOException | InterruptedException | ExecutionException | JSONException e) {
            e.printStackTrace();
        }
    }

    // ACTION BAR AND SIDE MENU

    /**
     * Mode 0: title and menu button; mode 1: title and a back button; mode 2: no bar.
     */
    public void loadActionBar(int mode, String title) {
        View bar = findViewById(R.id.actionBar);
        // Mode 2 hides the bar, but the button still gets the back listener below.
        bar.setVisibility(mode == 2 ? View.GONE : View.VISIBLE);
        TextView appName = (TextView) findViewById(R.id.appName);
        appName.setText(title);
        appName.setTypeface(knockout);
        // Any mode other than 0 turns the button into a back button.
        menuButton.setBackgroundResource(mode == 0 ? R.drawable.menu_button : R.drawable.close_correction);
        // A new listener replaces the old one on each call, so only the latest mode's behaviour
        // applies.
        menuButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mode != 0) {
                    // The back stack is popped when it has entries; otherwise the app returns
                    // home, which also clears mDefie and oquizz.
                    if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                        getSupportFragmentManager().popBackStack();
                    } else {
                        try {
                            loadHome(false, false);
                        } catch (IOException | InterruptedException | ExecutionException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (menuIsShow) {
                    closeMenu();
                } else {
                    openMenu();
                }
            }
        });
    }

    public void openMenu() {
        ListView list = (ListView) findViewById(R.id.menuList);
        // The adapter and click listener are set only on the first opening, so they are not
        // rebuilt each time.
        if (list.getAdapter() == null) {
            list.setAdapter(new MenuItemAdapter("menu", this, R.layout.menu_item, menuItems));
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    closeMenu();
                    // All seven fragments are built on each click, but only the one at the clicked
                    // position is shown; position 0 gives HomeFragment and position 6
                    // NosApplisFragment.
                    Fragment[] screens = {new HomeFragment(), new ClassementFragment(), new ProfilFragment(),
                            new SocialFragment(), new NotificationFragment(), new ParametreFragment(), new NosApplisFragment()};
                    show(screens[position]);
                }
            });
        }
        menuContainer.setVisibility(View.VISIBLE);
        menuIsShow = true;
    }

    public void closeMenu() {
        menuContainer.setVisibility(View.GONE);
        menuIsShow = false;
    }

    // MESSAGES, SHARING, NOTIFICATIONS

    public void dialogBox(String msg) {
        // Back cannot dismiss the dialog; only the OK button closes it, with no further action.
        new AlertDialog.Builder(this).setMessage(msg).setCancelable(false).setPositiveButton("OK", null).show();
    }

    public void loadMessage(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    public void partageThis(String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(intent, "Partager"));
    }

    /**
     * Fills the notifications screen; null or an empty list shows its "no notification" text.
     */
    public void setListNotification(JSONArray data) {
        ListView listView = (ListView) findViewById(R.id.listNotif);
        // Returns when the notifications screen is not shown.
        if (listView == null) return;
        TextView noNotif = (TextView) findViewById(R.id.noNotif);
        findViewById(R.id.waitNotif).setVisibility(View.GONE);
        ArrayList<JSONObject> list = new ArrayList<JSONObject>();
        // Rows that are not JSON objects are skipped, so an array holding only such rows also
        // counts as empty.
        for (int i = 0; data != null && i < data.length(); i++) {
            JSONObject row = data.optJSONObject(i);
            if (row != null) list.add(row);
        }
        // Exactly one of the empty text and the list is visible.
        noNotif.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
        listView.setVisibility(list.isEmpty() ? View.GONE : View.VISIBLE);
        listView.setAdapter(new NotificationAdapter("list", this, R.layout.notif_item, list));
    }

    /**
     * Pull-to-refresh on the home feed: the feed's first child moves into a SwipeRefreshLayout
     * whose pull runs the sync again.
     */
    public void setSwipRefreshcontrol(View v, HomeFragment home) {
        if (v == null || !(v.getParent() instanceof ViewGroup)) return;
        ViewGroup parent = (ViewGroup) v.getParent();
        // The index and layout params are kept so the wrapper takes the child's exact place in its
        // parent.
        int index = parent.indexOfChild(v);
        ViewGroup.LayoutParams params = v.getLayoutParams();
        parent.removeView(v);
        // SwipeRefreshLayout cannot wrap its content (it would be 0 high in the feed): it takes its card's height.
        final SwipeRefreshLayout refresh = new SwipeRefreshLayout(this) {
            @Override
            public void onMeasure(int widthSpec, int heightSpec) {
                // The child is first measured with no height limit to find its natural height.
                v.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                // The wrapper is then forced to exactly that height; a 300 px card gives a 300 px
                // SwipeRefreshLayout.
                super.onMeasure(widthSpec, View.MeasureSpec.makeMeasureSpec(v.getMeasuredHeight(), View.MeasureSpec.EXACTLY));
            }
        };
        refresh.addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        parent.addView(refresh, index, params);
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                // The spinner is stopped at once, and the sync chain shows its own progress.
                refresh.setRefreshing(false);
                loadSyncTask();
            }
        });
    }

    public void trackOmniataEvent(String event, JSONObject params) {
        // Events go to Mixpanel, whatever the method name says.
        mixpanel.track(event, params);
    }

    // STUDY REMINDER

    private PendingIntent alarmIntent() {
        // The same intent and request code yield a matching PendingIntent, which lets delAlarm
        // cancel the alarm set by setAlarm.
        return PendingIntent.getBroadcast(this, 0, new Intent(this, AlarmReceiver.class), 0);
    }

    /** A daily alarm at hour:minute that fires AlarmReceiver. */
    public void setAlarm(int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        // A time already past today moves to tomorrow: at 18:00, asking for 8:30 gives 8:30 the
        // next day.
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) calendar.add(Calendar.DAY_OF_YEAR, 1);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP fires on wall-clock time and wakes the device, then repeats every day.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, alarmIntent());
    }

    public void delAlarm() {
        ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).cancel(alarmIntent());
    }

    // ANIMATIONS

    /** A new animation each call: fadeIn, fadeOut, fromTop, fromLeft, fromRight or toHeight. */
    public Animation getAnim(String name) {
        Animation a;
        if (name.equals("fadeOut")) {
            // Unknown names fall through to the fade-in of the final else.
            a = new AlphaAnimation(1, 0);
        } else if (name.equals("fromTop")) {
            a = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
        } else if (name.equals("fromLeft")) {
            a = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        } else if (name.equals("fromRight")) {
            a = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        } else if (name.equals("toHeight")) {
            // Height grows from 0 to full, from the default pivot at the top.
            a = new ScaleAnimation(1, 1, 0, 1);
        } else {
            a = new AlphaAnimation(0, 1);
        }
        // Every animation lasts 500 ms.
        a.setDuration(500);
        return a;
    }

    /** Starts a on v after mult * delay ms. */
    public void setDelayAnim(final View v, final Animation a, int mult, int delay) {
        // The Handler is bound to the calling thread's looper, so call this from the main thread.
        // Staggering works through mult: mult 3 with delay 100 starts after 300 ms.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                v.startAnimation(a);
            }
        }, mult * delay);
    }

    public static String stripAccents(String s) {
        // NFD splits each accented letter into its base letter and a combining mark, which the
        // pattern removes, so "élève" becomes "eleve".
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }

    // LOCAL DATA, as SyncService keeps it: name + ".txt", the value ending in "#".

    public void writeData(String data, String name) {
        // Each call overwrites the whole file; callers add the trailing "#" themselves.
        try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(dataFile(name))))) {
            writer.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The text before the last "#", or "0" when nothing is stored. */
    public String readData(String name) {
        File file = dataFile(name);
        StringBuilder buffer = new StringBuilder();
        if (file.exists()) {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)))) {
                String line;
                while ((line = reader.readLine()) != null) buffer.append(line);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        String data = buffer.toString();
        // Both a missing file and an empty one give "0".
        if (data.equals("")) return "0";
        // Lines are joined without separators. "ok#" gives "ok"; a value with no "#" gives "",
        // because lastIndexOf returns -1 and Math.max lifts it to 0.
        return data.substring(0, Math.max(data.lastIndexOf('#'), 0));
    }

    private File dataFile(String name) {
        // Every key maps to its own private file in the same app directory.
        return new File(getDir("", Context.MODE_PRIVATE), name + ".txt");
    }
}

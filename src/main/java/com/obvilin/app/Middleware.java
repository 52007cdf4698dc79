/*
 * Builds requests for a remote server and applies the server's replies to the local database and
 * screens. Each request method fills a String array and passes it to client with a callback name.
 * Element 0 of the array is a tag such as "Contributors", "Pseudo" or "Facebook", and the other
 * elements are "key##value" pairs. getResponse branches on that same callback name: it stores what
 * came back through db and, for sync steps, fires the next request, so a full sync runs as a chain
 * of request and reply. An instance is built around either MainActivity or SyncService, and
 * whichever of main and mainService is non-null decides the follow-up each reply triggers.
 * Credentials go into client.login and client.password just before the call that needs them, so
 * every call on one instance shares that state.
 */
package com.obvilin.app;

import android.os.Handler;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.Profile;
import com.squareup.okhttp.Response;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Middleware {

    /**
     * Owning activity, used for stored preferences, screen changes and the sync-end flags. It is
     * null when the instance was built for SyncService. Branches such as login, createDefie,
     * updateDefie and syncUserLoad dereference it without a check, so they need the activity-built
     * instance.
     */
    public MainActivity main;
    /**
     * Database shared with the owner. It is read from main.db or mainService.db in the
     * constructor, and every reply handler in getResponse writes through it.
     */
    public DB db;
    /**
     * HTTP status of the last response read by getResponse. It stays 0 until a response arrives
     * and keeps its previous value when getResponse receives a null response.
     */
    public int code = 0;
    /**
     * Request sender shared by all methods. Its login and password fields are overwritten by
     * connect, updateDefie, deleteAccount and the notification methods, and each later call that
     * relies on them uses whatever was set last.
     */
    public MiddlewareHttpClient	client;

    /**
     * Background owner. It is non-null only with the SyncService constructor, and the reply
     * handlers use it to pick the service-side continuation of the sync chain.
     */
    public SyncService mainService;

    /**
     * Activity-side instance. mainService stays null, so every reply branch guarded by main !=
     * null is the one that runs.
     */
    public Middleware(MainActivity main) {
        this.main = main;
        client = new MiddlewareHttpClient(main);
        this.db = main.db;
        this.mainService = null;
    }

    /**
     * Service-side instance. mainService is assigned before db because db is read from it, and
     * main is left null so the reply handlers take the service continuations.
     */
    public Middleware(SyncService service) {
        client = new MiddlewareHttpClient(service);
        this.mainService = service;
        this.db = mainService.db;
        this.main = null;
    }

    /**
     * Logs in with the Facebook id held in main.mUser, and the reply is handled under "loguser".
     * If that reply is not 200, getResponse calls createUserFB to register the account. With no
     * Facebook user loaded, it goes straight to the home screen instead.
     */
    public void connectFB() throws IOException, InterruptedException, ExecutionException, JSONException {

        if(main.mUser!=null) {
            // The "Facebook" tag is followed by the raw Facebook id rather than a "key##value"
            // pair; updateDefie and the notification methods build their Facebook arrays the same
            // way.
            String[] data = {"Facebook", main.mUser.getString("id")};
            client.execGetRequest("users/account",data,null,"loguser");
        } else {
            main.loadHome(false,false);
        }

    }

    /**
     * Registers a new account from the Facebook user in main.mUser and the SDK's current Profile.
     * It sends eleven "key##value" fields to users/createuser with the Facebook access token in
     * the query string. The "createUser" reply then records an analytics event and calls connectFB
     * again to log in.
     */
    public void createUserFB() throws IOException, InterruptedException, ExecutionException, JSONException {
        // Profile.getCurrentProfile() can return null. In that case the picture field keeps its
        // blank value.
        Profile profile = Profile.getCurrentProfile();
        String lname = "";
        String fname = "";
        // A missing name is sent as "lastName## " with a single space after the separator rather
        // than nothing at all. Every optional field below follows the same pattern.
        if(!main.mUser.isNull("last_name")) {
            lname = "lastName##" + main.mUser.getString("last_name");
        } else {
            lname = "lastName## ";
        }
        if(!main.mUser.isNull("first_name")) {
            fname = "firstName##" + main.mUser.getString("first_name");
        } else {
            fname = "firstName## ";
        }

        String[] data = new String[11];
        data[0] = "Contributors";
        data[1] = lname;
        data[2] = fname;
        data[3] = "nickName## ";
        // The nickname is filled only when "name" is present and non-empty; otherwise data[3]
        // keeps the blank value set on the line above.
        if(!main.mUser.isNull("name") && !main.mUser.getString("name").equals("")) {
            data[3] = "nickName## " + main.mUser.getString("name");
        }

        data[4] = "email## ";
        if(!main.mUser.isNull("email") && !main.mUser.getString("email").equals("")) {
            data[4] = "email##" +  main.mUser.getString("email").toString();
        }

        data[5] = "image_path## ";
        // The profile picture URI is requested at 400 by 400 pixels. It is built twice: once for
        // the emptiness check and once for the value.
        if(profile!=null && !profile.getProfilePictureUri(400,400).toString().equals("")) {
            data[5] = "image_path##" +  profile.getProfilePictureUri(400,400).toString();
        }

        // Gender is "0" only when the Facebook value equals "male" ignoring case. A missing field
        // or any other value, for example "female", gives "1".
        String strGender = "1";
        if(!main.mUser.isNull("gender") && main.mUser.getString("gender").toString().toLowerCase().equals("male")) strGender = "0";

        data[6] = "gender##" + strGender ;
        data[7] = "application_id##" + main.appID;
        data[8] = "fb_id##" + main.mUser.getString("id");
        data[9] = "ue_id##0";
        data[10] = "reg_type##5";

        // main.fbAccessToken must be non-null here; the token is appended directly to the path as
        // the accessToken query parameter.
        client.execPostRequest("users/createuser?accessToken=" + main.fbAccessToken.getToken(),data,null,"createUser");

    }

    /**
     * Registers an email account. The login and password are stored first, because the
     * "createUser2" reply passes the stored mlogin and mpassword values to connect2 to log in. If
     * the reply is not 200, an error message is shown instead.
     */
    public void createUser(String login,String pwd, String name, String phone) throws IOException, InterruptedException, ExecutionException, JSONException {
        // Values written through writeData end with "#", as every writeData call in this class
        // does.
        main.writeData(login + "#","mlogin");
        main.writeData(pwd + "#","mpassword");

        // Ten slots hold the common fields. When appID equals "53", the array grows to twelve so
        // that slots 10 and 11 can carry main.accountType and main.accountCode.
        String[] data = new String[10];
        if(main.appID.equals("53")) {
            data = new String[12];
        }
        data[0] = "Contributors";
        data[1] = "nickName##" + name;

        // The single name argument is reused as nickname, last name and first name. Slots are
        // filled out of order, but together the assignments cover indices 0 to 9.
        data[7] = "lastName##" + name;
        data[8] = "firstName##" +  name;
        data[9] = "phone##" +  phone;

        data[2] = "email##" + login;
        data[3] = "password##" + pwd;
        data[4] = "application_id##" + main.appID;
        data[5] = "ue_id##0";

        data[6] = "reg_type##5";

        if(main.appID.equals("53")) {
            data[10] = "accounttype##" + main.accountType;
            data[11] = "accountcode##" + main.accountCode;
        }

        client.execGetRequest("users/create",data,null,"createUser2");

    }

    /**
     * Asks the server to reset the password for an email. On 200, the "resetPassword" branch
     * closes the progress view, shows a confirmation dialog and switches the login view. On any
     * other status, the non-200 branch shows an invalid-email message.
     */
    public void forgot(String email) throws IOException, InterruptedException, ExecutionException, JSONException {

        String[] data = {"Contributors", "email##" + email};
        client.execGetRequest("users/account/resetPassword",data,null,"resetPassword");

    }

    /**
     * Email login. The credentials go on client and are also stored as mlogin and mpassword. The
     * "loguser2" reply saves the user, records a "MAIL" session and stores currentUeId; if that
     * reply is not 200, it shows an invalid-credentials message.
     */
    public void connect(String login,String password) throws IOException, InterruptedException, ExecutionException, JSONException {
        String data = "Pseudo";
        client.login = login;
        client.password = password;
        main.writeData(login + "#","mlogin");
        main.writeData(password + "#","mpassword");
        // Splitting "Pseudo" on "|" yields the one-element array {"Pseudo"}, so only the tag is
        // sent and the credentials come from client.login and client.password.
        client.execGetRequest("users/account",data.split("\\|"),null,"loguser2");
    }

    /**
     * Posts changed fields of a challenge. Element 0 is the auth tag, and for Facebook users the
     * Facebook id follows it. The "updateDefie" reply re-syncs challenges through syncDefies2.
     * With arg of length 2, a Facebook user sends 4 elements ({"Facebook", fbid, arg0, arg1}) and
     * others send 3 ({"Pseudo", arg0, arg1}).
     */
    public void updateDefie(String idDefie, String[] arg) throws IOException, InterruptedException, ExecutionException {

        String[] data = new String[arg.length + 1];
        // A stored Facebook id of "0" marks an account without a Facebook link; any other value,
        // including "", takes the Facebook branch here.
        if(!main.db.getUserConfig().getFbid().equals("0")) {
            data = new String[arg.length + 2];
            data[0] = "Facebook";
            data[1] = main.db.getUserConfig().getFbid();
            client.login = main.db.getUserConfig().getFbid();
            client.password = "";

            // The Facebook branch reserves two leading slots, so arg[i] goes to data[i+2]; the
            // other branch reserves one and uses data[i+1].
            for(int i = 0; i<arg.length;i++) {
                data[i+2] = arg[i];
            }

        } else {
            data[0] = "Pseudo";
            client.login = main.db.getUserConfig().getEmail();
            client.password = main.db.getUserConfig().getPassword();

            for(int i = 0; i<arg.length;i++) {
                data[i+1] = arg[i];
            }
        }


        client.execPostRequest("defies/update/"+idDefie,data,null,"updateDefie");
    }

    /**
     * Deletes the account with the given id. The password comes from the stored "pwdinput" value,
     * not from an argument. The reply body is wrapped in brackets by getResponse because of the
     * "deleteAccount" name, but no branch acts on it further.
     */
    public void deleteAccount(int id, String login) throws InterruptedException, ExecutionException, IOException {

        String data = "Pseudo";
        client.login = login;
        client.password = main.readData("pwdinput");

        client.execDeleteRequest("users/" + id, data.split("\\|"), null, "deleteAccount");

    }

    /**
     * Posts a new challenge. Each element of arg moves up one slot behind the "Contributors" tag.
     * The "createDefie" reply inserts the returned challenge, makes it main.mDefie and opens it.
     * An empty reply shows an error and returns home.
     */
    public void createDefie(String[] arg) throws IOException, InterruptedException, ExecutionException {
        String[] data = new String[arg.length + 1];
        data[0] = "Contributors";

        for(int i = 0; i<arg.length;i++) {
            data[i+1] = arg[i];
        }


        client.execPostRequest("defies/add",data,null,"createDefie");
    }

    /**
     * Same request as connect, but under "loguser3". That reply records a "MAIL" session and
     * starts the sync task without storing currentUeId. createUser's success path uses this
     * variant.
     */
    public void connect2(String login,String password) throws IOException, InterruptedException, ExecutionException, JSONException {
        String data = "Pseudo";
        client.login = login;
        client.password = password;
        main.writeData(login + "#","mlogin");
        main.writeData(password + "#","mpassword");
        client.execGetRequest("users/account",data.split("\\|"),null,"loguser3");

    }

    /**
     * Records an ad view. The empty callback name matches none of getResponse's branches, so
     * nothing is done with the reply beyond what is common to all calls.
     */
    public void adsViews(int id, String applicationid, int userid) throws IOException, InterruptedException, ExecutionException {
        String[] data = new String[4];
        data[0] = "Contributors";
        data[1] = "ads_id##" + id;
        data[2] = "application_id##" + applicationid;
        data[3] = "user_id##" + userid;
        client.execPostRequest("ads_views",data,null,"");
    }

    /**
     * Records an ad click, built exactly like adsViews but posted to ads_clicks. The empty
     * callback name again leaves the reply unhandled.
     */
    public void adsClicks(int id, String applicationid, int userid) throws IOException, InterruptedException, ExecutionException {
        String[] data = new String[4];
        data[0] = "Contributors";
        data[1] = "ads_id##" + id;
        data[2] = "application_id##" + applicationid;
        data[3] = "user_id##" + userid;
        client.execPostRequest("ads_clicks",data,null,"");
    }

    /**
     * Clears the categories and fiches_qcm tables before asking for the category tree of the
     * user's education unit, so the tables stay empty if the request fails. The callback name
     * decides what the reply does once stored: "syncCategoriesFromParameters" opens the parameter
     * screen, and "syncCategories" records the sync time and continues with syncRank2.
     */
    public void syncCategories(String appID,String date, String[] data) throws IOException, InterruptedException, ExecutionException, JSONException {

        this.db.cleanTAB("categories");
        this.db.cleanTAB("fiches_qcm");

        // The "fromparameters" marker in data[1] selects the callback name; both branches request
        // the same URL with the same data.
        if(data != null && data.length > 1 && data[1] != null && data[1] == "fromparameters") {
            client.execGetRequest("migration/category.php?education_unit_id=" + this.db.getUserConfig().getUe(),data,null,"syncCategoriesFromParameters");

        } else {
            client.execGetRequest("migration/category.php?education_unit_id=" + this.db.getUserConfig().getUe(),data,null,"syncCategories");

        }


    }

    /**
     * Full category reload for the home screen. The reply, handled under "syncCategoriesLoadHome",
     * stores the tree and then calls main.loadHome(true, false).
     */
    public void syncCategory2(String appID) throws IOException, InterruptedException, ExecutionException, JSONException {
        main.db.cleanTAB("categories");
        main.db.cleanTAB("fiches_qcm");
        String data = "Contributors";
        client.execGetRequest("migration/category.php?education_unit_id=" + this.db.getUserConfig().getUe(),data.split("\\|"),null,"syncCategoriesLoadHome");

    }

    /**
     * The incoming data argument is replaced. Splitting "Contributors|" drops the trailing empty
     * field and gives {"Contributors"}. The path carries the app id, the user id and lastData, and
     * the reply is stored under "syncStudyCase".
     */
    public void syncStudyCase(String appID,String lastData, String[] data) throws IOException, InterruptedException, ExecutionException, JSONException {

        data = ("Contributors|").split("\\|");
        System.out.println("DEBUG PIPE CONNEXION SYNC STEP : SYNC STUDYCASE CALL");
        client.execPostRequest("studycase/sync/" + appID + "/" + this.db.getUserConfig().getId() + "/" + lastData,data,null,"syncStudyCase");


    }

    /**
     * Fetches the questions of one category. The category id is appended to the callback name, for
     * example "syncFqcms|12", which is how the reply handler learns which category the questions
     * belong to. With idcat null, no request is made and the chain does not continue.
     */
    public void syncFqcms(String appID, String lastDate, String[] data, String idcat) throws IOException, InterruptedException, ExecutionException, JSONException {
        System.out.println("syncFqcms => migration/quizz.php?category_id=" + idcat);

        if(idcat!=null) {
            client.execGetRequest("migration/quizz.php?category_id=" + idcat, data, null, "syncFqcms|"+idcat);
        }
    }

    /**
     * Education units changed since lastData. The "syncUe" reply inserts, updates or removes units
     * by their hidden flag; on the service side it then continues with syncSchool.
     */
    public void syncUe(String appID,String lastData, String[] data) throws IOException, InterruptedException, ExecutionException, JSONException {

        client.execPostRequest("ue/sync/" + appID + "/" +lastData,data,null,"syncUe");
    }

    /**
     * Full reload of education units. It clears the ue table and asks from 0; after storing, the
     * "syncUe2" reply calls main.syncSchool().
     */
    public void syncUe2(String appID) throws IOException, InterruptedException, ExecutionException, JSONException {

        main.db.cleanTAB("ue");

        String[] data = "Contributors".split("\\|");
        client.execPostRequest("ue/sync/" + appID + "/0",data,null,"syncUe2");
    }

    /**
     * Downloads the application record with a since-value fixed at "0". The "syncApplication"
     * reply replaces the stored application and continues with syncStudyCase.
     */
    public void syncApplication(String appID) throws IOException, InterruptedException, ExecutionException, JSONException {

        String[] data = ("Contributors").split("\\|");
        System.out.println("DEBUG PIPE CONNEXION SYNC STEP : SYNC APPLICATION CALL");
        client.execGetRequest("applications/sync2/" + appID + "/" + "0",data,null,"syncApplication");
    }

    /**
     * Same request under "syncApplication2". That reply calls main.syncUe() instead of continuing
     * the study-case chain, so it needs the activity-built instance.
     */
    public void syncApplication2(String appID) throws IOException, InterruptedException, ExecutionException, JSONException {

        String[] data = ("Contributors").split("\\|");
        System.out.println("DEBUG PIPE CONNEXION SYNC STEP : SYNC APPLICATION CALL");
        client.execGetRequest("applications/sync2/" + appID + "/" + "0",data,null,"syncApplication2");
    }

    /**
     * Uploads each locally stored quiz result as its own post to quizz/addQuizz. Only the last
     * post carries the "syncQuizz" callback name, so the follow-up step (recording the sync value
     * and calling syncUser) is tied to the final upload. With no quizzes, nothing is posted and
     * that follow-up does not happen. data must have at least one element, because data[0] becomes
     * the auth tag.
     */
    public void syncQuizz(String appID,String lastData, String[] data) throws IOException, InterruptedException, ExecutionException, JSONException {
        ArrayList<Quizz> quizzes = this.db.getQuizzForSync();
        for (int i = 0; i < quizzes.size(); i++) {
            // five header fields plus up to ten answers of five fields each
            String[] arg = new String[55];
            arg[0] = data[0];
            arg[1] = "user_id##" + db.getUserConfig().getId();
            arg[2] = "category_id##"+(quizzes.get(i)).getCategoryId();
            arg[3] = "note##"+quizzes.get(i).getNote();
            arg[4] = "created##"+System.currentTimeMillis()/1000L;
            ArrayList<QuizzAnswers> answers = this.db.getQuizzAnswers((quizzes.get(i)).getId());

            // At most ten answers are sent. With 3 answers, slots 5 to 19 are filled and slots 20
            // to 54 stay null; with 14 answers, only the first 10 fit.
            int answerCount = 10;
            if(answers.size() <= 10) {
                answerCount = answers.size();
            }

            // j walks the flat array five slots per answer, so answer a occupies slots 5+5a to
            // 9+5a.
            int j = 5;
            for (int a = 0; a < answerCount; a++) {
                arg[j] = "answers["+a+"][is_true]##"+answers.get(a).getIsTrue();
                j++;
                arg[j] = "answers["+a+"][quizz_id]##"+answers.get(a).getQuizzId();
                j++;
                arg[j] = "answers["+a+"][fqcm_id]##"+answers.get(a).getFqcmId();
                j++;
                // The created value is taken from the clock at upload time in seconds, not from
                // the stored answer.
                arg[j] = "answers["+a+"][created]##"+System.currentTimeMillis()/1000L;
                j++;
                arg[j] = "answers["+a+"][answer]##"+answers.get(a).getAnswer();
                j++;
            }
            System.out.println("=======SYNCQUIZZ ADDQUIZZ "+i+" "+quizzes.size()+"======="+arg);

            if(i == (quizzes.size() - 1)){
                client.execPostRequest("quizz/addQuizz",arg,null,"syncQuizz");
            } else {
                client.execPostRequest("quizz/addQuizz",arg,null,"");
            }

        }


    }

    /**
     * Posts a sponsored-quiz result as prepared by the caller. The empty callback name leaves the
     * reply unhandled.
     */
    public void putSquizz(String[] arg) throws IOException, InterruptedException, ExecutionException, JSONException {

        client.execPostRequest("squizz/addQuizz",arg,null,"");
    }

    /**
     * Posts feedback fields prepared by the caller. The reply is tagged "feedback", a name no
     * branch of getResponse tests.
     */
    public void postFeedback(String[] arg) throws IOException, InterruptedException, ExecutionException, JSONException {

        client.execPostRequest("feedback",arg,null,"feedback");
    }

    /**
     * Runs syncUser under "syncUserLoad". That reply replaces the stored user record with the
     * server's and starts the sync task when main.showSync is set; on a non-200 status it shows an
     * error and returns home.
     */
    public void syncUserLoad(String appID,String lastData, String[] data) throws IOException, InterruptedException, ExecutionException, JSONException {

        syncUser(appID,lastData,data,"syncUserLoad");

    }

    /**
     * Uploads the local user profile and statistics and tags the reply with the caller's api name.
     * That name decides which of the "syncUser", "syncUserPremium" or "syncUserLoad" branches
     * processes it. The URL carries the app id, lastData and the user id.
     */
    public void syncUser(String appID,String lastData, String[] data, String api) throws IOException, InterruptedException, ExecutionException, JSONException {

        // Fourteen fixed slots precede a copy of data. With data of length 3, arg has 17 slots and
        // data lands in slots 14 to 16; data[0] therefore appears both at slot 0 and slot 14.
        String[] arg = new String[data.length + 14];
        arg[0] = data[0];
        arg[1] = "user[id]##"+db.getUserConfig().getId();
        // Empty name and email values are sent as a single space after the separator, matching the
        // convention in createUserFB.
        arg[2] = (this.db.getUserConfig().getNom().equals(""))?"user[lastName]## ":"user[lastName]##"+this.db.getUserConfig().getNom();
        arg[3] = (this.db.getUserConfig().getPrenom().equals(""))?"user[firstName]## ":"user[firstName]##"+this.db.getUserConfig().getPrenom();
        arg[4] = (this.db.getUserConfig().getEmail().equals(""))?"user[email]## ":"user[email]##"+this.db.getUserConfig().getEmail();
        arg[5] = "user[ue_id]##"+this.db.getUserConfig().getUe();
        arg[6] = "user[school_id]##"+this.db.getUserConfig().getSchool();
        arg[8] = "user[gender]##"+this.db.getUserConfig().getGender();
        arg[13] = "user[region]##"+this.db.getUserConfig().getRegion();
        arg[9] = "ranking[nb_quizz]##"+this.db.getUserConfig().getNbquizz();
        arg[10] = "ranking[average]##"+this.db.getUserConfig().getMoyenne();
        arg[11] = "user[application_id]##"+appID;
        arg[12] = "user[data]##"+this.db.getUserConfig().getData();
        // data is copied only when it holds more than the tag. With a one-element data array, arg
        // has 15 slots and slot 14 stays null.
        if(data.length>1) {
            for (int i = 0; i < data.length; i++) {
                arg[i + 14] = data[i];
            }

        }

        System.out.println("=======SYNCQUIZZ USER======="+arg);
        client.execPostRequest("users/sync/" + appID + "/" +lastData + "/" + db.getUserConfig().getId(),arg,null,api);
    }

    /**
     * Schools changed since lastData. The reply upserts or removes schools by their hidden flag;
     * on the service side it continues with syncDefies.
     */
    public void syncSchool(String appID,String lastData, String[] data) throws IOException, InterruptedException, ExecutionException, JSONException {

        client.execPostRequest("schools/sync/" + appID + "/" +lastData,data,null,"syncSchool");
    }

    /**
     * Full school reload. It clears the schools table and asks from 0; after storing, the
     * "syncSchool2" reply calls main.initMyCode().
     */
    public void syncSchool2(String appID) throws IOException, InterruptedException, ExecutionException, JSONException {

        main.db.cleanTAB("schools");

        String[] data = "Contributors".split("\\|");
        client.execPostRequest("schools/sync/" + appID + "/0",data,null,"syncSchool2");
    }

    /**
     * Ads changed since lastData. The reply upserts or removes ads by their hidden flag; on the
     * service side it continues with syncApplication.
     */
    public void syncAds(String appID,String lastData, String[] data) throws IOException, InterruptedException, ExecutionException, JSONException {

        client.execPostRequest("ads/sync/" + appID + "/" +lastData,data,null,"syncAds");
    }

    /**
     * Ranking for the user's school and user id. The "syncRank" reply rebuilds the rank table and
     * continues with syncStudyCase; a non-200 or missing reply continues with syncFriend instead.
     */
    public void syncRank(String appID,String lastData, String[] data) throws IOException, InterruptedException, ExecutionException, JSONException {

        client.execPostRequest("ranking/sync/" + appID + "/" + lastData + "/" + this.db.getUserConfig().getSchool() + "/" + this.db.getUserConfig().getId(),data,null,"syncRank");
    }

    /**
     * Same request under "syncRank2". After rebuilding the rank table, that reply ends the chain
     * through rank2End rather than continuing to study cases.
     */
    public void syncRank2(String appID,String lastData, String[] data) throws IOException, InterruptedException, ExecutionException, JSONException {

        client.execPostRequest("ranking/sync/" + appID + "/" + lastData + "/" + this.db.getUserConfig().getSchool() + "/" + this.db.getUserConfig().getId(),data,null,"syncRank2");
    }

    /**
     * Fetches friends with their rankings. A Facebook Graph friends URL carrying the current
     * access token is passed as the fburl query parameter. With no current token, the token part
     * is left empty and the request is still sent.
     */
    public void syncFriend(String appID,String lastData, String[] data) throws IOException, InterruptedException, ExecutionException, JSONException {
        String fbToken = "";
        if(AccessToken.getCurrentAccessToken()!= null && !AccessToken.getCurrentAccessToken().getToken().equals("")) {
            fbToken = AccessToken.getCurrentAccessToken().getToken();
        }
        String[] arg = new String[data.length + 1];

        System.out.println("DEBUG PIPE CONNEXION SYNC STEP : SYNC FRIEND CALL");
        // The nested Graph URL is concatenated as-is, so its own "?" and "&fields=" become part of
        // this request's query string.
        client.execGetRequest("users/friends/withclassement/" + appID + "/" + db.getUserConfig().getId() + "?fburl=https://graph.facebook.com/me/friends?access_token=" + fbToken + "&fields=picture,name,id",data,null,"syncFriend");
    }

    /**
     * Fetches notifications and returns them directly from client.getData, instead of through a
     * getResponse callback. The request goes to an absolute https URL on main.server, sorted by
     * fireDate in descending order.
     */
    public JSONArray getNotif() throws IOException, InterruptedException, ExecutionException, JSONException {

        String data[] = new String[4];
        // Here an empty stored Facebook id also counts as "no Facebook link", unlike updateDefie
        // and newNotif, which test only for "0".
        if(!main.db.getUserConfig().getFbid().equals("0") && !main.db.getUserConfig().getFbid().equals("")) {
            data[0] = "Facebook";
            data[1] = main.db.getUserConfig().getFbid();
            data[2] = "sort[0][dir]##DESC";
            data[3] = "sort[0][field]##fireDate";
            client.login = main.db.getUserConfig().getFbid();

        } else {
            data[0] = "Pseudo";
            data[1] = "sort[0][dir]##DESC";
            data[2] = "sort[0][field]##fireDate";
            client.login = main.db.getUserConfig().getEmail();
            client.password = main.readData("pwdinput");
        }

        return client.getData("GET", "https://" + main.server + "/index.php/notification", data);
    }

    /**
     * Same notification query as getNotif, but through client.execGetRequest2 with the
     * "notification2" name. The returned array is passed back to the caller.
     */
    public JSONArray syncNotif2() throws IOException, InterruptedException, ExecutionException, JSONException {

        String data[] = new String[4];
        if(!main.db.getUserConfig().getFbid().equals("0") && !main.db.getUserConfig().getFbid().equals("")) {
            data[0] = "Facebook";
            data[1] = main.db.getUserConfig().getFbid();
            data[2] = "sort[0][dir]##DESC";
            data[3] = "sort[0][field]##fireDate";
            client.login = main.db.getUserConfig().getFbid();

        } else {
            data[0] = "Pseudo";
            data[1] = "sort[0][dir]##DESC";
            data[2] = "sort[0][field]##fireDate";
            client.login = main.db.getUserConfig().getEmail();
            client.password = main.readData("pwdinput");
        }
        return client.execGetRequest2("notification",data,null, "notification2");
    }

    /**
     * Asks the server to generate notifications for this app and user and returns the array that
     * client.getData yields. No auth tag is sent, only the two "key##value" parameters.
     */
    public JSONArray syncNotif3()  {

        System.out.println("generateNotifications => https://" + main.server + "/migration/notifications.php?application_id=" + main.appID + "&user_id="+ main.db.getUserConfig().getId());

        String data[] = new String[2];
        data[0] = "application_id##" + main.appID;
        data[1] = "user_id##" + main.db.getUserConfig().getId();
        return client.getData("GET", "https://" + main.server + "/migration/notifications.php", data);
    }

    /**
     * Notification list request that also carries application_id and user_id. On 200, the
     * "notification" reply hands the array to main.setListNotification and records the
     * notification sync time; any other status hands null to the list.
     */
    public void syncNotif() throws IOException, InterruptedException, ExecutionException, JSONException {

        String data[] = new String[6];
        if(!main.db.getUserConfig().getFbid().equals("0") && !main.db.getUserConfig().getFbid().equals("")) {
            data[0] = "Facebook";
            data[1] = main.db.getUserConfig().getFbid();
            data[2] = "sort[0][dir]##DESC";
            data[3] = "sort[0][field]##fireDate";
            client.login = main.db.getUserConfig().getFbid();

        } else {
            data[0] = "Pseudo";
            data[1] = "sort[0][dir]##DESC";
            data[2] = "sort[0][field]##fireDate";
            client.login = main.db.getUserConfig().getEmail();
            client.password = main.readData("pwdinput");
        }
        data[4] = "application_id##" + main.appID;
        data[5] = "user_id##" + main.db.getUserConfig().getId();

        client.execGetRequest("migration/notifications.php",data,null, "notification");
    }

    /**
     * Service-side check for notifications newer than lastData. It reads credentials from
     * mainService, so it needs the service-built instance. The "newNotif" reply has no branch of
     * its own in getResponse.
     */
    public void newNotif(String appID,String lastData) throws IOException, InterruptedException, ExecutionException, JSONException {
        String[] data = new String[1];
        if(!mainService.db.getUserConfig().getFbid().equals("0")) {
            data[0] = "Facebook";
            client.login = mainService.db.getUserConfig().getFbid();
        } else {
            data[0] = "Pseudo";
            client.login = mainService.db.getUserConfig().getEmail();
            client.password = mainService.db.getUserConfig().getPassword();
        }

        client.execGetRequest("notification/newNotif/"+lastData,data,null, "newNotif");
    }

    /**
     * Sends main.regid for push registration. The reply is tagged "updateConfig", so the user
     * record the server returns is merged into the local one.
     */
    public void sendRegistration() throws IOException, InterruptedException, ExecutionException, JSONException {

        String[] data = {"Contributors", "gcm_regid##"+main.regid};
        client.execPostRequest("users/registnotif/" + main.db.getUserConfig().getId(),data, null,"updateConfig");
    }

    /**
     * Fetches sponsored quizzes for the app. getResponse wraps this reply in brackets, and the
     * "syncSquizz" branch then rebuilds the sponsored quizzes and their questions before
     * continuing with syncChatRoom.
     */
    public void syncSquizz(String appID,String lastData, String[] data) throws IOException, InterruptedException, ExecutionException, JSONException {

        System.out.print("FAERR in syncSquizz ");
        System.out.println("DEBUG PIPE CONNEXION SYNC STEP : SYNC SQUIZZ CALL");
        client.execGetRequest("migration/sponsoredQuizz.php?application_id="+appID,data,null,"syncSquizz");
    }

    /**
     * Requests sponsored-quiz questions changed since lastData. The reply content is not stored;
     * its handler records the sync time and continues with syncSquizz.
     */
    public void syncSquizzQuestions(String appID,String lastData, String[] data) throws IOException, InterruptedException, ExecutionException, JSONException {

        System.out.println("DEBUG PIPE CONNEXION SYNC STEP : SYNC SQUIZZ QUESTIONS CALL");
        client.execGetRequest("squizz_questions/sync/" + appID + "/" +lastData,data,null,"syncSquizzQuestions");
    }

    /**
     * Challenges for this app and user since lastData. The "syncDefies" reply upserts them and, on
     * the activity side, continues with syncSquizzQuestions; on the service side it calls newNotif
     * and then moves on to sponsored quizzes.
     */
    public void syncDefies(String appID,String lastData, String[] data) throws IOException, InterruptedException, ExecutionException, JSONException {

        System.out.println("DEBUG PIPE CONNEXION SYNC STEP : SYNC DEFIES CALL");
        client.execGetRequest("defies/sync2/" + appID + "/" +lastData + "/" + this.db.getUserConfig().getId(),data,null,"syncDefies");
    }

    /**
     * Same challenge request under "syncDefies2". That reply upserts and records the sync time but
     * does not start the next sync step.
     */
    public void syncDefies2(String appID,String lastData, String[] data) throws IOException, InterruptedException, ExecutionException, JSONException {

        client.execGetRequest("defies/sync2/" + appID + "/" +lastData + "/" + this.db.getUserConfig().getId(),data,null,"syncDefies2");
    }

    /**
     * Fetches the user's chat rooms. The reply upserts them and continues with syncChatMessage.
     */
    public void syncChatRoom(String appID,String lastData, String[] data)
            throws IOException, InterruptedException, ExecutionException, JSONException {

        System.out.println("DEBUG PIPE CONNEXION SYNC STEP : SYNC CHATROOM CALL");
        client.execPostRequest(
                "chat_rooms/sync/" + this.db.getUserConfig().getId() + "/0", data,
                null, "syncChatRoom");
    }


    /**
     * Fetches the user's chat messages. The reply inserts each one; the activity side then loops
     * back to syncCategories, and the service side goes on to syncQuizz.
     */
    public void syncChatMessage(String appID,String lastData, String[] data)
            throws IOException, InterruptedException, ExecutionException, JSONException {

        System.out.println("DEBUG PIPE CONNEXION SYNC STEP : SYNC CHATMESSAGE CALL");
        client.execPostRequest(
                "chat_rooms_messages/sync/" + this.db.getUserConfig().getId() + "/0", data,
                null, "syncChatMessage");
    }

    /**
     * Chat-room fetch used outside the chain, for example after createChatRoom. Its reply upserts
     * rooms and records the sync time without starting another step.
     */
    public void syncChatRoomBackground(String[] data)
            throws IOException, InterruptedException, ExecutionException, JSONException {

        String lastData = main.db.getSyncTimeWithKey("chatRoom") + "";
        client.execPostRequest(
                "chat_rooms/sync/" + this.db.getUserConfig().getId() + "/" + "0", data,
                null, "syncChatRoomBackground");
    }


    /**
     * Chat-message fetch outside the chain. Its reply inserts only messages not yet stored and
     * records the sync time only if at least one was new.
     */
    public void syncChatMessageBackground(String[] data)
            throws IOException, InterruptedException, ExecutionException, JSONException {

        String lastData = main.db.getSyncTimeWithKey("chatMessage") + "";
        client.execPostRequest(
                "chat_rooms_messages/sync/" + this.db.getUserConfig().getId() + "/" + "0", data,
                null, "syncChatMessageBackground");
    }

    /**
     * Opens a chat room between the current user and destId. The "createChatRoom" reply parses the
     * returned room and hands the last one to waitReceived.
     */
    public void createChatRoom(int destId, String[] data)
            throws IOException, InterruptedException, ExecutionException, JSONException {
        String[] arg = new String[3];
        arg[0] = data[0];
        arg[1] = "user_id##" + this.db.getUserConfig().getId();
        arg[2] = "dest_id##"+destId;
        client.execGetRequest("chat_rooms/add",arg,null,"createChatRoom");
    }

    /**
     * Sends a chat message built from the ChatMessage's fields. The "createChatMessage" reply
     * hands the last returned message to waitReceived.
     */
    public void createChatMessage(ChatMessage message, String[] data)
            throws IOException, InterruptedException, ExecutionException, JSONException {
        String[] arg = new String[5];
        arg[0] = data[0];
        arg[1] = "user_id##" + message.getAuthor();
        arg[2] = "message##" + message.getMessage();
        arg[3] = "type_message##" + message.getType();
        arg[4] = "room_id##" + message.getRoom();
        client.execGetRequest("chat_rooms_messages/add",arg,null,"createChatMessage");
    }

    /**
     * The end of the rank sync: the ranking screen polls SyncRank2End; anywhere else the sync chain
     * ends on the home screen.
     */
    private void rank2End() throws IOException, InterruptedException, ExecutionException {
        main.SyncRank2End = true;
        if (!(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ClassementFragment)) {
            main.loadHome(true, false);
        }
    }

    /**
     * Reads the body of response, parses it into a JSONArray and runs every branch whose name
     * matches api. The branches store data, switch screens, or start the next sync request. A null
     * response takes the last else branch and a non-200 status takes the one before it. It returns
     * false only when a "syncUserPremium" reply reports a premium error, and true otherwise,
     * including after a caught IllegalStateException, IOException or ParseException. A
     * JSONException from parsing leaves the method.
     */
    public boolean getResponse(Response response, String api) throws JSONException, InterruptedException, ExecutionException, IOException {

        System.out.println(api+" Response:"+response);

        // Follow-up sync requests started from these branches send this one-element
        // {"Contributors"} array.
        String[] data = ("Contributors").split("\\|");
        try {
            InputStream bodyStream = null;
            if(response!=null) {
                bodyStream = response.body().byteStream();

                InputStreamReader is = new InputStreamReader(bodyStream);
                // available() only sizes the builder's starting capacity; the builder grows as
                // lines are appended.
                StringBuilder sb = new StringBuilder(bodyStream.available());
                BufferedReader reader = new BufferedReader(is);
                String line = null;
                try {
                    // readLine strips line terminators and the lines are joined without a
                    // separator, so a body of "[1,\n2]" becomes "[1,2]".
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                String responseText = sb.toString();

                System.out.println(api+"=>Data returned by server:" + responseText);
                code = response.code();
                System.out.println(api+" code:" + code);
                if (code == 200) {

                    String jsonText = responseText;
                    // These replies are wrapped in brackets so a single top-level object still
                    // parses as an array: a body "{...}" becomes "[{...}]".
                    if (api.equals("syncQuizz") || api.equals("deleteAccount") || api.equals("syncSquizz")) {
                        jsonText = "[" + responseText + "]";
                    }


                    JSONArray jsonarray = null;

                    // A body that is neither a JSON object nor a JSON array leaves jsonarray null,
                    // which the branches below treat as an empty reply. A top-level object that
                    // was not wrapped passes this check but makes getJson throw.
                    if (isJSONValid(jsonText)) {
                        jsonarray = this.getJson(jsonText);
                    }
                    // All three login flows share this handling. The first element must carry a
                    // non-empty id for the login to count; otherwise the signup screen opens and
                    // auth is set to "nok#".
                    if (api == "loguser" || api == "loguser2" || api == "loguser3") {
                        if (jsonarray != null && jsonarray.getJSONObject(0) != null && !jsonarray.getJSONObject(0).getString("id").equals("")) {
                            System.out.println("STATS READATA 2 => " + main.readData("auth"));
                            main.writeData("ok#","auth");
                            System.out.println("STATS READATA 22 => " + main.readData("auth"));
                            String fbId = "0";
                            // A positive fb_id marks a Facebook account. Its email becomes the
                            // stored login, and a constant string replaces the stored password.
                            if (jsonarray.getJSONObject(0).getInt("fb_id") > 0) {
                                fbId = jsonarray.getJSONObject(0).getString("fb_id");
                                main.writeData(jsonarray.getJSONObject(0).getString("email") + "#", "mlogin");
                                main.writeData("MASTER_PASSWORD_PLACEHOLDER#", "mpassword");
                            }
                            // Builds the local user record from the first element, with five fixed
                            // values of 1 between gender and fbId and fbId chosen above.
                            UserConfig uc = new UserConfig(jsonarray.getJSONObject(0).getInt("id"),
                                    jsonarray.getJSONObject(0).getString("lastName"),
                                    jsonarray.getJSONObject(0).getString("firstName"),
                                    jsonarray.getJSONObject(0).getString("nickName"),
                                    jsonarray.getJSONObject(0).getString("email"),
                                    jsonarray.getJSONObject(0).getInt("school_id"),
                                    jsonarray.getJSONObject(0).getInt("ue_id"),
                                    jsonarray.getJSONObject(0).getInt("gender"),
                                    1,
                                    1,
                                    1,
                                    1,
                                    1,
                                    fbId,
                                    jsonarray.getJSONObject(0).getInt("old_rank"),
                                    jsonarray.getJSONObject(0).getInt("score"),
                                    jsonarray.getJSONObject(0).getString("moyenne"),
                                    jsonarray.getJSONObject(0).getInt("nbquizz"),
                                    jsonarray.getJSONObject(0).getInt("victoire"),
                                    jsonarray.getJSONObject(0).getString("image"),
                                    jsonarray.getJSONObject(0).getString("levels"),
                                    jsonarray.getJSONObject(0).getString("premium"),
                                    jsonarray.getJSONObject(0).getString("phone"),
                                    jsonarray.getJSONObject(0).getString("rgpd1"),
                                    jsonarray.getJSONObject(0).getString("rgpd2"),
                                    jsonarray.getJSONObject(0).getString("data"),
                                    jsonarray.getJSONObject(0).getInt("region")
                            );
                            // The password comes from the stored mpassword value, which the login
                            // methods wrote before sending the request.
                            uc.setPassword(main.readData("mpassword"));
                            // db.cleanDB() runs before the single user record is inserted, so the
                            // new user does not sit alongside an older one.
                            db.cleanDB();
                            db.insertUserConfig(uc);
                            System.out.println("======= loguser SYNCQUIZZ USER=======" + uc.getNbquizz() + " === " + db.getUserConfig().getNbquizz());

                            // A new-session event is tracked with "FACEBOOK" for "loguser" and
                            // "MAIL" for "loguser2". A JSONException while building the properties
                            // is swallowed and tracking is skipped.
                            if (api == "loguser" || api == "loguser2") {
                                JSONObject props = new JSONObject();
                                try {
                                    props.put("uid", db.getUserConfig().getId() + "");
                                    props.put("platform", "android");
                                    if (api == "loguser") {
                                        props.put("typeSession", "FACEBOOK");
                                    } else {
                                        props.put("typeSession", "MAIL");
                                    }
                                    System.out.println("MIXPANEL ... " + main.mixpanel);
                                    main.mixpanel.track("new_session", props);

                                } catch (JSONException e) {
                                }
                            }

                            main.writeData("OK#", "fromresume");
                            // Both paths start the sync task. Only "loguser" and "loguser2" store
                            // the server's ue_id as currentUeId first.
                            if (api == "loguser3") {

                                JSONObject props = new JSONObject();
                                try {
                                    props.put("uid", db.getUserConfig().getId() + "");
                                    props.put("platform", "android");
                                    props.put("typeSession", "MAIL");
                                    main.mixpanel.track("new_session", props);

                                } catch (JSONException e) {
                                }

                                main.loadSyncTask();
                            } else {

                                main.writeData(jsonarray.getJSONObject(0).getString("ue_id") + "#", "currentUeId");
                                main.loadSyncTask();
                            }
                        } else {
                            main.loadSignup();
                            System.out.println("STATS READATA 36");
                            main.writeData("nok#", "auth");


                        }


                    }
                    // On success, the progress view is closed if present, a confirmation dialog is
                    // shown, and the login view is switched to mode 1 before forgetAccount runs.
                    if (api == "resetPassword") {
                        if (main.mProgressHUD != null) {
                            main.mProgressHUD.cancel();
                        }
                        main.dialogBox("Vous avez reçu un mail avec un nouveau mot de passe.");
                        main.typeViewLogin = 1;
                        main.forgetAccount(null);

                    }
                    // Merges the returned user into the stored record. jsonarray must be non-null
                    // here, since its first element is read without a check.
                    if (api == "updateConfig") {
                        System.out.println(api + " => id => " + jsonarray.getJSONObject(0).getString("id"));
                        if ( !jsonarray.getJSONObject(0).getString("id").equals("") ) {
                            UserConfig uc = db.getUserConfig();
                            // Any fb_id other than "0" is kept as the link. An fb_id of "0" stays
                            // "0".
                            String fbId = !jsonarray.getJSONObject(0).getString("fb_id").equals("0")
                                    ? jsonarray.getJSONObject(0).getString("fb_id") : "0";
                            uc.setId(jsonarray.getJSONObject(0).getInt("id"));
                            uc.setNom(jsonarray.getJSONObject(0).getString("lastName"));
                            uc.setPrenom(jsonarray.getJSONObject(0).getString("firstName"));
                            uc.setPseudo(jsonarray.getJSONObject(0).getString("nickName"));
                            uc.setEmail(jsonarray.getJSONObject(0).getString("email"));
                            uc.setSchool(jsonarray.getJSONObject(0).getInt("school_id"));
                            uc.setUe(jsonarray.getJSONObject(0).getInt("ue_id"));
                            uc.setGender(jsonarray.getJSONObject(0).getInt("gender"));
                            uc.setFbid(fbId);
                            uc.setRank(jsonarray.getJSONObject(0).getInt("old_rank"));
                            // score, moyenne, nbquizz, victoire and levels are optional in this
                            // reply and are copied only when present.
                            if(jsonarray.getJSONObject(0).has("score")) {
                                uc.setScore(jsonarray.getJSONObject(0).getInt("score"));
                            }
                            if(jsonarray.getJSONObject(0).has("moyenne")) {
                                uc.setMoyenne(jsonarray.getJSONObject(0).getString("moyenne"));
                            }
                            if(jsonarray.getJSONObject(0).has("nbquizz")) {
                                uc.setNbquizz(jsonarray.getJSONObject(0).getInt("nbquizz"));
                            }
                            if(jsonarray.getJSONObject(0).has("victoire")) {
                                uc.setVictoire(jsonarray.getJSONObject(0).getInt("victoire"));
                            }
                            if(jsonarray.getJSONObject(0).has("levels")) {
                                uc.setLevels(jsonarray.getJSONObject(0).getString("levels"));
                            }
                            uc.setPremium(jsonarray.getJSONObject(0).getString("premium"));
                            uc.setPhone(jsonarray.getJSONObject(0).getString("phone"));

                            System.out.println(api + " => config premium => " + uc.getPremium());

                            // With no stored record for this id, the database is cleared and the
                            // server's values are used as they are. When the id is already stored,
                            // the five statistics read back from db overwrite those from the
                            // server before the user record is replaced.
                            if (db.getUserConfigWithId(jsonarray.getJSONObject(0).getString("id")) == null) {
                                db.cleanDB();
                                db.insertUserConfig(uc);
                            } else {
                                // keep the locally computed statistics
                                uc.setScore(db.getUserConfig().getScore());
                                uc.setMoyenne(db.getUserConfig().getMoyenne());
                                uc.setNbquizz(db.getUserConfig().getNbquizz());
                                uc.setVictoire(db.getUserConfig().getVictoire());
                                uc.setLevels(db.getUserConfig().getLevels());

                                db.cleanDBUser();
                                db.insertUserConfig(uc);
                            }
                            System.out.println(api + " => config premium => " + db.getUserConfig().getPremium());
                            System.out.println("======= updateConfig SYNCQUIZZ USER=======" + uc.getNbquizz() + " === " + db.getUserConfig().getNbquizz());

                        }
                    }

                    // After a Facebook account is created, the tracker receives a "create_account"
                    // event and connectFB logs the new account in, which re-enters this method
                    // under "loguser".
                    if (api == "createUser") {
                        JSONObject props = new JSONObject();
                        try {
                            props.put("step", "create");
                            props.put("type", "facebook");
                            main.mixpanel.track("create_account", props);

                        } catch (JSONException e) {
                        }
                        connectFB();
                    }

                    // After an email account is created, connect2 logs in with the stored mlogin
                    // and mpassword values, and the login finishes under "loguser3".
                    if (api == "createUser2") {
                        JSONObject props = new JSONObject();
                        try {
                            props.put("step", "create");
                            props.put("type", "mail");
                            main.mixpanel.track("create_account", props);

                        } catch (JSONException e) {
                        }
                        connect2(main.readData("mlogin"), main.readData("mpassword"));
                    }
                    if (api == "notification") {
                        main.setListNotification(jsonarray);
                    }

                    // A null or empty reply leaves main.jdata as it was.
                    if (api == "notification2") {
                        if(jsonarray!=null && jsonarray.length()>0) {
                            main.jdata = jsonarray;
                        }
                    }

                    // Rebuilds a category tree up to three levels deep. Roots get parent 0 and
                    // their own image; children get the root's id as parent; grandchildren get the
                    // child's id as parent. Levels below the third are not read.
                    if (api == "syncCategories" || api == "syncCategoriesFromParameters" || api == "syncCategoriesLoadHome") {

                        // Categories were already cleared by syncCategories and syncCategory2;
                        // clearing again here empties the table before the reply is written,
                        // whichever method sent the request.
                        db.cleanTAB("categories");

                        if(jsonarray!=null &&  jsonarray.length() > 0) {
                            for (int i = 0; i < jsonarray.length(); i++) {
                                System.out.println(jsonarray.length() + " => " + i + " => CategorySync => " + jsonarray.getJSONObject(i));
                                JSONObject cart = jsonarray.getJSONObject(i);
                                Category cat0 = new Category();
                                cat0.setId(cart.getInt("id"));
                                cat0.setTitle(cart.getString("name"));
                                cat0.setTexte("");
                                cat0.setImg(cart.getString("image"));
                                cat0.setParent(0);
                                // hasChild is 1 when the "children" array is non-empty and 0
                                // otherwise; the same rule is applied at each level.
                                cat0.setHasChild(((cart.getJSONArray("children").length() > 0) ? 1 : 0));
                                cat0.setUeId(this.db.getUserConfig().getUe());
                                cat0.setCreated(0);
                                cat0.setModified(0);
                                cat0.setHidden(0);
                                cat0.setDeleted(0);
                                cat0.setUserId(this.db.getUserConfig().getId());
                                cat0.setSorting(cart.getInt("sorting"));
                                // Upsert by id: a category not yet stored is inserted and an
                                // existing one is updated, so duplicate ids in one reply leave the
                                // later values.
                                if (db.getCategoryWithId(cat0.getId() + "") == null) {
                                    db.insertCategory(cat0);
                                } else {
                                    db.updateCategory(cat0.getId(), cat0);
                                }

                                if (cart.getJSONArray("children").length() > 0) {
                                    int parentX = cart.getInt("id");
                                    for (int j = 0; j < cart.getJSONArray("children").length(); j++) {
                                        JSONObject cart0 = cart.getJSONArray("children").getJSONObject(j);
                                        System.out.println(i + " => CategorySync => " + cart.getString("name") + " => " + cart0.getString("name"));
                                        Category cat1 = new Category();
                                        cat1.setId(cart0.getInt("id"));
                                        cat1.setTitle(cart0.getString("name"));
                                        cat1.setTexte("");
                                        cat1.setImg("");
                                        cat1.setParent(parentX);
                                        cat1.setHasChild(((cart0.getJSONArray("children").length() > 0) ? 1 : 0));
                                        cat1.setUeId(this.db.getUserConfig().getUe());
                                        cat1.setCreated(0);
                                        cat1.setModified(0);
                                        cat1.setHidden(0);
                                        cat1.setDeleted(0);
                                        cat1.setUserId(this.db.getUserConfig().getId());
                                        cat1.setSorting(cart0.getInt("sorting"));
                                        if (db.getCategoryWithId(cat1.getId() + "") == null) {
                                            db.insertCategory(cat1);
                                        } else {
                                            db.updateCategory(cat1.getId(), cat1);
                                        }
                                        if (cart0.getJSONArray("children").length() > 0) {
                                            int parentY = cart0.getInt("id");
                                            for (int k = 0; k < cart0.getJSONArray("children").length(); k++) {
                                                JSONObject cart1 = cart0.getJSONArray("children").getJSONObject(k);
                                                System.out.println(i + " => CategorySync => " + cart.getString("name") + " => " + cart0.getString("name") + " => " + cart1.getString("name"));
                                                Category cat2 = new Category();
                                                cat2.setId(cart1.getInt("id"));
                                                cat2.setTitle(cart1.getString("name"));
                                                cat2.setTexte("");
                                                cat2.setImg("");
                                                cat2.setParent(parentY);
                                                cat2.setHasChild(((cart1.getJSONArray("children").length() > 0) ? 1 : 0));
                                                cat2.setUeId(this.db.getUserConfig().getUe());
                                                cat2.setCreated(0);
                                                cat2.setModified(0);
                                                cat2.setHidden(0);
                                                cat2.setDeleted(0);
                                                cat2.setUserId(this.db.getUserConfig().getId());
                                                cat2.setSorting(cart1.getInt("sorting"));
                                                if (db.getCategoryWithId(cat2.getId() + "") == null) {
                                                    db.insertCategory(cat2);
                                                } else {
                                                    db.updateCategory(cat2.getId(), cat2);
                                                }

                                            }
                                        }

                                    }
                                }
                                System.out.println(jsonarray.length() + " => " + i + " => CategorySync => loadparametertckeck");
                                // The follow-up runs once, while handling the last root element.
                                // For instance, with 4 roots it runs when i equals 3.
                                if (main != null && i == (jsonarray.length() - 1)) {
                                    // For appID "68", one extra root category with id 99999 is
                                    // added. Its sorting equals the last root index, so with 4
                                    // roots it gets 3.
                                    if(main.appID.equals("68")) {
                                        Category cat0b = new Category();
                                        cat0b.setId(99999);
                                        cat0b.setTitle("Expression écrite");
                                        cat0b.setTexte("L'expression écrite est une épreuve d'1h30 avec 2 questions de compréhension et une question d'expression libre. Viens t'entraîner directement sur le sujet de l'année dernière \"L'humanitaire version people\"!#http://contest.example/wp-content/uploads/2016/09/Expression-%C3%A9crite-Sujet-dentrainement.pdf");
                                        cat0b.setImg("form1");
                                        cat0b.setParent(0);
                                        cat0b.setHasChild(0);
                                        cat0b.setUeId(this.db.getUserConfig().getUe());
                                        cat0b.setCreated(0);
                                        cat0b.setModified(0);
                                        cat0b.setHidden(0);
                                        cat0b.setDeleted(0);
                                        cat0b.setUserId(this.db.getUserConfig().getId());
                                        cat0b.setSorting(i);
                                        if (db.getCategoryWithId(cat0b.getId() + "") == null) {
                                            db.insertCategory(cat0b);
                                        } else {
                                            db.updateCategory(cat0b.getId(), cat0b);
                                        }
                                    }

                                    System.out.println("Syncategory data not null main not null => " + db.getCategories("0", "209").size());
                                    // The follow-up depends on the callback name: open the
                                    // parameter screen, open the home screen, or record the
                                    // category sync time and continue with syncRank2.
                                    if (api == "syncCategoriesFromParameters") {
                                        main.loadParameter(null);
                                    } else if (api == "syncCategoriesLoadHome") {
                                        main.loadHome(true, false);
                                    } else {
                                        main.SyncCatEnd = true;
                                        int time = (int) (System.currentTimeMillis() / 1000L);
                                        main.db.updatetSync("category", time);
                                        syncRank2(main.appID + "", main.db.getSyncTimeWithKey("rank") + "", data);
                                    }

                                }
                                // On the service side, syncFqcms is called with a null category
                                // id, which sends no request.
                                if (mainService != null && i == (jsonarray.length() - 1)) {
                                    int time = (int) (System.currentTimeMillis() / 1000L);
                                    mainService.db.updatetSync("category", time);
                                    syncFqcms(mainService.appID, mainService.db.getSyncTimeWithKey("fqcm") + "", data, null);

                                }
                            }

                        } else {
                            // With an empty or unparseable reply, the activity records the time
                            // and opens the home screen, and the service side makes the same no-op
                            // syncFqcms call.
                            if (main != null) {
                                main.SyncCatEnd = true;
                                int time = (int) (System.currentTimeMillis() / 1000L);
                                main.db.updatetSync("category", time);
                                main.loadHome(true, false);
                            }
                            if (mainService != null) {
                                syncFqcms(mainService.appID, mainService.db.getSyncTimeWithKey("fqcm") + "", data, null);
                            }

                        }
                    }
                    // Matches every "syncFqcms|<id>" name. Each element becomes a stored question
                    // in that category.
                    if (api.indexOf("syncFqcms") > -1 ) {
                        if(jsonarray!=null && jsonarray.length() > 0) {
                            System.out.println("callBack syncFqcms => "+api);
                            // Removing the "syncFqcms|" prefix leaves the category id. For
                            // example, "syncFqcms|12" gives 12, and a suffix that is not a number
                            // throws NumberFormatException.
                            int idcat = Integer.parseInt(api.replace("syncFqcms|",""));
                            for (int i = 0; i < jsonarray.length(); i++) {

                                JSONObject cart = jsonarray.getJSONObject(i);
                                Fqcm fqcm0 = new Fqcm();
                                // one "1"/"0" flag per available answer, "1" when it is listed as correct
                                String tmpMask[] = new String[cart.getJSONArray("available_answers").length()];
                                // With 4 available answers and correct_answers [0,2], tmpMask
                                // becomes {"1","0","1","0"}, stored as "1|0|1|0".
                                for(int k = 0; k < cart.getJSONArray("available_answers").length();k++) {
                                    String maskFlag = "0";
                                    for(int l = 0; l < cart.getJSONArray("correct_answers").length();l++) {
                                       if(cart.getJSONArray("correct_answers").getInt(l) ==  k) {
                                           maskFlag = "1";
                                       }
                                    }
                                    tmpMask[k] = maskFlag;

                                }
                                fqcm0.setId(cart.getInt("id"));
                                fqcm0.setIdCat(idcat);
                                fqcm0.setUserId(this.main.db.getUserConfig().getId());
                                fqcm0.setType(0);
                                fqcm0.setQuestion(cart.getString("label"));
                                fqcm0.setCorrection(cart.getString("correction"));
                                // JSONArray.join quotes string items, so ["a","b"] joins as
                                // "a"|"b", and removing the quotes leaves a|b.
                                fqcm0.setAnswers(cart.getJSONArray("available_answers").join("|").replaceAll("\"",""));
                                fqcm0.setAnswersMask(TextUtils.join("|",tmpMask).replaceAll("\"",""));
                                // A docs value of "null" or empty is stored as an empty string.
                                fqcm0.setDocs((cart.getString("docs").equals("null") || cart.getString("docs").equals(""))?"":cart.getString("docs"));
                                fqcm0.setCreated(0);
                                fqcm0.setModified(0);
                                fqcm0.setHidden(0);
                                fqcm0.setDeleted(0);
                                fqcm0.setSuccessCount(0);
                                fqcm0.setAnswerCount(0);
                                fqcm0.setIsImage(0);
                                fqcm0.setSorting(0);
                                fqcm0.setPremium(cart.getInt("premium"));

                                System.out.println("syncFqcms => DOC => "+cart.getString("docs"));
                                System.out.println("syncFqcms => DOC => "+fqcm0.getDocs());

                                System.out.println("syncFqcms => PREMIUM 1 => "+cart.getInt("premium"));
                                System.out.println("syncFqcms => PREMIUM 2 => "+fqcm0.getPremium());

                                // Upsert by question id, so a question that comes back in a later
                                // fetch is updated in place.
                                if (db.getFqcmWithId(fqcm0.getId()) == null) {
                                    db.insertFqcm(fqcm0);
                                }else{
                                    db.updateFqcm(fqcm0.getId(), fqcm0);
                                }

                                // At the last element, the activity sets SyncFqcmEnd and records
                                // the time. Otherwise the service side records the time and
                                // continues with syncUe.
                                if (main != null && i == (jsonarray.length() - 1)) {
                                    main.SyncFqcmEnd = true;
                                    int time = (int) (System.currentTimeMillis() / 1000L);
                                    main.db.updatetSync("fqcm",time);
                                } else if (i == (jsonarray.length() - 1) ) {
                                    int time = (int) (System.currentTimeMillis() / 1000L);
                                    mainService.db.updatetSync("fqcm",time);
                                    syncUe(mainService.appID, mainService.db.getSyncTimeWithKey("ue")+"", data);
                                }
                            }
                        } else {
                            if (main != null) {
                                main.SyncFqcmEnd = true;
                                int time = (int) (System.currentTimeMillis() / 1000L);
                                main.db.updatetSync("fqcm", time);
                            }
                            if (mainService != null ) {
                                syncUe(mainService.appID, mainService.db.getSyncTimeWithKey("ue")+"", data);

                            }
                        }
                    }
                    // Education units are applied by their hidden flag. A hidden value other than
                    // 0 or 1 leaves the stored unit untouched.
                    if (api == "syncUe" || api == "syncUe2") {
                        if(jsonarray!=null && jsonarray.length() > 0) {
                            for (int i = 0; i < jsonarray.length(); i++) {

                                JSONObject cart = jsonarray.getJSONObject(i);
                                Ue ue = new Ue();
                                ue.setId(cart.getInt("id"));
                                ue.setTitle(cart.getString("name"));
                                ue.setHidden(cart.getInt("hidden"));
                                ue.setDeleted(cart.getInt("deleted"));
                                ue.setCreated(cart.getInt("created"));
                                ue.setModified(cart.getInt("modified"));
                                // Hidden 0 with no stored row inserts; hidden 0 with a stored row
                                // updates; hidden 1 removes the row.
                                if (db.getUeWithId(ue.getId()) == null && cart.getInt("hidden") == 0) {
                                    db.insertUe(ue);
                                } else if (cart.getInt("hidden") == 0) {
                                    db.updateUe(ue.getId(), ue);
                                } else if (cart.getInt("hidden") == 1) {
                                    db.removeUeWithID(ue.getId());
                                }
                                // At the last element, the activity sets SyncUeEnd and records the
                                // time; only a "syncUe2" reply goes on to main.syncSchool(). On
                                // the service side, the chain continues with syncSchool.
                                if (main != null && i == (jsonarray.length() - 1)) {

                                    main.SyncUeEnd = true;

                                    int time = (int) (System.currentTimeMillis() / 1000L);
                                    main.db.updatetSync("ue",time);
                                    if(api == "syncUe2") {
                                        main.syncSchool();
                                    }

                                } else if (i == (jsonarray.length() - 1) ) {
                                    int time = (int) (System.currentTimeMillis() / 1000L);
                                    mainService.db.updatetSync("ue",time);
                                    syncSchool(mainService.appID, mainService.db.getSyncTimeWithKey("school")+"", data);

                                }
                            }
                        } else {
                            if (main != null ) {
                                main.SyncUeEnd = true;
                                int time = (int) (System.currentTimeMillis() / 1000L);
                                main.db.updatetSync("ue",time);

                            }
                            if (mainService != null ) {
                                syncSchool(mainService.appID, mainService.db.getSyncTimeWithKey("school")+"", data);
                            }
                        }
                    }
                    // Schools follow the same hidden-flag rules as education units and also store
                    // their region.
                    if (api == "syncSchool" || api == "syncSchool2") {
                        if(jsonarray!=null && jsonarray.length() > 0) {
                            for (int i = 0; i < jsonarray.length(); i++) {

                                JSONObject cart = jsonarray.getJSONObject(i);
                                School school = new School();
                                System.out.println("Schoool=>"+cart);
                                school.setId(cart.getInt("id"));
                                school.setTitle(cart.getString("name"));
                                school.setRegion(cart.getString("region"));
                                school.setHidden(cart.getInt("hidden"));
                                school.setDeleted(cart.getInt("deleted"));
                                school.setCreated(cart.getInt("created"));
                                school.setModified(cart.getInt("modified"));
                                if (db.getSchoolWithId(school.getId()) == null && cart.getInt("hidden") == 0) {
                                    db.insertSchool(school);
                                } else if (cart.getInt("hidden") == 0) {
                                    db.updateSchool(school.getId(), school);
                                } else if (cart.getInt("hidden") == 1) {
                                    db.removeSchoolWithID(school.getId());
                                }
                                // At the last element, the activity records the time and sets
                                // SyncSchoolEnd, and a "syncSchool2" reply then calls
                                // main.initMyCode(). On the service side, the chain continues with
                                // syncDefies.
                                if (main != null && i == (jsonarray.length() - 1)) {
                                    System.out.println("Schoool=>"+api+"==>"+jsonarray.length());
                                    int time = (int) (System.currentTimeMillis() / 1000L);
                                    main.db.updatetSync("school", time);
                                    main.SyncSchoolEnd = true;
                                    if(api == "syncSchool2") {
                                        main.initMyCode();
                                    }
                                } else if (i == (jsonarray.length() - 1) ) {
                                    int time = (int) (System.currentTimeMillis() / 1000L);
                                    mainService.db.updatetSync("school", time);
                                    syncDefies(mainService.appID, mainService.db.getSyncTimeWithKey("defies") + "", data);

                                }
                            }
                        } else {
                            if (main != null ) {
                                int time = (int) (System.currentTimeMillis() / 1000L);
                                main.db.updatetSync("school", time);
                                main.SyncSchoolEnd = true;
                            }
                            if (mainService != null ) {
                                int time = (int) (System.currentTimeMillis() / 1000L);
                                mainService.db.updatetSync("school", time);

                                syncDefies(mainService.appID, mainService.db.getSyncTimeWithKey("defies") + "", data);
                            }
                        }
                    }
                    // Upserts challenges by id. The modified value is stored in milliseconds,
                    // while created is set to 0.
                    if (api == "syncDefies" || api == "syncDefies2") {
                        System.out.println("DEBUG PIPE CONNEXION SYNC STEP : SYNC DEFIES REPONSE");
                        if(jsonarray!=null && jsonarray.length() > 0) {
                            for (int i = 0; i < jsonarray.length(); i++) {

                                JSONObject cart = jsonarray.getJSONObject(i);
                                Defie defie = new Defie();
                                System.out.println("Defie=>"+cart);
                                defie.setId(cart.getInt("id"));
                                defie.setCreated(0);
                                // kk reads hours in the 1 to 24 range. A value that does not match
                                // the pattern throws ParseException, which the outer catch prints,
                                // and the remaining elements of the reply are skipped.
                                SimpleDateFormat TSDateformat = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");
                                Date date = TSDateformat.parse(cart.getString("modified"));
                                long mTime = date.getTime();
                                defie.setModified(mTime);
                                defie.setDeleted(cart.getInt("deleted"));
                                defie.setHidden(cart.getInt("hidden"));
                                defie.setUserId(cart.getInt("user_id"));
                                defie.setDestId(cart.getInt("dest_id"));
                                defie.setIdCat(cart.getInt("category_id"));
                                defie.setAnswersDest(cart.getString("answers_dest"));
                                defie.setAnswersUser(cart.getString("answers_user"));
                                defie.setQuestions(cart.getString("questions"));
                                defie.setWhoWin(cart.getInt("who_win"));
                                // An empty score is stored as 0; any other value must parse as an
                                // int.
                                if(cart.getString("score_win").equals("")) {
                                    defie.setScoreWin(0);
                                } else {
                                    defie.setScoreWin(cart.getInt("score_win"));
                                }
                                if(cart.getString("score_loose").equals("")){
                                    defie.setScoreLoose(0);
                                } else {
                                    defie.setScoreLoose(cart.getInt("score_loose"));
                                }
                                defie.setApplicationId(cart.getInt("application_id"));
                                Defie storedDefie = db.getDefieWithId(defie.getId() + "");
                                if (storedDefie == null) {
                                    db.insertDefie(defie);
                                } else {
                                    // An existing challenge keeps its locally stored hidden flag,
                                    // so a challenge hidden on the device stays hidden after a
                                    // sync.
                                    defie.setHidden(storedDefie.getHidden());
                                    db.updateDefie(defie.getId(), defie);
                                }


                                if (main != null && i == (jsonarray.length() - 1)) {
                                    int time = (int) (System.currentTimeMillis() / 1000L);
                                    main.db.updatetSync("defies", time);
                                    main.SyncDefiesEnd = true;
                                    // Only "syncDefies" continues to sponsored-quiz questions.
                                    // "syncDefies2", sent by updateDefie, stops after storing.
                                    if(api == "syncDefies") {
                                        syncSquizzQuestions(main.appID, main.db.getSyncTimeWithKey("squizzQuestions") + "", data);
                                    }
                                } else if (i == (jsonarray.length() - 1) ) {
                                    int time = (int) (System.currentTimeMillis() / 1000L);
                                    mainService.db.updatetSync("defies", time);
                                    // The service side checks for new notifications and then
                                    // fetches sponsored quizzes directly, skipping the questions
                                    // step.
                                    newNotif(mainService.appID,mainService.db.getSyncTimeWithKey("notification")+"");

                                    syncSquizz(mainService.appID, mainService.db.getSyncTimeWithKey("squizz")+"", data);

                                }
                            }
                        } else {
                            if (main != null) {
                                int time = (int) (System.currentTimeMillis() / 1000L);
                                main.db.updatetSync("defies", time);
                                main.SyncDefiesEnd = true;
                                if(api == "syncDefies") {
                                    syncSquizzQuestions(main.appID, main.db.getSyncTimeWithKey("squizzQuestions") + "", data);
                                }
                            }
                            if (mainService != null ) {
                                newNotif(mainService.appID,mainService.db.getSyncTimeWithKey("notification")+"");
                                syncSquizzQuestions(mainService.appID, mainService.db.getSyncTimeWithKey("squizzQuestions") + "", data);
                            }
                        }
                    }
                    // A second "notification" block: this one records the notification sync time
                    // on whichever owner is present.
                    if (api == "notification") {
                        if(jsonarray!=null && jsonarray.length() > 0) {
                            jsonarray.getJSONObject(0);
                        }
                        int time = (int) (System.currentTimeMillis() / 1000L);
                        if (main != null) {
                            main.db.updatetSync("notification", time);
                        }
                        if (mainService != null ) {
                            mainService.db.updatetSync("notification", time);
                        }

                    }
                    // Stores the newly created challenge. It opens it with its category remembered
                    // as currentCategory, and text fields are trimmed before storing.
                    if (api == "createDefie") {
                        System.out.println("###DEFIE ADD######### " + (jsonarray != null ? jsonarray.length() : 0));
                        if(jsonarray!=null && jsonarray.length() > 0) {
                            JSONObject cart = jsonarray.getJSONObject(0);
                            Defie defie = new Defie();
                            defie.setId(cart.getInt("id"));
                            defie.setCreated(0);
                            defie.setModified(0L);
                            defie.setDeleted(cart.getInt("deleted"));
                            defie.setHidden(cart.getInt("hidden"));
                            defie.setUserId(cart.getInt("user_id"));
                            defie.setDestId(cart.getInt("dest_id"));
                            defie.setIdCat(cart.getInt("category_id"));
                            defie.setAnswersDest(cart.getString("answers_dest").trim());
                            defie.setAnswersUser(cart.getString("answers_user").trim());
                            defie.setQuestions(cart.getString("questions").trim());
                            defie.setWhoWin(cart.getInt("who_win"));
                            defie.setScoreWin(cart.getInt("score_win"));
                            defie.setScoreLoose(cart.getInt("score_loose"));
                            defie.setApplicationId(cart.getInt("application_id"));
                            db.insertDefie(defie);
                            main.mDefie = defie;
                            System.out.println("###DEFIE ADD######### " + defie.getIdCat());
                            main.writeData(defie.getIdCat() + "#", "currentCategory");
                            main.loadDefie(null);
                        } else {
                            main.dialogBox("Ooops! une erreur est survenue. Merci de recommencer.");
                            main.loadHome(false,false);
                        }
                    }
                    // Ads follow the same hidden-flag rules as education units and schools.
                    if (api == "syncAds") {
                        if(jsonarray!=null && jsonarray.length() > 0) {
                            for (int i = 0; i < jsonarray.length(); i++) {

                                JSONObject cart = jsonarray.getJSONObject(i);
                                Ads ads = new Ads(cart.getInt("id")
                                , cart.getString("name")
                                , cart.getString("typeAds")
                                , cart.getString("url")
                                , cart.getString("media")
                                , cart.getInt("start")
                                , cart.getInt("end")
                                );

                                if (db.getAdsWithId(ads.getId() + "") == null && cart.getInt("hidden") == 0) {
                                    db.insertAds(ads);
                                } else if (cart.getInt("hidden") == 0) {
                                    db.updateAds(ads.getId(), ads);
                                } else if (cart.getInt("hidden") == 1) {
                                    db.removeAdsWithID(ads.getId());
                                }
                                // At the last element, the activity records the time and sets
                                // SyncAdsEnd. On the service side, the chain continues with
                                // syncApplication.
                                if (main != null && i == (jsonarray.length() - 1)) {

                                    int time = (int) (System.currentTimeMillis() / 1000L);
                                    main.db.updatetSync("ads",time);
                                    main.SyncAdsEnd = true;

                                } else if (i == (jsonarray.length() - 1) ) {
                                    int time = (int) (System.currentTimeMillis() / 1000L);
                                    mainService.db.updatetSync("ads",time);
                                    syncApplication(mainService.appID);

                                }
                            }
                        } else {
                            if (main != null) {
                                int time = (int) (System.currentTimeMillis() / 1000L);
                                main.db.updatetSync("ads",time);

                                main.SyncAdsEnd = true;

                            }
                            if (mainService != null ) {
                                syncApplication(mainService.appID);

                            }

                        }
                    }
                    // Stores the application record. Each element clears the stored application
                    // before inserting, so with several elements only the last one remains.
                    if (api == "syncApplication" || api == "syncApplication2") {
                        System.out.println("DEBUG PIPE CONNEXION SYNC STEP : SYNC APPLICATION REPONSE");
                        if(jsonarray!=null && jsonarray.length() > 0) {
                            for (int i = 0; i < jsonarray.length(); i++) {

                                JSONObject cart = jsonarray.getJSONObject(i);
                                Application app = new Application();
                                app.setId(cart.getInt("id"));
                                app.setCreated(cart.getInt("created"));
                                app.setModified(cart.getInt("modified"));
                                app.setHidden(cart.getInt("hidden"));
                                app.setDeleted(cart.getInt("deleted"));
                                // Newlines and "&nbsp;" become spaces. The regex "\/" matches a
                                // plain slash, so every "/" is removed: "a/b" becomes "ab".
                                app.setMessages(cart.getString("messages").replaceAll("\n", " ").replaceAll("&nbsp;", " ").replaceAll("\\/", ""));
                                app.setMessagesEn(cart.getString("messages_en").replaceAll("\n", " ").replaceAll("&nbsp;", " ").replaceAll("\\/", ""));
                                app.setMessagesEs(cart.getString("messages_es").replaceAll("\n", " ").replaceAll("&nbsp;", " ").replaceAll("\\/", ""));
                                app.setSchoolType(cart.getString("school_type"));
                                app.setImg(cart.getString("image"));
                                app.setBackgroundColor(cart.getString("background_color"));
                                app.setHelp(cart.getString("help"));
                                app.setOptions(cart.getString("options"));
                                app.setName(cart.getString("name"));
                                app.setTutoFree(cart.getString("tuto_free"));
                                app.setTutoFull(cart.getString("tuto_full"));
                                app.setParams(cart.getString("params"));
                                app.setLogo(cart.getString("logo"));
                                app.setPhone(cart.getInt("phone"));

                                db.cleanDBApplication();
                                db.insertApplication(app);
                                // For "syncApplication2", main.syncUe() runs once per element. For
                                // "syncApplication", the last element records the time and
                                // continues with syncStudyCase.
                                if(api == "syncApplication2") {
                                    main.syncUe();
                                } else {
                                    if (main != null && i == (jsonarray.length() - 1)) {
                                        int time = (int) (System.currentTimeMillis() / 1000L);
                                        main.db.updatetSync("application", time);
                                        syncStudyCase(main.appID, main.db.getSyncTimeWithKey("studycase") + "", data);
                                    }

                                    if (mainService != null && i == (jsonarray.length() - 1)) {
                                        int time = (int) (System.currentTimeMillis() / 1000L);
                                        mainService.db.updatetSync("application", time);

                                        syncStudyCase(mainService.appID, mainService.db.getSyncTimeWithKey("studycase") + "", data);
                                    }
                                }

                            }
                        } else {
                            if (main != null ) {
                                int time = (int) (System.currentTimeMillis() / 1000L);
                                main.db.updatetSync("application", time);
                                syncStudyCase(main.appID,main.db.getSyncTimeWithKey("studycase")+"", data);
                            }
                            if (mainService != null ) {
                                syncStudyCase(mainService.appID,mainService.db.getSyncTimeWithKey("studycase")+"", data);
                            }
                        }
                    }

                    // Replaces the ranking table. initRank runs once before the inserts, and every
                    // element is then inserted without checking for an existing row.
                    if (api == "syncRank" || api == "syncRank2") {
                        System.out.println("RANK => "+(jsonarray != null ? jsonarray.length() : 0));
                        if(jsonarray!=null && jsonarray.length() > 0) {

                            db.initRank();
                            for (int i = 0; i < jsonarray.length(); i++) {

                                JSONObject cart = jsonarray.getJSONObject(i);
                                System.out.println("RANK => "+cart);
                                Rank rank = new Rank();
                                rank.setId(cart.getInt("id"));
                                rank.setName(cart.getString("name"));
                                rank.setHidden(cart.getInt("hidden"));
                                rank.setDeleted(cart.getInt("deleted"));
                                rank.setMoyenne(cart.getString("moyenne"));
                                rank.setImage(cart.getString("image"));
                                rank.setImagePath(cart.getString("image_path"));
                                rank.setFirstName(cart.getString("firstName"));
                                rank.setLastName(cart.getString("lastName"));
                                int userid = 0;
                                // A missing or "null" userid is stored as 0.
                                if(cart.get("userid")!=null && !cart.getString("userid").equals("null")) {
                                    userid = cart.getInt("userid");
                                }
                                rank.setUserId(userid);
                                rank.setRank(cart.getInt("rank"));
                                rank.setNbquizz(cart.getInt("nbquizz"));
                                rank.setScore(cart.getInt("score"));
                                rank.setType(cart.getInt("type"));
                                rank.setVictoire(cart.getInt("victoire"));
                                rank.setSchoolName(cart.getString("school_name"));

                                db.insertRank(rank);

                                // At the last element, the activity records the time and sets
                                // SyncRankEnd, then either ends through rank2End or continues with
                                // study cases, depending on the name. The service side always goes
                                // on to study cases.
                                if (main != null && i == (jsonarray.length() - 1)) {

                                    int time = (int) (System.currentTimeMillis() / 1000L);
                                    main.db.updatetSync("rank",time);
                                    main.SyncRankEnd = true;
                                    if(api=="syncRank2") {
                                        rank2End();
                                    } else {
                                        syncStudyCase(main.appID, main.db.getSyncTimeWithKey("studycase") + "", data);
                                    }

                                }
                                if (mainService != null && i == (jsonarray.length() - 1)) {
                                    int time = (int) (System.currentTimeMillis() / 1000L);
                                    mainService.db.updatetSync("rank",time);
                                    syncStudyCase(mainService.appID,mainService.db.getSyncTimeWithKey("studycase")+"", data);
                                }
                            }
                        } else {
                            // An empty ranking reply leaves the table as it was. "syncRank2" still
                            // ends the chain, and "syncRank" still continues with study cases.
                            if (main != null && api=="syncRank2") {
                                rank2End();
                            }
                            if (main != null && api=="syncRank") {

                                int time = (int) (System.currentTimeMillis() / 1000L);
                                main.db.updatetSync("rank",time);
                                main.SyncRankEnd = true;
                                syncStudyCase(main.appID,main.db.getSyncTimeWithKey("studycase")+"", data);

                            }
                            if (mainService != null && api=="syncRank") {
                                syncStudyCase(mainService.appID,mainService.db.getSyncTimeWithKey("studycase")+"", data);
                            }
                        }
                    }

                    // Stores the study cases whose window covers the current time. With start 100
                    // and end 200, a study case is kept at time 150; at time 250, a stored copy is
                    // marked hidden and deleted.
                    if (api == "syncStudyCase") {
                        System.out.println("DEBUG PIPE CONNEXION SYNC STEP : SYNC STUDYCASE REPONSE");
                        if(jsonarray!=null && jsonarray.length() > 0) {
                            for (int i = 0; i < jsonarray.length(); i++) {

                                JSONObject cart = jsonarray.getJSONObject(i);

                                int start = cart.getInt("start");
                                int end = cart.getInt("end");

                                long tsLong = System.currentTimeMillis() / 1000L;
                                int ts = (int) tsLong;

                                Studycase casestudy = new Studycase();
                                casestudy.setId(cart.getInt("id"));
                                casestudy.setName(cart.getString("name"));
                                casestudy.setHidden(cart.getInt("hidden"));
                                casestudy.setDeleted(cart.getInt("deleted"));
                                casestudy.setCreated(cart.getInt("created"));
                                casestudy.setModified(cart.getInt("modified"));
                                casestudy.setData(cart.getString("data"));
                                casestudy.setTypee(cart.getString("typeE"));
                                casestudy.setApplications(cart.getString("applications"));
                                casestudy.setGender(cart.getInt("gender"));
                                casestudy.setStart(cart.getInt("start"));
                                casestudy.setEnd(cart.getInt("end"));

                                // only keep study cases whose time window contains now
                                if (start <= ts && end >= ts) {
                                    if (db.getStudyCaseWithId(casestudy.getId() + "") == null) {
                                        db.insertStudyCase(casestudy);
                                    } else {
                                        db.updateStudyCase(casestudy);
                                    }
                                } else if (db.getStudyCaseWithId(cart.getInt("id") + "") != null) {
                                    casestudy.setHidden(1);
                                    casestudy.setDeleted(1);
                                    db.updateStudyCase(casestudy);
                                }

                                // At the last element, the activity continues with syncFriend and
                                // the service side with syncUser. The same split applies when the
                                // reply is empty.
                                if (main != null && i == (jsonarray.length() - 1)) {

                                    int time = (int) (System.currentTimeMillis() / 1000L);
                                    main.db.updatetSync("studycase",time);
                                    syncFriend(main.appID,main.db.getSyncTimeWithKey("friend")+"", data);

                                }

                                if (mainService != null && i == (jsonarray.length() - 1)) {

                                    int time = (int) (System.currentTimeMillis() / 1000L);
                                    mainService.db.updatetSync("studycase", time);
                                    syncUser(mainService.appID, mainService.db.getSyncTimeWithKey("user")+"", data, "syncUser");
                                }



                            }
                        } else {
                            if (main != null) {

                                int time = (int) (System.currentTimeMillis() / 1000L);
                                main.db.updatetSync("studycase",time);
                                syncFriend(main.appID,main.db.getSyncTimeWithKey("friend")+"", data);
                            }

                            if (mainService != null ) {
                                syncUser(mainService.appID, mainService.db.getSyncTimeWithKey("user")+"", data, "syncUser");
                            }

                        }
                    }

                    // After a challenge update, challenges are re-fetched so the local copy
                    // matches the server.
                    if(api == "updateDefie") {
                        syncDefies2(main.appID, main.db.getSyncTimeWithKey("defies") + "", data);
                    }

                    // Replaces the stored user record with the server's copy. nbquizz is not
                    // copied from the reply, so the local quiz count survives.
                    if (api == "syncUserLoad") {

                        if (jsonarray!=null &&  jsonarray.getJSONObject(0)!=null && ! jsonarray.getJSONObject(0).getString("id").equals("")) {
                                System.out.println("=======SYNCQUIZZ USER=======" + jsonarray);
                                UserConfig uc = db.getUserConfig();
                                String fbId = !jsonarray.getJSONObject(0).getString("fb_id").equals("0")
                                        ? jsonarray.getJSONObject(0).getString("fb_id") : "0";
                                System.out.println("=======SYNCQUIZZ USER=======" + uc);

                                uc.setId(jsonarray.getJSONObject(0).getInt("id"));
                                uc.setNom(jsonarray.getJSONObject(0).getString("lastName"));
                                uc.setPrenom(jsonarray.getJSONObject(0).getString("firstName"));
                                uc.setPseudo(jsonarray.getJSONObject(0).getString("nickName"));
                                uc.setEmail(jsonarray.getJSONObject(0).getString("email"));
                                uc.setSchool(jsonarray.getJSONObject(0).getInt("school_id"));
                                uc.setUe(jsonarray.getJSONObject(0).getInt("ue_id"));
                                uc.setGender(jsonarray.getJSONObject(0).getInt("gender"));
                                uc.setFbid(fbId);
                                uc.setRank(jsonarray.getJSONObject(0).getInt("old_rank"));
                                uc.setScore(jsonarray.getJSONObject(0).getInt("score"));
                                uc.setMoyenne(jsonarray.getJSONObject(0).getString("moyenne"));
                                uc.setVictoire(jsonarray.getJSONObject(0).getInt("victoire"));
                                uc.setLevels(jsonarray.getJSONObject(0).getString("levels"));
                                uc.setPremium(jsonarray.getJSONObject(0).getString("premium"));
                                uc.setPhone(jsonarray.getJSONObject(0).getString("phone"));
                                uc.setRgpd1(jsonarray.getJSONObject(0).getString("rgpd1"));
                                uc.setRgpd2(jsonarray.getJSONObject(0).getString("rgpd2"));
                                uc.setData(jsonarray.getJSONObject(0).getString("data"));
                                uc.setRegion(jsonarray.getJSONObject(0).getInt("region"));
                                // Whether or not the id was already stored, the user rows are
                                // cleared with cleanDBUser and the merged record is inserted.
                                if (db.getUserConfigWithId(jsonarray.getJSONObject(0).getString("id")) == null) {
                                    db.cleanDBUser();
                                    db.insertUserConfig(uc);
                                } else {
                                    db.cleanDBUser();
                                    db.insertUserConfig(uc);
                                }
                                System.out.println("=======SYNCQUIZZ USER=======" + uc.getNbquizz() + " === "  + db.getUserConfig().getNbquizz());
                        }
                        // The sync task restarts only when main.showSync is set; main must be
                        // non-null here.
                        if(main.showSync) {
                            System.out.println("=======SYNCQUIZZ USER======="+" main.loadSyncTask()");
                            main.loadSyncTask();
                        }


                    }

                    // On the service side, the reply content is ignored: the user sync time is
                    // recorded and the chain continues with syncFriend.
                    if (api == "syncUser" || api == "syncUserPremium") {

                        if (mainService != null ) {
                            int time = (int) (System.currentTimeMillis() / 1000L);
                            mainService.db.updatetSync("user",time);
                            syncFriend(mainService.appID,mainService.db.getSyncTimeWithKey("friend")+"", data);

                        } else {


                            if (jsonarray!=null &&  jsonarray.getJSONObject(0)!=null && ! jsonarray.getJSONObject(0).getString("id").equals("")) {
                                // A premium value of "error" in a "syncUserPremium" reply clears
                                // completeStyle, reopens the home screen with its second flag set,
                                // and makes getResponse return false without storing anything.
                                if(api == "syncUserPremium" && jsonarray.getJSONObject(0).getString("premium").equals("error")) {
                                    main.completeStyle = "";
                                    main.loadHome(false,true);
                                    return false;
                                } else {
                                    System.out.println("=======SYNCQUIZZ USER=======" + jsonarray);
                                    UserConfig uc = db.getUserConfig();
                                    String fbId = !jsonarray.getJSONObject(0).getString("fb_id").equals("0")
                                            ? jsonarray.getJSONObject(0).getString("fb_id") : "0";
                                    System.out.println("=======SYNCQUIZZ USER=======" + uc);

                                    uc.setId(jsonarray.getJSONObject(0).getInt("id"));
                                    uc.setNom(jsonarray.getJSONObject(0).getString("lastName"));
                                    uc.setPrenom(jsonarray.getJSONObject(0).getString("firstName"));
                                    uc.setPseudo(jsonarray.getJSONObject(0).getString("nickName"));
                                    uc.setEmail(jsonarray.getJSONObject(0).getString("email"));
                                    uc.setSchool(jsonarray.getJSONObject(0).getInt("school_id"));
                                    uc.setUe(jsonarray.getJSONObject(0).getInt("ue_id"));
                                    uc.setGender(jsonarray.getJSONObject(0).getInt("gender"));
                                    uc.setFbid(fbId);
                                    uc.setRank(jsonarray.getJSONObject(0).getInt("old_rank"));
                                    uc.setScore(jsonarray.getJSONObject(0).getInt("score"));
                                    uc.setMoyenne(jsonarray.getJSONObject(0).getString("moyenne"));
                                    uc.setNbquizz(jsonarray.getJSONObject(0).getInt("nbquizz"));
                                    uc.setVictoire(jsonarray.getJSONObject(0).getInt("victoire"));
                                    uc.setLevels(jsonarray.getJSONObject(0).getString("levels"));
                                    uc.setPremium(jsonarray.getJSONObject(0).getString("premium"));
                                    uc.setPhone(jsonarray.getJSONObject(0).getString("phone"));
                                    uc.setRgpd1(jsonarray.getJSONObject(0).getString("rgpd1"));
                                    uc.setRgpd2(jsonarray.getJSONObject(0).getString("rgpd2"));
                                    uc.setData(jsonarray.getJSONObject(0).getString("data"));
                                    // Reached only for "syncUser", since "syncUserPremium" with
                                    // "error" returned above; the marker is stored as an empty
                                    // premium value.
                                    if (jsonarray.getJSONObject(0).getString("premium").equals("error")) {
                                        uc.setPremium("");
                                    }

                                    // A new id clears the whole database with cleanDB, while a
                                    // known id clears only the user rows before the insert.
                                    if (db.getUserConfigWithId(jsonarray.getJSONObject(0).getString("id")) == null) {
                                        db.cleanDB();
                                        db.insertUserConfig(uc);
                                    } else {
                                        db.cleanDBUser();
                                        db.insertUserConfig(uc);
                                    }
                                    System.out.println("=======SYNCQUIZZ USER=======" + db.getUserConfig().getNbquizz());

                                    if(api == "syncUserPremium") {
                                        main.completeStyle = "premiumok";
                                        main.loadHome(false, false);
                                    }

                                }

                            }

                        }
                    }
                    // Upserts friends by user id. The activity side continues with syncDefies; the
                    // service side records the time and stops.
                    if (api == "syncFriend") {
                        System.out.println("DEBUG PIPE CONNEXION SYNC STEP : SYNC FRIEND REPONSE");
                        if(jsonarray!=null && jsonarray.length() > 0) {
                            for (int i = 0; i < jsonarray.length(); i++) {

                                JSONObject cart = jsonarray.getJSONObject(i);
                                String fbId = cart.getString("fb_id");
                                System.out.println("FRIEND => "+cart);
                                // An empty fb_id becomes "0" so that Long.parseLong below does not
                                // fail on it.
                                if(cart.getString("fb_id").equals("")) fbId = "0";

                                Friend fr = new Friend(cart.getInt("user_id"),Long.parseLong(fbId),cart.getString("name"),cart.getString("image"),0, "");
                                fr.setIsAuto(cart.getInt("is_auto"));
                                fr.set_rank(cart.getInt("rank"));
                                fr.set_schoolname(cart.getString("school_name"));
                                if (db.getFriendWithUser(fr.getUserId()) == null) {
                                    db.insertFriend(fr);
                                } else {
                                    db.updateFriend(fr.getUserId(), fr);
                                }
                                if (main != null && i == (jsonarray.length() - 1)) {
                                    int time = (int) (System.currentTimeMillis() / 1000L);
                                    main.db.updatetSync("friend",time);
                                    syncDefies(main.appID, main.db.getSyncTimeWithKey("defies") + "", data);

                                }
                                if (mainService != null && i == (jsonarray.length() - 1)) {
                                    int time = (int) (System.currentTimeMillis() / 1000L);
                                    mainService.db.updatetSync("friend",time);
                                }
                            }
                        } else {

                            if (main != null ) {
                                int time = (int) (System.currentTimeMillis() / 1000L);
                                main.db.updatetSync("friend",time);
                                syncDefies(main.appID,main.db.getSyncTimeWithKey("defies")+"", data);
                            }
                            // On the service side, an empty friend list skips challenges and goes
                            // straight to sponsored quizzes.
                            if (mainService != null ) {
                                syncSquizz(mainService.appID, mainService.db.getSyncTimeWithKey("squizz") + "", data);
                            }
                        }

                    }
                    // The question list in this reply is not stored here. Each owner records the
                    // time and fetches sponsored quizzes, and the service side records the time
                    // only when the reply was non-empty.
                    if (api == "syncSquizzQuestions") {
                        System.out.println("DEBUG PIPE CONNEXION SYNC STEP : SYNC SQUIZZ QUESTIONS REPONSE");
                        if(jsonarray!=null && jsonarray.length() > 0) {
                            if (main != null) {
                                int time = (int) (System.currentTimeMillis() / 1000L);
                                main.db.updatetSync("squizzQuestions",time);
                                syncSquizz(main.appID, main.db.getSyncTimeWithKey("squizz") + "", data);

                            }
                            if (mainService != null ) {
                                int time = (int) (System.currentTimeMillis() / 1000L);
                                mainService.db.updatetSync("squizzQuestions",time);
                                syncSquizz(mainService.appID,mainService.db.getSyncTimeWithKey("squizz")+"", data);
                            }
                        } else {
                            if (main != null ) {
                                int time = (int) (System.currentTimeMillis() / 1000L);
                                main.db.updatetSync("squizzQuestions",time);
                                syncSquizz(main.appID, main.db.getSyncTimeWithKey("squizz") + "", data);
                            }
                            if (mainService != null ) {
                                System.out.print("FAERR : in if syncQuizz");
                                syncSquizz(mainService.appID,mainService.db.getSyncTimeWithKey("squizz")+"", data);
                            }
                        }

                    }
                    // Rebuilds sponsored quizzes and their questions. Since getResponse wraps this
                    // reply in brackets, a body that was already an array becomes [[...]]. Element
                    // 0 is then not an object, and the empty-reply path runs.
                    if (api == "syncSquizz") {
                        System.out.println("DEBUG PIPE CONNEXION SYNC STEP : SYNC SQUIZZ REPONSE");
                        if(jsonarray!=null && jsonarray.length() > 0 && isJSONObjectValid(jsonarray.get(0).toString())) {
                            db.initSquizz();

                            for (int i = 0; i < jsonarray.length(); i++) {

                                JSONObject cart = jsonarray.getJSONObject(i);
                                // Elements without an id are skipped, but the last-element check
                                // below still runs for them.
                                if(cart.has("id")) {
                                    Squizz sq = new Squizz();

                                    sq.setId(cart.getInt("id"));
                                    sq.setMarque("");
                                    sq.setTexte1("");
                                    sq.setTexte2("");
                                    sq.setImage(cart.getJSONObject("images").getString("home"));
                                    sq.setBgcolor("");
                                    sq.setTextcolor("");
                                    sq.setBanner(cart.getJSONObject("images").getString("banner"));
                                    sq.setPresentation("");
                                    sq.setMessage("");
                                    sq.setImageScore(cart.getJSONObject("images").getString("score"));
                                    sq.setImageQuizz(cart.getJSONObject("images").getString("quizz"));
                                    sq.setWithmask(0);
                                    sq.setBtlabel(cart.getString("label"));
                                    sq.setBttarget(cart.getString("url"));

                                    System.out.print("Debug sQuizz =>" + cart.getInt("id"));
                                    if (db.getSquizzWithId(sq.getId() + "") == null) {
                                        db.insertSquizz(sq);
                                    } else {
                                        db.updateSquizz(sq.getId(), sq);
                                    }

                                    // the questions are nested under a key named after the squizz id
                                    for (int j = 0; j < cart.getJSONObject(cart.getInt("id") + "").getJSONArray("questions").length(); j++) {
                                        JSONObject cart2 = cart.getJSONObject(cart.getInt("id") + "").getJSONArray("questions").getJSONObject(j);
                                        SquizzQuestions sqq = new SquizzQuestions();
                                        sqq.setId(cart2.getInt("id"));
                                        sqq.setHidden(0);
                                        sqq.setDeleted(0);
                                        sqq.setCreated(0);
                                        sqq.setModified(0);
                                        System.out.print("Debug sQuizz =>" + cart2.getString("question"));
                                        sqq.setQuestion(cart2.getString("question"));
                                        // Answers and mask are joined with "|" and their quotes
                                        // removed, as for ordinary questions: ["x","y"] becomes
                                        // x|y.
                                        sqq.setAnswers(cart2.getJSONArray("answers").join("|").replaceAll("\"", ""));
                                        sqq.setAnswersMask(cart2.getJSONArray("mask").join("|").replaceAll("\"", ""));
                                        sqq.setSorting(0);
                                        sqq.setSuccessCount(0);
                                        sqq.setAnswerCount(0);
                                        sqq.setSquizzId(cart.getInt("id"));
                                        sqq.setCorrection("");
                                        sqq.setDocs("");

                                        if (db.getSquizzQuestionsWithId(sqq.getId() + "") != null) {
                                            db.updateSquizzQuestions(sqq.getId(), sqq);
                                        } else {
                                            db.insertSquizzQuestions(sqq);
                                        }
                                        System.out.println("DB tmpSquizz =>" + sqq.getQuestion());
                                    }
                                }
                                // At the last element, each owner records the squizz sync time and
                                // continues with syncChatRoom.
                                if (main != null && i == (jsonarray.length() - 1)) {
                                    int time = (int) (System.currentTimeMillis() / 1000L);
                                    main.db.updatetSync("squizz", time);
                                    syncChatRoom(main.appID, main.db.getSyncTimeWithKey("chatRoom") + "", data);

                                } else if (i == (jsonarray.length() - 1) ) {
                                    int time = (int) (System.currentTimeMillis() / 1000L);
                                    mainService.db.updatetSync("squizz", time);
                                    syncChatRoom(mainService.appID, mainService.db.getSyncTimeWithKey("chatRoom") + "", data);
                                }
                            }
                        } else {
                            if (main != null ) {
                                int time = (int) (System.currentTimeMillis() / 1000L);
                                main.db.updatetSync("squizz",time);
                                syncChatRoom(main.appID,main.db.getSyncTimeWithKey("chatRoom")+"", data);
                            }
                            if (mainService != null ) {
                                int time = (int) (System.currentTimeMillis() / 1000L);
                                mainService.db.updatetSync("squizz",time);
                                syncChatRoom(mainService.appID,mainService.db.getSyncTimeWithKey("chatRoom")+"", data);
                            }
                        }

                    }
                    // Upserts chat rooms, treating an empty result from getChatRoomWithId as "not
                    // stored", and then continues with syncChatMessage.
                    if (api == "syncChatRoom") {
                        System.out.println("DEBUG PIPE CONNEXION SYNC STEP : SYNC CHATROOM REPONSE");
                        if(jsonarray!=null && jsonarray.length() > 0) {
                            for (int i = 0; i < jsonarray.length(); i++) {

                                JSONObject cart = jsonarray.getJSONObject(i);

                                ChatRoom chatR = new ChatRoom(cart.getInt("id")
                                    , cart.getInt("created")
                                    , cart.getInt("modified")
                                    , cart.getInt("user_id")
                                    , cart.getInt("dest_id")
                                    , cart.getString("last_message")
                                );

                                if (db.getChatRoomWithId(chatR.getId()).size() <= 0) {
                                    db.insertChatRoom(chatR);
                                } else {
                                    db.updateChatRoom(chatR.getId(), chatR);
                                }
                                if (main != null && i == (jsonarray.length() - 1)) {
                                    int time = (int) (System.currentTimeMillis() / 1000L);
                                    main.db.updatetSync("chatRoom", time);
                                    syncChatMessage(main.appID, main.db.getSyncTimeWithKey("chatMessage") + "", data);

                                }

                                if (mainService != null && i == (jsonarray.length() - 1)) {
                                    int time = (int) (System.currentTimeMillis() / 1000L);
                                    mainService.db.updatetSync("chatRoom", time);
                                    syncChatMessage(mainService.appID, mainService.db.getSyncTimeWithKey("chatMessage") + "", data);
                                }
                            }
                        } else {
                            if (main != null ) {
                                int time = (int) (System.currentTimeMillis() / 1000L);
                                main.db.updatetSync("chatRoom",time);
                                syncChatMessage(main.appID,main.db.getSyncTimeWithKey("chatMessage")+"", data);
                            }
                            if (mainService != null ) {
                                syncChatMessage(mainService.appID,mainService.db.getSyncTimeWithKey("chatMessage")+"", data);
                            }
                        }
                    }
                    // Messages are inserted without an existence check. The activity then loops
                    // back to syncCategories, which starts the next round of the chain, and the
                    // service side continues with syncQuizz.
                    if (api == "syncChatMessage") {
                        System.out.println("DEBUG PIPE CONNEXION SYNC STEP : SYNC CHATMESSAGE REPONSE");
                        if(jsonarray!=null && jsonarray.length() > 0) {
                            for (int i = 0; i < jsonarray.length(); i++) {

                                JSONObject cart = jsonarray.getJSONObject(i);

                                ChatMessage chatM = new ChatMessage(cart.getInt("id")
                                        , cart.getInt("created")
                                        , cart.getInt("modified")
                                        , cart.getInt("room_id")
                                        , cart.getInt("user_id")
                                        , cart.getInt("type_message")
                                        , cart.getString("message")
                                        , cart.getInt("defi")
                                        , cart.getInt("id_winner_defi")
                                );

                                db.insertChatMessage(chatM);

                                if (main != null && i == (jsonarray.length() - 1)) {
                                    int time = (int) (System.currentTimeMillis() / 1000L);
                                    main.db.updatetSync("chatMessage", time);
                                    syncCategories(main.appID, main.db.getSyncTimeWithKey("category") + "", data);

                                }

                                if (mainService != null && i == (jsonarray.length() - 1)) {
                                    int time = (int) (System.currentTimeMillis() / 1000L);
                                    mainService.db.updatetSync("chatMessage", time);
                                    syncQuizz(mainService.appID, mainService.db.getSyncTimeWithKey("quizz") + "", data);
                                }
                            }
                        } else {
                            if (main != null ) {
                                int time = (int) (System.currentTimeMillis() / 1000L);
                                main.db.updatetSync("chatMessage",time);
                                syncCategories(main.appID,main.db.getSyncTimeWithKey("category")+"", data);
                            }
                            if (mainService != null ) {
                                syncQuizz(mainService.appID,mainService.db.getSyncTimeWithKey("quizz")+"", data);
                            }
                        }
                    }
                    // Background room sync: it upserts rooms and records the time at the last
                    // element, without starting another request.
                    if (api == "syncChatRoomBackground") {
                        if(jsonarray!=null && jsonarray.length() > 0) {
                            for (int i = 0; i < jsonarray.length(); i++) {

                                JSONObject cart = jsonarray.getJSONObject(i);

                                ChatRoom chatR = new ChatRoom(cart.getInt("id")
                                        , cart.getInt("created")
                                        , cart.getInt("modified")
                                        , cart.getInt("user_id")
                                        , cart.getInt("dest_id")
                                        , cart.getString("last_message")
                                );

                                if (db.getChatRoomWithId(chatR.getId()).size() <= 0) {
                                    db.insertChatRoom(chatR);
                                } else {
                                    db.updateChatRoom(chatR.getId(), chatR);
                                }
                                if (main != null && i == (jsonarray.length() - 1)) {
                                    int time = (int) (System.currentTimeMillis() / 1000L);
                                    main.db.updatetSync("chatRoom", time);
                                }

                                if (mainService != null && i == (jsonarray.length() - 1)) {
                                    int time = (int) (System.currentTimeMillis() / 1000L);
                                    mainService.db.updatetSync("chatRoom", time);
                                }
                            }
                        }
                    }
                    if (api == "syncChatMessageBackground") {
                        if(jsonarray!=null && jsonarray.length() > 0) {
                            // flag turns true at the first newly inserted message and stays true.
                            // With 3 messages of which only the first is new, the sync time is
                            // still recorded at i equal to 2.
                            boolean flag = false;
                            for (int i = 0; i < jsonarray.length(); i++) {

                                JSONObject cart = jsonarray.getJSONObject(i);

                                ChatMessage chatM = new ChatMessage(cart.getInt("id")
                                        , cart.getInt("created")
                                        , cart.getInt("modified")
                                        , cart.getInt("room_id")
                                        , cart.getInt("user_id")
                                        , cart.getInt("type_message")
                                        , cart.getString("message")
                                        , cart.getInt("defi")
                                        , cart.getInt("id_winner_defi")
                                );

                                if (db.getChatMessageWithId(chatM.getId()) == null) {
                                    db.insertChatMessage(chatM);
                                    flag = true;
                                }

                                if (main != null && i == (jsonarray.length() - 1) && flag == true) {
                                    int time = (int) (System.currentTimeMillis() / 1000L);
                                    main.db.updatetSync("chatMessage", time);
                                }

                                if (mainService != null && i == (jsonarray.length() - 1) && flag == true) {
                                    int time = (int) (System.currentTimeMillis() / 1000L);
                                    mainService.db.updatetSync("chatMessage", time);
                                }
                            }
                        }
                    }
                    // The activity stores the highest local quiz id as the "quizz" sync value, not
                    // a clock time, and continues with syncUser. The service side does nothing
                    // here.
                    if (api == "syncQuizz") {
                        System.out.println("=======SYNCQUIZZ QUIZZ DATA======="+jsonarray);
                        if (main != null) {


                            int time = db.getLastQuizzId();
                            main.db.updatetSync("quizz",time);

                            syncUser(main.appID,main.db.getSyncTimeWithKey("user")+"",data, "syncUser");
                        }

                    }
                    // Parses each returned room and refreshes the room list in the background once
                    // per element. The last room, or null when none came back, goes to
                    // waitReceived.
                    if (api == "createChatRoom") {
                        ChatRoom lastChatRoom = null;
                        System.out.println("Create ChatRoom data=> "+jsonarray);
                        if(jsonarray!=null && jsonarray.length() > 0) {
                            for (int i = 0; i < jsonarray.length(); i++) {
                                System.out.println("Create ChatRoom => "+i);
                                JSONObject cart = jsonarray.getJSONObject(i);

                                // Here the pattern uses HH (0 to 23), and both times are converted
                                // to seconds. A parse failure is printed and leaves that value at
                                // 0.
                                SimpleDateFormat TSDateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                int mTime = 0;
                                int mTimeM = 0;
                                try {
                                    Date date = TSDateformat.parse(cart.getString("created"));
                                    mTime = (int)(date.getTime() / 1000L);
                                    date = TSDateformat.parse(cart.getString("modified"));
                                    mTimeM = (int)(date.getTime() / 1000L);
                                }catch(ParseException e) {
                                    e.printStackTrace();
                                }
                                final ChatRoom chatR = new ChatRoom(cart.getInt("id")
                                        , mTime
                                        , mTimeM
                                        , cart.getInt("user_id")
                                        , cart.getInt("dest_id")
                                        , cart.getString("last_message")
                                );
                                lastChatRoom = chatR;
                                // The background refresh is sent with the "Facebook" tag and the
                                // stored Facebook id, whatever way the user logged in.
                                String[] data1 = { "Facebook", "" + db.getUserConfig().getFbid()  };

                                syncChatRoomBackground(data1);
                            }
                        }

                        waitReceived.setLastChatRoom(lastChatRoom);

                    }
                    if (api == "createChatMessage") {
                        ChatMessage lastChatMessage = null;
                        if(jsonarray!=null && jsonarray.length() > 0) {
                            for (int i = 0; i < jsonarray.length(); i++) {

                                JSONObject cart = jsonarray.getJSONObject(i);

                                // The defi field is set to 0 for a message just created, whatever
                                // the server returned.
                                ChatMessage chatM = new ChatMessage(cart.getInt("id")
                                        , cart.getInt("created")
                                        , cart.getInt("modified")
                                        , cart.getInt("room_id")
                                        , cart.getInt("user_id")
                                        , cart.getInt("type_message")
                                        , cart.getString("message")
                                        , 0
                                        , cart.getInt("id_winner_defi")
                                );

                                lastChatMessage = chatM;

                            }
                        }
                        waitReceived.setLastChatMessage(lastChatMessage);

                    }

                } else {
                    // Non-200 handling. Chain steps still record their sync time and move on, so
                    // one failed step does not stop the sync. Here "syncRank" continues with
                    // syncFriend instead of study cases.
                    if (main != null && api == "syncRank2") {
                        rank2End();
                    }
                    if (main != null && api == "syncRank") {

                        int time = (int) (System.currentTimeMillis() / 1000L);
                        main.db.updatetSync("rank",time);
                        main.SyncRankEnd = true;
                        syncFriend(main.appID, main.db.getSyncTimeWithKey("friend")+"", data);

                    }
                    if (main != null && api == "syncFriend") {
                        int time = (int) (System.currentTimeMillis() / 1000L);
                        main.db.updatetSync("friend",time);
                        syncDefies(main.appID, main.db.getSyncTimeWithKey("defies")+"", data);

                    }
                    if (main != null && api == "syncDefies") {
                        int time = (int) (System.currentTimeMillis() / 1000L);
                        main.db.updatetSync("defies",time);
                        main.SyncDefiesEnd = true;
                        syncSquizzQuestions(main.appID, main.db.getSyncTimeWithKey("squizzQuestions")+"", data);

                    }

                    // A failed Facebook login is taken to mean the account does not exist, so one
                    // is registered from the Facebook profile.
                    if (api == "loguser") {
                        createUserFB();
                    }
                    if (api == "createUser2") {
                        main.loadMessage("Une erreur s'est produite ou l'email existe déjà");
                        if (main.mProgressHUD != null) {
                            // The progress view is dismissed 1000 ms later through a Handler on
                            // the calling thread's Looper, leaving the error message visible
                            // first.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    main.mProgressHUD.dismiss();
                                }
                            }, 1000);
                        }
                    }
                    if (api == "loguser2") {
                        main.loadMessage("Les identifiants saisis sont incorrects. Merci de réessayer.");
                        if (main.mProgressHUD != null) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    main.mProgressHUD.dismiss();
                                }
                            }, 1000);
                        }
                    }
                    if (api == "resetPassword") {
                        main.loadMessage("L'email saisi est incorrect.");
                    }

                    // A failed user load shows an error and opens the home screen with its first
                    // flag set.
                    if (api == "syncUserLoad") {
                        main.loadMessage("Une erreur s'est produite. Merci de réessayer !!.");
                        main.loadHome(true,false);
                    }

                    if (api == "notification") {
                        main.setListNotification(null);
                    }

                }
            }  else {
                // Null-response handling for the activity. A missing "syncApplication" reply also
                // sets SyncRankEnd and continues with syncFriend.
                if (main != null && api == "syncRank") {

                    int time = (int) (System.currentTimeMillis() / 1000L);
                    main.db.updatetSync("rank",time);
                    main.SyncRankEnd = true;
                    syncFriend(main.appID, main.db.getSyncTimeWithKey("friend")+"", data);

                }
                if (main != null && api == "syncApplication") {

                    int time = (int) (System.currentTimeMillis() / 1000L);
                    main.db.updatetSync("application",time);
                    main.SyncRankEnd = true;
                    syncFriend(main.appID, main.db.getSyncTimeWithKey("friend")+"", data);

                }
                if (main != null && api == "syncFriend") {
                    int time = (int) (System.currentTimeMillis() / 1000L);
                    main.db.updatetSync("friend",time);
                    syncDefies(main.appID, main.db.getSyncTimeWithKey("defies")+"", data);

                }
                // A missing challenge reply records the time, shows an error and still continues
                // with sponsored-quiz questions.
                if (main != null && api == "syncDefies") {
                    int time = (int) (System.currentTimeMillis() / 1000L);
                    main.db.updatetSync("defies",time);
                    main.SyncDefiesEnd = true;
                    main.loadMessage("Une erreur s'est produite. Merci de réessayer !!.");
                    syncSquizzQuestions(main.appID, main.db.getSyncTimeWithKey("squizzQuestions")+"", data);

                }

            }
        } catch(IllegalStateException err) {
            err.printStackTrace();
        } catch (IOException err){
            err.printStackTrace();
        } catch (ParseException err){
            err.printStackTrace();
        }
        return true;
    }

    /**
     * Returns null for a null, empty or "null" body; otherwise it parses the text as an array.
     * Text that is not an array throws JSONException to the caller.
     */
    public JSONArray getJson(final String responseText) throws JSONException {
        JSONArray jsonarray = null;
        try {
            if(responseText!=null && !responseText.equals("") && !responseText.equals("null")){
                jsonarray = new JSONArray(responseText);
            }
        } catch(IllegalStateException err) {
        }
        return jsonarray;
    }

    /**
     * True when the text parses as a JSON object or, failing that, as a JSON array. Something like
     * "abc" fails both and gives false.
     */
    public boolean isJSONValid(String jsonInString) {
        try {
            final JSONObject obj = new JSONObject(jsonInString);
        } catch(final JSONException e) {
            try {
                final JSONArray obj = new JSONArray(jsonInString);
            } catch(final JSONException ne) {
                return false;
            }
        }
        return true;
    }

    /**
     * True only for a JSON object. getResponse uses it on the first element of a "syncSquizz"
     * reply.
     */
    public boolean isJSONObjectValid(String jsonInString) {
        try {
            final JSONObject obj = new JSONObject(jsonInString);
        } catch(final JSONException e) {
            return false;
        }
        return true;
    }
}

/*
 * Keeps the app's local SQLite store: one DB object wraps a helper opened on a per-app file, and
 * after open() every other method reads or writes through the single shared SQLiteDatabase handle
 * bdd. Opening also resets the schema: cleanDB drops and recreates fifteen content tables, so
 * cached lists, local quiz history and SYNC values start empty each time, while USERCONFIG,
 * APPLICATION, UE and SCHOOL keep their rows. Each table has insert, update, remove and get
 * methods that copy entity getters into ContentValues and rebuild entities through private
 * cursorToX helpers reading columns by position, so every projection must list its columns in the
 * order its helper reads them. The SYNC table maps a key to an integer that getQuizzForSync and
 * getQuizzAnswersForSync compare against row ids. Methods that touch main need the MainActivity
 * constructor, since the SyncService one leaves it null.
 */
package com.obvilin.app;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

public class DB {
    /**
     * Helper built by either constructor from the file path and VERSION_BDD; open() asks it for
     * the writable database each time it runs.
     */
    private SQLite maBaseSQLite;
    /**
     * Schema version handed to the helper at construction; both constructors pass the same value
     * for the same file.
     */
    private static final int VERSION_BDD = 12;
    /**
     * Shared handle used by every query method; it is null until open() assigns it, so open() must
     * be called before anything else.
     */
    private SQLiteDatabase bdd;
    /**
     * Set only by the MainActivity constructor and null when built from SyncService;
     * getUserConfig's error path, getFqcmsForQuizz, getFqcms, getDefiesStr and getDefies
     * dereference it and so need the activity form.
     */
    MainActivity main = null;
    /**
     * Builds the file path from the app's data directory and appID, for example appID 7 gives
     * <dataDir>/obvilin_7.db, so each app id gets its own database file; nothing is opened until
     * open().
     */
    public DB(MainActivity app) throws IOException{
        maBaseSQLite = new SQLite(app,  app.getApplicationInfo().dataDir +"/obvilin_"+app.appID+".db", null, VERSION_BDD);
        main = app;
    }
    /**
     * Uses the same path rule as the activity constructor, so for the same appID the service and
     * the activity reach one file; main stays null here.
     */
    public DB(final SyncService app){
        maBaseSQLite = new SQLite(app, app.getApplicationInfo().dataDir +"/obvilin_"+app.appID+".db", null, VERSION_BDD);
    }
    /**
     * Opens the writable database through the helper, logs its table names, then resets the
     * content tables via cleanDB, so anything cached there by an earlier session is gone once
     * open() returns.
     */
    public void open(){
        bdd = maBaseSQLite.getWritableDatabase();
        System.out.println("open BDD PATH=>"+bdd.getPath());
        // The listing only feeds the log; it reads sqlite_master before cleanDB runs, so it shows
        // the tables as left by the previous session.
        Cursor c = bdd.rawQuery("select DISTINCT tbl_name from sqlite_master", null);
        if (c.moveToFirst()) {
            while ( !c.isAfterLast() ) {
                System.out.println("BDD PATH=>"+c.getString(0));
                c.moveToNext();
            }
            c.close();
        }
        // Runs on every open and also recreates SYNC empty: until initSync or insertSync writes
        // keys, getSyncTimeWithKey returns 0 for every key.
        cleanDB();
    }
    /**
     * Closes the shared handle; the field keeps pointing at it, so any later query fails until
     * open() assigns a new one.
     */
    public void close(){
        bdd.close();
    }
    /**
     * Returns the shared handle itself, which is null before open().
     */
    public SQLiteDatabase getBDD(){
        return bdd;
    }

    /**
     * Discards every RANK row by recreating the table with the same columns cleanDB gives it; the
     * DROP must come first because the CREATE has no IF NOT EXISTS.
     */
    public void initRank() {
        bdd.execSQL("DROP TABLE IF EXISTS RANK;");
        bdd.execSQL("CREATE TABLE RANK (ID INTEGER, USERID INTEGER, RANK INTEGER, SCORE INTEGER, VICTOIRE INTEGER,HIDDEN INTEGER, DELETED INTEGER, NAME TEXT NOT NULL, MOYENNE TEXT NOT NULL, IMAGE TEXT NOT NULL, TYPE INTEGER, IMAGE_PATH TEXT NOT NULL,FIRSTNAME TEXT NOT NULL,LASTNAME TEXT NOT NULL,SCHOOL_NAME TEXT NOT NULL,NBQUIZZ INTEGER);");
    }

    /**
     * Same drop-then-create reset for SQUIZZ alone; SQUIZZQUESTIONS is left untouched, so its rows
     * keep their SQUIZZID values after the SQUIZZ rows are gone.
     */
    public void initSquizz() {
        bdd.execSQL("DROP TABLE IF EXISTS SQUIZZ;");
        bdd.execSQL("CREATE TABLE SQUIZZ (ID INTEGER, MARQUE TEXT, TEXTE1 TEXT, TEXTE2 TEXT, IMAGE TEXT, BGCOLOR TEXT, TEXTCOLOR TEXT, BANNER TEXT, PRESENTATION TEXT, MESSAGE TEXT, IMAGESCORE TEXT,IMAGEQUIZZ TEXT, WITHMASK INTEGER, BTLABEL TEXT, BTTARGET TEXT);");
    }

    /**
     * Looks the name up in sqlite_master with a bound parameter; the = comparison is
     * case-sensitive, so names must be passed in the case used by CREATE TABLE, as with STUDYCASE.
     * Returns false when the cursor is null or has no row.
     */
    public boolean isTableExists(String tableName) {
        Cursor cursor = bdd.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?", new String[]{ tableName });
        if(cursor!=null) {
            if(cursor.getCount()>0) {
                cursor.close();
                return true;
            }
            cursor.close();
        }
        return false;
    }
    /**
     * Called lazily by getStudyCaseWithId and getStudycase when the table is missing; any existing
     * rows are dropped.
     */
    public void initStudycase() {
        bdd.execSQL("DROP TABLE IF EXISTS STUDYCASE;");
        bdd.execSQL("CREATE TABLE STUDYCASE (ID INTEGER,CREATED INTEGER,MODIFIED INTEGER,HIDDEN INTEGER,DELETED INTEGER,START INTEGER,END INTEGER,GENDER INTEGER, APPLICATIONS TEXT NOT NULL, TYPEE TEXT NOT NULL, DATA TEXT NOT NULL, NAME TEXT NOT NULL);");
    }
    /**
     * Unlike cleanDB, which keeps USERCONFIG when present, this drops it unconditionally, so the
     * stored profile row is lost; the column list is the same one cleanDB uses, which
     * cursorToUserConfig relies on.
     */
    public void cleanDBUser(){
        bdd.execSQL("DROP TABLE IF EXISTS USERCONFIG;");
        bdd.execSQL("CREATE TABLE USERCONFIG (ID INTEGER, REGION INTEGER, NOM TEXT NOT NULL, PRENOM TEXT NOT NULL,PSEUDO TEXT NOT NULL, EMAIL TEXT NOT NULL,GENDER INTEGER,SCHOOL INTEGER,UE INTEGER,MUSIQUE INTEGER,SONORE INTEGER,DEFIS INTEGER,CHAT INTEGER,FRIENDS INTEGER,FBID  TEXT NOT NULL,RANK INTEGER,SCORE INTEGER, MOYENNE TEXT NOT NULL,NBQUIZZ INTEGER,VICTOIRE INTEGER,IMAGE TEXT NOT NULL,PASSWORD TEXT NOT NULL,LEVELS TEXT NOT NULL,PREMIUM TEXT NOT NULL,PHONE TEXT NOT NULL,RGPD1 TEXT NOT NULL,RGPD2 TEXT NOT NULL,DATA TEXT NOT NULL);");
    }
    /**
     * Resets SYNC, seeds it through initSync, then recreates APPLICATION empty; cleanDB never
     * touches APPLICATION, so this and insertApplication are the methods here that create it.
     */
    public void cleanDBApplication(){
        bdd.execSQL("DROP TABLE IF EXISTS SYNC;");
        bdd.execSQL("CREATE TABLE SYNC (ID INTEGER, KEY TEXT NOT NULL,TIME INTEGER);");
        // Must follow the CREATE of SYNC: initSync inserts into it, and because the table was just
        // emptied each key ends up with exactly one row.
        initSync();
        bdd.execSQL("DROP TABLE IF EXISTS APPLICATION;");
        bdd.execSQL("CREATE TABLE APPLICATION (ID INTEGER,CREATED INTEGER,MODIFIED INTEGER,HIDDEN INTEGER,DELETED INTEGER,MESSAGES TEXT NOT NULL,MESSAGES_EN TEXT NOT NULL,MESSAGES_ES TEXT NOT NULL, TUTO_FULL TEXT NOT NULL, TUTO_FREE TEXT NOT NULL, HELP TEXT NOT NULL, BACKGROUND_COLOR TEXT NOT NULL, NAME TEXT NOT NULL, OPTIONS TEXT NOT NULL, IMAGE TEXT NOT NULL, LOGO TEXT NOT NULL, PARAMS TEXT NOT NULL, SCHOOL_TYPE TEXT NOT NULL,PHONE INTEGER);");
    }
    /**
     * Recreates one table chosen by an exact, case-sensitive key: categories, fiches_qcm, ue or
     * schools, the last one resetting SCHOOL. Any other string, null included, only produces the
     * log line.
     */
    public void cleanTAB(String str){
        System.out.println("cleanTAB=>"+str);
        if("categories".equals(str)) {
            bdd.execSQL("DROP TABLE IF EXISTS CATEGORIES;");
            // Column names are lowercase here while insertCategory uses uppercase keys such as
            // PARENT_ID and HASCHILD; SQLite matches column names case-insensitively, so both name
            // the same columns. Every column is NOT NULL, so an insert whose getter yields null
            // fails and insert returns -1.
            bdd.execSQL("CREATE TABLE `CATEGORIES` (" +
                    "`id` integer NOT NULL," +
                    "`name` text NOT NULL," +
                    "`hidden` integer NOT NULL," +
                    "`deleted` integer NOT NULL," +
                    "`parent_id` integer NOT NULL," +
                    "`user_id` integer NOT NULL," +
                    "`ue_id` integer NOT NULL," +
                    "`modified` timestamp NOT NULL," +
                    "`created` timestamp NOT NULL," +
                    "`sorting` integer NOT NULL," +
                    "`image` text NOT NULL," +
                    "`texte` text NOT NULL," +
                    "`hasChild` integer NOT NULL)");
        }
        if("fiches_qcm".equals(str)) {
            bdd.execSQL("DROP TABLE IF EXISTS FICHES_QCM;");
            // insertFqcm and updateFqcm set all nineteen columns, so the DEFAULT '0' clauses are
            // never reached through those two methods.
            bdd.execSQL("CREATE TABLE `FICHES_QCM` ( " +
                    "`id` integer NOT NULL, " +
                    "`category_id` integer NOT NULL, " +
                    "`user_id` integer NOT NULL, " +
                    "`question` text NOT NULL, " +
                    "`correction` text NOT NULL, " +
                    "`success_count` integer NOT NULL DEFAULT '0', " +
                    "`answer_count` integer NOT NULL DEFAULT '0', " +
                    "`answers` text NOT NULL, " +
                    "`answers_mask` text NOT NULL, " +
                    "`is_image` integer NOT NULL DEFAULT '0', " +
                    "`created` datetime NOT NULL, " +
                    "`modified` timestamp NOT NULL, " +
                    "`hidden` integer NOT NULL, " +
                    "`level` integer NOT NULL, " +
                    "`deleted` integer NOT NULL, " +
                    "`sorting` integer NOT NULL DEFAULT '0', " +
                    "`fqcm` integer NOT NULL DEFAULT '0', " +
                    "`docs` text NOT NULL, " +
                    "`premium` integer NOT NULL DEFAULT '0'" +
                    " )");
        }
        if("ue".equals(str)) {
            bdd.execSQL("DROP TABLE IF EXISTS UE;");
            // name is the only nullable column; insertUe fills it from getTitle, and getUeWithId
            // and getUe read back only id and name.
            bdd.execSQL("CREATE TABLE `UE` ( " +
                    "`id` integer NOT NULL, " +
                    "`name` text, " +
                    "`created` timestamp NOT NULL, " +
                    "`modified` timestamp NOT NULL, " +
                    "`hidden` integer NOT NULL, " +
                    "`deleted` integer NOT NULL" +
                    " )");
        }
        if("schools".equals(str)) {
            bdd.execSQL("DROP TABLE IF EXISTS SCHOOL;");
            // region is stored as text; insertSchool writes getRegion and cursorToSchool reads it
            // back with getString.
            bdd.execSQL("CREATE TABLE `SCHOOL` ( " +
                    "`id` integer NOT NULL, " +
                    "`name` text," +
                    "`region` text, " +
                    "`created` timestamp NOT NULL, " +
                    "`modified` timestamp NOT NULL, " +
                    "`hidden` integer NOT NULL, " +
                    "`deleted` integer NOT NULL" +
                    " )");
        }
    }
    /**
     * Drops fifteen content tables and recreates the same fifteen; UE, SCHOOL and APPLICATION are
     * neither dropped nor created here, so their rows carry over from one open to the next.
     */
    public void cleanDB(){
        bdd.execSQL("DROP TABLE IF EXISTS CATEGORIES;");
        bdd.execSQL("DROP TABLE IF EXISTS FICHES_QCM;");
        bdd.execSQL("DROP TABLE IF EXISTS QUIZZ;");
        bdd.execSQL("DROP TABLE IF EXISTS QUIZZ_ANSWERS;");
        bdd.execSQL("DROP TABLE IF EXISTS SYNC;");
        bdd.execSQL("DROP TABLE IF EXISTS ADS;");
        bdd.execSQL("DROP TABLE IF EXISTS CHATROOM;");
        bdd.execSQL("DROP TABLE IF EXISTS CHATMESSAGE;");
        bdd.execSQL("DROP TABLE IF EXISTS FRIEND;");
        bdd.execSQL("DROP TABLE IF EXISTS RANK;");
        bdd.execSQL("DROP TABLE IF EXISTS DEFIES;");
        bdd.execSQL("DROP TABLE IF EXISTS SQUIZZ;");
        bdd.execSQL("DROP TABLE IF EXISTS SQUIZZQUESTIONS;");
        bdd.execSQL("DROP TABLE IF EXISTS SQUIZZQUESTIONSANSWERS;");
        bdd.execSQL("DROP TABLE IF EXISTS STUDYCASE;");

        // The user configuration survives a reset; it is only created when missing
        if( !isTableExists("USERCONFIG")) {
            bdd.execSQL("CREATE TABLE USERCONFIG (ID INTEGER, REGION INTEGER, NOM TEXT NOT NULL, PRENOM TEXT NOT NULL,PSEUDO TEXT NOT NULL, EMAIL TEXT NOT NULL,GENDER INTEGER,SCHOOL INTEGER,UE INTEGER,MUSIQUE INTEGER,SONORE INTEGER,DEFIS INTEGER,CHAT INTEGER,FRIENDS INTEGER,FBID  TEXT NOT NULL,RANK INTEGER,SCORE INTEGER, MOYENNE TEXT NOT NULL,NBQUIZZ INTEGER,VICTOIRE INTEGER,IMAGE TEXT NOT NULL,PASSWORD TEXT NOT NULL,LEVELS TEXT NOT NULL,PREMIUM TEXT NOT NULL,PHONE TEXT NOT NULL,RGPD1 TEXT NOT NULL,RGPD2 TEXT NOT NULL,DATA TEXT NOT NULL);");
        }
        // The CREATE statements have no IF NOT EXISTS, so they depend on the drops above having
        // run first; moving them before the drops would make each CREATE fail because the table
        // already exists.
        bdd.execSQL("CREATE TABLE `CATEGORIES` (" +
                "`id` integer NOT NULL," +
                "`name` text NOT NULL," +
                "`hidden` integer NOT NULL," +
                "`deleted` integer NOT NULL," +
                "`parent_id` integer NOT NULL," +
                "`user_id` integer NOT NULL," +
                "`ue_id` integer NOT NULL," +
                "`modified` timestamp NOT NULL," +
                "`created` timestamp NOT NULL," +
                "`sorting` integer NOT NULL," +
                "`image` text NOT NULL," +
                "`texte` text NOT NULL," +
                "`hasChild` integer NOT NULL)");
        bdd.execSQL("CREATE TABLE `FICHES_QCM` ( " +
                "`id` integer NOT NULL, " +
                "`category_id` integer NOT NULL, " +
                "`user_id` integer NOT NULL, " +
                "`question` text NOT NULL, " +
                "`correction` text NOT NULL, " +
                "`success_count` integer NOT NULL DEFAULT '0', " +
                "`answer_count` integer NOT NULL DEFAULT '0', " +
                "`answers` text NOT NULL, " +
                "`answers_mask` text NOT NULL, " +
                "`is_image` integer NOT NULL DEFAULT '0', " +
                "`created` datetime NOT NULL, " +
                "`modified` timestamp NOT NULL, " +
                "`hidden` integer NOT NULL, " +
                "`level` integer NOT NULL, " +
                "`deleted` integer NOT NULL, " +
                "`sorting` integer NOT NULL DEFAULT '0', " +
                "`fqcm` integer NOT NULL DEFAULT '0', " +
                "`docs` text NOT NULL, " +
                "`premium` integer NOT NULL DEFAULT '0'" +
                " )");
        // ID is AUTOINCREMENT, so insertQuizz leaves it out and the value returned by insert is
        // the new ID. Dropping the table also clears its AUTOINCREMENT counter, so ids restart at
        // 1 after every open.
        bdd.execSQL("CREATE TABLE QUIZZ (ID INTEGER PRIMARY KEY AUTOINCREMENT, CATEGORY_ID INTEGER,CREATED INTEGER,MODIFIED INTEGER,HIDDEN INTEGER,DELETED INTEGER,NOTE TEXT NOT NULL,USER_ID INTEGER);");
        // Same AUTOINCREMENT scheme as QUIZZ; getLastQuizzAnswersId and getQuizzAnswersForSync
        // rely on ids growing with insertion order.
        bdd.execSQL("CREATE TABLE QUIZZ_ANSWERS (ID INTEGER PRIMARY KEY AUTOINCREMENT, QUIZZ_ID INTEGER, FQCM_ID INTEGER, CREATED INTEGER,MODIFIED INTEGER,HIDDEN INTEGER,DELETED INTEGER, IS_TRUE INTEGER, ANSWER INTEGER);");
        // KEY has no UNIQUE constraint: calling insertSync twice with one key leaves two rows, and
        // getSyncTimeWithKey then reads whichever the query returns first.
        bdd.execSQL("CREATE TABLE SYNC (ID INTEGER, KEY TEXT NOT NULL,TIME INTEGER);");
        bdd.execSQL("CREATE TABLE CHATROOM (ID INTEGER, START INTEGER, MODIF INTEGER, USERID INTEGER, DESTID INTEGER, MESSAGE TEXT NOT NULL)");
        bdd.execSQL("CREATE TABLE CHATMESSAGE (ID INTEGER, START INTEGER, MODIF INTEGER, ROOMID INTEGER, USERID INTEGER, TYPE INTEGER, MESSAGE TEXT NOT NULL, DEFI INTEGER, IDWINNER INTEGER)");
        // FRIEND has no ID column; USERID is the key used by updateFriend, removeFriendWithID and
        // getFriendWithUser, and nothing stops two rows sharing it.
        bdd.execSQL("CREATE TABLE FRIEND (USERID INTEGER, FBID INTEGER, NAME TEXT NOT NULL, IMAGE TEXT NOT NULL, SCHOOLNAME TEXT, IS_AUTO INTEGER, RANK INTEGER)");
        bdd.execSQL("CREATE TABLE RANK (ID INTEGER, USERID INTEGER, RANK INTEGER, SCORE INTEGER, VICTOIRE INTEGER,HIDDEN INTEGER, DELETED INTEGER, NAME TEXT NOT NULL, MOYENNE TEXT NOT NULL, IMAGE TEXT NOT NULL, TYPE INTEGER, IMAGE_PATH TEXT NOT NULL,FIRSTNAME TEXT NOT NULL,LASTNAME TEXT NOT NULL,SCHOOL_NAME TEXT NOT NULL,NBQUIZZ INTEGER);");
        bdd.execSQL("CREATE TABLE DEFIES (ID INTEGER,CREATED INTEGER,MODIFIED INTEGER,HIDDEN INTEGER,DELETED INTEGER,USER_ID INTEGER,DEST_ID INTEGER,APPLICATION_ID INTEGER,CATEGORY_ID INTEGER,WHO_WIN INTEGER,SCORE_WIN INTEGER,SCORE_LOOSE INTEGER, ANSWERS_USER TEXT NOT NULL, ANSWERS_DEST TEXT NOT NULL, QUESTIONS TEXT NOT NULL);");
        bdd.execSQL("CREATE TABLE SQUIZZ (ID INTEGER, MARQUE TEXT, TEXTE1 TEXT, TEXTE2 TEXT, IMAGE TEXT, BGCOLOR TEXT, TEXTCOLOR TEXT, BANNER TEXT, PRESENTATION TEXT, MESSAGE TEXT, IMAGESCORE TEXT,IMAGEQUIZZ TEXT, WITHMASK INTEGER, BTLABEL TEXT, BTTARGET TEXT);");
        bdd.execSQL("CREATE TABLE ADS (ID INTEGER, NAME TEXT, URL TEXT, MEDIA TEXT, TYPEADS TEXT, START INTEGER, END INTEGER);");
        // ID is AUTOINCREMENT yet insertSquizzQuestions writes it explicitly; SQLite stores an
        // explicit integer as given and assigns one itself only when the value is null.
        bdd.execSQL("CREATE TABLE SQUIZZQUESTIONS (ID INTEGER PRIMARY KEY AUTOINCREMENT, QUESTION TEXT, ANSWERS TEXT, ANSWERSMASK TEXT, SORTING INTEGER, SUCCESSCOUNT INTEGER, ANSWERCOUNT INTEGER, SQUIZZID INTEGER, CORRECTION TEXT, DOCS TEXT);");
        bdd.execSQL("CREATE TABLE SQUIZZQUESTIONSANSWERS (ID INTEGER PRIMARY KEY AUTOINCREMENT, CATID INTEGER,CREATED INTEGER,NOTE TEXT NOT NULL);");
        bdd.execSQL("CREATE TABLE STUDYCASE (ID INTEGER,CREATED INTEGER,MODIFIED INTEGER,HIDDEN INTEGER,DELETED INTEGER,START INTEGER,END INTEGER,GENDER INTEGER, APPLICATIONS TEXT NOT NULL, TYPEE TEXT NOT NULL, DATA TEXT NOT NULL, NAME TEXT NOT NULL);");
    }
    /**
     * Seeds one SYNC row per key. now is the current Unix time in seconds truncated to int; keys
     * seeded with 0 include quizz and quizzAnswers, which the two sync queries compare against row
     * ids, so 0 selects every local row.
     */
    public void initSync(){
        int now = (int) (System.currentTimeMillis() / 1000L);
        insertSync("fqcm", now);
        insertSync("category", now);
        insertSync("notification", now);
        insertSync("ue", now);
        insertSync("school", now);
        insertSync("quizz", 0);
        insertSync("quizzAnswers", 0);
        insertSync("ads", now);
        insertSync("chatRoom", 0);
        insertSync("chatMessage", 0);
        insertSync("defies", 0);
        insertSync("squizz", 0);
        insertSync("squizzQuestions", 0);
        insertSync("squizzQuestionsAnswers", 0);
        insertSync("studycase", 0);
        insertSync("application", 0);
    }
    /**
     * Creates APPLICATION first when sqlite_master has no table by that name, since cleanDB never
     * creates it; the DROP inside that branch has nothing to drop. PARAMS is always stored as an
     * empty string whatever the item holds. Returns the new rowid, or -1 when the insert fails,
     * for example on a null for a NOT NULL column.
     */
    public long insertApplication(Application item) {
        Cursor cursor = bdd.query("sqlite_master", new String[]{ "name" }, "type='table' AND name='APPLICATION'", null, null, null, null);
        if(cursor.getCount()==0){
            bdd.execSQL("DROP TABLE IF EXISTS APPLICATION;");
            bdd.execSQL("CREATE TABLE APPLICATION (ID INTEGER,CREATED INTEGER,MODIFIED INTEGER,HIDDEN INTEGER,DELETED INTEGER,MESSAGES TEXT NOT NULL,MESSAGES_EN TEXT NOT NULL,MESSAGES_ES TEXT NOT NULL, TUTO_FULL TEXT NOT NULL, TUTO_FREE TEXT NOT NULL, HELP TEXT NOT NULL, BACKGROUND_COLOR TEXT NOT NULL, NAME TEXT NOT NULL, OPTIONS TEXT NOT NULL, IMAGE TEXT NOT NULL, LOGO TEXT NOT NULL, PARAMS TEXT NOT NULL, SCHOOL_TYPE TEXT NOT NULL,PHONE INTEGER);");
        }
        cursor.close();
        ContentValues values = new ContentValues();
        values.put("ID", item.getId());
        values.put("CREATED", item.getCreated());
        values.put("MODIFIED", item.getModified());
        values.put("HIDDEN", item.getHidden());
        values.put("DELETED", item.getDeleted());
        values.put("MESSAGES", item.getMessages());
        values.put("MESSAGES_EN", item.getMessagesEn());
        values.put("MESSAGES_ES", item.getMessagesEs());
        values.put("TUTO_FULL", item.getTutoFull());
        values.put("TUTO_FREE", item.getTutoFree());
        values.put("BACKGROUND_COLOR", item.getBackgroundColor());
        values.put("HELP", item.getHelp());
        values.put("OPTIONS", item.getOptions());
        values.put("NAME", item.getName());
        values.put("PARAMS", "");
        values.put("LOGO", item.getLogo());
        values.put("IMAGE", item.getImg());
        values.put("SCHOOL_TYPE", item.getSchoolType());
        values.put("PHONE", item.getPhone());
        return bdd.insert("APPLICATION", null, values);
    }
    /**
     * Matches the row by the parameter i, not by item.getId(), and also writes item.getId() into
     * ID, so the two may differ: updateApplication(3, item with id 5) rewrites row 3 and sets its
     * ID to 5. Returns the number of rows changed, 0 when no row has ID i.
     */
    public int updateApplication(int i, Application item) {
        ContentValues values = new ContentValues();
        values.put("ID", item.getId());
        values.put("CREATED", item.getCreated());
        values.put("MODIFIED", item.getModified());
        values.put("HIDDEN", item.getHidden());
        values.put("DELETED", item.getDeleted());
        values.put("MESSAGES", item.getMessages());
        values.put("MESSAGES_EN", item.getMessagesEn());
        values.put("MESSAGES_ES", item.getMessagesEs());
        values.put("TUTO_FULL", item.getTutoFull());
        values.put("TUTO_FREE", item.getTutoFree());
        values.put("BACKGROUND_COLOR", item.getBackgroundColor());
        values.put("HELP", item.getHelp());
        values.put("OPTIONS", item.getOptions());
        values.put("NAME", item.getName());
        values.put("PARAMS", "");
        values.put("LOGO", item.getLogo());
        values.put("IMAGE", item.getImg());
        values.put("SCHOOL_TYPE", item.getSchoolType());
        values.put("PHONE", item.getPhone());
        return bdd.update("APPLICATION", values, "ID = " +i, null);
    }
    /**
     * The int is concatenated into the WHERE clause; the result is how many rows were deleted, 0
     * if none matched.
     */
    public int removeApplicationWithID(int i) {
        return bdd.delete("APPLICATION", "ID = " +i, null);
    }
     
    /**
     * The String id is bound as a parameter and compared with the INTEGER column, where SQLite's
     * affinity turns "5" into 5. Returns the first matching row or null; the finally block closes
     * the cursor after cursorToApplication has read it.
     */
    public Application getApplicationWithId(String i) {
        Cursor c = bdd.query("APPLICATION", new String[] { "ID", "CREATED", "MODIFIED", "HIDDEN", "DELETED", "MESSAGES", "MESSAGES_EN", "MESSAGES_ES", "TUTO_FULL", "TUTO_FREE", "BACKGROUND_COLOR", "HELP", "OPTIONS", "NAME", "PARAMS", "LOGO", "IMAGE", "SCHOOL_TYPE", "PHONE" }, " ID =?", new String[] { i }, null, null, null);
        try{if (c.getCount() > 0){
            return cursorToApplication(c, 0);
        }else{
            return null;
        }}finally{
          c.close();
        }
    }
    /**
     * Reads every APPLICATION row in the order SQLite returns them; an empty table gives an empty
     * list rather than null.
     */
    public ArrayList<Application> getApplication(){
        Cursor mCursor = bdd.query("APPLICATION", new String[] { "ID", "CREATED", "MODIFIED", "HIDDEN", "DELETED", "MESSAGES", "MESSAGES_EN", "MESSAGES_ES", "TUTO_FULL", "TUTO_FREE", "BACKGROUND_COLOR", "HELP", "OPTIONS", "NAME", "PARAMS", "LOGO", "IMAGE", "SCHOOL_TYPE", "PHONE" }, null,null,null,null,null);
        ArrayList<Application> mApplication = new ArrayList<Application>();
        try{
            int mcount = mCursor.getCount();
            if (mcount > 0){
                for (int i=0; i<mcount; i++){
                    mApplication.add(cursorToApplication(mCursor, i));
                }
                mCursor.close();
            }
         } finally {
            mCursor.close();  
        }
        return mApplication;
    }

    /**
     * Copies all fifteen SQUIZZ columns, ID included, from the item; no column is NOT NULL, so the
     * insert does not fail on a null text value.
     */
    public long insertSquizz(Squizz item) {
        ContentValues values = new ContentValues();
        values.put("ID", item.getId());
        values.put("MARQUE", item.getMarque());
        values.put("TEXTE1", item.getTexte1());
        values.put("TEXTE2", item.getTexte2());
        values.put("IMAGE", item.getImage());
        values.put("BGCOLOR", item.getBgcolor());
        values.put("TEXTCOLOR", item.getTextcolor());
        values.put("BANNER", item.getBanner());
        values.put("PRESENTATION", item.getPresentation());
        values.put("MESSAGE", item.getMessage());
        values.put("IMAGESCORE", item.getImageScore());
        values.put("IMAGEQUIZZ", item.getImageQuizz());
        values.put("WITHMASK", item.getWithmask());
        values.put("BTLABEL", item.getBtlabel());
        values.put("BTTARGET", item.getBttarget());
        return bdd.insert("SQUIZZ", null, values);
    }
    /**
     * Matches on the parameter i while writing item.getId() into ID, the same scheme as
     * updateApplication.
     */
    public int updateSquizz(int i, Squizz item) {
        ContentValues values = new ContentValues();
        values.put("ID", item.getId());
        values.put("MARQUE", item.getMarque());
        values.put("TEXTE1", item.getTexte1());
        values.put("TEXTE2", item.getTexte2());
        values.put("IMAGE", item.getImage());
        values.put("BGCOLOR", item.getBgcolor());
        values.put("TEXTCOLOR", item.getTextcolor());
        values.put("BANNER", item.getBanner());
        values.put("PRESENTATION", item.getPresentation());
        values.put("MESSAGE", item.getMessage());
        values.put("IMAGESCORE", item.getImageScore());
        values.put("IMAGEQUIZZ", item.getImageQuizz());
        values.put("WITHMASK", item.getWithmask());
        values.put("BTLABEL", item.getBtlabel());
        values.put("BTTARGET", item.getBttarget());
        return bdd.update("SQUIZZ", values, "ID = " +i, null);
    }
    public int removeSquizzWithID(int i) {
        return bdd.delete("SQUIZZ", "ID = " +i, null);
    }
    
    /**
     * Bound String id as in getApplicationWithId; the projection order is the one cursorToSquizz
     * reads by index.
     */
    public Squizz getSquizzWithId(String i) {
        Cursor c = bdd.query("SQUIZZ", new String[] { "ID","MARQUE","TEXTE1", "TEXTE2", "IMAGE", "BGCOLOR", "TEXTCOLOR", "BANNER", "PRESENTATION","MESSAGE","IMAGESCORE","IMAGEQUIZZ","WITHMASK","BTLABEL","BTTARGET"}, " ID =?", new String[] { i }, null, null, null);
        try{
        if (c.getCount() > 0){
            return cursorToSquizz(c, 0);
        }else{
            return null;
        }}finally{
        c.close();}
    }
    /**
     * Returns every SQUIZZ row; the count is logged with print, without a line break.
     */
    public ArrayList<Squizz> getSquizz(){
        Cursor mCursor = bdd.query("SQUIZZ", new String[] { "ID","MARQUE","TEXTE1", "TEXTE2", "IMAGE", "BGCOLOR", "TEXTCOLOR", "BANNER", "PRESENTATION","MESSAGE","IMAGESCORE","IMAGEQUIZZ","WITHMASK","BTLABEL","BTTARGET"}, null,null,null,null,null);
        ArrayList<Squizz> mSquizz = new ArrayList<Squizz>();
        try{
        int mcount = mCursor.getCount();
        System.out.print("DB squizz mcount=>"+mcount);
        if (mcount > 0){
            for (int i=0; i<mcount; i++){
                mSquizz.add(cursorToSquizz(mCursor, i));
            }
            mCursor.close();
        }
        } finally {
            mCursor.close();
        }
        return mSquizz;
    }

    /**
     * Writes the item's ID explicitly into the AUTOINCREMENT column, so rows keep the ids the
     * items carry.
     */
    public long insertSquizzQuestions(SquizzQuestions item) {
        ContentValues values = new ContentValues();
        values.put("ID", item.getId());
        values.put("QUESTION", item.getQuestion());
        values.put("ANSWERS", item.getAnswers());
        values.put("ANSWERSMASK", item.getAnswersMask());
        values.put("SORTING", item.getSorting());
        values.put("SUCCESSCOUNT", item.getSuccessCount());
        values.put("ANSWERCOUNT", item.getAnswerCount());
        values.put("SQUIZZID", item.getSquizzId());
        values.put("CORRECTION", item.getCorrection());
        values.put("DOCS", item.getDocs());
        return bdd.insert("SQUIZZQUESTIONS", null, values);
    }
    public int updateSquizzQuestions(int i, SquizzQuestions item) {
        ContentValues values = new ContentValues();
        values.put("ID", item.getId());
        values.put("QUESTION", item.getQuestion());
        values.put("ANSWERS", item.getAnswers());
        values.put("ANSWERSMASK", item.getAnswersMask());
        values.put("SORTING", item.getSorting());
        values.put("SUCCESSCOUNT", item.getSuccessCount());
        values.put("ANSWERCOUNT", item.getAnswerCount());
        values.put("SQUIZZID", item.getSquizzId());
        values.put("CORRECTION", item.getCorrection());
        values.put("DOCS", item.getDocs());
        return bdd.update("SQUIZZQUESTIONS", values, "ID = " +i, null);
    }
    public int removeSquizzQuestionsWithID(int i) {
        return bdd.delete("SQUIZZQUESTIONS", "ID = " +i, null);
    }
    
    /**
     * The projection order ID, QUESTION, ANSWERS, ANSWERSMASK, SORTING, SUCCESSCOUNT, ANSWERCOUNT,
     * SQUIZZID, CORRECTION, DOCS must match cursorToSquizzQuestions index by index.
     */
    public SquizzQuestions getSquizzQuestionsWithId(String i) {
        Cursor c = bdd.query("SQUIZZQUESTIONS", new String[] { "ID", "QUESTION", "ANSWERS", "ANSWERSMASK", "SORTING", "SUCCESSCOUNT", "ANSWERCOUNT", "SQUIZZID", "CORRECTION", "DOCS" }, " ID =?", new String[] { i }, null, null, null);
        try{
        if (c.getCount() > 0){
            return cursorToSquizzQuestions(c, 0);
        }else{
            return null;
        }}finally{
        c.close();}
    }
    /**
     * Returns the question rows of every SQUIZZ together, with no ordering clause.
     */
    public ArrayList<SquizzQuestions> getSquizzQuestions(){
        Cursor mCursor = bdd.query("SQUIZZQUESTIONS", new String[] { "ID", "QUESTION", "ANSWERS", "ANSWERSMASK", "SORTING", "SUCCESSCOUNT", "ANSWERCOUNT", "SQUIZZID", "CORRECTION", "DOCS" }, null,null,null,null,null);
        ArrayList<SquizzQuestions> mSquizzQuestions = new ArrayList<SquizzQuestions>();
        try{
        int mcount = mCursor.getCount();
        System.out.print("DB squizzQuestions mcount=>"+mcount);
        if (mcount > 0){
            for (int i=0; i<mcount; i++){
                mSquizzQuestions.add(cursorToSquizzQuestions(mCursor, i));
            }
            mCursor.close();
        }
        } finally {
            mCursor.close();
        }
        return mSquizzQuestions;
    }

    /**
     * Loads the questions of one SQUIZZ as Fqcm objects ordered by ID; SQUIZZID lands in idCat,
     * and the FQCM type is not read, so it keeps whatever a new Fqcm starts with.
     */
    public ArrayList<Fqcm> getFqcmsFromSquizz(int mainSquizzId) {
        System.out.println("FAERR  in getFqcmsFromSquizz id "+mainSquizzId);
        ArrayList<Fqcm> mFqcms = new ArrayList<Fqcm>();
        // The projection order ID, SQUIZZID, QUESTION, CORRECTION, ANSWERS, ANSWERSMASK, DOCS is
        // exactly the index order cursorToSquizzAnswers reads, so a column added here must be
        // added at the same position there.
        Cursor mCursor = bdd.query("SQUIZZQUESTIONS", new String[] { "ID", "SQUIZZID", "QUESTION", "CORRECTION", "ANSWERS", "ANSWERSMASK", "DOCS" }, " SQUIZZID =" +mainSquizzId , null, null, null, "ID ASC");
        try{
            int mcount = mCursor.getCount();
            System.out.println("FAERR  getFqcmsFromSquizz mcount :"+ mcount);
            if(mcount > 0) {
                for (int i = 0; i < mcount; i++) {
                    System.out.println("FAERR  getFqcmsFromSquizz in for i :"+ i);
                    // cursorToSquizzAnswers closes the cursor after it reads the last index, so
                    // the loop must not touch the cursor after its final pass.
                    mFqcms.add(cursorToSquizzAnswers(mCursor, i));
                }
                mCursor.close();
            }
        } finally {
            mCursor.close();
        }
        return mFqcms;
    }


    /**
     * ID is left out so the AUTOINCREMENT column assigns it and insert returns that new id;
     * MODIFIED, HIDDEN and DELETED stay NULL.
     */
    public long insertQuizzAnswers(QuizzAnswers item) {
        ContentValues values = new ContentValues();
        values.put("QUIZZ_ID", item.getQuizzId());
        values.put("FQCM_ID", item.getFqcmId());
        values.put("CREATED", item.getCreated());
        values.put("IS_TRUE", item.getIsTrue());
        values.put("ANSWER", item.getAnswer());
        return bdd.insert("QUIZZ_ANSWERS", null, values);
    }
    /**
     * Unlike insertQuizzAnswers, this also writes ID from the item, while the row is found by i.
     */
    public int updateQuizzAnswers(int i, QuizzAnswers item) {
        ContentValues values = new ContentValues();
        values.put("ID", item.getId());
        values.put("QUIZZ_ID", item.getQuizzId());
        values.put("FQCM_ID", item.getFqcmId());
        values.put("CREATED", item.getCreated());
        values.put("IS_TRUE", item.getIsTrue());
        values.put("ANSWER", item.getAnswer());
        return bdd.update("QUIZZ_ANSWERS", values, "ID = " +i, null);
    }
    public int removeQuizzAnswersWithID(int i) {
        return bdd.delete("QUIZZ_ANSWERS", "ID = " +i, null);
    }
    
    /**
     * The int id is concatenated into the WHERE clause; null comes back when no row matches.
     */
    public QuizzAnswers getQuizzAnswersWithId(int i) {
        Cursor c = bdd.query("QUIZZ_ANSWERS", new String[] { "ID","QUIZZ_ID","FQCM_ID", "CREATED", "IS_TRUE", "ANSWER" }, " ID =" +i , null, null, null, null);
        try{
        if (c.getCount() > 0){
            return cursorToQuizzAnswers(c, 0);
        }else{
            return null;
        }}finally{
        c.close();}
    }
    /**
     * There is no ORDER BY: if one question was answered in several quizzes, which of its rows
     * comes back first is up to SQLite.
     */
    public QuizzAnswers getQuizzAnswersForQuestion(int fqcmId) {
        Cursor c = bdd.query("QUIZZ_ANSWERS", new String[] { "ID","QUIZZ_ID","FQCM_ID","CREATED", "IS_TRUE", "ANSWER" }, " FQCM_ID =" +fqcmId , null, null, null, null);
        try{
            if (c.getCount() > 0){
                return cursorToQuizzAnswers(c, 0);
            }else{
                return null;
            }}finally{
            c.close();}
    }
    /**
     * All answers recorded for quiz i; the lowercase quizz_id in the clause is matched by SQLite
     * to the QUIZZ_ID column.
     */
    public ArrayList<QuizzAnswers> getQuizzAnswers(int i){
        Cursor mCursor = bdd.query("QUIZZ_ANSWERS", new String[] { "ID", "QUIZZ_ID", "FQCM_ID", "CREATED", "IS_TRUE", "ANSWER" }, "quizz_id="+i,null,null,null,null);
        ArrayList<QuizzAnswers> mQuizzAnswers = new ArrayList<QuizzAnswers>();
        try{
        int mcount = mCursor.getCount();
        if (mcount > 0){
            for (int i2=0; i2<mcount; i2++){
                mQuizzAnswers.add(cursorToQuizzAnswers(mCursor, i2));
            }
        }
        } finally {
            mCursor.close();
        }
        return mQuizzAnswers;
    }
    /**
     * Sorts by ID descending with LIMIT 1, so the loop runs at most once and yields the highest
     * id, for example 12 when ids 1 to 12 exist; an empty table returns 0.
     */
    public int getLastQuizzAnswersId(){
        Cursor mCursor = bdd.query("QUIZZ_ANSWERS", new String[] { "ID", "QUIZZ_ID", "FQCM_ID", "CREATED", "IS_TRUE", "ANSWER" }, null,null,null,null,"ID DESC","1");
        int idLast = 0;
        try{
            int mcount = mCursor.getCount();
            if (mcount > 0){
                for (int i2=0; i2<mcount; i2++){
                    idLast = (cursorToQuizzAnswers(mCursor, i2).getId());
                }
            }
         } finally {
            mCursor.close();
        }
        return idLast;
    }
    /**
     * Uses the SYNC value under quizzAnswers as a row id threshold: with 12 stored, rows 13 and 14
     * are returned and rows up to 12 are not. A missing key reads as 0, so every row is returned.
     */
    public ArrayList<QuizzAnswers> getQuizzAnswersForSync(){
        // The threshold is read twice, once for the log and once for the query; nothing writes to
        // SYNC in between, so both reads agree.
        System.out.println("getSyncTimeWithKey lastQuizzAnswersId=>"+getSyncTimeWithKey("quizzAnswers"));
        Cursor mCursor = bdd.query("QUIZZ_ANSWERS", new String[] { "ID", "QUIZZ_ID", "FQCM_ID", "CREATED", "IS_TRUE", "ANSWER" }, "id>"+getSyncTimeWithKey("quizzAnswers"),null,null,null,null);
        ArrayList<QuizzAnswers> mQuizzAnswers = new ArrayList<QuizzAnswers>();
        try{
        int mcount = mCursor.getCount();
        if (mcount > 0){
            for (int i=0; i<mcount; i++){
                mQuizzAnswers.add(cursorToQuizzAnswers(mCursor, i));
            }
        }
         } finally {
            mCursor.close();
        }
        return mQuizzAnswers;
    }
    /**
     * Only the answers flagged is_true=1 for quiz i, so the list length is the number of right
     * answers stored for that quiz.
     */
    public ArrayList<QuizzAnswers> getQuizzAnswersPositive(int i){
        Cursor mCursor = bdd.query("QUIZZ_ANSWERS", new String[] { "ID", "QUIZZ_ID", "FQCM_ID", "CREATED", "IS_TRUE", "ANSWER" }, "is_true=1 and quizz_id="+i,null,null,null,null);
        ArrayList<QuizzAnswers> mQuizzAnswers = new ArrayList<QuizzAnswers>();
        try{
        int mcount = mCursor.getCount();
        if (mcount > 0){
            for (int i2=0; i2<mcount; i2++){
                mQuizzAnswers.add(cursorToQuizzAnswers(mCursor, i2));
            }
        }
        } finally {
            mCursor.close();
        }
        return mQuizzAnswers;
    }
    /**
     * ID is left to AUTOINCREMENT and the returned rowid is the new quiz id. NOTE is NOT NULL, so
     * a null note makes insert return -1; USER_ID, MODIFIED, HIDDEN and DELETED stay NULL.
     */
    public long insertQuizz(Quizz item) {
        ContentValues values = new ContentValues();
        values.put("CATEGORY_ID", item.getCategoryId());
        values.put("CREATED", item.getCreated());
        values.put("NOTE", item.getNote());
        return bdd.insert("QUIZZ", null, values);
    }
    /**
     * Finds the row by i and overwrites only ID, CATEGORY_ID, CREATED and NOTE.
     */
    public int updateQuizz(int i, Quizz item) {
        ContentValues values = new ContentValues();
        values.put("ID", item.getId());
        values.put("CATEGORY_ID", item.getCategoryId());
        values.put("CREATED", item.getCreated());
        values.put("NOTE", item.getNote());
        return bdd.update("QUIZZ", values, "ID = " +i, null);
    }
    public int removeQuizzWithID(int i) {
        return bdd.delete("QUIZZ", "ID = " + i, null);
    }
    
    public Quizz getQuizzWithId(int i) {
        Cursor c = bdd.query("QUIZZ", new String[] { "ID","CATEGORY_ID", "CREATED", "NOTE" }, " ID =" +i , null, null, null, null);
        try{
        if (c.getCount() > 0){
            return cursorToQuizz(c, 0);
        }else{
            return null;
        }}finally{
        c.close();}
    }
    /**
     * Every quiz, including those whose note is still empty, in SQLite's order.
     */
    public ArrayList<Quizz> getQuizz(){
        Cursor mCursor = bdd.query("QUIZZ", new String[] { "ID","CATEGORY_ID", "CREATED", "NOTE" }, null,null,null,null,null);
        ArrayList<Quizz> mQuizz = new ArrayList<Quizz>();
        try{
        int mcount = mCursor.getCount();
        if (mcount > 0){
            for (int i=0; i<mcount; i++){
                mQuizz.add(cursorToQuizz(mCursor, i));
            }
        }
        } finally {
            mCursor.close();
        }
        return mQuizz;
    }
    /**
     * Highest id among quizzes with a non-empty note, 0 if none: with quiz 5 noted and quiz 6
     * still holding '', the result is 5.
     */
    public int getLastQuizzId(){
        Cursor mCursor = bdd.query("QUIZZ", new String[] { "ID","CATEGORY_ID", "CREATED", "NOTE" }, "note!=''",null,null,null,"ID DESC","1");
        int idLast = 0;
        try{
        int mcount = mCursor.getCount();
        if (mcount > 0){
            for (int i=0; i<mcount; i++){
                idLast = (cursorToQuizz(mCursor, i).getId());
            }
        }
        } finally {
            mCursor.close();
        }
        return idLast;
    }
    /**
     * Combines both filters: a non-empty note and an id above the SYNC value under quizz, read the
     * same way as in getQuizzAnswersForSync.
     */
    public ArrayList<Quizz> getQuizzForSync(){
        System.out.println("getSyncTimeWithKey lastQuizzId=>"+getSyncTimeWithKey("quizz"));
        Cursor mCursor = bdd.query("QUIZZ", new String[] { "ID","CATEGORY_ID", "CREATED", "NOTE" }, "note!='' and id>"+getSyncTimeWithKey("quizz"),null,null,null,null);
        ArrayList<Quizz> mQuizz = new ArrayList<Quizz>();
        try{
        int mcount = mCursor.getCount();
        if (mcount > 0){
            for (int i=0; i<mcount; i++){
                mQuizz.add(cursorToQuizz(mCursor, i));
            }
        }
        } finally {
            mCursor.close();
        }
        return mQuizz;
    }
    /**
     * Appends a row without checking for an existing key and leaves ID NULL, since only KEY and
     * TIME are set.
     */
    public long insertSync(String key,int time) {
        ContentValues values = new ContentValues();
        values.put("KEY", key);
        values.put("TIME", time);
        return bdd.insert("SYNC", null, values);
    }
    /**
     * Rewrites TIME for every row holding the key and returns how many there were; if the key is
     * absent nothing is written and 0 comes back, so a missing key has to be created with
     * insertSync.
     */
    public long updatetSync(String key, int time) {
        ContentValues values = new ContentValues();
        values.put("KEY", key);
        values.put("TIME", time);
        return bdd.update("SYNC", values, "KEY = ?", new String[] { key });
    }
    /**
     * Deletes every row with the key; getSyncTimeWithKey then reads 0 for it.
     */
    public int removeSyncWithKey(String key) {
        return bdd.delete("SYNC", "KEY = ?", new String[] { key });
    }
    /**
     * Reads TIME, index 2 of the projection, from the first row for the key; no row yields 0,
     * which makes id > 0 select every row in the sync queries.
     */
    public int getSyncTimeWithKey(String key){
        Cursor mCursor = bdd.query("SYNC", new String[] { "ID", "KEY", "TIME" }, " KEY =?", new String[] { key },null,null,null);
        int result = 0;
        try{
            if (mCursor.getCount() > 0){
                mCursor.moveToPosition(0);
                return mCursor.getInt(2);
            }else{
                result = 0;
            }
        } finally {
            mCursor.close();  
        }
        return result;
    }
    /**
     * NAME is filled from getTitle; every UE column except name is NOT NULL.
     */
    public long insertUe(Ue item) {
        ContentValues values = new ContentValues();
        values.put("ID", item.getId());
        values.put("NAME", item.getTitle());
        values.put("HIDDEN", item.getHidden());
        values.put("DELETED", item.getDeleted());
        values.put("CREATED", item.getCreated());
        values.put("MODIFIED", item.getModified());
        return bdd.insert("UE", null, values);
    }
    public int updateUe(int i, Ue item) {
        ContentValues values = new ContentValues();
        values.put("ID", item.getId());
        values.put("NAME", item.getTitle());
        values.put("HIDDEN", item.getHidden());
        values.put("DELETED", item.getDeleted());
        values.put("CREATED", item.getCreated());
        values.put("MODIFIED", item.getModified());
        return bdd.update("UE", values, "ID = " +i, null);
    }
    public int removeUeWithID(int i) {
        return bdd.delete("UE", "ID = " +i, null);
    }
    
    /**
     * Projects only ID and NAME, the two columns cursorToUe reads.
     */
    public Ue getUeWithId(int i) {
        Cursor c = bdd.query("UE", new String[] { "ID", "NAME" }, " ID =" +i , null, null, null, null);
        try{
        if (c.getCount() > 0){
            return cursorToUe(c, 0);
        }else{
            return null;
        }}finally{
        c.close();}
    }
    /**
     * All UE rows regardless of hidden or deleted, in SQLite's order.
     */
    public ArrayList<Ue> getUe(){
        Cursor mCursor = bdd.query("UE", new String[] { "ID", "NAME" }, null,null,null,null,null);
        ArrayList<Ue> mUe = new ArrayList<Ue>();
        try{
            int mcount = mCursor.getCount();
            if (mcount > 0){
                for (int i=0; i<mcount; i++){
                    mUe.add(cursorToUe(mCursor, i));
                }
            }
        } finally {
            mCursor.close();  
        }
        return mUe;
    }
    /**
     * RANK has seven NOT NULL text columns (NAME, MOYENNE, IMAGE, IMAGE_PATH, FIRSTNAME, LASTNAME,
     * SCHOOL_NAME); a null in any of them makes insert return -1.
     */
    public long insertRank(Rank item) {
        ContentValues values = new ContentValues();
        values.put("ID", item.getId());
        values.put("USERID", item.getUserId());
        values.put("RANK", item.getRank());
        values.put("SCORE", item.getScore());
        values.put("NAME", item.getName());
        values.put("MOYENNE", item.getMoyenne());
        values.put("IMAGE", item.getImage());
        values.put("IMAGE_PATH", item.getImagePath());
        values.put("FIRSTNAME", item.getFirstName());
        values.put("LASTNAME", item.getLastName());
        values.put("NBQUIZZ", item.getNbquizz());
        values.put("VICTOIRE", item.getVictoire());
        values.put("SCHOOL_NAME", item.getSchoolName());
        values.put("TYPE", item.getType());
        values.put("DELETED", item.getDeleted());
        values.put("HIDDEN", item.getHidden());
        return bdd.insert("RANK", null, values);
    }
    /**
     * Finds rows by the ID column, whereas getRankWithId looks rows up by USERID.
     */
    public int updateRank(int i, Rank item) {
        ContentValues values = new ContentValues();
        values.put("ID", item.getId());
        values.put("USERID", item.getUserId());
        values.put("RANK", item.getRank());
        values.put("SCORE", item.getScore());
        values.put("NAME", item.getName());
        values.put("MOYENNE", item.getMoyenne());
        values.put("IMAGE", item.getImage());
        values.put("IMAGE_PATH", item.getImagePath());
        values.put("FIRSTNAME", item.getFirstName());
        values.put("LASTNAME", item.getLastName());
        values.put("NBQUIZZ", item.getNbquizz());
        values.put("VICTOIRE", item.getVictoire());
        values.put("SCHOOL_NAME", item.getSchoolName());
        values.put("TYPE", item.getType());
        values.put("DELETED", item.getDeleted());
        values.put("HIDDEN", item.getHidden());
        return bdd.update("RANK", values, "ID = " +i, null);
    }
    public int removeRankWithID(int i) {
        return bdd.delete("RANK", "ID = " +i, null);
    }
    
    /**
     * Filters on USERID, not ID, so it takes a user id while updateRank and removeRankWithID take
     * a row ID; the projection order matches cursorToRank.
     */
    public Rank getRankWithId(int i) {
        Cursor c = bdd.query("RANK", new String[] { "USERID","RANK", "SCORE", "NAME", "MOYENNE", "IMAGE","TYPE" }, " USERID =" +i , null, null, null, null);
        try{
        if (c.getCount() > 0){
            return cursorToRank(c, 0);
        }else{
            return null;
        }}finally{
        c.close();}
    }
    /**
     * The type String is bound against the INTEGER TYPE column, where affinity makes "2" equal 2;
     * results run from the highest SCORE down.
     */
    public ArrayList<Rank> getRank(String type){
        Cursor mCursor = bdd.query("RANK", new String[] { "USERID","RANK", "SCORE", "NAME", "MOYENNE", "IMAGE","TYPE" }, "TYPE=?",new String[] { type },null,null,"SCORE DESC");
        ArrayList<Rank> mRank = new ArrayList<Rank>();
        try{
        int mcount = mCursor.getCount();
        if (mcount > 0){
            for (int i=0; i<mcount; i++){
                mRank.add(cursorToRank(mCursor, i));
            }
        }
        } finally {
            mCursor.close();  
        }
        return mRank;
    }

    /**
     * NAME comes from getTitle and REGION from getRegion; every column but name and region is NOT
     * NULL.
     */
    public long insertSchool(School item) {
        ContentValues values = new ContentValues();
        values.put("ID", item.getId());
        values.put("NAME", item.getTitle());
        values.put("REGION", item.getRegion());
        values.put("HIDDEN", item.getHidden());
        values.put("DELETED", item.getDeleted());
        values.put("CREATED", item.getCreated());
        values.put("MODIFIED", item.getModified());
        return bdd.insert("SCHOOL", null, values);
    }
    public int updateSchool(int i, School item) {
        ContentValues values = new ContentValues();
        values.put("ID", item.getId());
        values.put("NAME", item.getTitle());
        values.put("REGION", item.getRegion());
        values.put("HIDDEN", item.getHidden());
        values.put("DELETED", item.getDeleted());
        values.put("CREATED", item.getCreated());
        values.put("MODIFIED", item.getModified());
        return bdd.update("SCHOOL", values, "ID = " +i, null);
    }
    public int removeSchoolWithID(int i) {
        return bdd.delete("SCHOOL", "ID = " +i, null);
    }
    
    public School getSchoolWithId(int i) {
        Cursor c = bdd.query("SCHOOL", new String[] { "ID", "NAME","REGION" }, " ID =" +i , null, null, null, null);
        try{
        if (c.getCount() > 0){
            return cursorToSchool(c, 0);
        }else{
            return null;
        }}finally{
        c.close();}
    }
    /**
     * Strips single quotes and splices the rest into a LIKE '%...%' pattern, so "l'ecole" searches
     * for names containing "lecole"; % and _ in the input still act as wildcards. Matching ignores
     * case for ASCII letters, and results are sorted by NAME.
     */
    public ArrayList<School> getSchoolFromStr(String name){
        Cursor mCursor = bdd.query("SCHOOL", new String[] { "ID", "NAME","REGION" }, " NAME LIKE '%" + name.replace("'","") + "%'",null,null,null,"NAME ASC");
        ArrayList<School> mSchool = new ArrayList<School>();
        try{
        int mcount = mCursor.getCount();
        if (mcount > 0){
            for (int i=0; i<mcount; i++){
                mSchool.add(cursorToSchool(mCursor, i));
            }
        }
        } finally {
            mCursor.close();  
        }
        return mSchool;
    }
    /**
     * Every SCHOOL row sorted by NAME; cursorToSchool closes the cursor after the last one.
     */
    public ArrayList<School> getSchool(){
        Cursor mCursor = bdd.query("SCHOOL", new String[] { "ID", "NAME","REGION" }, null,null,null,null,"NAME ASC");
        ArrayList<School> mSchool = new ArrayList<School>();
        try{
            int mcount = mCursor.getCount();
            if (mcount > 0){
                for (int i=0; i<mcount; i++){
                    mSchool.add(cursorToSchool(mCursor, i));
                }
            }
        } finally {
            mCursor.close();  
        }
        return mSchool;
    }

    /**
     * Maps getTitle to NAME, getImg to IMAGE and getParent to PARENT_ID; all thirteen CATEGORIES
     * columns are NOT NULL, so every getter must yield a value.
     */
    public long insertCategory(Category item) {
        ContentValues values = new ContentValues();
        values.put("ID", item.getId());
        values.put("NAME", item.getTitle());
        values.put("TEXTE", item.getTexte());
        values.put("IMAGE", item.getImg());
        values.put("PARENT_ID", item.getParent());
        values.put("SORTING", item.getSorting());
        values.put("HASCHILD", item.getHasChild());
        values.put("UE_ID", item.getUeId());
        values.put("CREATED", item.getCreated());
        values.put("MODIFIED", item.getModified());
        values.put("DELETED", item.getDeleted());
        values.put("HIDDEN", item.getHidden());
        values.put("USER_ID", item.getUserId());
        return bdd.insert("CATEGORIES", null, values);
    }
    public int updateCategory(int i, Category item) {
        ContentValues values = new ContentValues();
        values.put("ID", item.getId());
        values.put("NAME", item.getTitle());
        values.put("TEXTE", item.getTexte());
        values.put("IMAGE", item.getImg());
        values.put("PARENT_ID", item.getParent());
        values.put("SORTING", item.getSorting());
        values.put("HASCHILD", item.getHasChild());
        values.put("UE_ID", item.getUeId());
        values.put("CREATED", item.getCreated());
        values.put("MODIFIED", item.getModified());
        values.put("DELETED", item.getDeleted());
        values.put("HIDDEN", item.getHidden());
        values.put("USER_ID", item.getUserId());
        return bdd.update("CATEGORIES", values, "ID = " +i, null);
    }
    public int removeCategoryWithID(int i) {
        return bdd.delete("CATEGORIES", "ID = " +i, null);
    }
    
    /**
     * The projection order ID, NAME, IMAGE, PARENT_ID, SORTING, HASCHILD, UE_ID, TEXTE is the
     * index order of cursorToCategory.
     */
    public Category getCategoryWithId(String i) {
        Cursor c = bdd.query("CATEGORIES", new String[] { "ID", "NAME", "IMAGE", "PARENT_ID", "SORTING", "HASCHILD","UE_ID","TEXTE" }, " ID =?", new String[] { i }, null, null, null);
        try{
        if (c.getCount() > 0){
            return cursorToCategory(c, 0);
        }else{
            return null;
        }}finally{
        c.close();}
    }

    /**
     * Picks at most one category at random, so the list holds 0 or 1 entries; candidates belong to
     * the given ue or to ue 0.
     */
    public ArrayList<Category> getRandCategory(String ueId){
        ArrayList<Category> mCategories = new ArrayList<Category>();

        Cursor mCursor = bdd.query("CATEGORIES",
                new String[] { "ID", "NAME", "IMAGE", "PARENT_ID", "SORTING",
                        "HASCHILD","UE_ID","TEXTE" },
                "( ue_id=? or ue_id=0) and "+
                        "deleted=0 and hidden=0 and name!='0' and name!='' and texte not like '%http://%'",
                new String[] { ueId },null,null,"RANDOM()","1"
        );
        try{
            int mcount = mCursor.getCount();
            if (mcount > 0){
                for (int i=0; i<mcount; i++){
                    mCategories.add(cursorToCategory(mCursor, i));
                    if(i==(mcount-1)){
                        mCursor.close();
                    }
                }
            }
        } finally {
            mCursor.close();
        }
        return mCategories;
    }

    /**
     * Returns all qualifying children of parentId in random order. For example, called with ueId 2
     * for a parent whose children all have ue_id 4, the first query finds nothing and the second,
     * which drops the ue condition, returns those children.
     */
    public ArrayList<Category> getRandCategories(String parentId,String ueId){
        ArrayList<Category> mCategories = new ArrayList<Category>();

        Cursor mCursor = bdd.query( "CATEGORIES",
                                    new String[] { "ID", "NAME", "IMAGE", "PARENT_ID", "SORTING",
                                    "HASCHILD","UE_ID","TEXTE" },
                    "parent_id = ? and ( ue_id=? or ue_id=0) and "+
                    "deleted=0 and hidden=0 and name!='0' and name!='' and texte not like '%http://%'",
                    new String[] { parentId, ueId },null,null,"RANDOM()"
        );
        // The first cursor is closed before it is replaced; the cursor kept here is closed in the
        // finally block.
        if(mCursor.getCount()==0){
            mCursor.close();
            mCursor = bdd.query( "CATEGORIES",
                    new String[] { "ID", "NAME", "IMAGE", "PARENT_ID", "SORTING",
                            "HASCHILD","UE_ID","TEXTE" },
                    "parent_id = ? and deleted=0 and hidden=0 and name!='0' and name!='' and texte not like '%http://%'",
                    new String[] { parentId },null,null,"RANDOM()"
            );
        }

        try{
            int mcount = mCursor.getCount();
            if ( mCursor != null && mcount > 0){
                for (int i=0; i<mcount; i++){
                    mCategories.add(cursorToCategory(mCursor, i));
                    if(i==(mcount-1)){
                        mCursor.close();
                    }
                }
            }
         } finally {
            mCursor.close();
        }
        return mCategories;
    }
    /**
     * Children of parentId for exactly the given ue, with no fallback to ue 0 or to other ues,
     * ordered by SORTING; hidden, deleted and unnamed ones are left out.
     */
    public ArrayList<Category> getCategories(String parentId,String ueId){
        ArrayList<Category> mCategories = new ArrayList<Category>();

        Cursor mCursor = bdd.query("CATEGORIES",
                                            new String[] {  "ID", "NAME", "IMAGE", "PARENT_ID",
                                                         "SORTING", "HASCHILD","UE_ID",
                                                            "TEXTE" },
                                            "parent_id = ? and ( ue_id=?) and "+
                "deleted=0 and hidden=0 and name!='0' and name!=''",
                                            new String[] { parentId, ueId },null,null,"SORTING ASC");
        try{
            int mcount = mCursor.getCount();
            if (mcount > 0){
                for (int i=0; i<mcount; i++){
                    mCategories.add(cursorToCategory(mCursor, i));
                    if(i==(mcount-1)){
                        mCursor.close();
                    }
                }
            }
        } finally {
            mCursor.close();
        }
        return mCategories;
    }
    /**
     * Does not create USERCONFIG; it relies on cleanDB, run by open(), having created it when
     * missing. Most text columns are NOT NULL, so a null from any of those getters makes insert
     * return -1.
     */
    public long insertUserConfig(UserConfig item) {
        ContentValues values = new ContentValues();
        values.put("ID", item.getId());
        values.put("NOM", item.getNom());
        values.put("PRENOM", item.getPrenom());
        values.put("EMAIL", item.getEmail());
        values.put("PSEUDO", item.getPseudo());
        values.put("GENDER", item.getGender());
        values.put("SCHOOL", item.getSchool());
        values.put("UE", item.getUe());
        values.put("MUSIQUE", item.getMusique());
        values.put("SONORE", item.getSonore());
        values.put("DEFIS", item.getDefis());
        values.put("CHAT", item.getChat());
        values.put("FRIENDS", item.getFriends());
        values.put("FBID", item.getFbid());
        values.put("RANK", item.getRank());
        values.put("SCORE", item.getScore());
        values.put("MOYENNE", item.getMoyenne());
        values.put("NBQUIZZ", item.getNbquizz());
        values.put("VICTOIRE", item.getVictoire());
        values.put("IMAGE", item.getImage());
        values.put("PASSWORD", item.getPassword());
        values.put("LEVELS", item.getLevels());
        values.put("PREMIUM", item.getPremium());
        values.put("PHONE", item.getPhone());
        values.put("RGPD1", item.getRgpd1());
        values.put("RGPD2", item.getRgpd2());
        values.put("DATA", item.getData());
        values.put("REGION", item.getRegion());
        return bdd.insert("USERCONFIG", null, values);
    }
    /**
     * Finds the row by the item's own id, so the stored row must already carry that ID; 0 rows
     * updated means no such row.
     */
    public int updateUserConfig(UserConfig item) {
        ContentValues values = new ContentValues();
        values.put("ID", item.getId());
        values.put("NOM", item.getNom());
        values.put("PRENOM", item.getPrenom());
        values.put("PSEUDO", item.getPseudo());
        values.put("EMAIL", item.getEmail());
        values.put("GENDER", item.getGender());
        values.put("SCHOOL", item.getSchool());
        values.put("UE", item.getUe());
        values.put("MUSIQUE", item.getMusique());
        values.put("SONORE", item.getSonore());
        values.put("DEFIS", item.getDefis());
        values.put("CHAT", item.getChat());
        values.put("FRIENDS", item.getFriends());
        values.put("FBID", item.getFbid());
        values.put("RANK", item.getRank());
        values.put("SCORE", item.getScore());
        values.put("MOYENNE", item.getMoyenne());
        values.put("NBQUIZZ", item.getNbquizz());
        values.put("VICTOIRE", item.getVictoire());
        values.put("IMAGE", item.getImage());
        values.put("PASSWORD", item.getPassword());
        values.put("LEVELS", item.getLevels());
        values.put("PREMIUM", item.getPremium());
        values.put("PHONE", item.getPhone());
        values.put("RGPD1", item.getRgpd1());
        values.put("RGPD2", item.getRgpd2());
        values.put("DATA", item.getData());
        values.put("REGION", item.getRegion());
        return bdd.update("USERCONFIG", values, "ID = " +item.getId(), null);
    }
    public int removeUserConfigWithID(int i) {
        return bdd.delete("USERCONFIG", "ID = " +i, null);
    }
    
    /**
     * The projection, with PSEUDO after LEVELS at index 21, is the index order cursorToUserConfig
     * reads; getUserConfig repeats the same list and the two must stay in step.
     */
    public UserConfig getUserConfigWithId(String i) {
        Cursor c = bdd.query("USERCONFIG", new String[] { "ID", "NOM","PRENOM", "EMAIL", "GENDER", "SCHOOL",
                "UE","MUSIQUE","SONORE","DEFIS","CHAT","FRIENDS","FBID",
                "RANK","SCORE","MOYENNE","NBQUIZZ","VICTOIRE","IMAGE","PASSWORD",
                "LEVELS","PSEUDO","PREMIUM","PHONE","RGPD1","RGPD2",
                "DATA","REGION" }, " ID =?", new String[] { i }, null, null, null);
        try{
        if (c.getCount() > 0){
            return cursorToUserConfig(c, 0);
        }else{
            return null;
        }}finally{
        c.close();}
    }
    /**
     * Returns the first USERCONFIG row SQLite yields, with LIMIT 1 and no ORDER BY, or null when
     * the table is empty.
     */
    public UserConfig getUserConfig() {
        Cursor c = null;
        try{
            c = bdd.query("USERCONFIG", new String[] { "ID", "NOM","PRENOM", "EMAIL", "GENDER", "SCHOOL",
                    "UE","MUSIQUE","SONORE","DEFIS","CHAT","FRIENDS","FBID",
                    "RANK","SCORE","MOYENNE","NBQUIZZ","VICTOIRE","IMAGE","PASSWORD",
                    "LEVELS","PSEUDO","PREMIUM","PHONE","RGPD1","RGPD2",
                    "DATA","REGION" }, null, null, null, null, null,"1");
            if (c.getCount() > 0){
                return cursorToUserConfig(c, 0);
            }else{
                return null;
            }
        }catch (SQLiteException SQLex){
            // Unreadable user table: reset the auth state and send the user back to signup
            System.out.println("STATS READATA 31");
            main.writeData("nok#","auth");
            main.loadSignup();
            return null;
        }finally{
            if(c!=null) {
                c.close();
            }
        }
    }
    /**
     * LEVEL is always stored as 0 and FQCM takes getType; all nineteen columns are set, so none of
     * the table defaults apply.
     */
    public long insertFqcm(Fqcm item) {
        ContentValues values = new ContentValues();
        values.put("ID", item.getId());
        values.put("CATEGORY_ID", item.getIdCat());
        values.put("FQCM", item.getType());
        values.put("QUESTION", item.getQuestion());
        values.put("CORRECTION", item.getCorrection());
        values.put("ANSWERS", item.getAnswers());
        values.put("ANSWERS_MASK", item.getAnswersMask());
        values.put("USER_ID", item.getUserId());
        values.put("CREATED", item.getCreated());
        values.put("MODIFIED", item.getModified());
        values.put("DELETED", item.getDeleted());
        values.put("HIDDEN", item.getHidden());
        values.put("SORTING", item.getSorting());
        values.put("DOCS", item.getDocs());
        values.put("IS_IMAGE", item.getIsImage());
        values.put("ANSWER_COUNT", item.getAnswerCount());
        values.put("LEVEL", 0);
        values.put("SUCCESS_COUNT", item.getSuccessCount());
        values.put("PREMIUM", item.getPremium());
        return bdd.insert("FICHES_QCM", null, values);
    }
    /**
     * Also forces LEVEL back to 0 on every update, whatever the row held.
     */
    public int updateFqcm(int i, Fqcm item) {
        ContentValues values = new ContentValues();
        values.put("ID", item.getId());
        values.put("CATEGORY_ID", item.getIdCat());
        values.put("FQCM", item.getType());
        values.put("QUESTION", item.getQuestion());
        values.put("CORRECTION", item.getCorrection());
        values.put("ANSWERS", item.getAnswers());
        values.put("ANSWERS_MASK", item.getAnswersMask());
        values.put("USER_ID", item.getUserId());
        values.put("CREATED", item.getCreated());
        values.put("MODIFIED", item.getModified());
        values.put("DELETED", item.getDeleted());
        values.put("HIDDEN", item.getHidden());
        values.put("SORTING", item.getSorting());
        values.put("DOCS", item.getDocs());

        values.put("IS_IMAGE", item.getIsImage());
        values.put("LEVEL", 0);
        values.put("ANSWER_COUNT", item.getAnswerCount());
        values.put("SUCCESS_COUNT", item.getSuccessCount());
        values.put("PREMIUM", item.getPremium());
        return bdd.update("FICHES_QCM", values, "ID = " +i, null);
    }
    public int removeFqcmWithID(int i) {
        return bdd.delete("FICHES_QCM", "ID = " + i, null);
    }

    /**
     * Builds a comma-separated list of count question marks, for example 3 gives "?,?,?", to pair
     * with a bound argument array of the same length.
     */
    private static String placeholders(int count) {
        StringBuilder sb = new StringBuilder();
        for (int k = 0; k < count; k++) {
            if (k > 0) {
                sb.append(',');
            }
            sb.append('?');
        }
        return sb.toString();
    }

    /**
     * Splits the id list on commas, trims each part, then binds one argument per part: "12, 7,30"
     * becomes "id in(?,?,?)" with 12, 7 and 30.
     */
    public ArrayList<Fqcm> getFqcmsFromIds(String ids){
        ArrayList<Fqcm> mFqcms = new ArrayList<Fqcm>();

        // Trimming makes a spaced part such as " 7" bind as "7", which the INTEGER affinity of id
        // then matches as 7.
        String[] idArgs = ids.split(",");
        for (int k = 0; k < idArgs.length; k++) {
            idArgs[k] = idArgs[k].trim();
        }
        // LIMIT 5 caps the result whatever the number of ids, and rows come in SQLite's order, not
        // the order of the list; a repeated id yields one row.
        Cursor mCursor = bdd.query("FICHES_QCM",
                new String[] { "ID", "CATEGORY_ID", "FQCM", "QUESTION",
                        "CORRECTION","ANSWERS", "ANSWERS_MASK", "DOCS" },
                "id in("+placeholders(idArgs.length)+")",
                idArgs,
                null,
                null,
                null,
                "5"
        );
        try{
            int mcount = mCursor.getCount();
            if (mcount > 0){
                for (int i=0; i<mcount; i++){
                    mFqcms.add(cursorToFqcm(mCursor, i));
                }
            }
        } finally {
            mCursor.close();
        }
        return mFqcms;
    }
    /**
     * Up to ten questions of one category drawn at random, deleted ones excluded; the premium=0
     * condition is dropped for premium users.
     */
    public ArrayList<Fqcm> getFqcmsForQuizz(String catId){
        ArrayList<Fqcm> mFqcms = new ArrayList<Fqcm>();
        String sql = "deleted=0 and premium=0 and category_id=?";
        System.out.println("Premium check => "+main.db.getUserConfig().getPremium());
        // Treats the user as premium unless the stored value is empty, "0" or "null", so "1" lifts
        // the filter; each getPremium call goes through main.db.getUserConfig(), which runs a
        // fresh query.
        if(!main.db.getUserConfig().getPremium().equals("") && !main.db.getUserConfig().getPremium().equals("0") && !main.db.getUserConfig().getPremium().equals("null") ){
            //on retire la verification de Premium si compte premium
            sql = "deleted=0 and category_id=?";
        }
        System.out.println("Premium check => "+sql);
        // RANDOM() is the first sort key, so HIDDEN and SORTING only order rows whose random
        // values tie; the picked rows and their order are random.
        Cursor mCursor = bdd.query("FICHES_QCM",
                new String[] { "ID", "CATEGORY_ID", "FQCM", "QUESTION",
                        "CORRECTION","ANSWERS", "ANSWERS_MASK","DOCS", "PREMIUM"},
                sql,
                new String[] { catId },
                null,
                null,
                "RANDOM(),HIDDEN ASC,SORTING ASC",
                "10"
        );
        if(mCursor.getCount()<10){
            mCursor.close();
            mCursor = bdd.query("FICHES_QCM",
                    new String[] { "ID", "CATEGORY_ID", "FQCM", "QUESTION",
                            "CORRECTION","ANSWERS", "ANSWERS_MASK", "DOCS", "PREMIUM" },
                    sql,
                    new String[] { catId },
                    null,
                    null,
                    "RANDOM(),HIDDEN ASC,SORTING ASC",
                    "10"
            );
        }
        try{
            int mcount = mCursor.getCount();
            if (mcount > 0){
                for (int i=0; i<mcount; i++){
                    mFqcms.add(cursorToFqcm(mCursor, i));
                }
            }
        } finally {
            mCursor.close();
        }
        return mFqcms;
    }
    /**
     * Rebuilds a quiz's question list with one FICHES_QCM lookup per answer row, so the list has
     * one entry per answer and holds null where the question is no longer stored.
     */
    public ArrayList<Fqcm> getFqcmsFromQuizz(int quizzId){
        ArrayList<Fqcm> mFqcms = new ArrayList<Fqcm>();
        Cursor mCursor = bdd.query("QUIZZ_ANSWERS",
                new String[] { "ID", "QUIZZ_ID", "FQCM_ID", "CREATED",
                        "IS_TRUE","ANSWER" },
                "quizz_id=" + quizzId,
                null,
                null,
                null,
                "quizz_id ASC"
        );
        try{
            int mcount = mCursor.getCount();
            if (mcount > 0){
                for (int i=0; i<mcount; i++){
                    mFqcms.add( getFqcmWithId(cursorToQuizzAnswers(mCursor, i).getFqcmId()) );
                }
            }
        } finally {
            mCursor.close();
        }
        return mFqcms;
    }

    /**
     * Every question, with no deleted or premium filter, sorted by QUESTION text.
     */
    public ArrayList<Fqcm> getAllFqcms() {
        ArrayList<Fqcm> mFqcm = new ArrayList<Fqcm>();
        Cursor mCursor = bdd.query( "FICHES_QCM",
                                    new String[] { "ID", "CATEGORY_ID", "FQCM", "QUESTION",
                                                   "CORRECTION","ANSWERS", "ANSWERS_MASK","DOCS"},
                                    null,
                                    null,
                                    null,
                                    null,
                                    "QUESTION ASC"
                );
        try{
            int mcount = mCursor.getCount();
            if (mcount > 0){
                for (int i=0; i<mcount; i++){
                    mFqcm.add(cursorToFqcm(mCursor, i));
                }
            }
        } finally {
            mCursor.close();
        }
        return mFqcm;
    }
    /**
     * One question from the whole table chosen at random; the list is empty when FICHES_QCM has no
     * rows.
     */
    public ArrayList<Fqcm> getRFqcm() {
        ArrayList<Fqcm> mFqcm = new ArrayList<Fqcm>();
        Cursor mCursor = bdd.query( "FICHES_QCM",
                            new String[] { "ID", "CATEGORY_ID", "FQCM", "QUESTION",
                                        "CORRECTION","ANSWERS","ANSWERS_MASK", "DOCS"},
                            null,
                            null,
                            null,
                            null,
                            "RANDOM()",
                            "1"
        );
        try{
            int mcount = mCursor.getCount();
            if (mcount > 0){
                for (int i=0; i<mcount; i++){
                    mFqcm.add(cursorToFqcm(mCursor, i));
                }
            }
        } finally {
            mCursor.close();
        }
        return mFqcm;
    }
    /**
     * Same premium rule as getFqcmsForQuizz, but no deleted filter and no limit, ordered by
     * SORTING.
     */
    public ArrayList<Fqcm> getFqcms(String catId){
        ArrayList<Fqcm> mFqcms = new ArrayList<Fqcm>(); 
        String sql = "premium=0 and category_id=?";
        if(!main.db.getUserConfig().getPremium().equals("") && !main.db.getUserConfig().getPremium().equals("0") && !main.db.getUserConfig().getPremium().equals("null") ){
            //on retire la verification de Premium si compte premium
            sql = "category_id=?";
        }

        Cursor mCursor = bdd.query("FICHES_QCM", new String[] { "ID", "CATEGORY_ID", "FQCM", "QUESTION","CORRECTION","ANSWERS","ANSWERS_MASK", "DOCS"}, sql, new String[] { catId }, null, null, "SORTING ASC");
        try{
            int mcount = mCursor.getCount();
            if (mcount > 0){
                for (int i=0; i<mcount; i++){
                    mFqcms.add(cursorToFqcm(mCursor, i));
                }
            }
        } finally {
            mCursor.close();
        }
        return mFqcms;
    }
    /**
     * The int id is concatenated into the clause; null when no row matches.
     */
    public Fqcm getFqcmWithId(int i) {
        Cursor c = bdd.query("FICHES_QCM", new String[] { "ID", "CATEGORY_ID", "FQCM", "QUESTION","CORRECTION","ANSWERS","ANSWERS_MASK","DOCS" }, " ID =" +i , null, null, null, null);
        try{
        if (c.getCount() > 0){
            return cursorToFqcm(c, 0);
        }else{
            return null;
        }}finally{
        c.close();}
    }

    /**
     * Reads eight columns by position, so callers must project ID, CATEGORY_ID, FQCM, QUESTION,
     * CORRECTION, ANSWERS, ANSWERS_MASK, DOCS first and in that order; extra columns such as
     * PREMIUM are ignored. It closes the cursor after reading the last index, for example index 2
     * of a three-row cursor.
     */
    private Fqcm cursorToFqcm(Cursor c, int i) {
        if (c.getCount() == 0){
            return null;
        }
        c.moveToPosition(i);
        Fqcm item = new Fqcm();
        item.setId(c.getInt(0));
        item.setIdCat(c.getInt(1));
        item.setType(c.getInt(2));
        item.setQuestion(c.getString(3));
        item.setCorrection(c.getString(4));
        item.setAnswers(c.getString(5));
        item.setAnswersMask(c.getString(6));
        item.setDocs(c.getString(7));
        if(i==(c.getCount()-1)){
            c.close();
        }
        return item;
    }

    /**
     * Indexes follow the getUserConfig projection; the cursor is closed when i is the last row.
     */
    private UserConfig cursorToUserConfig(Cursor c, int i) {
        if (c.getCount() == 0){
            return null;
        }
        UserConfig item = new UserConfig();
        c.moveToPosition(i);
        item.setId(c.getInt(0));
        item.setNom(c.getString(1));
        item.setPrenom(c.getString(2));
        item.setEmail(c.getString(3));
        item.setGender(c.getInt(4));
        item.setSchool(c.getInt(5));
        item.setUe(c.getInt(6));
        item.setMusique(c.getInt(7));
        item.setSonore(c.getInt(8));
        item.setDefis(c.getInt(9));
        item.setChat(c.getInt(10));
        item.setFriends(c.getInt(11));
        item.setFbid(c.getString(12));
        item.setRank(c.getInt(13));
        item.setScore(c.getInt(14));
        item.setMoyenne(c.getString(15));
        item.setNbquizz(c.getInt(16));
        item.setVictoire(c.getInt(17));
        item.setImage(c.getString(18));
        item.setPassword(c.getString(19));
        item.setLevels(c.getString(20));
        item.setPseudo(c.getString(21));

        item.setPremium(c.getString(22));
        item.setPhone(c.getString(23));
        item.setRgpd1(c.getString(24));
        item.setRgpd2(c.getString(25));
        item.setData(c.getString(26));
        item.setRegion(c.getInt(27));

        if(i==(c.getCount()-1)){
            c.close();
        }
        return item;
    }
    /**
     * Unlike cursorToFqcm, this leaves the cursor open; the calling getters close it.
     */
    private Category cursorToCategory(Cursor c, int i) {
        if (c.getCount() == 0){
            return null;
        }
        c.moveToPosition(i);
        Category item = new Category();
        item.setId(c.getInt(0));
        item.setTitle(c.getString(1));
        item.setImg(c.getString(2));
        item.setParent(c.getInt(3));
        item.setSorting(c.getInt(4));
        item.setHasChild(c.getInt(5));
        item.setUeId(c.getInt(6));
        item.setTexte(c.getString(7));
        return item;
    }

    /**
     * Fifteen columns read by position, following the SQUIZZ projection in getSquizzWithId and
     * getSquizz.
     */
    private Squizz cursorToSquizz(Cursor c, int i) {
        if (c.getCount() == 0){
            return null;
        }
        c.moveToPosition(i);
        Squizz item = new Squizz();
        item.setId(c.getInt(0));
        item.setMarque(c.getString(1));
        item.setTexte1(c.getString(2));
        item.setTexte2(c.getString(3));
        item.setImage(c.getString(4));
        item.setBgcolor(c.getString(5));
        item.setTextcolor(c.getString(6));
        item.setBanner(c.getString(7));
        item.setPresentation(c.getString(8));
        item.setMessage(c.getString(9));
        item.setImageScore(c.getString(10));
        item.setImageQuizz(c.getString(11));
        item.setWithmask(c.getInt(12));
        item.setBtlabel(c.getString(13));
        item.setBttarget(c.getString(14));
        return item;
    }

    /**
     * Index order follows the getSquizzQuestions projection; the cursor is left open for the
     * caller to close.
     */
    private SquizzQuestions cursorToSquizzQuestions(Cursor c, int i) {
        if (c.getCount() == 0){
            return null;
        }
        c.moveToPosition(i);
        SquizzQuestions item = new SquizzQuestions();
        item.setId(c.getInt(0));
        item.setQuestion(c.getString(1));
        item.setAnswers(c.getString(2));
        item.setAnswersMask(c.getString(3));
        item.setSorting(c.getInt(4));
        item.setSuccessCount(c.getInt(5));
        item.setAnswerCount(c.getInt(6));
        item.setSquizzId(c.getInt(7));
        item.setCorrection(c.getString(8));
        item.setDocs(c.getString(9));
        return item;
    }

    /**
     * Builds an Fqcm from a SQUIZZQUESTIONS row; FQCM is never read, and the cursor is closed
     * after the last index as in cursorToFqcm.
     */
    private Fqcm cursorToSquizzAnswers(Cursor c, int i) {
        if (c.getCount() == 0){
            return null;
        }
        c.moveToPosition(i);
        Fqcm item = new Fqcm();
        item.setId(c.getInt(0));
        item.setIdCat(c.getInt(1));
        item.setQuestion(c.getString(2));
        item.setCorrection(c.getString(3));
        item.setAnswers(c.getString(4));
        item.setAnswersMask(c.getString(5));
        item.setDocs(c.getString(6));

        if(i==(c.getCount()-1)){
            c.close();
        }
        return item;
    }



    /**
     * Nineteen columns by position; PARAMS is read back even though both writers store it empty.
     */
    private Application cursorToApplication(Cursor c, int i) {
        if (c.getCount() == 0){
            return null;
        }
        c.moveToPosition(i);
        Application item = new Application();
        item.setId(c.getInt(0));
        item.setCreated(c.getInt(1));
        item.setModified(c.getInt(2));
        item.setHidden(c.getInt(3));
        item.setDeleted(c.getInt(4));
        item.setMessages(c.getString(5));
        item.setMessagesEn(c.getString(6));
        item.setMessagesEs(c.getString(7));
        item.setTutoFull(c.getString(8));
        item.setTutoFree(c.getString(9));
        item.setBackgroundColor(c.getString(10));
        item.setHelp(c.getString(11));
        item.setOptions(c.getString(12));
        item.setName(c.getString(13));
        item.setParams(c.getString(14));
        item.setLogo(c.getString(15));
        item.setImg(c.getString(16));
        item.setSchoolType(c.getString(17));
        item.setPhone(c.getInt(18));
        return item;
    }
    /**
     * Walks the rows from last to first, so results come in reverse cursor order, and keeps
     * friends whose name contains str ignoring case, for example "ann" matches "Joanna".
     */
    public ArrayList<Friend> getFriendStr(int auto,String str){
        ArrayList<Friend> mFriend = new ArrayList<Friend>();
        // is_auto is concatenated as an int, so only rows with exactly that value are read.
        Cursor mCursor = bdd.query("FRIEND", new String[] { "USERID", "FBID", "NAME","IMAGE", "IS_AUTO", "RANK", "SCHOOLNAME"}, "is_auto="+auto, null, null, null, null, null);
        try{
            int mcount = mCursor.getCount();
            while (--mcount >= 0){
                Friend friend = cursorToFriend(mCursor, mcount);
                if(friend != null && friend.getName().toLowerCase().indexOf(str.toLowerCase())>-1) {
                    mFriend.add(friend);
                }
            }
            mCursor.close();
        } finally {
            mCursor.close();  
        }
        return mFriend;
    }
    /**
     * Rows with a non-empty name and the given is_auto, added from the last cursor position to the
     * first.
     */
    public ArrayList<Friend> getFriend(int auto){
        ArrayList<Friend> mFriend = new ArrayList<Friend>();
        Cursor mCursor = bdd.query("FRIEND", new String[]{"USERID", "FBID", "NAME", "IMAGE", "IS_AUTO", "RANK", "SCHOOLNAME"}, "name!='' and is_auto=" + auto, null, null, null, null, null);
        try {
            int mcount = mCursor.getCount();
            while (--mcount >= 0) {
                mFriend.add(cursorToFriend(mCursor, mcount));
            }
            mCursor.close();
        } finally {
            mCursor.close();
        }
        return mFriend;
    }
    /**
     * SQL already returns the rows in random order; reading them backwards keeps that order
     * random.
     */
    public ArrayList<Friend> getRandomFriend(int auto){
        ArrayList<Friend> mFriend = new ArrayList<Friend>();
        Cursor mCursor = bdd.query("FRIEND", new String[]{"USERID", "FBID", "NAME", "IMAGE", "IS_AUTO", "RANK", "SCHOOLNAME"}, "name!='' and is_auto=" + auto, null, null, null, "RANDOM()", null);
        try {
            int mcount = mCursor.getCount();
            while (--mcount >= 0) {
                mFriend.add(cursorToFriend(mCursor, mcount));
            }
            mCursor.close();
        } finally {
            mCursor.close();
        }
        return mFriend;
    }
    /**
     * FBID is read with getLong while USERID and RANK use getInt; each setter takes the column at
     * the same index in the seven-name projection.
     */
    private Friend cursorToFriend(Cursor c, int i) {
        if (c.getCount() == 0){
            return null;
        }
        c.moveToPosition(i);
        Friend item = new Friend(0,0L,"","",0,"");
        item.setUserId(c.getInt(0));
        item.setFbId(c.getLong(1));
        item.setName(c.getString(2));
        item.setImage(c.getString(3));

        item.setIsAuto(c.getInt(4));

        item.set_rank(c.getInt(5));
        item.set_schoolname(c.getString(6));
        return item;
    }
    /**
     * All seven FRIEND columns come from the item; NAME and IMAGE are NOT NULL, so nulls there
     * make insert return -1.
     */
    public long insertFriend(Friend item) {
        ContentValues values = new ContentValues();
        values.put("USERID", item.getUserId());
        values.put("FBID", item.getFbId());
        values.put("NAME", item.getName());
        values.put("IMAGE", item.getImage());
        values.put("IS_AUTO", item.getIsAuto());
        values.put("RANK", item.get_rank());
        values.put("SCHOOLNAME", item.get_schoolname());
        return bdd.insert("FRIEND", null, values);
    }
    /**
     * Finds rows by USERID, so every row with that user id is rewritten.
     */
    public int updateFriend(int i, Friend item) {
        ContentValues values = new ContentValues();
        values.put("USERID", item.getUserId());
        values.put("FBID", item.getFbId());
        values.put("NAME", item.getName());
        values.put("IMAGE", item.getImage());
        values.put("IS_AUTO", item.getIsAuto());
        values.put("RANK", item.get_rank());
        values.put("SCHOOLNAME", item.get_schoolname());
        return bdd.update("FRIEND", values, "USERID = " +i, null);
    }
    public int removeFriendWithID(int i) {
        return bdd.delete("FRIEND", "USERID = " +i, null);
    }
     
    /**
     * Unlike getFriend, keeps rows with empty names and every is_auto value.
     */
    public ArrayList<Friend> getAllFriend(){
        ArrayList<Friend> mFriend = new ArrayList<Friend>();
        Cursor mCursor = bdd.query("FRIEND", new String[] { "USERID", "FBID", "NAME","IMAGE", "IS_AUTO", "RANK", "SCHOOLNAME" }, null, null, null, null, null, null);
        try{
            int mcount = mCursor.getCount();
            while (--mcount >= 0){
                mFriend.add(cursorToFriend(mCursor, mcount));
            }
        } finally {
            mCursor.close();  
        }
        return mFriend;
    }
    
    /**
     * The quoted id still matches because USERID's INTEGER affinity turns '5' into 5. When no
     * friend has that user id, cursorToFriend returns null and so does this method, which
     * getDefiesStr relies on to fall back to a bot name.
     */
    public Friend getFriendWithUser(int i) {
        Cursor c = bdd.query("FRIEND", new String[] { "USERID", "FBID", "NAME","IMAGE", "IS_AUTO", "RANK", "SCHOOLNAME" }, "NAME!='' AND  USERID ='" +i+"'", null, null, null, null, null);
        ArrayList<Friend> m = new ArrayList<Friend>();
        try{
            m.add(cursorToFriend(c, 0));
            c.close();
        } finally {
            c.close();
        }
        return m.get(0);
    }
    /**
     * getAuthor goes to USERID and getRecipient to DESTID.
     */
    public long insertChatRoom(ChatRoom item) {
        ContentValues values = new ContentValues();
        values.put("ID", item.getId());
        values.put("START", item.getStart());
        values.put("MODIF", item.getModif());
        values.put("USERID", item.getAuthor());
        values.put("DESTID", item.getRecipient());
        values.put("MESSAGE", item.getMessage());
        return bdd.insert("CHATROOM", null, values);
    }
    public int updateChatRoom(int i, ChatRoom item) {
        ContentValues values = new ContentValues();
        values.put("ID", item.getId());
        values.put("START", item.getStart());
        values.put("MODIF", item.getModif());
        values.put("USERID", item.getAuthor());
        values.put("DESTID", item.getRecipient());
        values.put("MESSAGE", item.getMessage());
        return bdd.update("CHATROOM", values, "ID = " +i, null);
    }
    public int removeChatRoomWithID(int i) {
        return bdd.delete("CHATROOM", "ID = " +i, null);
    }
    
    /**
     * Rooms where the user is author come first, then rooms where the user is recipient, each
     * block in reverse cursor order; a room whose author and recipient are both i appears twice.
     */
    public ArrayList<ChatRoom> getChatRoomWithUser(int i) {
        Cursor c = bdd.query("CHATROOM", new String[] { "ID", "START", "MODIF", "USERID","DESTID", "MESSAGE" }, " USERID =" +i , null, null, null, null, null);
        ArrayList<ChatRoom> m = new ArrayList<ChatRoom>();
        try{
        int mcount = c.getCount();
        while (--mcount >= 0){
            m.add(cursorToChatRoom(c, mcount));
        }
        } finally {
            c.close();  
        }
        Cursor c1 = bdd.query("CHATROOM", new String[] { "ID", "START", "MODIF", "USERID","DESTID", "MESSAGE" }, " DESTID =" +i , null, null, null, null, null);
        try{
        int mcount1 = c1.getCount();
        while (--mcount1 >= 0){
            m.add(cursorToChatRoom(c1, mcount1));
        }
        c1.close();
        } finally {
            c1.close();  
        }
        return m;
    }
    /**
     * Returns a list because ID carries no uniqueness; rows come in reverse cursor order.
     */
    public ArrayList<ChatRoom> getChatRoomWithId(int i) {
        Cursor c = bdd.query("CHATROOM", new String[] { "ID", "START", "MODIF", "USERID","DESTID", "MESSAGE" }, " ID =" +i , null, null, null, null, null);
        System.out.println("c=>"+c.toString());
        ArrayList<ChatRoom> m = new ArrayList<ChatRoom>();
        try{
            int mcount = c.getCount();
            System.out.println("mcount=>"+mcount);
            while (--mcount >= 0){
                m.add(cursorToChatRoom(c, mcount));
            }
            c.close();
        } finally {
            c.close();
        }
        return m;
    }
    private ChatRoom cursorToChatRoom(Cursor c, int i) {
        if (c.getCount() == 0){
            return null;
        }
        c.moveToPosition(i);
        ChatRoom item = new ChatRoom(0,0,0,0,0,"");
        item.setId(c.getInt(0));
        item.setStart(c.getInt(1));
        item.setModif(c.getInt(2));
        item.setAuthor(c.getInt(3));
        item.setRecipient(c.getInt(4));
        item.setMessage(c.getString(5));
        return item;
    }
    public long insertChatMessage(ChatMessage item) {
        ContentValues values = new ContentValues();
        values.put("ID", item.getId());
        values.put("START", item.getStart());
        values.put("MODIF", item.getModif());
        values.put("ROOMID", item.getRoom());
        values.put("USERID", item.getAuthor());
        values.put("TYPE", item.getType());
        values.put("MESSAGE", item.getMessage());
        values.put("DEFI", item.getDefi());
        values.put("IDWINNER", item.getIdWinner());
        return bdd.insert("CHATMESSAGE", null, values);
    }
    public int updateChatMessage(int i, ChatMessage item) {
        ContentValues values = new ContentValues();
        values.put("ID", item.getId());
        values.put("START", item.getStart());
        values.put("MODIF", item.getModif());
        values.put("ROOMID", item.getRoom());
        values.put("USERID", item.getAuthor());
        values.put("TYPE", item.getType());
        values.put("MESSAGE", item.getMessage());
        values.put("DEFI", item.getDefi());
        values.put("IDWINNER", item.getIdWinner());
        return bdd.update("CHATMESSAGE", values, "ID = " +i, null);
    }
    public int removeChatMessageWithID(int i) {
        return bdd.delete("CHATMESSAGE", "ID = " +i, null);
    }
    
    /**
     * The distinct flag collapses rows identical in all nine columns; messages are added in
     * forward cursor order, unlike the reverse loops used for rooms and friends.
     */
    public ArrayList<ChatMessage> getChatMessageWithRoom(int i) {
        Cursor c = bdd.query(true, "CHATMESSAGE", new String[] { "ID", "START", "MODIF", "ROOMID","USERID", "TYPE", "MESSAGE", "DEFI", "IDWINNER" }, " ROOMID ='" +i+"'", null, null, null, null, null);
        ArrayList<ChatMessage> m = new ArrayList<ChatMessage>();
        try{
        int mcount = c.getCount();
        int h = -1;
        while (++h < mcount){
            m.add(cursorToChatMessage(c, h));
        }
        c.close();
        } finally {
            c.close();  
        }
        return m;
    }
    public ChatMessage getChatMessageWithId(int i) {
        Cursor c = bdd.query("CHATMESSAGE", new String[] { "ID", "START", "MODIF", "ROOMID","USERID", "TYPE", "MESSAGE", "DEFI", "IDWINNER" }, " ID =" +i , null, null, null, null);
        try{
        if (c.getCount() > 0){
            return cursorToChatMessage(c, 0);
        }else{
            return null;
        }}finally{
        c.close();}
    }
    /**
     * Index order follows the CHATMESSAGE projection used by both getters above.
     */
    private ChatMessage cursorToChatMessage(Cursor c, int i) {
        if (c.getCount() == 0){
            return null;
        }
        ChatMessage item = new ChatMessage(0,0,0,0,0,0,"",0,0);
        c.moveToPosition(i);
        item.setId(c.getInt(0));
        item.setStart(c.getInt(1));
        item.setModif(c.getInt(2));
        item.setRoom(c.getInt(3));
        item.setAuthor(c.getInt(4));
        item.setType(c.getInt(5));
        item.setMessage(c.getString(6));
        item.setDefi(c.getInt(7));
        item.setIdWinner(c.getInt(8));
        return item;
    }
    public long insertAds(Ads item) {
        ContentValues values = new ContentValues();
        values.put("ID", item.getId());
        values.put("NAME", item.getName());
        values.put("URL", item.getUrl());
        values.put("MEDIA", item.getMedia());
        values.put("TYPEADS", item.getTypeAds());
        values.put("START", item.getStart());
        values.put("END", item.getEnd());
        return bdd.insert("ADS", null, values);
    }
    public int updateAds(int i, Ads item) {
        ContentValues values = new ContentValues();
        values.put("ID", item.getId());
        values.put("NAME", item.getName());
        values.put("URL", item.getUrl());
        values.put("MEDIA", item.getMedia());
        values.put("TYPEADS", item.getTypeAds());
        values.put("START", item.getStart());
        values.put("END", item.getEnd());
        return bdd.update("ADS", values, "ID = " +i, null);
    }
    public int removeAdsWithID(int i) {
        return bdd.delete("ADS", "ID = " +i, null);
    }

    /**
     * Picks one random ad of the given type that is running now, with strict bounds: at now=1000,
     * an ad starting at 1000 or ending at 1000 is excluded. null when none qualifies.
     */
    public Ads getAdsWithType(String str) {
        int now = (int) (System.currentTimeMillis() / 1000L);
        Cursor c = bdd.query("ADS", new String[] { "ID", "NAME", "URL", "MEDIA","TYPEADS","START", "END" }, " TYPEADS =? and start<"+now+" and end>"+now , new String[] { str }, null, null, "RANDOM()", "1");
        try{
        if (c.getCount() > 0){
            return cursorToAds(c, 0);
        }else{
            return null;
        }}finally{
        c.close();}
    }
    /**
     * Bound String id as in the other String lookups; null when no row matches.
     */
    public Ads getAdsWithId(String i) {
        Cursor c = bdd.query("ADS", new String[] { "ID", "NAME", "URL", "MEDIA","TYPEADS","START", "END" }, " ID =?", new String[] { i }, null, null, null);
        try{
        if (c.getCount() > 0){
            return cursorToAds(c, 0);
        }else{
            return null;
        }}finally{
        c.close();}
    }
    private Ads cursorToAds(Cursor c, int i) {
        if (c.getCount() == 0){
            return null;
        }
        c.moveToPosition(i);
        Ads item = new Ads();
        item.setId(c.getInt(0));
        item.setName(c.getString(1));
        item.setUrl(c.getString(2));
        item.setMedia(c.getString(3));
        item.setTypeAds(c.getString(4));
        item.setStart(c.getInt(5));
        item.setEnd(c.getInt(6));
        return item;
    }
    /**
     * Reads only id and title, matching the two-column projection, and closes the cursor after the
     * last row.
     */
    private Ue cursorToUe(Cursor c, int i) {
        if (c.getCount() == 0){
            return null;
        }
        Ue mUe = new Ue();
        c.moveToPosition(i);
        mUe.setId(c.getInt(0));
        mUe.setTitle(c.getString(1));
        if(i==(c.getCount()-1)){
            c.close();
        }
        return mUe;
    }
    /**
     * Seven columns, USERID first; the row ID is not projected, so the returned Rank's id is never
     * set here.
     */
    private Rank cursorToRank(Cursor c, int i) {
        if (c.getCount() == 0){
            return null;
        }
        c.moveToPosition(i);
        Rank mRank = new Rank();
        mRank.setUserId(c.getInt(0));
        mRank.setRank(c.getInt(1));
        mRank.setScore(c.getInt(2));
        mRank.setName(c.getString(3));
        mRank.setMoyenne(c.getString(4));
        mRank.setImage(c.getString(5));
        mRank.setType(c.getInt(6));
        if(i==(c.getCount()-1)){
            c.close();
        }
        return mRank;
    }
    /**
     * Three columns by position; the cursor is closed after the last row, as the SCHOOL getters
     * expect.
     */
    private School cursorToSchool(Cursor c, int i) {
        if (c.getCount() == 0){
            return null;
        }
        c.moveToPosition(i);
        School mSchool = new School();
        mSchool.setId(c.getInt(0));
        mSchool.setTitle(c.getString(1));
        mSchool.setRegion(c.getString(2));
        if(i==(c.getCount()-1)){
            c.close();
        }
        return mSchool;
    }
    /**
     * Closes the cursor after the last row, which the single-row loop of getLastQuizzId reaches on
     * its first pass.
     */
    private Quizz cursorToQuizz(Cursor c, int i) {
        if (c.getCount() == 0){
            return null;
        }
        c.moveToPosition(i);
        Quizz item = new Quizz();
        item.setId(c.getInt(0));
        item.setCategoryId(c.getInt(1));
        item.setCreated(c.getInt(2));
        item.setNote(c.getString(3));
        if(i==(c.getCount()-1)){
            c.close();
        }
        return item;
    }
    /**
     * Closes the cursor after the last row; getFqcmsFromQuizz calls getFqcmWithId between rows,
     * which opens its own cursor and leaves this one untouched.
     */
    private QuizzAnswers cursorToQuizzAnswers(Cursor c, int i) {
        if (c.getCount() == 0){
            return null;
        }
        c.moveToPosition(i);
        QuizzAnswers item = new QuizzAnswers();
        item.setId(c.getInt(0));
        item.setQuizzId(c.getInt(1));
        item.setFqcmId(c.getInt(2));
        item.setCreated(c.getInt(3));
        item.setIsTrue(c.getInt(4));
        item.setAnswer(c.getInt(5));

        if(i==(c.getCount()-1)){
            c.close();
        }
        return item;
    }
    /**
     * The stored HIDDEN value is what getDefiesStr uses to index main.botsName when the sender is
     * not in FRIEND, so botsName needs at least five entries; the item's own hidden value is
     * ignored here.
     */
    public long insertDefie(Defie item) {
        ContentValues values = new ContentValues();
        int min = 0;
        int max = 5;
        Random r = new Random();
        // HIDDEN gets a random value between 0 and 4 on insert
        int randomHidden = r.nextInt(max - min) + min;
        values.put("ID", item.getId());
        values.put("CREATED", item.getCreated());
        values.put("MODIFIED", item.getModified());
        values.put("DELETED", item.getDeleted());
        values.put("HIDDEN", randomHidden);
        values.put("USER_ID", item.getUserId());
        values.put("DEST_ID", item.getDestId());
        values.put("CATEGORY_ID", item.getIdCat());
        values.put("ANSWERS_DEST", item.getAnswersDest());
        values.put("ANSWERS_USER", item.getAnswersUser());
        values.put("QUESTIONS", item.getQuestions());
        values.put("WHO_WIN", item.getWhoWin());
        values.put("SCORE_WIN", item.getScoreWin());
        values.put("SCORE_LOOSE", item.getScoreLoose());
        values.put("APPLICATION_ID", item.getApplicationId());
        return bdd.insert("DEFIES", null, values);
    }
    /**
     * Writes the item's HIDDEN, so a Defie read from the table keeps the index assigned at insert.
     */
    public int updateDefie(int i, Defie item) {
        ContentValues values = new ContentValues();
        values.put("ID", item.getId());
        values.put("CREATED", item.getCreated());
        values.put("MODIFIED", item.getModified());
        values.put("DELETED", item.getDeleted());
        values.put("HIDDEN", item.getHidden());
        values.put("USER_ID", item.getUserId());
        values.put("DEST_ID", item.getDestId());
        values.put("CATEGORY_ID", item.getIdCat());
        values.put("ANSWERS_DEST", item.getAnswersDest());
        values.put("ANSWERS_USER", item.getAnswersUser());
        values.put("QUESTIONS", item.getQuestions());
        values.put("WHO_WIN", item.getWhoWin());
        values.put("SCORE_WIN", item.getScoreWin());
        values.put("SCORE_LOOSE", item.getScoreLoose());
        values.put("APPLICATION_ID", item.getApplicationId());
        return bdd.update("DEFIES", values, "ID = " +i, null);
    }
    public int removeDefieWithID(int i) {
        return bdd.delete("DEFIES", "ID = " +i, null);
    }

    /**
     * Same fifteen-column projection as the list getters, in the order cursorToDefie reads.
     */
    public Defie getDefieWithId(String i) {
        Cursor c = bdd.query("DEFIES", new String[] { "ID", "CREATED", "MODIFIED","DELETED","HIDDEN", "USER_ID", "DEST_ID", "CATEGORY_ID", "ANSWERS_DEST", "ANSWERS_USER", "QUESTIONS", "WHO_WIN", "SCORE_WIN", "SCORE_LOOSE", "APPLICATION_ID" }, " ID =?", new String[] { i }, null, null, null);
        try{
            if (c.getCount() > 0){
                return cursorToDefie(c, 0);
            }else{
                return null;
            }}finally{
            c.close();}
    }
    /**
     * Pending challenges sent to idDest, meaning answers_dest is still empty, ordered by sender id
     * descending then challenge id, kept when the sender's name contains name ignoring case.
     */
    public ArrayList<Defie> getDefiesStr(int idDest,String name){
        ArrayList<Defie> mDefie = new ArrayList<Defie>();
        Cursor mCursor = bdd.query("DEFIES", new String[] { "ID", "CREATED", "MODIFIED","DELETED","HIDDEN", "USER_ID", "DEST_ID", "CATEGORY_ID", "ANSWERS_DEST", "ANSWERS_USER", "QUESTIONS", "WHO_WIN", "SCORE_WIN", "SCORE_LOOSE", "APPLICATION_ID" }, "answers_dest = '' and dest_id="+idDest, null, null, null, "USER_ID DESC,ID ASC");
        try{
            int mcount = mCursor.getCount();
            if (mcount > 0){
                for (int i=0; i<mcount; i++){
                    Defie defie = cursorToDefie(mCursor, i);
                    // This runs one FRIEND lookup per challenge; a bot (user id 0) is searched by its name.
                    Friend sender = getFriendWithUser(defie.getUserId());
                    // senderName comes from FRIEND when a row exists, otherwise from main.botsName
                    // at the HIDDEN index set by insertDefie.
                    String senderName = sender == null ? main.botsName[defie.getHidden()] : sender.getName();
                    if(senderName.toLowerCase().indexOf(name.toLowerCase()) > -1){
                        mDefie.add(defie);
                    }
                }
            }
        } finally {
            mCursor.close();
        }
        return mDefie;
    }

    /**
     * Pending challenges for idDest in the same order as getDefiesStr, without the name filter.
     */
    public ArrayList<Defie> getDefies(int idDest){
        ArrayList<Defie> mDefie = new ArrayList<Defie>();
        Cursor mCursor = bdd.query("DEFIES", new String[] { "ID", "CREATED", "MODIFIED","DELETED","HIDDEN", "USER_ID", "DEST_ID", "CATEGORY_ID", "ANSWERS_DEST", "ANSWERS_USER", "QUESTIONS", "WHO_WIN", "SCORE_WIN", "SCORE_LOOSE", "APPLICATION_ID" }, "answers_dest = '' and dest_id="+idDest, null, null, null, "USER_ID DESC,ID ASC");
        try{
            // In debug mode the query is replaced by one that also includes answered challenges.
            // The first cursor is closed before it is replaced.
            if(main.debug){
                mCursor.close();
                mCursor = bdd.query("DEFIES", new String[] { "ID", "CREATED", "MODIFIED","DELETED","HIDDEN", "USER_ID", "DEST_ID", "CATEGORY_ID", "ANSWERS_DEST", "ANSWERS_USER", "QUESTIONS", "WHO_WIN", "SCORE_WIN", "SCORE_LOOSE", "APPLICATION_ID" }, "dest_id="+idDest, null, null, null, "USER_ID DESC,ID ASC");
            }
            int mcount = mCursor.getCount();
            if (mcount > 0){
                for (int i=0; i<mcount; i++){
                    mDefie.add(cursorToDefie(mCursor, i));
                }
            }
         } finally {
            mCursor.close();
        }
        return mDefie;
    }

    /**
     * MODIFIED is read with getLong while CREATED uses getInt; columns follow the fifteen-name
     * projection of the getters above.
     */
    private Defie cursorToDefie(Cursor c, int i) {
        if (c.getCount() == 0){
            return null;
        }
        c.moveToPosition(i);
        Defie mDefie = new Defie();
        mDefie.setId(c.getInt(0));
        mDefie.setCreated(c.getInt(1));
        mDefie.setModified(c.getLong(2));
        mDefie.setDeleted(c.getInt(3));
        mDefie.setHidden(c.getInt(4));
        mDefie.setUserId(c.getInt(5));
        mDefie.setDestId(c.getInt(6));
        mDefie.setIdCat(c.getInt(7));
        mDefie.setAnswersDest(c.getString(8));
        mDefie.setAnswersUser(c.getString(9));
        mDefie.setQuestions(c.getString(10));
        mDefie.setWhoWin(c.getInt(11));
        mDefie.setScoreWin(c.getInt(12));
        mDefie.setScoreLoose(c.getInt(13));
        mDefie.setApplicationId(c.getInt(14));
        return mDefie;
    }

    /**
     * Twelve columns copied from the item; APPLICATIONS, TYPEE, DATA and NAME are NOT NULL.
     */
    public long insertStudyCase(Studycase item) {
        ContentValues values = new ContentValues();
        values.put("ID", item.getId());
        values.put("DELETED", item.getDeleted());
        values.put("HIDDEN", item.getHidden());
        values.put("CREATED", item.getCreated());
        values.put("MODIFIED", item.getModified());
        values.put("START", item.getStart());
        values.put("END", item.getEnd());
        values.put("GENDER", item.getGender());
        values.put("APPLICATIONS", item.getApplications());
        values.put("TYPEE", item.getTypee());
        values.put("DATA", item.getData());
        values.put("NAME", item.getName());
        return bdd.insert("STUDYCASE", null, values);
    }
    /**
     * Finds the row by item.getId(), like updateUserConfig, so it never renumbers a row.
     */
    public int updateStudyCase(Studycase item) {
        ContentValues values = new ContentValues();
        values.put("ID", item.getId());
        values.put("DELETED", item.getDeleted());
        values.put("HIDDEN", item.getHidden());
        values.put("CREATED", item.getCreated());
        values.put("MODIFIED", item.getModified());
        values.put("START", item.getStart());
        values.put("END", item.getEnd());
        values.put("GENDER", item.getGender());
        values.put("APPLICATIONS", item.getApplications());
        values.put("TYPEE", item.getTypee());
        values.put("DATA", item.getData());
        values.put("NAME", item.getName());
        return bdd.update("STUDYCASE", values, "ID = " +item.getId(), null);
    }
    public int removeStudyCaseWithID(int i) {
        return bdd.delete("STUDYCASE", "ID = " +i, null);
    }

    /**
     * Creates the table first when it is missing, so the lookup then finds no row and returns
     * null.
     */
    public Studycase getStudyCaseWithId(String i) {
        if(!isTableExists("STUDYCASE")) {
            System.out.println("============ STUDYCASE NO EXIST ============");
            initStudycase();
        }
        Cursor c = bdd.query("STUDYCASE", new String[]{"ID", "HIDDEN", "DELETED",
                "CREATED", "MODIFIED","NAME","DATA",
                "TYPEE", "APPLICATIONS","GENDER",
                "START", "END" }, " ID =?", new String[] { i }, null, null, null);
        Studycase m = null;
        try {
            if (c.getCount() > 0) {
                m = cursorToStudyCase(c, 0);
            }
        } finally {
            c.close();
        }
        return m;
    }

    /**
     * One random study case that is neither hidden nor deleted, so the list holds 0 or 1 entries.
     */
    public ArrayList<Studycase> getStudycase(){
        ArrayList<Studycase> mStudycases = new ArrayList<Studycase>();
        if(!isTableExists("STUDYCASE")) {
            System.out.println("============ STUDYCASE NO EXIST ============");
            initStudycase();
        }
        Cursor mStudycasesCursor = bdd.query(  "STUDYCASE",
                                               new String[] { "ID", "HIDDEN", "DELETED", "CREATED", "MODIFIED","NAME", "DATA", "TYPEE", "APPLICATIONS","GENDER", "START", "END" },
                                               "HIDDEN=0 AND DELETED=0",
                                               null,
                                               null,
                                               null,
                                               "RANDOM()",
                                               "1"
                                            );
        try{
            int mcount = mStudycasesCursor.getCount();
            if (mcount > 0){
                for (int i=0; i<mcount; i++){
                    mStudycases.add(cursorToStudyCase(mStudycasesCursor, i));
                }
            }
        } finally {
            mStudycasesCursor.close();
        }
        return mStudycases;
    }

    /**
     * The projection order differs from the table's: ID, HIDDEN, DELETED, CREATED, MODIFIED, NAME,
     * DATA, TYPEE, APPLICATIONS, GENDER, START, END; both getters use it and this helper reads in
     * that order.
     */
    private Studycase cursorToStudyCase(Cursor c, int i) {
        if (c.getCount() == 0){
            return null;
        }
        c.moveToPosition(i);
        Studycase mStudyCase = new Studycase();
        mStudyCase.setId(c.getInt(0));
        mStudyCase.setHidden(c.getInt(1));
        mStudyCase.setDeleted(c.getInt(2));
        mStudyCase.setCreated(c.getInt(3));
        mStudyCase.setModified(c.getInt(4));
        mStudyCase.setName(c.getString(5));
        mStudyCase.setData(c.getString(6));
        mStudyCase.setTypee(c.getString(7));
        mStudyCase.setApplications(c.getString(8));
        mStudyCase.setGender(c.getInt(9));
        mStudyCase.setStart(c.getInt(10));
        mStudyCase.setEnd(c.getInt(11));
        return mStudyCase;
    }
}

/*
 * Manages the app's local SQLite database file, named from main.appID, in the application data
 * directory. The MainActivity constructor sets DB_PATH, checks whether the file exists, and acts
 * on the stored "majDB" marker. If the marker matches, it opens the file with opendatabase. If
 * not, it deletes the file, recreates it through createdatabase, resets auth, shows signup and
 * writes the marker. The SyncService constructor only initialises the superclass, so the
 * path-based methods are meant for the activity-built instance. The CREATE statements are declared
 * here but never executed in this class, since onCreate and onUpgrade are empty.
 */
package com.obvilin.app;

import android.content.ContextWrapper;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Helper for the per-app database file "obvilin_<appID>.db" in the application data directory.
 * The file name passed to the superclass is used only when createdatabase falls back to
 * getReadableDatabase.
 */
public class SQLite extends SQLiteOpenHelper {

    /**
     * Asset name, looked up under "sql/" by copydatabase; it is not the name of the file on disk.
     */
    private static String DB_NAME = "database.db";

    /**
     * Set only by opendatabase and null until then; close() closes it before the superclass closes
     * its own handle.
     */
    public SQLiteDatabase myDataBase;

    /**
     * Directory prefix ending in "/", because every method appends "obvilin_" + appID + ".db"
     * directly to it.
     */
    private String DB_PATH;

    /**
     * Set only by the MainActivity constructor; checkdatabase, copydatabase and opendatabase read
     * appID and assets through it.
     */
    public MainActivity main = null;

    /**
     * Set only by the SyncService constructor, so each instance has either this or main, depending
     * on how it was built.
     */
    public SyncService mainService = null;

    /**
     * APPLICATION has no primary key on ID, so the schema itself does not reject duplicate IDs;
     * the same holds for most tables below except those declared with AUTOINCREMENT.
     */
    public static final String CREATE_BDD_APPLICATION = "CREATE TABLE APPLICATION (ID INTEGER,CREATED INTEGER,MODIFIED INTEGER,HIDDEN INTEGER,DELETED INTEGER,"+
            "MESSAGES TEXT NOT NULL,MESSAGES_EN TEXT NOT NULL,MESSAGES_ES TEXT NOT NULL, TUTO_FULL TEXT NOT NULL, TUTO_FREE TEXT NOT NULL," +
            " HELP TEXT NOT NULL, BACKGROUND_COLOR TEXT NOT NULL, NAME TEXT NOT NULL, OPTIONS TEXT NOT NULL," +
            " IMAGE TEXT NOT NULL, LOGO TEXT NOT NULL, PARAMS TEXT NOT NULL, SCHOOL_TYPE TEXT NOT NULL," +
            "PHONE INTEGER);";

    /**
     * ID is INTEGER PRIMARY KEY AUTOINCREMENT, so SQLite assigns it when an insert leaves it out,
     * and never reuses a value.
     */
    public static final String CREATE_BDD_QUIZZ = "CREATE TABLE QUIZZ (ID INTEGER PRIMARY KEY AUTOINCREMENT, CATEGORY_ID INTEGER,CREATED INTEGER,MODIFIED INTEGER,HIDDEN INTEGER,DELETED INTEGER,"+
            "NOTE TEXT NOT NULL,USER_ID INTEGER);";

    public static final String CREATE_BDD_QUIZZANSWERS = "CREATE TABLE QUIZZ_ANSWERS (ID INTEGER PRIMARY KEY AUTOINCREMENT, QUIZZ_ID INTEGER, FQCM_ID INTEGER, CREATED INTEGER,MODIFIED INTEGER,HIDDEN INTEGER,DELETED INTEGER, IS_TRUE INTEGER, ANSWER INTEGER);";

    public static final String CREATE_BDD_STUDYCASE = "CREATE TABLE STUDYCASE (ID INTEGER,CREATED INTEGER,MODIFIED INTEGER,HIDDEN INTEGER,DELETED INTEGER,START INTEGER,END INTEGER,GENDER INTEGER, APPLICATIONS TEXT NOT NULL, TYPEE TEXT NOT NULL, DATA TEXT NOT NULL, NAME TEXT NOT NULL);";
    public static final String CREATE_BDD_SYNC = "CREATE TABLE SYNC (ID INTEGER, KEY TEXT NOT NULL,TIME INTEGER);";
    public static final String CREATE_BDD_RANK = "CREATE TABLE RANK (ID INTEGER, USERID INTEGER, RANK INTEGER, SCORE INTEGER, VICTOIRE INTEGER,HIDDEN INTEGER, DELETED INTEGER, NAME TEXT NOT NULL, MOYENNE TEXT NOT NULL, IMAGE TEXT NOT NULL, TYPE INTEGER, IMAGE_PATH TEXT NOT NULL,FIRSTNAME TEXT NOT NULL,LASTNAME TEXT NOT NULL,SCHOOL_NAME TEXT NOT NULL,NBQUIZZ INTEGER);";
    public static final String CREATE_BDD_FRIEND = "CREATE TABLE FRIEND (USERID INTEGER, FBID INTEGER, NAME TEXT NOT NULL, IMAGE TEXT NOT NULL, SCHOOLNAME TEXT, IS_AUTO INTEGER, RANK INTEGER)";
    public static final String CREATE_BDD_DEFIES = "CREATE TABLE DEFIES (ID INTEGER,CREATED INTEGER,MODIFIED INTEGER,HIDDEN INTEGER,DELETED INTEGER,USER_ID INTEGER,DEST_ID INTEGER,APPLICATION_ID INTEGER,CATEGORY_ID INTEGER,WHO_WIN INTEGER,SCORE_WIN INTEGER,SCORE_LOOSE INTEGER, ANSWERS_USER TEXT NOT NULL, ANSWERS_DEST TEXT NOT NULL, QUESTIONS TEXT NOT NULL);";
    public static final String CREATE_BDD_USERCONFIG = "CREATE TABLE USERCONFIG (ID INTEGER, REGION INTEGER, NOM TEXT NOT NULL, PRENOM TEXT NOT NULL,PSEUDO TEXT NOT NULL, EMAIL TEXT NOT NULL,GENDER INTEGER,SCHOOL INTEGER,UE INTEGER,MUSIQUE INTEGER,SONORE INTEGER,DEFIS INTEGER,CHAT INTEGER,FRIENDS INTEGER,FBID  TEXT NOT NULL,RANK INTEGER,SCORE INTEGER, MOYENNE TEXT NOT NULL,NBQUIZZ INTEGER,VICTOIRE INTEGER,IMAGE TEXT NOT NULL,PASSWORD TEXT NOT NULL,LEVELS TEXT NOT NULL,PREMIUM TEXT NOT NULL,PHONE TEXT NOT NULL,RGPD1 TEXT NOT NULL,RGPD2 TEXT NOT NULL,DATA TEXT NOT NULL);";
    public static final String CREATE_BDD_CHATMESSAGES = "CREATE TABLE CHATMESSAGE (ID INTEGER, START INTEGER, MODIF INTEGER, ROOMID INTEGER, USERID INTEGER, TYPE INTEGER, MESSAGE TEXT NOT NULL, DEFI INTEGER, IDWINNER INTEGER)";
    public static final String CREATE_BDD_CHATROOM = "CREATE TABLE CHATROOM (ID INTEGER, START INTEGER, MODIF INTEGER, USERID INTEGER, DESTID INTEGER, MESSAGE TEXT NOT NULL)";

    public static final String CREATE_BDD_SQUIZZ= "CREATE TABLE SQUIZZ (ID INTEGER, MARQUE TEXT, TEXTE1 TEXT, TEXTE2 TEXT, IMAGE TEXT, BGCOLOR TEXT, TEXTCOLOR TEXT, BANNER TEXT, PRESENTATION TEXT, MESSAGE TEXT, IMAGESCORE TEXT,IMAGEQUIZZ TEXT, WITHMASK INTEGER, BTLABEL TEXT, BTTARGET TEXT);";
    public static final String CREATE_BDD_SQUIZZQUESTIONS = "CREATE TABLE SQUIZZQUESTIONS (ID INTEGER PRIMARY KEY AUTOINCREMENT, QUESTION TEXT, ANSWERS TEXT, ANSWERSMASK TEXT, SORTING INTEGER, SUCCESSCOUNT INTEGER, ANSWERCOUNT INTEGER, SQUIZZID INTEGER, CORRECTION TEXT, DOCS TEXT);";
    public static final String CREATE_BDD_SQUIZZQUESTIONSANSWERS = "CREATE TABLE SQUIZZQUESTIONSANSWERS (ID INTEGER PRIMARY KEY AUTOINCREMENT, CATID INTEGER,CREATED INTEGER,NOTE TEXT NOT NULL);";

    /**
     * Backtick-quoted lowercase identifiers; SQLite accepts backticks, and timestamp or datetime
     * columns get NUMERIC affinity.
     */
    public static final String CREATE_BDD_UE = "CREATE TABLE `UE` ( `id` integer NOT NULL, `name` text, `created` timestamp NOT NULL, `modified` timestamp NOT NULL, `hidden` integer NOT NULL, `deleted` integer NOT NULL )";
    public static final String CREATE_BDD_SCHOOLS = "CREATE TABLE `SCHOOL` ( `id` integer NOT NULL, `name` text,`region` text, `created` timestamp NOT NULL, `modified` timestamp NOT NULL, `hidden` integer NOT NULL, `deleted` integer NOT NULL )";
    /**
     * Defaults written as '0' are stored as integers, because the columns have INTEGER affinity.
     */
    public static final String CREATE_BDD_FQCM = "CREATE TABLE `FICHES_QCM` ( `id` integer NOT NULL, `category_id` integer NOT NULL, `user_id` integer NOT NULL, `question` text NOT NULL, `correction` text NOT NULL, `success_count` integer NOT NULL DEFAULT '0', `answer_count` integer NOT NULL DEFAULT '0', `answers` text NOT NULL, `answers_mask` text NOT NULL, `is_image` integer NOT NULL DEFAULT '0', `created` datetime NOT NULL, `modified` timestamp NOT NULL, `hidden` integer NOT NULL, `level` integer NOT NULL, `deleted` integer NOT NULL, `sorting` integer NOT NULL DEFAULT '0', `fqcm` integer NOT NULL DEFAULT '0', `docs` text NOT NULL, `premium` integer NOT NULL DEFAULT '0' )";
    public static final String CREATE_BDD_CATEGORIES= "CREATE TABLE `CATEGORIES` (`id` integer NOT NULL,`name` text NOT NULL,`hidden` integer NOT NULL,`deleted` integer NOT NULL,`parent_id` integer NOT NULL,`user_id` integer NOT NULL,`ue_id` integer NOT NULL,`modified` timestamp NOT NULL,`created` timestamp NOT NULL,`sorting` integer NOT NULL,`image` text NOT NULL,`texte` text NOT NULL,`hasChild` integer NOT NULL)";

    /**
     * Throws IOException only from createdatabase, in the branch where the file is missing.
     */
    public SQLite(MainActivity context, String name, SQLiteDatabase.CursorFactory factory, int version) throws IOException {
        super(context, name, factory, version);
        main = context;

        ContextWrapper c = new ContextWrapper(main.getApplicationContext());

        DB_PATH = c.getFilesDir().getAbsolutePath() + "/databases/";
        // This value overwrites the previous line, so the file lives at dataDir +
        // "/obvilin_<appID>.db".
        DB_PATH = main.getApplicationInfo().dataDir+"/";

        // Must run after DB_PATH is set, because checkdatabase builds its path from it.
        boolean dbExist = checkdatabase();
        System.out.println("====="+ DB_PATH +"=======");
        System.out.println("====="+ DB_PATH+"obvilin_"+main.appID + ".db" +"=======");

        if(dbExist){
            // The marker is written below as "12#" but compared here with "12", so a match depends
            // on how readData parses the stored text.
            if(main.readData("majDB").equals("12")){
                // Database is already at the current version
                opendatabase();
            }
            else{
                // If the delete fails, only a message is printed; the old file stays in place and
                // myDataBase is left unopened.
                boolean deleted = new File(DB_PATH+"obvilin_"+main.appID + ".db").delete();
                if(deleted){
                    try{
                        System.out.println("ONUPGRADE TCHEKDATABASE => "+checkdatabase());
                        // The file was just deleted, so checkdatabase returns false and
                        // getReadableDatabase runs.
                        createdatabase();
                        System.out.println("ONUPGRADE TCHEKDATABASE => "+checkdatabase());
                        // Runs in this order: auth is reset to "nok#", signup is shown, then the
                        // marker is stored. An IOException from createdatabase skips all three, so
                        // the next start deletes and recreates the file again.
                        main.writeData("nok#","auth");
                        main.loadSignup();
                        main.writeData("12#","majDB");
                    }
                    catch(IOException ex)
                    {
                        ex.printStackTrace();
                    }
                }
                else
                    System.out.println("ONUPGRADE TCHEKDATABASE => NOT deleted");
            }

        }else{
            System.out.println("Database doesn't exist");
            // A fresh file gets no "majDB" marker here, so the next start with this file present
            // goes through the delete branch unless the marker was written elsewhere.
            createdatabase();
        }
    }
    /**
     * Neither main nor DB_PATH is set here, while checkdatabase, createdatabase and opendatabase
     * all build their paths from them.
     */
    public SQLite(SyncService context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        mainService = context;
    }

    /**
     * Does nothing when the file exists. Otherwise it lets the superclass open its database, which
     * runs the empty onCreate.
     */
    public void createdatabase() throws IOException{
        boolean dbExist = checkdatabase();
        if(dbExist){
            //do nothing - database already exist
        }else{
            this.getReadableDatabase();
        }
    }

    /**
     * Only tests for the file's existence, at the same path used by opendatabase and copydatabase;
     * it does not open the file or check what it contains.
     */
    private boolean checkdatabase() {
        boolean checkdb = false;
        try{
            String myPath = DB_PATH+"obvilin_"+main.appID + ".db";
            File dbfile = new File(myPath);
            checkdb = dbfile.exists();
        }
        catch(SQLiteException e){
            System.out.println("Database doesn't exist");
        }
        return checkdb;
    }

    /**
     * Reads the whole asset "sql/database.db" into one buffer and writes it over the per-app file;
     * any failure is rethrown as a RuntimeException.
     */
    private void copydatabase() throws IOException {
        main.getAssets().open("sql/"+DB_NAME);
        String outfilename = DB_PATH+"obvilin_"+main.appID + ".db";
        System.out.println("BDD PATH=>>"+outfilename);

        try {

            InputStream is = main.getAssets().open("sql/" + DB_NAME);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            System.out.println("BDD PATH beffor copy=>>"+size);
            FileOutputStream fos = new FileOutputStream(outfilename);
            fos.write(buffer);
            fos.close();
            System.out.println("BDD PATH after copy=>>"+size);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        return;
    }
    /**
     * Opens the file by path in read-write mode, so the helper's version number and its onCreate
     * and onUpgrade callbacks play no part; it throws SQLException if the file cannot be opened.
     */
    public void opendatabase() throws SQLException {
        String mypath = DB_PATH+"obvilin_"+main.appID + ".db";
        myDataBase = SQLiteDatabase.openDatabase(mypath, null, SQLiteDatabase.OPEN_READWRITE);
    }

    @Override
    public synchronized void close() {
        if (myDataBase != null) {
            myDataBase.close();
        }
        super.close();
    }

    /**
     * Left empty, so a database created through getReadableDatabase gets no tables from this
     * class.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}

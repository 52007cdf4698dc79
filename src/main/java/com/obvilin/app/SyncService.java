/*
 * Runs as a started, unbound service that periodically syncs categories in the background.
 * onCreate opens the database, creates a Timer and relaxes the StrictMode thread policy.
 * onStartCommand posts loadSyncRunnable after one second. loadSync then schedules a fixed-rate
 * TimerTask that builds a Middleware and syncs categories from the stored "category" timestamp.
 * onDestroy cancels the pending runnable and the timer, then closes the database. writeData and
 * readData keep text values in ".txt" files in a private app directory.
 */
package com.obvilin.app;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.StrictMode;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;

public class SyncService extends Service
{

    public static int NOTIFICATION_ID = 1988;

    private static final int REQUEST_CODE = 0;

    /**
     * Repeat period in milliseconds: 60*3*1000 = 180000, i.e. three minutes. It is read when
     * loadSync schedules the task.
     */
    public static int timing = 60*3*1000;

    public int dbDefaultTime = 1424183917; 

    public String appID = "36"; 
    public String server = "api.sync-service.example/index.php";
    public String login =  "YOUR_LOGIN";
    public String password = "YOUR_PASSWORD";

    public DB db;
    public Middleware mw; 
    /**
     * Holds this service so the anonymous TimerTask can pass it to Middleware, since inside the
     * task "this" means the task.
     */
    public SyncService serv; 

    public Boolean SyncCatProgress = false; 
    public Boolean SyncFqcmProgress = false; 
    public Boolean SyncUeProgress = false; 
    public Boolean SyncSchoolProgress = false; 
    public Boolean SyncDefiesEnd = false; 

    private Timer timer;
    private Handler syncLocaldata = new Handler(); 
    private Runnable loadSyncRunnable = new Runnable(){
        public void run(){ 
            loadSync();
        }};


    public void onCreate()
    {
        super.onCreate();

        timer = new Timer();
        db = new DB(this);
        db.open();
        
        serv = this; 

        // Applies only above Gingerbread, i.e. API 10 and later. permitAll stops StrictMode from
        // flagging network and disk work on this thread.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
    }



    public IBinder onBind(Intent intent)
    {
    	return null;
    }

    public DB getDb(){

    	return db; 
    }



    public void loadSync(){
        // Runs immediately, then every timing ms, on the Timer's own background thread rather than
        // the main thread.
        timer.scheduleAtFixedRate(
                new TimerTask() {
                    public void run() {
                    
                        final String[] groups = new String[1];
                        groups[0] = "Contributors";
                        try
						{  
                            mw = new Middleware(serv); 
							// The stored "category" time is passed to syncCategories as a decimal
							// string.
							mw.syncCategories(appID, db.getSyncTimeWithKey("category")+"", groups); 
							
						}
						catch (IOException e) {   
							e.printStackTrace();
						} catch (InterruptedException e) {  
							e.printStackTrace();
						} catch (ExecutionException e) { 
							e.printStackTrace();
						} catch (JSONException e) {  
							e.printStackTrace();
						}
                        
                    }
                },
                0,
                timing);
    }
    
    public int onStartCommand(Intent intent, int flags, int startId)
    {
    	syncLocaldata.postDelayed(loadSyncRunnable, 1000);
    	// The system restarts the service after killing it and calls onStartCommand again,
    	// possibly with a null intent.
    	return START_STICKY;
    }

    public void onDestroy()
    {
        syncLocaldata.removeCallbacks(loadSyncRunnable);
        // cancel stops future runs; a run already in progress is allowed to finish.
        timer.cancel();
        db.close();
    }





    /**
     * FileOutputStream truncates an existing file, so each call replaces the whole content.
     * createNewFile has no effect if the file exists. Errors are printed and swallowed, and the
     * writer is closed in finally.
     */
    public void writeData(String data, String name){
    	BufferedWriter bufferedWriter= null;
    	try {
    		File directory = this.getDir("", Context.MODE_PRIVATE);
    		File file = new File(directory.getAbsolutePath() + File.separator + name + ".txt");
    		file.createNewFile();
    		bufferedWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file)));
    		bufferedWriter.write(data);
    	}catch (Exception e) {
    		e.printStackTrace();
    	}finally{
    		if(bufferedWriter !=null){
    			try {
					bufferedWriter.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
    		}
    	}  
    	
    }


    public String readData(String name){
    	File directory = this.getDir("", Context.MODE_PRIVATE);
    	File file = new File(directory.getAbsolutePath() +  File.separator + name + ".txt");
    	String stringData = ""; 

    	if(file.exists()){
    		BufferedReader reader=null;
    		try{
    			// readLine strips line terminators, so multi-line content is joined with no
    			// separator. A missing or unreadable file leaves stringData as "".
    			reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
    			StringBuffer buffer = new StringBuffer();

    			String line;
    			while((line = reader.readLine())!=null){
    				buffer.append(line);
    			}
    			stringData = buffer.toString();
    		}catch (Exception e) {
				e.printStackTrace();
			}finally{
				if(reader !=null){
	    			try {
	    				reader.close();
	    			} catch (IOException e) {
	    				e.printStackTrace();
	    			}
	    		}

			}
    	}

    	return extractData(stringData);
    }

    // Returns the text before the last '#', or "0" when the data is empty.
    private String extractData (String data){
		String newData = "";
		int lastPos = 0;

		if(!data.equals("")){
			
			for (int i= 0; i<data.length(); i++){
				
				if('#'==data.charAt(i)){
					lastPos =i;
				}
				 char dateChar = data.charAt(i);

				}
			// Example: "abc#12#x" has its last '#' at index 6 and yields "abc#12". With no '#',
			// lastPos stays 0 and the result is "".
			newData = data.substring(0,lastPos);

		}else{
			newData = "0";
		}

		return newData;
	}


}

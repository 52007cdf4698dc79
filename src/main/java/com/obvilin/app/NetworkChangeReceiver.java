/*
 * Tracks connectivity changes for MainActivity. On each broadcast it scans every network.
 * main.loadMessage shows "connected" only on the change from disconnected to connected, but shows
 * "not connected" on every broadcast that finds no connected network. main.isInternet mirrors the
 * result.
 */
package com.obvilin.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkChangeReceiver extends BroadcastReceiver {
    public MainActivity main;
 
    /**
     * Starts as false, so the first broadcast that finds a connected network also shows the
     * connected message.
     */
    public boolean isConnected = false;

    public NetworkChangeReceiver(MainActivity newMain){
        this.main = newMain;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        isNetworkAvailable(context);
    }
    
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
        NetworkInfo[] info = connectivity.getAllNetworkInfo();
        if (info != null) {
          for (int i = 0;i<info.length;i++) {
                  if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                      if(isConnected){
                        return true;
                      }else{
                        main.loadMessage("Now you are connected to Internet!");
                      }
                      isConnected = true;
                      main.isInternet = true;
                      return true;
                  }
          }
        }
        }
        main.loadMessage("You are not connected to Internet!");
        main.isInternet = false;  
        isConnected = false;
        return false;
    }
}

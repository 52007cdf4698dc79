package com.obvilin.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Launcher entry: opens MainActivity and closes itself. MiddlewareHttpClient restarts the app
 * through it after a sync error.
 */
public class SplashScreen extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // Closing here keeps Back in MainActivity from returning to this empty screen.
        finish();
    }
}

// Stand-in for the Facebook SDK's FacebookSdk (not served by Maven Central in a usable form): only the members this app calls.
package com.facebook;

import android.content.Context;

/**
 * Holds the application context handed over at start-up. getApplicationContext() returns null
 * until sdkInitialize or setApplicationContext has run.
 */
public final class FacebookSdk {

    private static volatile Context applicationContext;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        setApplicationContext(context);
    }

    public static synchronized void setApplicationContext(Context context) {
        if (context == null) {
            return;
        }
        Context app = context.getApplicationContext();
        applicationContext = app != null ? app : context;
    }

    public static boolean isInitialized() {
        return applicationContext != null;
    }

    /**
     * This stub returns null before initialization, unlike the Facebook SDK, which throws.
     */
    public static Context getApplicationContext() {
        return applicationContext;
    }
}

// Stand-in for the Facebook SDK's AppInviteDialog (not served by Maven Central in a usable form): only the members this app calls.
package com.facebook.share.widget;

import android.support.v4.app.Fragment;

import com.facebook.share.model.AppInviteContent;

/**
 * There is no Facebook app to show the invite in, so show() records the content it was given;
 * getLastShown() returns it.
 */
public class AppInviteDialog {

    private static AppInviteContent lastShown;

    public static boolean canShow() {
        return true;
    }

    public static synchronized void show(Fragment fragment, AppInviteContent content) {
        lastShown = content;
    }

    public static synchronized AppInviteContent getLastShown() {
        return lastShown;
    }
}

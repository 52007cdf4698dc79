// Stand-in for android-youtube-player 8.x's PlayerUIController (not served by Maven Central): only the members this app calls.
package com.pierfrancescosoffritti.androidyoutubeplayer.ui;

/**
 * Whether the player's controls are shown.
 */
public class PlayerUIController {

    private boolean uiShown = true;

    public void showUI(boolean show) {
        uiShown = show;
    }

    public boolean isUIShown() {
        return uiShown;
    }
}

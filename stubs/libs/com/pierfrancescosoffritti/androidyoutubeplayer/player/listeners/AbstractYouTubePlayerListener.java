// Stand-in for android-youtube-player 8.x's AbstractYouTubePlayerListener (not served by Maven Central): only the members this app calls.
package com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners;

/**
 * A listener with empty callbacks, to override selectively.
 */
public abstract class AbstractYouTubePlayerListener implements YouTubePlayerListener {
    @Override
    public void onReady() {
    }
}

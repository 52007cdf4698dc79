// Stand-in for android-youtube-player 8.x's YouTubePlayerListener (not served by Maven Central): only the members this app calls.
package com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners;

/**
 * Player events; only readiness is reported.
 */
public interface YouTubePlayerListener {
    void onReady();
}

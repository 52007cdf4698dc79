// Stand-in for android-youtube-player 8.x's YouTubePlayerInitListener (not served by Maven Central): only the members this app calls.
package com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners;

import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayer;

/**
 * Told when YouTubePlayerView.initialize has a player ready to take listeners.
 */
public interface YouTubePlayerInitListener {
    void onInitSuccess(YouTubePlayer youTubePlayer);
}

// Stand-in for android-youtube-player 8.x's YouTubePlayer (not served by Maven Central): only the members this app calls.
package com.pierfrancescosoffritti.androidyoutubeplayer.player;

import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.YouTubePlayerListener;

/**
 * Controls one embedded video.
 */
public interface YouTubePlayer {
    boolean addListener(YouTubePlayerListener listener);

    void loadVideo(String videoId, float startSeconds);

    void play();

    void pause();

    /**
     * @param volumePercent 0 to 100
     */
    void setVolume(int volumePercent);
}

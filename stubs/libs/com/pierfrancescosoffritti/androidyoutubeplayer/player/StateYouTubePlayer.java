// Stand-in for android-youtube-player 8.x's player implementation (not served by Maven Central): it plays nothing and only keeps the state the app sets.
package com.pierfrancescosoffritti.androidyoutubeplayer.player;

import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.YouTubePlayerListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the loaded video id, its start second, whether it plays, and the volume. loadVideo starts
 * playback, as the real player does.
 */
public class StateYouTubePlayer implements YouTubePlayer {

    private final List<YouTubePlayerListener> listeners = new ArrayList<YouTubePlayerListener>();
    private String videoId;
    private float startSeconds;
    private boolean playing;
    private int volume = 100;

    @Override
    public synchronized boolean addListener(YouTubePlayerListener listener) {
        if (listener == null || listeners.contains(listener)) {
            return false;
        }
        return listeners.add(listener);
    }

    public synchronized boolean removeListener(YouTubePlayerListener listener) {
        return listeners.remove(listener);
    }

    public synchronized List<YouTubePlayerListener> getListeners() {
        return new ArrayList<YouTubePlayerListener>(listeners);
    }

    @Override
    public synchronized void loadVideo(String videoId, float startSeconds) {
        this.videoId = videoId;
        this.startSeconds = startSeconds;
        this.playing = videoId != null;
    }

    @Override
    public synchronized void play() {
        if (videoId != null) {
            playing = true;
        }
    }

    @Override
    public synchronized void pause() {
        playing = false;
    }

    @Override
    public synchronized void setVolume(int volumePercent) {
        volume = Math.max(0, Math.min(100, volumePercent));
    }

    public synchronized String getVideoId() {
        return videoId;
    }

    public synchronized float getStartSeconds() {
        return startSeconds;
    }

    public synchronized boolean isPlaying() {
        return playing;
    }

    public synchronized int getVolume() {
        return volume;
    }
}

// Stand-in for android-youtube-player 8.x's YouTubePlayerView (not served by Maven Central): only the members this app calls; it plays nothing.
package com.pierfrancescosoffritti.androidyoutubeplayer.player;

import android.arch.lifecycle.LifecycleObserver;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.YouTubePlayerInitListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.YouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.ui.PlayerUIController;

/**
 * A view hosting one StateYouTubePlayer. initialize hands the player to the init listener, then
 * tells the player's listeners it is ready, on the main looper.
 */
public class YouTubePlayerView extends FrameLayout implements LifecycleObserver {

    private final StateYouTubePlayer player = new StateYouTubePlayer();
    private final PlayerUIController playerUIController = new PlayerUIController();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean initialized;

    public YouTubePlayerView(Context context) {
        super(context);
    }

    /**
     * Runs once; later calls are ignored, as in the real view.
     */
    public void initialize(final YouTubePlayerInitListener initListener, boolean handleNetworkEvents) {
        if (initialized) {
            return;
        }
        initialized = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (initListener != null) {
                    initListener.onInitSuccess(player);
                }
                for (YouTubePlayerListener l : player.getListeners()) {
                    l.onReady();
                }
            }
        });
    }

    public PlayerUIController getPlayerUIController() {
        return playerUIController;
    }

    /**
     * The player this view hosts, also before initialize has run.
     */
    public StateYouTubePlayer getPlayer() {
        return player;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void release() {
        player.pause();
    }
}

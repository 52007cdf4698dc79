package com.obvilin.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads images from URLs into ImageViews. A bitmap already in the MemoryCache is shown at once;
 * otherwise it is downloaded on a background thread, cached, and set on the view on the main
 * thread, unless the view has been given another URL in the meantime (recycled list rows).
 */
public class ImageLoader {

    /**
     * Connect and read each wait up to 15 s, so a stalled server holds one of the four worker
     * threads that long for every wait.
     */
    private static final int CONNECT_TIMEOUT_MS = 15000;
    private static final int READ_TIMEOUT_MS = 15000;

    private static ImageLoader instance;

    private final MemoryCache memoryCache = new MemoryCache();
    /** The URL each view last asked for; weak keys so views that are gone do not stay alive. */
    private final Map<ImageView, String> imageViews =
            Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    /**
     * At most four downloads run at once, and later ones queue. Daemon threads never keep the
     * process alive on their own.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(4, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "ImageLoader");
            t.setDaemon(true);
            return t;
        }
    });
    /**
     * Bound to the main looper, because an ImageView may only be touched on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context;

    private ImageLoader(Context context) {
        setContext(context);
    }

    /**
     * The single loader. The first non-null context given is kept, as its application context.
     */
    public static synchronized ImageLoader getInstance(Context context) {
        // Only the first call creates the loader. Later contexts are ignored unless the kept one
        // is still null.
        if (instance == null) {
            instance = new ImageLoader(context);
        } else if (instance.context == null) {
            instance.setContext(context);
        }
        return instance;
    }

    private void setContext(Context c) {
        if (c != null) {
            Context app = c.getApplicationContext();
            // The application context is kept so the singleton does not hold an activity. c itself
            // is the fallback when that is null.
            context = app != null ? app : c;
        }
    }

    public void DisplayImage(String url, ImageView imageView) {
        if (url == null || url.isEmpty() || imageView == null) {
            return;
        }
        // Recorded before the cache lookup, so a pending task for the view's previous URL sees
        // that it is no longer wanted.
        imageViews.put(imageView, url);
        Bitmap bitmap = memoryCache.get(url);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            // run looks in the cache again, so a bitmap that an earlier task cached in the
            // meantime is not downloaded twice.
            executor.submit(new PhotoLoader(url, imageView));
        }
    }

    public void clearCache() {
        memoryCache.clear();
    }

    /** True when the view still waits for this URL. */
    private boolean stillWanted(String url, ImageView imageView) {
        return url.equals(imageViews.get(imageView));
    }

    private Bitmap download(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url.replace(" ", "%20")).openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
            conn.setReadTimeout(READ_TIMEOUT_MS);
            conn.setInstanceFollowRedirects(true);
            // Any status outside 200 to 299 gives no bitmap; for example 304 / 100 = 3.
            if (conn.getResponseCode() / 100 != 2) {
                return null;
            }
            InputStream is = conn.getInputStream();
            try {
                // decodeStream gives null for data that is not an image, and the caller treats
                // that like a failed download.
                return BitmapFactory.decodeStream(is);
            } finally {
                is.close();
            }
        } catch (IOException | RuntimeException e) {
            System.out.println("ImageLoader: cannot load " + url + " (" + e + ")");
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private final class PhotoLoader implements Runnable {
        private final String url;
        private final ImageView imageView;

        PhotoLoader(String url, ImageView imageView) {
            this.url = url;
            this.imageView = imageView;
        }

        @Override
        public void run() {
            // Skips the download when the view has already moved on to another URL.
            if (!stillWanted(url, imageView)) {
                return;
            }
            Bitmap bitmap = memoryCache.get(url);
            if (bitmap == null) {
                bitmap = download(url);
                if (bitmap == null) {
                    // On failure nothing is cached and the view keeps its current image; a later
                    // DisplayImage tries again.
                    return;
                }
                memoryCache.put(url, bitmap);
            }
            final Bitmap result = bitmap;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked again on the main thread, since the view may have been given another
                    // URL during the download.
                    if (stillWanted(url, imageView)) {
                        imageView.setImageBitmap(result);
                    }
                }
            });
        }
    }
}

// Stand-in for Google Play services' GoogleAnalytics (not served by Maven Central): only the members this app calls.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * One instance per process; newTracker returns one Tracker per tracking id.
 */
public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private final Context context;
    private final Map<String, Tracker> trackers = new HashMap<String, Tracker>();

    private GoogleAnalytics(Context context) {
        this.context = context;
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            Context app = context == null ? null : context.getApplicationContext();
            instance = new GoogleAnalytics(app != null ? app : context);
        }
        return instance;
    }

    public synchronized Tracker newTracker(String trackingId) {
        Tracker tracker = trackers.get(trackingId);
        if (tracker == null) {
            tracker = new Tracker(trackingId);
            trackers.put(trackingId, tracker);
        }
        return tracker;
    }
}

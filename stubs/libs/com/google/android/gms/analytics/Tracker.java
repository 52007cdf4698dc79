// Stand-in for Google Play services' analytics Tracker (not served by Maven Central): only the members this app calls.
package com.google.android.gms.analytics;

/**
 * A tracker bound to one tracking id. It sends nothing.
 */
public class Tracker {

    private final String trackingId;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public String getTrackingId() {
        return trackingId;
    }
}

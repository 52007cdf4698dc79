// Stand-in for Mixpanel's Android MixpanelAPI (not served by Maven Central in a usable form): only the members this app calls.
package com.mixpanel.android.mpmetrics;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An event tracker per project token. Nothing is sent: every tracked event is kept in order with a
 * copy of its properties, for getTrackedEvents() and getLastProperties().
 */
public class MixpanelAPI {

    private static final Map<String, MixpanelAPI> instances = new HashMap<String, MixpanelAPI>();

    private final Context context;
    private final String token;
    private final List<String> events = new ArrayList<String>();
    private final List<JSONObject> properties = new ArrayList<JSONObject>();

    private MixpanelAPI(Context context, String token) {
        this.context = context;
        this.token = token;
    }

    public static MixpanelAPI getInstance(Context context, String token) {
        synchronized (instances) {
            MixpanelAPI api = instances.get(token);
            if (api == null) {
                Context app = context == null ? null : context.getApplicationContext();
                api = new MixpanelAPI(app != null ? app : context, token);
                instances.put(token, api);
            }
            return api;
        }
    }

    public String getToken() {
        return token;
    }

    /**
     * Records the event with a copy of its properties (an empty object when null).
     */
    public synchronized void track(String eventName, JSONObject props) {
        JSONObject copy;
        try {
            copy = props == null ? new JSONObject() : new JSONObject(props.toString());
        } catch (JSONException e) {
            copy = new JSONObject();
        }
        events.add(eventName);
        properties.add(copy);
    }

    /**
     * The names of the tracked events, oldest first.
     */
    public synchronized List<String> getTrackedEvents() {
        return Collections.unmodifiableList(new ArrayList<String>(events));
    }

    /**
     * A copy of the properties of the latest event with this name, or null when it was never tracked.
     */
    public synchronized JSONObject getLastProperties(String eventName) {
        for (int i = events.size() - 1; i >= 0; i--) {
            String e = events.get(i);
            if (e == null ? eventName == null : e.equals(eventName)) {
                try {
                    return new JSONObject(properties.get(i).toString());
                } catch (JSONException ex) {
                    return new JSONObject();
                }
            }
        }
        return null;
    }
}

// Stand-in for Google Analytics' Tracker (play-services-analytics is not served here):
// keeps every hit sent for tests to read.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    // Test-facing: every hit sent, oldest first, with the tracker's screen name ("&cd") merged in.
    public static final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

    private final Map<String, String> params = new HashMap<String, String>();

    Tracker() {
    }

    public void setScreenName(String screenName) {
        params.put("&cd", screenName);
    }

    public void send(Map<String, String> hit) {
        Map<String, String> envoi = new HashMap<String, String>(params);
        envoi.putAll(hit);
        synchronized (Tracker.class) {
            hits.add(envoi);
        }
    }
}

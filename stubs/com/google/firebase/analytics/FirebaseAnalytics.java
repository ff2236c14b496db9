// Stand-in for Firebase Analytics (Firebase is not served here): keeps what it received for tests to read.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FirebaseAnalytics {

    // Test-facing: every event logged, oldest first.
    public static final List<LoggedEvent> events = new ArrayList<LoggedEvent>();
    // Test-facing: the last value set for each user property.
    public static final Map<String, String> userProperties = new HashMap<String, String>();

    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        synchronized (FirebaseAnalytics.class) {
            // Any name is kept; Firebase rejects invalid event names.
            events.add(new LoggedEvent(name, params));
        }
    }

    public void setUserProperty(String name, String value) {
        synchronized (FirebaseAnalytics.class) {
            userProperties.put(name, value);
        }
    }

    public static class Param {
        public static final String CONTENT_TYPE = "content_type";
    }

    public static final class LoggedEvent {
        public final String name;
        public final Bundle params;

        LoggedEvent(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }
    }
}

// Stand-in for Google Analytics' GoogleAnalytics (play-services-analytics is not served here).
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(int configResId) {
        // The resource is ignored; each call gives a blank tracker.
        return new Tracker();
    }
}

// Stand-in for play-services-analytics' GoogleAnalytics (the served 8.4.0 cannot run beside the
// ads and maps libraries): it hands out trackers that only log the hits. Members the app calls only.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) instance = new GoogleAnalytics();
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}

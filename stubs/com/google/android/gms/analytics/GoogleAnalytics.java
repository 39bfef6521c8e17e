// Stand-in for Google Analytics (com.google.android.gms.analytics), which is not served here.
// It keeps the calls the app makes and sends nothing anywhere.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Logger getLogger() {
        return new Logger();
    }

    /**
     * Ignores the id; the library makes a tracker for that property.
     */
    public Tracker newTracker(String trackingId) {
        return new Tracker();
    }

    public Tracker newTracker(int configResId) {
        return new Tracker();
    }

    public static class Logger {
        public void setLogLevel(int level) {
        }
    }
}

/*
 * Holds app-wide state that activities reach through the application object: on creation it reads
 * from resources whether the device is a tablet and how many grid items to use, and it exposes a
 * public search list. Analytics trackers are built lazily, one per TrackerName, and cached in a
 * map so that later requests for the same name return the same Tracker.
 */
package br.com.ralrilia.escolasabatina.activity;

import android.app.Application;

import br.com.ralrilia.escolasabatina.R;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.List;

public class MainApplication extends Application {

    /* Variables to detect tablets and mobile phones */
    public boolean isTablet;
    public int gridItens;

    /* Search global variable*/
    public List<String> list;

    private static final String PROPERTY_ID = "UA-XXXXXXXX-X"; // the id for the app tracker.

    public static int GENERAL_TRACKER = 0;

    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER,
    }

    HashMap<TrackerName, Tracker> mTrackers = new HashMap<>();


    @Override
    public void onCreate() {
        super.onCreate();

        isTablet = getResources().getBoolean(R.bool.is_tablet);
        gridItens = getResources().getInteger(R.integer.grid_items);
    }

    /**
     * Synchronized so that two threads asking for the same name cannot both create a tracker.
     * APP_TRACKER is built from the property id, GLOBAL_TRACKER from its XML, and any other name
     * from the ecommerce XML. Each new tracker has advertising-id collection turned on before it
     * is cached.
     */
    public synchronized Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            analytics.getLogger().setLogLevel(0);

            Tracker t;
            if (trackerId == TrackerName.APP_TRACKER) {
                t = analytics.newTracker(PROPERTY_ID);
            } else if (trackerId == TrackerName.GLOBAL_TRACKER) {
                t = analytics.newTracker(R.xml.global_tracker);
            } else {
                t = analytics.newTracker(R.xml.ecommerce_tracker);
            }
            t.enableAdvertisingIdCollection(true);

            mTrackers.put(trackerId, t);
        }
        return mTrackers.get(trackerId);
    }
}

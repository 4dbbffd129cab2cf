// Stand-in for the Google Analytics SDK: sends nothing anywhere, keeps the activity start and stop
// reports where a test can read them.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private final List<String> activityReports = new ArrayList<String>();
    private final List<Tracker> trackers = new ArrayList<Tracker>();

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        Tracker tracker = new Tracker(trackingId);
        trackers.add(tracker);
        return tracker;
    }

    /** The last tracker made for the id, or null. */
    public Tracker getTracker(String trackingId) {
        Tracker found = null;
        for (Tracker tracker : trackers) {
            if (tracker.getTrackingId().equals(trackingId)) {
                found = tracker;
            }
        }
        return found;
    }

    /**
     * Registers nothing, so only explicit reportActivityStart and reportActivityStop calls are
     * recorded; the real SDK hooks the application's activity lifecycle to report them
     * automatically.
     */
    public void enableAutoActivityReports(Application application) {
        // the reports are kept whether or not they are automatic
    }

    public void reportActivityStart(Activity activity) {
        activityReports.add("start " + activity.getClass().getSimpleName());
    }

    public void reportActivityStop(Activity activity) {
        activityReports.add("stop " + activity.getClass().getSimpleName());
    }

    /** The start and stop reports so far, as "start Name" and "stop Name". */
    public List<String> getActivityReports() {
        return activityReports;
    }
}

/*
 * An Application that hands out analytics trackers, all made from one property id, one per
 * TrackerName and cached for the life of the process.
 */
package ctv.mediadownloader.googleana;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class MyApplication extends Application {

    private static final String PROPERTY_ID = "UA-XXXXXXXX-X";

    private final HashMap<TrackerName, Tracker> trackers = new HashMap<>();

    /**
     * One tracker per name, made on the first request and kept.
     */
    public synchronized Tracker getTracker(TrackerName trackerId) {
        // The lock makes the lookup and put one step, so concurrent first calls for the same name
        // create a single tracker.
        Tracker tracker = trackers.get(trackerId);
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).newTracker(PROPERTY_ID);
            trackers.put(trackerId, tracker);
        }
        return tracker;
    }
}

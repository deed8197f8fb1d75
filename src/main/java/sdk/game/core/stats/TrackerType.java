/*
 * Maps each tracker name to its Tracker implementation class, which getTrackerClass returns for
 * callers to look up.
 */
package sdk.game.core.stats;

public enum TrackerType {
    Facebook(FacebookTracker.class),
    Firebase(FirebaseAnalyticsChannel.class),

    Yxd(YxdTracker.class);
    final Class<? extends Tracker> trackerClass;

    TrackerType(Class<? extends Tracker> tracker) {
        trackerClass = tracker;
    }

    public Class<? extends Tracker> getTrackerClass() {
        return trackerClass;
    }
}

/*
 * Relays analytics calls to one Tracker per TrackerType. init stores the context, creates the
 * trackers reflectively and initializes each one. After that, account, login, purchase, event and
 * lifecycle calls go to every tracker in the map. Lifecycle and uploadEvent dispatch use the
 * stored context rather than the caller's. Purchases are skipped entirely when the purchase_filter
 * config flag was true at class load.
 */
package gamesdk.core.internal.tracking;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.mivivan.sdk.utils.AssetUtils;
import com.mivivan.sdk.utils.LogUtils;

import sdk.game.core.stats.Tracker;
import sdk.game.core.stats.TrackerType;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends each analytics call to one instance of every TrackerType.
 */
public class EventTracker {

    /**
     * Created lazily, under the class lock, by getInstance.
     */
    private static EventTracker instance = null;

    private Context appContext = null;
    /**
     * Holds at most one tracker per type, because put replaces the earlier instance; empty until
     * init.
     */
    private final Map<TrackerType, Tracker> trackers = new HashMap<>();

    /**
     * Package-private, so code outside this package has to use getInstance.
     */
    EventTracker() {
    }

    /**
     * synchronized, so threads that call at the same moment get the same instance.
     */
    public static synchronized EventTracker getInstance() {
        if (instance == null) {
            instance = new EventTracker();
        }
        return instance;
    }

    /**
     * Must run before the other methods. Until then no trackers exist, so every call does nothing.
     * The stored context is what lifecycle and uploadEvent dispatch use, in place of their own
     * arguments.
     */
    public void init(Context context) {
        appContext = context;

        instantiateTrackers();
        // Trackers are initialized with the context given here, which is also the one stored for
        // later dispatch.
        dispatchInit(context, "");

    }

    private void dispatchInit(Context context, String jsonStr) {
        LogUtils.logInfo(logTag, "dataStatisticInit");
        for (Tracker tracker : trackers.values()) {
            // Every tracker receives the same context, and FacebookTracker requires it to be an
            // Activity.
            tracker.init(context);
        }
    }

    /** Nothing to do here: the trackers are set up later, by init from InitManager. */
    public void onCreate(Activity activity) {
    }

    public void onResume(Context context) {
        dispatchOnResume();
    }

    public void onStart(Context context) {
        dispatchOnStart(context);
    }

    /**
     * Uses the caller's context, unlike the lifecycle dispatches.
     */
    public void registerAccount(Context context, String jsonStr) {
        LogUtils.logInfo(logTag, "dataStatisticRegisterAccount");
        for (Tracker tracker : trackers.values()) {
            tracker.registerAccount(context, jsonStr);
        }
    }

    /**
     * Before init the map is empty, so this and the other dispatches do nothing.
     */
    public void login(Context context, String userId) {
        LogUtils.logInfo(logTag, "dataStatisticAccountLogin");
        for (Tracker tracker : trackers.values()) {
            tracker.login(context, userId);
        }
    }

    public void purchase(Context context, String jsonStr) {
        LogUtils.logInfo(logTag, "dataStatisticPurchase");
        // When set, purchase events are dropped for all trackers.
        if(testPurchaseMode){
            LogUtils.logInfo(logTag,"测试支付事件，不上报");
            return;
        }
        // Reached only when testPurchaseMode is false.
        for (Tracker tracker : trackers.values()) {
            tracker.purchase(context, jsonStr);
        }
    }

    public void onPause(Context context) {
        dispatchOnPause();
    }

    public void onStop(Context context) {
        dispatchOnStop();
    }

    public void uploadEvent(String jsonStr) {

        // Null or empty input is dropped before it reaches any tracker.
        if (jsonStr == null || jsonStr.isEmpty()) return;

        // appContext is null if init has not run, but then the map is empty and no tracker is
        // called.
        dispatchUploadEvent(appContext, jsonStr);
    }

    public void onApplicationCreate(Application application) {

        // Must follow init to reach any tracker; before that the map is empty.
        dispatchApplicationCreate(application);
    }

    private static final String  logTag= "reeaheavr";
    private void dispatchUploadEvent(Context context, String jsonStr) {
        LogUtils.logInfo(logTag, "dataStatisticUploadEvent info："+jsonStr);
        for (Tracker tracker : trackers.values()) {
            tracker.uploadEvent(context, jsonStr);
        }
    }

    /**
     * Public, so it can also be called directly, with the same effect as onApplicationCreate.
     */
    public void dispatchApplicationCreate(Application application) {
        for (Tracker tracker : trackers.values()) {
            tracker.onApplicationCreate(application);
        }
    }

    private void dispatchOnStop() {
        for (Tracker tracker : trackers.values()) {
            tracker.onStop(appContext);
        }
    }

    private void dispatchOnPause() {
        for (Tracker tracker : trackers.values()) {
            tracker.onPause(appContext);
        }
    }

    private void dispatchOnStart(Context context) {
        for (Tracker tracker : trackers.values()) {
            // The context parameter is ignored; every tracker gets appContext.
            tracker.onStart(appContext);
        }
    }

    private void dispatchOnResume() {
        for (Tracker tracker : trackers.values()) {
            tracker.onResume(appContext);
        }
    }



    private void instantiateTrackers() {
        // Each type is created through its no-arg constructor. A failure is logged and only that
        // type is skipped. Calling init again replaces the instances, and dispatch follows HashMap
        // order, not enum order.
        for (TrackerType trackerType : TrackerType.values()) {
            try {
                // Any exception from creating the instance, including from its constructor, lands
                // in the catch below.
                Tracker tracker = trackerType.getTrackerClass().newInstance();
                getInstance().registerTracker(trackerType, tracker);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void registerTracker(TrackerType trackerType, Tracker tracker) {
        trackers.put(trackerType, tracker);
    }

    /**
     * Set only by the static block below; true makes purchase return right after its log line.
     */
    private static boolean testPurchaseMode;
    static {
        // Read once when the class loads, so later config changes have no effect.
        testPurchaseMode = AssetUtils.getBooleanConfig("purchase_filter");
    }

}

/*
 * Reads a deferred deep link stored in a named SharedPreferences file and reports it, with click
 * ID and timestamp, through ServerRequests. start() must run first: it binds the context, builds
 * the change listener and sends any link already stored. startListening() and stopListening() then
 * register and remove that listener, which sends again whenever the "deeplink" key changes. The
 * shared params map is refilled on each send.
 */
package app.sdk.core.tracking;

import android.content.Context;
import android.content.SharedPreferences;

import hdod.vry.reeaheavr.network.ServerRequests;
import sdk.core.base.util.GwLog;

import java.text.DecimalFormat;
import java.util.TreeMap;

public class DeepLinkManager {
    private Context context = null;
   private static DeepLinkManager instance;
   private final static String TAG = "vry";
    // 深度链接参数
    final TreeMap<String, String> params = new TreeMap<String, String>();
    private SharedPreferences preferences;
    private SharedPreferences.OnSharedPreferenceChangeListener deepLinkListener;

    /**
     * Only the listener sets this. A send made directly by start() therefore does not stop a later
     * start() call from sending the same stored link again.
     */
    private Boolean sent = false;

    public synchronized static DeepLinkManager getInstance() {
        if (instance == null) {
            instance = new DeepLinkManager();
        }
        return instance;
    }

    /**
     * Overwrites the same four keys on each call, so params holds only the latest report. The
     * context is null until start() has run.
     */
    public void sendDeferredDeepLink(String deeplink, String gclid, String timestamp) {
        params.put("platform", "android");
        params.put("googleddl", deeplink);
        params.put("gclid", gclid);
        params.put("timestamp", timestamp);
        GwLog.info(TAG, " ggDdlInfo: "+params.toString());
        ServerRequests.sendGoogleDdlReport(context, params,null);
    }

    public void stopListening() {
        preferences.unregisterOnSharedPreferenceChangeListener(deepLinkListener);
    }

    /**
     * Must run before startListening() and stopListening(), which use the preferences and listener
     * created here.
     */
    public void start(final Context context) {
        this.context = context;
        preferences = context.getSharedPreferences(
                "google.analytics.deferred.deeplink.prefs", Context.MODE_PRIVATE);

        //获得深层链接
        deepLinkListener = (preferences, key) -> {
            GwLog.info(TAG, "谷歌深度链接回调 deepLinkListener key: " + key);
            if ("deeplink".equals(key)) {
                String deeplink = preferences.getString(key, "");
                String gclid = preferences.getString("gclid", "");
                // The timestamp is stored as the raw bits of a double in a long, and
                // longBitsToDouble recovers it. A missing key gives 0 bits, which is 0.0 and ends
                // up as "0000".
                Double ts = Double.longBitsToDouble(this.preferences.getLong("timestamp", 0));
                DecimalFormat df = new DecimalFormat("#.000");
                String tsPoint = df.format(ts);
                // Takes the three digits after the point and appends them to the whole seconds,
                // giving a millisecond string. For example, 1700000000.1234 formats to
                // "1700000000.123" and yields "1700000000123".
                String tsDec = tsPoint.substring(tsPoint.length() - 3, tsPoint.length());
                String timeStamp = String.valueOf(ts.intValue()) + tsDec;
                sendDeferredDeepLink(deeplink, gclid, timeStamp);
                sent = true;
            }
        };
        GwLog.info(TAG, " sendFlag : " + sent);
        // Sends a link that was already stored before listening began. An empty stored value means
        // there is nothing to send.
        if (!sent) {
            String deeplink = preferences.getString("deeplink", "");
            GwLog.info(TAG, "谷歌深度链接 google deeplink : " + deeplink);
            if (!deeplink.isEmpty()) {
                String gclid = preferences.getString("gclid", "");
                Double ts = Double.longBitsToDouble(preferences.getLong("timestamp", 0));
                DecimalFormat df = new DecimalFormat("#.000");
                String tsPoint = df.format(ts);
                String tsDec = tsPoint.substring(tsPoint.length() - 3, tsPoint.length());
                String timeStamp = String.valueOf(ts.intValue()) + tsDec;
                sendDeferredDeepLink(deeplink, gclid, timeStamp);
            }
        }
    }

    /**
     * Changes are only seen between startListening() and stopListening().
     */
    public void startListening() {
        GwLog.info(TAG, " onStart");
        //注册 preferences
        preferences.registerOnSharedPreferenceChangeListener(deepLinkListener);
    }

    /**
     * Returns the live map the sender mutates, not a snapshot.
     */
    public TreeMap getParams(){
        return params;
    }
}

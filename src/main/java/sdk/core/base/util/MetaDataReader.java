/*
 * Reads the app's manifest meta-data through the package manager and turns a class name found
 * there into a live object. A shared instance keeps one context from init and uses it whenever a
 * caller passes none. getPlugin maps the plugin type to a key suffix and scans the meta-data for
 * the first key with that suffix. It then builds that class by reflection, handing it the
 * Activity; every failure along the way ends in null rather than an exception.
 */
package sdk.core.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads the application's manifest meta-data, and creates the channel plugins it names: the user
 * plugin (type 1, key ending "_sdk_user") and the pay plugin (type 2, key ending "_sdk_pay").
 */
public class MetaDataReader {
    private static final String TAG = "eg";
    /**
     * getMetaData with a null argument falls back to the context field, so init has to run before
     * such a call.
     */
    private static final MetaDataReader instance = new MetaDataReader();

    private Context context;

    public static MetaDataReader getInstance() {
        return instance;
    }

    public void init(Context context) {
        // The application context outlives any one Activity, so storing it keeps a passed Activity
        // from being held; the passed context is kept only when it has none.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** The application's meta-data, read through the given context, else the one from init. */
    public Bundle getMetaData(Context context) {
        Context ctx = context != null ? context : this.context;
        try {
            ApplicationInfo info = ctx.getPackageManager()
                    .getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            // If the app's own package is not found, null is returned and getPlugin answers null
            // too.
            return null;
        }
    }

    /**
     * Makes the plugin through its (Activity) constructor; null when none is named or it cannot
     * be made.
     */
    public Object getPlugin(Activity activity, int type) {
        // Any type other than 1 or 2 gives no suffix, so the method returns null before scanning.
        String suffix = type == 1 ? "_sdk_user" : type == 2 ? "_sdk_pay" : null;
        Bundle data = getMetaData(activity);
        if (suffix == null || data == null) {
            return null;
        }
        // Bundle keys come in no set order, so with several matching keys which one is used is not
        // fixed; only the first match is tried, since both branches below return.
        for (String key : data.keySet()) {
            if (key.endsWith(suffix)) {
                // String.valueOf turns a non-string value into its text and a null value into
                // "null", which then fails in Class.forName and is logged.
                String className = String.valueOf(data.get(key));
                try {
                    // getConstructor finds only a public constructor taking exactly Activity; a
                    // missing class, a wrong signature or an exception thrown by the constructor
                    // all land in the catch.
                    return Class.forName(className).getConstructor(Activity.class).newInstance(activity);
                } catch (Exception e) {
                    GwLog.error(TAG, "plugin " + className + " not created: " + e);
                    return null;
                }
            }
        }
        return null;
    }
}

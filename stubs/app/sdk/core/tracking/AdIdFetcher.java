// Stand-in for the Google advertising id (Play services AdvertisingIdClient): no Play services here.
package app.sdk.core.tracking;

import android.content.Context;

/**
 * Reads the device's advertising id. Without Play services the device has none, so fetch answers
 * null unless a test has set one with {@link #setAdvertisingId(String)}.
 */
public class AdIdFetcher {
    private static volatile String advertisingId;

    private AdIdFetcher() {
    }

    public static AdIdFetcher from(Context context) {
        return new AdIdFetcher();
    }

    /** Test hook: the id the device reports from now on; null means it has none. */
    public static void setAdvertisingId(String id) {
        advertisingId = id;
    }

    public String fetch() throws Exception {
        return advertisingId;
    }
}

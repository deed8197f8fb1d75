package hdod.vry.reeaheavr.channel;

import android.content.Context;
import android.content.res.Configuration;

/**
 * ApplicationProxy 默认实现
 */
public final class ApplicationProxyHelper {

    /**
     * All three hooks have empty bodies: target, base and newConfig are ignored and nothing is
     * forwarded.
     */
    public static void onAttachBaseContext(ApplicationProxy target, Context base) {
    }

    public static void onCreate(ApplicationProxy target) {
    }

    public static void onConfigurationChanged(
            ApplicationProxy target, Configuration newConfig) {
    }
}

/*
 * Static hooks that mirror three Application lifecycle calls, each taking an ApplicationListener
 * target; every body is empty, so a call changes nothing and a null target causes no error.
 */
package hdod.vry.reeaheavr.channel;

import android.content.Context;
import android.content.res.Configuration;

import sdk.core.base.app.ApplicationListener;

/**
 * ApplicationProxy 默认实现
 */
public final class ApplicationProxyHelper {

    public static void attachBaseContext(ApplicationListener target, Context base) {
    }

    public static void onTerminate(ApplicationListener target) {
    }

    public static void onConfigurationChanged(
            ApplicationListener target, Configuration newConfig) {
    }
}

/*
 * Holds shared default implementations of the Tracker callbacks, which trackers call when they
 * have nothing of their own to do. Every method body here is empty, so forwarding a callback to
 * them has no effect.
 */
package sdk.game.core.stats;

import android.app.Application;
import android.content.Context;

public final class TrackerDispatch {

    /**
     * Each method takes the calling tracker as its first argument.
     */
    public static void defaultOnResume(Tracker hdDataStatisticChannel, Context context) {

    }

    public static void defaultOnPause(Tracker hdDataStatisticChannel, Context context) {
    }

    public static void defaultRegisterAccount(Tracker hdDataStatisticChannel, Context context, String jsonStr) {

    }

    public static void defaultLogin(Tracker hdDataStatisticChannel, Context context, String loginAccount) {
    }

    public static void defaultOnStop(Tracker hdDataStatisticChannel, Context context) {
    }

    public static void defaultApplicationCreate(Tracker hdDataStatisticChannel, Application application) {
    }

    public static void defaultOnStart(Tracker hdDataStatisticChannel, Context context) {

    }

    public static void defaultPurchase(Tracker hdDataStatisticChannel, Context context, String jsonStr) {

    }
}

/*
 * Static entry points, one for each ActivityCallbacks hook but onCreate, that take the callbacks
 * object plus that hook's own arguments. Every body is empty, so each call returns at once without
 * calling the matching method on the callbacks, and a null callbacks argument causes no error.
 */
package hdod.vry.reeaheavr.channel;

import android.content.Intent;
import android.content.res.Configuration;

public final class ActivityCallbacksDispatcher {

    public static void dispatchStart(ActivityCallbacks callbacks) {
    }

    public static void dispatchResume(ActivityCallbacks callbacks) {
    }

    public static void dispatchPause(ActivityCallbacks callbacks) {
    }

    public static void dispatchStop(ActivityCallbacks callbacks) {
    }

    public static void dispatchDestroy(ActivityCallbacks callbacks) {
    }

    public static void dispatchRestart(ActivityCallbacks callbacks) {
    }

    /**
     * The arguments follow ActivityCallbacks.onActivityResult in the same order.
     */
    public static void dispatchActivityResult(
            ActivityCallbacks callbacks, int requestCode, int resultCode, Intent data) {
    }

    public static void dispatchNewIntent(ActivityCallbacks callbacks, Intent intent) {
    }

    public static void dispatchBackPressed(ActivityCallbacks callbacks) {
    }

    public static void dispatchConfigurationChanged(
            ActivityCallbacks callbacks, Configuration newConfig) {
    }

    public static void dispatchRequestPermissionsResult(
            ActivityCallbacks callbacks, int requestCode, String[] permissions, int[] grantResults) {
    }
}

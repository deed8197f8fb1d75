/*
 * Supplies fixed fallback placement values: zero offsets and margins with centered gravity. Every
 * method ignores the factory argument it receives.
 */
package app.sdk.core.util.toast.config;

import android.view.Gravity;

public final class ToastDefaults {

    public static int getDefaultHorizontalOffset(ToastViewFactory viewFactory) {
        return 0;
    }

    public static int getDefaultVerticalOffset(ToastViewFactory viewFactory) {
        return 0;
    }

    /**
     * This matches the centered text alignment DefaultToastView uses inside its view.
     */
    public static int getDefaultGravity(ToastViewFactory viewFactory) {
        return Gravity.CENTER;
    }

    public static float getDefaultHorizontalMargin(ToastViewFactory viewFactory) {
        return 0;
    }

    public static float getDefaultVerticalMargin(ToastViewFactory viewFactory) {
        return 0;
    }

}

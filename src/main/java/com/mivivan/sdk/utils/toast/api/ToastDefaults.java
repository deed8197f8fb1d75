/*
 * Fallback placement values for any ToastView: centered gravity with zero offsets and zero
 * margins, and every method ignores its argument, so all views get the same result.
 */
package com.mivivan.sdk.utils.toast.api;

import android.view.Gravity;

public final class ToastDefaults {

    public static int defaultHorizontalOffset(ToastView toastView) {
        return 0;
    }

    public static int defaultVerticalOffset(ToastView toastView) {
        return 0;
    }

    public static int defaultGravity(ToastView toastView) {
        return Gravity.CENTER;
    }

    public static float defaultHorizontalMargin(ToastView toastView) {
        return 0;
    }

    public static float defaultVerticalMargin(ToastView toastView) {
        return 0;
    }
}

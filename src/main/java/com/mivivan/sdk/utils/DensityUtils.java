/*
 * dpToPx defers to FloatingWindow, while pxToDp does its own rounding.
 */
package com.mivivan.sdk.utils;

import android.content.Context;

import game.sdk.core.floating.FloatingWindow;

/**
 * dp / px conversion by the display density.
 */
public class DensityUtils {

    public static int dpToPx(Context context, float dp) {
        return FloatingWindow.dpToPx(context, dp);
    }

    public static int pxToDp(Context context, int px) {
        // Adding 0.5 before truncation rounds to the nearest value: 45 px at density 2 gives 22.5
        // + 0.5, so 23.
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }
}

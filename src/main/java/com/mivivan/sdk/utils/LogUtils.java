/*
 * Always writes error logs and writes info logs only in debug mode, under one fixed tag, joining
 * the given parts into one message.
 */
package com.mivivan.sdk.utils;

import android.util.Log;

import game.sdk.core.config.GameConfig;

/**
 * SDK logger
 */
public class LogUtils {
    private static String TAG = "GW-CSJS-SDKGG";
    /**
     * Evaluated once when the class loads; it is public, so it can be switched at run time.
     */
    public static boolean debugEnabled = AssetUtils.existsOnSdcard("abc");

    public static void logError(String... message) {
        if (message.length > 0) {
            StringBuilder stringBuilder = new StringBuilder();
            for (String msg : message) {
                stringBuilder.append(msg);
            }
            Log.e(TAG, stringBuilder.toString());
        }
    }

    public static void logInfo(String... message) {
        if (GameConfig.isDebug || debugEnabled) {
            if (message.length > 0) {
                StringBuilder stringBuilder = new StringBuilder();
                int i = 0;
                for (String msg : message) {
                    i++;
                    // Only the first and second parts get ": " between them, so ("init", "ok",
                    // "!") logs init: ok!.
                    if (i == 2) {
                        stringBuilder.append(": ").append(msg);
                    } else {
                        stringBuilder.append(msg);
                    }
                }
                Log.i(TAG, stringBuilder.toString());
            }
        }
    }
}

/*
 * Holds small checks used elsewhere in the SDK. One confirms that required request parameters are
 * present, another checks a response's rough shape, and a third measures text width with
 * characters above 0xFF counted as two, which LengthInputFilter uses to cap input.
 */
package com.mivivan.sdk.utils;

import android.content.Context;
import android.text.TextUtils;

import game.sdk.core.model.RequestParams;

/**
 * request params check
 */
public class ParamValidator {

    private static final String TAG = "hdod";

    /**
     * verify that the parameters are not empty
     */
    public static boolean validateParams(RequestParams params) {
        // check app_id is empty or not
        if (TextUtils.isEmpty(params.getParam("app_id"))) {
            LogUtils.logInfo(TAG, "mAppid 为空");
            return false;
        }
        if (TextUtils.isEmpty(params.getParam("receipt"))) {
            LogUtils.logInfo(TAG, "receipt 为空");
            return false;
        }

        return true;
    }

    /**
     * Returns true for a bad response, not a good one. A null body, or one lacking the substrings
     * status and data, reports a network error and returns true, so callers go on only on false.
     * The check is a plain substring match, not a JSON parse.
     */
    public static boolean checkResponse(Context context, String response) {
        if (response == null || !response.contains("status") || !response.contains("data")) {
            SdkHelper.reportNetError(context);
            return true;
        }
        return false;
    }

    /**
     * Get the width of a string, counting characters above 0xFF as two
     */
    public static int byteLength(String text) {
        int j = 0;
        if (TextUtils.isEmpty(text)) {
            return j;
        }
        int i = 0;
        while (j < text.length()) {
            if (text.charAt(j) > 255)
                i += 2;
            else
                ++i;
            ++j;
        }
        return i;
    }
}

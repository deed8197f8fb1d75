package com.mivivan.sdk.utils;

import android.content.Context;
import android.content.Intent;

/**
 * Static helpers that the SDK's parts share.
 */
public class SdkHelper {

    public static boolean canResolveIntent(Context context, Intent intent) {
        return intent.resolveActivity(context.getPackageManager()) != null;
    }
}

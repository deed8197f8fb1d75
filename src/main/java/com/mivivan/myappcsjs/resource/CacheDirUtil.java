/*
 * Picks the absolute cache root path, preferring external storage.
 */
package com.mivivan.myappcsjs.resource;

import android.content.Context;

public class CacheDirUtil {


    public static String getRootDir(Context context) {
        String cacheRoot;

        // getExternalCacheDir returns null when external storage is unavailable, so the internal
        // cache directory is used instead.
        if (context.getExternalCacheDir() == null) {
            cacheRoot = context.getCacheDir().getAbsolutePath();
        } else {
            cacheRoot = context.getExternalCacheDir().getAbsolutePath();
        }

        return cacheRoot;
    }


}

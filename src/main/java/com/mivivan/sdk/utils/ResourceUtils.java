/*
 * Looks up resource ids by type and name at run time through Resources.getIdentifier in the app's
 * own package, so callers need no generated R fields.
 */
package com.mivivan.sdk.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.View;

public class ResourceUtils {
    private static final String TAG = "vhve";

    public static String getString(Context ctx, String name) {
        // A missing name gives id 0 here without a log, and getString(0) throws
        // Resources.NotFoundException.
        return ctx.getString(getStringId(ctx, name));
    }

    public static int getStyleId(Context ctx, String name) {
        return getResId(ctx, "style", name);
    }


    public static int getResId(Context mContext, String resType, String resourcesName) {
        Resources resources = mContext.getResources();
        int resId = resources.getIdentifier(resourcesName, resType, mContext.getPackageName());

        // getIdentifier returns 0 when nothing matches; the error is logged, but 0 is still
        // returned.
        if (resId == 0) {
            Log.e(TAG, "资源文件读取不到！resourcesName:" + resourcesName);
        }

        return resId;
    }

    public static int getStringId(Context ctx, String name) {
        return ctx.getResources().getIdentifier(name, "string", ctx.getPackageName());
    }

    public static int getLayoutId(Context ctx, String name) {
        return getResId(ctx, "layout", name);
    }

    public static int getId(Context ctx, String name) {
        return getResId(ctx, "id", name);
    }

    public static int getDrawableId(Context ctx, String name) {
        return getResId(ctx, "drawable", name);
    }

    /**
     * Searches only within root's view tree.
     */
    public static View findViewByName(View root, Context ctx, String name) {
        return root.findViewById(getId(ctx, name));
    }
}

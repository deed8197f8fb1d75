/*
 * Static access to a single PrefsStore backed by "yxd_default_sharedpreferences". The store is
 * created lazily from the first non-null Context. The AID and comp_uid accessors are thin wrappers
 * over saveString and getString.
 */
package sdk.core.base.util;

import android.content.Context;
import android.text.TextUtils;

public class PrefsUtil {
    /**
     * Once set, it keeps the Context it was first built with, and contexts passed later are
     * ignored.
     */
    private static PrefsStore store;

    private static PrefsStore getStore(Context context) {
        if (store == null) {
            if (context==null){
                // With no store yet and no context, callers fall back to false or the default
                // value.
                return null;
            }
            store = new PrefsStore(context, "yxd_default_sharedpreferences");
        }
        return store;
    }

    public static boolean saveString(Context context, String key, String value) {
        PrefsStore store = getStore(context);
        if (store == null) {
            return false;
        }
        return store.putString(key, value);
    }

    /**
     * The success flag from saveString is discarded here, unlike in setCompUid.
     */
    public static void setAid(Context context, String value) {
        PrefsUtil.saveString(context, "AID", value);
    }

    public static boolean setCompUid(Context context, String value) {
       return  PrefsUtil.saveString(context, "comp_uid", value);
    }

    public static String getAid(Context context) {
        return getString(context, "AID", null);
    }

    public static String getCompUid(Context context) {
        return getString(context, "comp_uid", null);
    }

    public static String getString(Context context, String k, String de) {
        PrefsStore store = getStore(context);
        if (store == null) {
            return de;
        }
        String value = store.getString(k, de);
        // A stored empty string is treated like a missing key, so the default comes back.
        if (TextUtils.isEmpty(value)) {
            return de;
        }
        return value;
    }

}

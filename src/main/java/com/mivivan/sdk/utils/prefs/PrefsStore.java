/*
 * Thin static wrapper over one private SharedPreferences file that every method opens by the same
 * name, so all keys written through it, the account record included, live together.
 */
package com.mivivan.sdk.utils.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsStore {
    private static final String PREFS_NAME = "yxgame_config";
    public static void putString(Context context, String key, String value) {
        // apply writes to disk in the background, but a read made right after still sees the new
        // value in memory.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .putString(key, value)
                .apply();
    }

    public static void clear(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Removes every key in the file, including the account record.
        editor.clear().apply();
    }

    public static String getString(Context context, String key, String defaultValue) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getString(key, defaultValue);
    }
}

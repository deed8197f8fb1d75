/*
 * Wraps one named SharedPreferences file for string reads and writes. The preferences object is
 * fetched once in the constructor and reused.
 */
package sdk.core.base.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsStore {

    private Context context;
    private SharedPreferences prefs;
    private String fileName;

    public PrefsStore(Context context, String fileName) {
        this.context = context;
        this.fileName = fileName;
        prefs = getPrefs();
    }

    /**
     * Puts or removes from prefs a String value
     */
    public boolean putString(final String key, final String value) {
       // commit writes synchronously and returns whether the write succeeded.
       return prefs.edit().putString(key, value).commit();
    }


    public SharedPreferences getPrefs() {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }


    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }
}

/*
 * Writes log lines under one fixed tag, at error or info level, only when gameLogEnabled is true.
 * That flag defaults to whether a "gameLog" entry exists under external storage.
 */
package sdk.core.base.util;

import android.util.Log;

import com.mivivan.sdk.utils.AssetUtils;

public class GwLog {

    private static String TAG = "GW-CSJS-CORE";

    /**
     * Evaluated once at class load, so creating the file later has no effect. The field is public
     * and can be changed at runtime.
     */
    public static boolean gameLogEnabled = AssetUtils.existsOnSdcard("gameLog");




    private static void write(String level, String... args) {
        if (!gameLogEnabled || args.length <= 0) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        int i = 0;

        // the second part is separated from the first by ": "
        for (String r : args) {
            // For example, write("i", "tag", "msg", "x") logs "tag: msgx", because only the second
            // part gets a separator.
            i++;
            if (i == 2) {
                builder.append(": ");
                builder.append(r);
                continue;
            }
            builder.append(r);
        }
        if ("e".equals(level)) {
            Log.e(TAG, builder.toString());
        } else {
            Log.i(TAG, builder.toString());
        }

    }

    public static void error(String... args) {
        write("e", args);
    }

    public static void info(String... args) {
        write("i", args);
    }


}

/*
 * Stateless static helpers used by BaseActivity and UiUtils. They give the app version and
 * language answered to the page and show a short toast. They also provide the touch test and the
 * hide call that together dismiss the soft keyboard when a touch lands outside a focused text
 * field.
 */
package com.mivivan.webgame.Util;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Small helpers of the shell's dialogs: app version, language, messages and the soft keyboard.
 */
public class DialogUtil {

    public static String getAppVersion(Context context) {
        try {
            // Any failure, such as the package not being found, answers an empty string instead of
            // throwing.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getLanguage(Context context) {
        // Takes only the first locale in the configuration's list, and only its language code
        // without the region.
        return context.getResources().getConfiguration().getLocales().get(0).getLanguage();
    }

    public static void showMessage(Activity activity, String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    /** True when the focused view is an EditText and the touch falls outside it. */
    public static boolean shouldHideKeyboard(View v, MotionEvent event) {
        if (!(v instanceof EditText)) {
            return false;
        }
        int[] loc = new int[2];
        // The field's bounds in window coordinates. A touch exactly on an edge counts as inside.
        // Example: a 300 by 50 field at (100,200) counts x 400 as inside and x 401 as outside.
        v.getLocationInWindow(loc);
        float x = event.getX(), y = event.getY();
        return x < loc[0] || x > loc[0] + v.getWidth() || y < loc[1] || y > loc[1] + v.getHeight();
    }

    public static void hideKeyboard(Activity activity, View v) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // A null view or a missing input service is ignored.
        if (imm != null && v != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }
}

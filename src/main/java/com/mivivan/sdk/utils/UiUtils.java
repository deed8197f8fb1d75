/*
 * Static helpers for dialogs: reading the screen size, setting immersive window flags, styling the
 * policy text, filtering input and opening store pages, with keyboard work handed to DialogUtil.
 * getScreenWidth and getScreenHeight both refresh the shared screenWidth and screenHeight fields,
 * and exitGame only reads those fields. One of the two getters therefore has to run before
 * exitGame to pass a real size. Until one has run, both fields are 0.
 */
package com.mivivan.sdk.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.mivivan.webgame.Util.DialogUtil;

import game.sdk.core.floating.FloatingState;
import game.sdk.core.ui.dialog.FloatExitBox;

import java.util.Arrays;

/**
 * Screen, keyboard and text helpers of the SDK's dialogs.
 */
public class UiUtils {

    // the last screen size read, for the exit box
    private static int screenWidth;
    private static int screenHeight;

    /**
     * Reads width and height together on every call, so the two static fields always come from the
     * same display-metrics read. It returns the width in pixels.
     */
    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        return screenWidth;
    }

    /**
     * Calls getScreenWidth only for its side effect of refreshing both fields, then returns the
     * height it stored.
     */
    public static int getScreenHeight(Context context) {
        getScreenWidth(context);
        return screenHeight;
    }

    /**
     * Delegates to DialogUtil.shouldHideKeyboard, which answers false whenever the view is not an
     * EditText.
     */
    public static boolean isTouchOutsideEditText(View view, MotionEvent event) {
        return DialogUtil.shouldHideKeyboard(view, event);
    }

    public static void hideKeyboard(Activity activity, View view) {
        DialogUtil.hideKeyboard(activity, view);
    }

    /** Hides the status and navigation bars over the dialog's window. */
    public static void makeFullScreen(Dialog dialog) {
        Window window = dialog.getWindow();
        // A dialog without a window is left unchanged.
        if (window == null) {
            return;
        }
        // The LAYOUT flags lay content out as if the bars were absent, so it does not jump when
        // they appear. Sticky immersive mode lets a swipe show the bars briefly before they hide
        // again.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /** The tip text with the names of the user agreement and the privacy policy marked out. */
    public static SpannableString buildPolicySpannable(Activity activity, String tip, String user, String privacy) {
        SpannableString text = new SpannableString(tip);
        // Each name is marked at its first occurrence only, and a null, empty or absent name is
        // skipped. Example: for tip "Read A and B", user "A" spans 5 to 6 and privacy "B" spans 11
        // to 12.
        for (String name : new String[]{user, privacy}) {
            int start = name == null || name.isEmpty() ? -1 : tip.indexOf(name);
            if (start >= 0) {
                int end = start + name.length();
                // The underline and the colour share one range, so both cover exactly the name.
                text.setSpan(new UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                text.setSpan(new ForegroundColorSpan(Color.parseColor("#3f8ef7")), start, end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return text;
    }

    /** Keeps spaces and line breaks out of the given fields. */
    public static void blockSpaceAndNewline(EditText... edits) {
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Rebuilds only the inserted range, dropping space, LF and CR. Tabs and other
                // whitespace pass through.
                StringBuilder kept = new StringBuilder();
                for (int i = start; i < end; i++) {
                    char c = source.charAt(i);
                    if (c != ' ' && c != '\n' && c != '\r') {
                        kept.append(c);
                    }
                }
                // Returning null accepts the input unchanged; otherwise the stripped text replaces
                // it. Example: pasting "a b\n" (4 chars) keeps "ab", whose length 2 differs from
                // 4, so "ab" is inserted.
                return kept.length() == end - start ? null : kept;
            }
        };
        // The one stateless filter is appended after each field's existing filters instead of
        // replacing them, so a length limit, for example, keeps working. Calling this twice on a
        // field adds a second copy.
        for (EditText edit : edits) {
            InputFilter[] old = edit.getFilters();
            InputFilter[] filters = Arrays.copyOf(old, old.length + 1);
            filters[old.length] = filter;
            edit.setFilters(filters);
        }
    }

    public static void exitGame() {
        // Passes the size stored by the last getScreenWidth or getScreenHeight call, which is 0 by
        // 0 if neither has run.
        FloatExitBox.getInstance().show(screenWidth, screenHeight, FloatingState.EXIT_GAME_STATE);
    }

    /** Opens the app's store page, when a store app can take it. */
    public static void requestReview(Activity activity) {
        // The store intent starts only when SdkHelper.canResolveIntent accepts it; otherwise
        // nothing happens and the caller is not told.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        if (SdkHelper.canResolveIntent(activity, intent)) {
            activity.startActivity(intent);
        }
    }

    public static void openSubscriptions(Activity activity) {
        SdkHelper.openUrl(activity, "https://play.google.com/store/account/subscriptions?package=" + activity.getPackageName());
    }
}

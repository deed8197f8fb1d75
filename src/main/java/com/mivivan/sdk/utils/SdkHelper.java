/*
 * Static helpers shared across the SDK. Most delegate to DeviceUtil, PrefsUtil, AesUtil,
 * DialogUtil or SdkBootstrap, while the click guards, the sign builder and the intent checks hold
 * their own logic. The click guards keep static timestamps shared by every caller in the process,
 * so a passing call anywhere blocks the next one within a second.
 */
package com.mivivan.sdk.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Patterns;

import com.mivivan.webgame.Util.DialogUtil;

import game.sdk.core.config.GameConfig;
import sdk.core.base.util.AesUtil;
import sdk.core.base.util.DeviceUtil;
import sdk.core.base.util.PrefsUtil;
import sdk.core.base.util.boot.SdkBootstrap;

import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/**
 * Static helpers that the SDK's parts share.
 */
public class SdkHelper {

    // each guard keeps its own time, apart from DeviceUtil.isFastClick's
    private static long lastDoubleClick;
    private static long lastRepeat;

    /**
     * resolveActivity returns null when no installed activity matches, so callers can check before
     * calling startActivity.
     */
    public static boolean canResolveIntent(Context context, Intent intent) {
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    public static Object getMetaData(Context context, String key) {
        return DeviceUtil.getMetaData(context, key);
    }

    /** True for a second call within 1 s of the last one that passed. */
    public static boolean isDoubleClick() {
        long now = System.currentTimeMillis();
        // Example: calls at 0, 400 and 1100 ms return false, true and false. The blocked call at
        // 400 does not move the timestamp, so the window still counts from 0.
        if (now - lastDoubleClick < 1000) {
            return true;
        }
        lastDoubleClick = now;
        return false;
    }

    public static boolean isRapidRepeat() {
        long now = System.currentTimeMillis();
        // Same 1000 ms window as isDoubleClick; the first call always passes, since lastRepeat
        // starts at 0.
        if (now - lastRepeat < 1000) {
            return true;
        }
        lastRepeat = now;
        return false;
    }

    public static String getPreference(Context context, String key) {
        // Returns null when the key was never saved.
        return PrefsUtil.getString(context, key, null);
    }

    public static void savePreference(Context context, String key, String value) {
        PrefsUtil.saveString(context, key, value);
    }

    public static void clearLoginCache(Context context) {
        // Only the yxdtoken entry is touched; other saved keys stay as they are.
        PrefsUtil.saveString(context, "yxdtoken", null);
    }

    /** Shows the message to the user; may be called from any thread. */
    public static void dispatchMessage(String message) {
        SdkBootstrap.show(message);
    }

    public static void reportNetError(Context context) {
        DeviceUtil.reportNetError(context);
    }

    /**
     * MD5 (lowercase hex) of "k1=v1&amp;k2=v2..." over the sorted non-empty entries other than
     * sign, followed by the app key.
     */
    public static String buildSign(TreeMap<String, String> params, String appKey) {
        StringBuilder sb = new StringBuilder();
        // TreeMap iterates keys in sorted order, so the string does not depend on insertion order.
        // Example: {c=3, a=1, b="", sign=x} with key K gives a=1&c=3K.
        for (Map.Entry<String, String> e : params.entrySet()) {
            if ("sign".equals(e.getKey()) || TextUtils.isEmpty(e.getValue())) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        // No separator goes before the key, and a null key adds nothing.
        sb.append(appKey == null ? "" : appKey);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff avoids sign extension of negative bytes, and %02x pads each byte to two
                // digits, so the result is always 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            // Checked exceptions from MessageDigest or getBytes are rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    public static byte[] base64Decode(String data) {
        return AesUtil.base64Decode(data);
    }

    public static String encryptText(String key, String text) {
        return AesUtil.encrypt(key, text);
    }

    public static boolean isValidEmail(String email) {
        // Null or empty input returns false before the pattern runs; otherwise the pattern must
        // match the whole string.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isLandscape(Activity activity) {
        // Any other orientation, including undefined, returns false.
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static void initSdkLanguage(Context context) {
        // Stored under sdk_language in GameConfig.extraMap, replacing any earlier value.
        GameConfig.extraMap.put("sdk_language", DialogUtil.getLanguage(context));
    }

    public static String getAppVersionName(Context context) {
        return DialogUtil.getAppVersion(context);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Flags 0 asks for basic info only. On Android 11 and newer, a package hidden by
            // package-visibility rules also reports false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // A non-Activity context cannot start an activity without NEW_TASK; an Activity context
        // starts it in its own task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // There is no resolve check here, so if nothing handles the URL, ActivityNotFoundException
        // reaches the caller.
        context.startActivity(intent);
    }
}

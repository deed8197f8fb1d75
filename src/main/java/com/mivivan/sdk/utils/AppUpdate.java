/*
 * Checks whether a newer app version is available and drives the update flow. isUpdateAvailable
 * stores the caller's context in activityContext, and every later step reads it, so it must be
 * called before showUpdateDialog or any install method. showUpdateDialog posts an
 * UpdateDialogRunnable to the UI thread. That dialog's button listener then picks an action by
 * update type: open the URL, download through ApkUpdateReceiver, or open the URL within this app's
 * package. Each path that starts an activity then finishes the activity and ends the process with
 * System.exit(0).
 */
package com.mivivan.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.mivivan.myappcsjs.Util.ApkUpdateReceiver;

import java.io.File;

public class AppUpdate {
    /**
     * Set only by isUpdateAvailable and read by the install methods and both dialog classes. It is
     * null until then, and it is cast to Activity, so it must hold an Activity context.
     */
    static Context activityContext;

    /**
     * Open a url with the app that handles it, then close the game
     *
     * @param context  context of the activity
     * @param protocol the url that to be opened
     */
    static void openUrlAndExit(Context context, String protocol) {
        // Null input returns quietly, starting nothing and leaving the game open.
        if (context == null || protocol == null) {
            return;
        }
        Uri uri = Uri.parse(protocol);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        // close game
        Activity activity = (Activity) context;
        activity.finish();
        System.exit(0);
    }

    /**
     * Builds a file uri for the apk and hands it, with the apk mime type, to whatever handles
     * ACTION_VIEW for it. It then finishes activityContext and exits the process, so
     * activityContext must already be set by isUpdateAvailable.
     */
    public static void installApkFromPath(String apkPath) {
        File apkFile = new File(apkPath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (apkPath != null) {
            Uri uri = Uri.fromFile(apkFile);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            // Grants the receiving app read access to the uri so it can open the apk.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activityContext.startActivity(intent);
            Activity activity = (Activity) activityContext;
            activity.finish();
            System.exit(0);
        }
    }

    /**
     * Start the installation of the apk at the given uri, then close the game.
     *
     * @param data uri of the apk
     */
    public static void installApkFromUri(Uri data) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A null uri starts nothing and leaves the game running.
        if (data != null) {
            intent.setDataAndType(data, "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activityContext.startActivity(intent);
            Activity activity = (Activity) activityContext;
            activity.finish();
            System.exit(0);
        }
    }

    /**
     * Needs activityContext from isUpdateAvailable. The dialog is built on the UI thread because
     * this may be called from any thread. updateType picks the button action in
     * UpdateDialogClickListener: 1 opens the url, 2 downloads the apk, 3 opens it in this package,
     * and any other value only dismisses.
     */
    public static void showUpdateDialog(String downloadUrl, final int updateType) {
        if (activityContext == null) {
            LogUtils.logInfo("AppUpdate, updateApkOrAab was failed. mContext is null.");
            return;
        }
        if (!TextUtils.isEmpty(downloadUrl)) {
            Activity activity = ((Activity) activityContext);
            activity.runOnUiThread(new UpdateDialogRunnable(updateType, downloadUrl));
        } else
            LogUtils.logInfo("downloadUrl不正确");
    }

    /**
     * Open the url within this app's package and close the game; if nothing can handle it,
     * show a toast and close the game after two seconds
     *
     * @param context context
     * @param appUrl  url in app store
     */
    public static void openInAppStore(final Context context, String appUrl) {
        final String appPackageName = context.getPackageName(); // package name of the app
        try {
            Uri uri = Uri.parse(appUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Restricting the intent to this app's own package means only an activity of this app
            // can handle the uri.
            intent.setPackage(appPackageName);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (SdkHelper.canResolveIntent(context, intent)) {
                context.startActivity(intent);
                //退出游戏
                Activity activity = (Activity) context;
                activity.finish();
                System.exit(0);
            } else {
                Toast toast = Toast.makeText(context, context.getResources().getString(sdkcore.base.R.string.yxd_update_app_store), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                // The exit is delayed on a background thread so the toast stays visible, and the
                // sleep does not block the UI thread.
                new Thread((new Runnable() {
                    public void run() {
                        try {
                            Thread.sleep(2000L);
                            //退出游戏
                            Activity activity = (Activity) context;
                            activity.finish();
                            System.exit(0);
                        } catch (InterruptedException ex) {
                            ex.printStackTrace();
                        }

                    }
                })).start();
            }
        } catch (Exception e) {
            // Any failure here, such as a parse or start error, only shows a toast and leaves the
            // game running.
            Toast.makeText(context, context.getResources().getString(sdkcore.base.R.string.yxd_automatic_update_failed), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * activityContext must be an Activity. The download itself is handled by ApkUpdateReceiver.
     */
    static void downloadApk(String downloadUrl) {
        new ApkUpdateReceiver((Activity) activityContext).downloadApk(downloadUrl);
    }

    /**
     * Check if an apk need to update
     *
     * @param context     context of the activity
     * @param latestVersion apk version that to be checked
     */
    public static boolean isUpdateAvailable(Context context, String latestVersion) {
        // Stored before any check, so later dialog and install calls have a context even when this
        // returns false.
        activityContext = context;
        // if latestVersion is empty, no need to update.
        if (TextUtils.isEmpty(latestVersion)) {
            LogUtils.logInfo("Apk Update", "isUpdate: 缺少新版本信息");
            return false;
        } else {
            String appVersion = SdkHelper.getAppVersionName(activityContext);
            String[] latestParts = latestVersion.split("\\.");
            String[] currentParts = appVersion.split("\\.");
            // Parts are compared numerically from the left. For example, latest 1.10.0 against
            // current 1.9.3 gives 10 > 9 at index 1 and returns true, where a string comparison
            // would not. A non-numeric part throws NumberFormatException to the caller.
            int minLen = Math.min(latestParts.length, currentParts.length);
            for (int i = 0; i < minLen; i++) {
                int n1 = Integer.parseInt(latestParts[i]);
                int n2 = Integer.parseInt(currentParts[i]);
                if (n1 > n2) {
                    return true;
                } else if (n1 < n2) {
                    return false;
                }
            }
            // 1.0.1 is newer than 1.0, as in GameResManager.isMajorVersionUpdate; 1.0.0 is not
            return latestParts.length > currentParts.length && Integer.parseInt(latestParts[latestParts.length - 1]) > 0;
        }
    }
}

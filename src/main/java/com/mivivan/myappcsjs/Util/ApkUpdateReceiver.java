/*
 * Drives an in-app update. checkUpdate parses a JSON answer, and updateApk and showUpdateDialog
 * ask the user; the chosen route then opens a browser, enqueues a DownloadManager download or
 * opens an app store. A downloaded APK is tracked by the static downloadId: monitorDownload polls
 * its progress on a worker thread, and onReceive installs it when the system broadcasts
 * completion. Every route that hands off to another app finishes the activity and calls
 * System.exit(0). The activity, the download manager and the id are static, so all instances share
 * them and the newest constructor call decides the activity.
 */
package com.mivivan.myappcsjs.Util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.mivivan.myappcsjs.dialog.AgreeDialog;
import com.mivivan.myappcsjs.dialog.DownloadProgressDialog;
import com.mivivan.sdk.utils.ResourceUtils;
import com.mivivan.sdk.utils.SdkHelper;
import com.mivivan.webgame.Util.DialogUtil;

import java.io.File;
import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.core.base.util.GwLog;

public class ApkUpdateReceiver extends BroadcastReceiver
{

    private static final String TAG = ApkUpdateReceiver.class.getSimpleName();
    /**
     * Long.MIN_VALUE marks that no download is pending; downloadApk sets the id from enqueue, and
     * onReceive resets it once an install starts.
     */
    public static long downloadId = Long.MIN_VALUE;
    public static DownloadManager downloadManager = null;
    /**
     * Weak, so this static field does not keep a finished activity alive; get() returns null once
     * the activity is collected.
     */
    public static WeakReference<Activity> activityRef = null;
    /**
     * Constructing a receiver replaces the activity that every instance and the static methods
     * use.
     */
    public ApkUpdateReceiver(Activity context)
    {
        activityRef = new WeakReference<Activity>(context);
    }

    /**
     * updateType picks the route once the user agrees. 1 opens updateUrl in a browser and exits, 2
     * downloads updateUrl as an APK, and 3 passes updateUrl to openStoreForUpdate as the store
     * package; any other value only closes the dialog. Cancel only closes it.
     */
    private void showUpdateDialog(String updateUrl, final int updateType) {
        final AgreeDialog agreeDialog = new AgreeDialog(ApkUpdateReceiver.activityRef.get(), null);
        agreeDialog.setAgreeListener(new AgreeDialog.AgreeListener()
        {
            @Override
            public void onAgree()
            {
                GwLog.info(TAG,"onOKClick 点击了");
                switch (updateType)
                {
                    case 1:
                        openUrlAndExit(activityRef.get(), updateUrl);
                        break;
                    case 2:
                        downloadApk(updateUrl);
                        break;
                    case 3:
                        openStoreForUpdate(activityRef.get(),updateUrl);
                        break;
                    default:
                        break;
                }
                // Reached only when the route returned: after route 1, and after route 3 when a
                // store was found, the process has already exited.
                agreeDialog.dismiss();
            }
        });
        agreeDialog.setCancelListener(new AgreeDialog.CancelListener()
        {
            @Override
            public void onCancel()
            {
                agreeDialog.dismiss();
            }
        });
        agreeDialog.show();
    }

    private static void openUrlAndExit(Context context, String url)
    {
        Uri uri = Uri.parse(url);
        Intent openBrowserIntent = new Intent(Intent.ACTION_VIEW, uri);
        openBrowserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(openBrowserIntent);
        //退出app
        activityRef.get().finish();
        // Ends the process right after the browser is launched, so nothing after this call runs.
        System.exit(0);
    }

    private void installApk(String localFilename)
    {
        File apkFile = new File(localFilename);
        Intent install = new Intent(Intent.ACTION_VIEW);
        install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (localFilename != null)
        {
            // The APK MIME type makes the system hand the file to the package installer.
            install.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activityRef.get().startActivity(install);

            activityRef.get().finish();
            System.exit(0);
        }
    }

    /**
     * Enqueues updateUrl with DownloadManager into the public Downloads folder and starts the
     * progress poller. It sets the static downloadManager and downloadId that onReceive later
     * checks, and it needs activityRef to hold a live activity.
     */
    public void downloadApk(String updateUrl)
    {
        downloadManager = (DownloadManager) activityRef.get().getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request down = new DownloadManager.Request(Uri.parse(updateUrl));
        //下载允许在移动网络
        down.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        //不允许漫游
        down.setAllowedOverRoaming(false);
        //设置title
        down.setTitle("Download Apk");
        //设置描述
        down.setDescription("Apk Downloading...");
        //设置下载路径
        down.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,"game" + System.currentTimeMillis() + ".apk");
        // This id ties the download to the progress poller and to onReceive, which ignores
        // completions for any other id.
        downloadId = downloadManager.enqueue(down);

        monitorDownload(downloadId);
    }


    /**
     * Android 7 and newer route from onReceive: installs from the content URI that DownloadManager
     * returned. A null URI does nothing, and the process then keeps running.
     */
    private void installApkFromUri(Uri uri)
    {
        Intent install = new Intent(Intent.ACTION_VIEW);
        install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (uri != null)
        {
            install.setDataAndType(uri,
                    "application/vnd.android.package-archive");
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activityRef.get().startActivity(install);

            activityRef.get().finish();
            System.exit(0);
        }
    }

    /**
     * Opens the store page for this app's own package name, with packageName limiting the intent
     * to that store app. If the intent resolves, the process exits. If not, a non-cancelable,
     * undimmed dialog shows the error, and its OK button also exits. Any exception shows a toast
     * instead. context must be an Activity, since the OK handler casts it.
     */
    public static void openStoreForUpdate(Context context, String packageName)
    {
        final String appPackageName = activityRef.get().getPackageName();
        try
        {
            Uri uri = Uri.parse("market://details?id=" + appPackageName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setPackage(packageName);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            //判断应用市场是否存在
            if(SdkHelper.canResolveIntent(activityRef.get(), intent))
            {
                context.startActivity(intent);
                //退出app
                activityRef.get().finish();
                System.exit(0);
            }

            // Reached only when no activity can handle the store intent.
            String title = ResourceUtils.getString(ApkUpdateReceiver.activityRef.get(), "genx_title");
            String content = ResourceUtils.getString(ApkUpdateReceiver.activityRef.get(), "genx_store_err");
            String updateText = ResourceUtils.getString(ApkUpdateReceiver.activityRef.get(), "button_ok");
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(title);
            builder.setMessage(content);

            builder.setPositiveButton(updateText, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    ((Activity)context).finish();
                    dialog.dismiss();
                    System.exit(0);
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.getWindow().setDimAmount(0f);
            // Neither the back key nor an outside touch closes it, so OK, which ends the process,
            // is the only way out.
            alertDialog.setCancelable(false);
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();

        }
        //不存在应用市场或在应用市场找不到处理的包名
        catch (Exception e)
        {
            String title = ResourceUtils.getString(ApkUpdateReceiver.activityRef.get(), "genx_err_tip");
            Toast.makeText(ApkUpdateReceiver.activityRef.get(), title, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Compares dotted versions part by part against the app's version from DialogUtil, and the
     * first part that differs decides. Example: new 1.3.0 against current 1.2.9 returns true at
     * the second part. A null or empty newVersion returns false. A part that is not an integer
     * makes Integer.parseInt throw NumberFormatException to the caller.
     */
    public static boolean isNewerVersion(Context context, String newVersion, boolean lastOnly) {
        if(TextUtils.isEmpty(newVersion)) {
            GwLog.info(TAG,"check Update 缺少AppNewVer新版本信息");
            return false;
        }
        String currentVersion = DialogUtil.getAppVersion(context);
        String[] newVers = newVersion.split("\\.");
        String[] curVers = currentVersion.split("\\.");

        GwLog.info(TAG,"localVer："+currentVersion);
        // The loop compares only the leading parts both versions have; any extra parts are left to
        // the check after it.
        int minLength = Math.min(newVers.length, curVers.length);
        for(int i = 0; i < minLength; i++) {
            int newVer = Integer.parseInt(newVers[i]);
            int curVer = Integer.parseInt(curVers[i]);
            if(lastOnly && (i == (newVers.length - 2) || i == (newVers.length - 1))) {
                //只比较最后一位版本号时，同样比较大小
                if(newVer != curVer) {
                    return newVer > curVer;
                }
            }
            else {
                if(newVer > curVer) {
                    return true; // 新版本，进行更新
                }
                else if(newVer < curVer) {
                    // 服务器版本更低
                    return false;
                }
            }
        }
        // 前面各位相同时，服务器版本多出的一位大于0算新版本（1.0.1 比 1.0 新，1.0.0 不算）
        return newVers.length > curVers.length && Integer.parseInt(newVers[newVers.length - 1]) > 0;
    }

    /**
     * Shows a non-cancelable progress dialog and polls DownloadManager on a new thread every 500
     * ms. Polling stops when the fraction reaches 1, the row disappears, the status is FAILED or
     * an exception occurs, and every exit closes the dialog. downloadManager must already be set,
     * as downloadApk does before calling this.
     */
    public void monitorDownload(final long downloadId)
    {
        final DownloadProgressDialog downloadProgressDialog = new DownloadProgressDialog(activityRef.get());
        downloadProgressDialog.setCancelable(false);
        downloadProgressDialog.show();

        new Thread() {
            @Override
            public void run() {
                try {
                    float downloadedScale = 0;
                    // 创建下载查询
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(downloadId);
                    // 循环查询下载进度
                    while (downloadedScale < 1) {
                        // A null cursor or a cursor with no row means the download was removed or
                        // cancelled.
                        Cursor cursor = downloadManager.query(query);
                        boolean running = cursor != null && cursor.moveToFirst();
                        if (running) {
                            // 获取已下载的字节数
                            int bytesDownloaded = cursor.getInt(
                                    cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                            // 获取文件总大小
                            int bytesTotal = cursor.getInt(
                                    cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                            // 计算下载进度
                            downloadedScale = (float) bytesDownloaded / bytesTotal;
                            // 下载失败时已下载字节数到不了总数
                            running = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS)) != DownloadManager.STATUS_FAILED;
                        }
                        if (cursor != null) {
                            cursor.close();
                        }
                        if (!running) {
                            // 下载失败、被取消或移除：不再等待，关闭对话框
                            break;
                        }
                        GwLog.info(TAG,"downloadedScale："+downloadedScale);

                        // Example: 3,145,728 of 12,582,912 bytes gives 0.25, shown as 25; the int
                        // cast truncates, so 99.9% shows as 99.
                        downloadProgressDialog.updateProgress((int) (downloadedScale * 100));

                        // An interrupt here throws InterruptedException; the catch below handles
                        // it and closes the dialog.
                        Thread.sleep(500);
                    }

                    GwLog.info(TAG,"下载完成，关闭对话框");
                    // Also reached when the loop breaks on a failure, so the dialog closes on
                    // every path.
                    downloadProgressDialog.cancel();

                } catch (Exception e) {
                    e.printStackTrace();
                    GwLog.info(TAG,"下载异常，关闭对话框");
                    downloadProgressDialog.cancel();
                }
            }
        }.start();
    }

    /**
     * checkUpdate: the background step returns json unchanged, and onPostExecute runs on the UI
     * thread, where it reads data.updateUrl and data.updateType and hands them to updateApk. Null
     * or empty json does nothing. A missing key throws JSONException, which is printed, and the
     * check ends without a dialog. The lint suppression covers the anonymous task holding this
     * receiver.
     */
    @SuppressLint("StaticFieldLeak")
    public void checkUpdate(final String json) {
        AsyncTask<Object, Object, String> task = new AsyncTask<Object, Object, String>()
        {
            @Override
            protected String doInBackground(Object... objects)
            {
                return json;
            }

            @Override
            protected void onPostExecute(String result)
            {
                GwLog.info(TAG,"onPostExecute, result: " + result);
                // 在这里使用 result
                if (result != null && !result.isEmpty())
                {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        String updateUrl = dataObject.getString("updateUrl");
                        int updateType = dataObject.getInt("updateType");
                        updateApk(updateUrl, updateType);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        // THREAD_POOL_EXECUTOR runs the task alongside other AsyncTasks rather than in the default
        // serial queue.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Reacts only to ACTION_DOWNLOAD_COMPLETE, and only while a download from downloadApk is
     * pending. It queries the stored id, not the id in the broadcast. A successful download is
     * installed; any other status leaves downloadId set and does nothing.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action))
        {
            if (downloadId != Long.MIN_VALUE && downloadManager != null)
            {
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadId);
                Cursor c = downloadManager.query(query);
                // moveToFirst is false when the row is gone; the cursor is still closed below.
                if (c.moveToFirst())
                {
                    int statusColumn = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)//7.0及以上
                    {
                        if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(statusColumn))
                        {
                            //7.0及以上获取下载的文件uri
                            Uri uri = downloadManager.getUriForDownloadedFile(downloadId);
                            // one install per download: the other registered receivers pass it by
                            downloadId = Long.MIN_VALUE;
                            installApkFromUri(uri);
                        }
                    }
                    else if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(statusColumn))
                    {
                        String filename = c.getString(
                                c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                        downloadId = Long.MIN_VALUE;
                        //7.0以下获取下载的文件路径
                        installApk(filename);
                    }
                }
                c.close();
            }
        }
    }

    /**
     * Entry point for already-parsed values: an empty or null URL is logged, and the method stops
     * before any dialog is shown.
     */
    public void updateApk(final String updateUrl, final int updateType)
    {
        GwLog.info(TAG,"updateApk, updateUrl: " + updateUrl + ", updateType: " + updateType);
        if (updateUrl == null || updateUrl.isEmpty())
        {
            GwLog.info(TAG,"updateUrl为空");
            return;
        }
        showUpdateDialog(updateUrl, updateType);
    }
}

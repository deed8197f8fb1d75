/*
 * Decides at startup whether bundled game resources must be wiped and extracted again, using the
 * app version stored in the appVersion preferences and the unzipType marker in csjsgamever. On a
 * major version update, checkResourceVersion clears the marker, the gameRes directory and the
 * cache directory, then starts AssetZipDecryptor. Separately, it starts extraction whenever a zip
 * key is configured but no marker is recorded. The other methods are the preference readers and
 * writers and the recursive deletes this path relies on.
 */
package com.mivivan.webgame.Util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.mivivan.myappcsjs.Util.AssetZipDecryptor;
import com.mivivan.myappcsjs.resource.CacheDirUtil;
import com.mivivan.myappcsjs.config.AppConfig;

import sdk.core.base.util.GwLog;

import java.io.File;

/**
 * 用作管理大版本更新时的游戏缓存删除
 */
public  class GameResManager {

    private  static String TAG = "eg";

    /**
     * 第一次安装进去游戏
     * 读取内置的zip压缩  解密并且解压zip
     */

    public static void checkResourceVersion(Context context) {
        // Without a zipKey setting, version tracking still runs but extraction is skipped.
        // assetZipName then stays null, yet it is only used when the key is present.
        String curAppVer = DialogUtil.getAppVersion(context);
        String savedAppVer = getSavedAppVer(context, "appVer");
        String assetZipName = null;
        String zipKey = getZipKey();
        if(!TextUtils.isEmpty(zipKey))
        {
            assetZipName =  AppConfig.settings.get("gameResName") + ".zip";
        }

        GwLog.info(TAG,"解压key："+zipKey);
        boolean hasUnziped = false;
        // 如果没有保存应用版本，则保存当前版本
        if (TextUtils.isEmpty(savedAppVer)) {
            // A fresh install only records its version; extraction comes from the marker check
            // below, because unzipType is still unset.
            saveAppVersion(context, "appVer", curAppVer);
        }
        // 大版本更新
        else if (isMajorVersionUpdate(savedAppVer, curAppVer)) {
            GwLog.info(TAG,"大版本更新，删除旧资源：");
            // Clearing csjsgamever removes unzipType, so the old install's extraction no longer
            // counts.
            clearGameVer(context);
            String gameResDataPath = CacheDirUtil.getRootDir(context) + "/gameRes/";
            deleteDirectory(new File(gameResDataPath));
            saveAppVersion(context, "appVer", curAppVer);

            // 旧资源只在缓存目录里：应用数据（设置、登录、刚保存的版本）保留
            File file = context.getCacheDir();
            // Both deletions finish before extraction starts on its own thread.
            deleteRecursively(file);

            if(!TextUtils.isEmpty(zipKey))
            {
                AssetZipDecryptor.decryptAndUnzip(context,assetZipName,zipKey);
                // Without this flag, the marker check below would start a second, concurrent
                // extraction, because clearGameVer has just removed unzipType.
                hasUnziped = true;
            }
        }

        // 检查资源是否已解压过
        if(!TextUtils.isEmpty(zipKey))
        {
            // 如果未记录解压过，并且当前版本没有解压，则进行解压操作
            if (!hasUnziped && TextUtils.isEmpty(getGameVer(context, "unzipType"))) {
                GwLog.info(TAG,"资源未解压过，开始解压");
                // This also retries after an earlier failed extraction, because the marker is
                // written only on success.
                AssetZipDecryptor.decryptAndUnzip(context,assetZipName,zipKey);
            }
        }
    }

    public static void saveAppVersion(Context context, String name, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("appVersion", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(name, value);
        editor.apply();
    }

    /**
     * Deletes the files, recurses into subdirectories, and then removes f itself. Unlike
     * deleteRecursively, it leaves f untouched when f is a plain file.
     */
    public static void deleteDirectory(File f) {
        if (f != null && f.exists()) // 判断是否存在
        {
            if (f.isDirectory()) // 判断是否是目录
            {
                File[] files = f.listFiles(); // 得到目录下的文件
                for (int i = 0; i < files.length; i++) {
                    File file = files[i];
                    if (file.isFile()) // 判断是否是文件
                    {
                        file.delete(); // 删除文件
                    } else if (file.isDirectory()) // 否则如果它是一个目录
                    {
                        deleteDirectory(file); // 递规的方式删除文件夹
                    }
                }
                f.delete();// 删除目录本身
            }
        }
    }

    /**
     * An empty or absent value turns off all extraction in checkResourceVersion.
     */
    public static String getZipKey(){
        return AppConfig.settings.get("zipKey");
    }


    public static String getGameVer(Context context, String name) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("csjsgamever", Context.MODE_PRIVATE);
        // Missing names return the empty default, which callers test with TextUtils.isEmpty.
        return sharedPreferences.getString(name, "");
    }
    public static String getSavedAppVer(Context context, String name) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("appVersion", Context.MODE_PRIVATE);
        return sharedPreferences.getString(name, "");
    }


    //保存SharedPreferences
    public static void saveSharedPref(Context context, String name, String value) {
        // Writes to the CSJSSharedPreferences file, separate from appVersion and csjsgamever.
        SharedPreferences sharedPreferences = context.getSharedPreferences("CSJSSharedPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(name, value);
        editor.apply();
    }

    /**
     * Accepts a plain file as well as a directory, and treats a null child list like an empty one.
     * Failed deletions are ignored.
     */
    public static void deleteRecursively(File file) {
        if (!file.exists()) {
            return;
        }

        if (file.isFile()) {
            file.delete();
        } else if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files == null || files.length == 0) {
                file.delete();
            } else {
                for (File childFile : files) {
                    deleteRecursively(childFile);
                }
                file.delete();
            }
        }
    }

    public static void clearGameVer(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("csjsgamever", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        // apply() writes to disk later but updates the in-memory preferences at once, so a
        // getGameVer call right after sees the cleared state.
        editor.apply();
    }
    public static void saveGameVer(Context context, String name, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("csjsgamever", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(name, value);
        editor.apply();
    }


    /**
     * Compares the dot-separated numeric parts from left to right and returns true at the first
     * larger new part, so 1.2.3 to 1.3.0 also counts as major. Equal versions give false. Example:
     * 3.2 to 3.2.1 matches both shared parts, then the extra trailing 1 is greater than 0, giving
     * true; 3.2.1 to 3.2 gives false. A non-numeric part makes parseInt throw
     * NumberFormatException out to the caller.
     */
    public static boolean isMajorVersionUpdate(String oldVerStr, String newVerStr) {
        if (oldVerStr == null || newVerStr == null) {
            return false;
        }
        String[] newVerArr = newVerStr.split("\\.");
        String[] oldVerArr = oldVerStr.split("\\.");
        int length = Math.min(newVerArr.length, oldVerArr.length);
        for (int i = 0; i < length; i++) {
            int newVer = Integer.parseInt(newVerArr[i]);
            int oldVer = Integer.parseInt(oldVerArr[i]);
            if (newVer > oldVer) {
                return true;
            } else if (newVer < oldVer) {
                return false;
            }
        }
        if (newVerArr.length > oldVerArr.length) {
            // 3.2.1 > 3.2
            int newVer = Integer.parseInt(newVerArr[newVerArr.length - 1]);
            if (newVer > 0) {
                return true;
            }
        }
        return false;
    }
}

/*
 * Groups small device and app helpers: toasts, the current process name, manifest meta-data, a
 * shared click throttle, reflective creation of application listeners, and a device identifier.
 * The identifier prefers the Android ID and falls back to a UUID kept in SharedPreferences.
 */
package sdk.core.base.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import com.mivivan.sdk.utils.ResourceUtils;

import sdk.core.base.app.ApplicationListener;
import sdk.core.base.util.boot.SdkBootstrap;
import app.sdk.core.util.toast.style.DefaultToastView;

import java.util.List;
import java.util.UUID;

public class DeviceUtil {

    /**
     * A new DefaultToastView is installed before every toast, replacing whatever view factory
     * SdkBootstrap held.
     */
    public static void showToast(Context ctx, String message) {
        SdkBootstrap.setViewFactory(new DefaultToastView());
        SdkBootstrap.show(message);
    }

    /**
     * Finds the running process whose pid matches this one. Returns null when none matches, the
     * list is empty, or an exception occurs.
     */
    public static String getProcessName(Context context) {
        try {
            int pid = android.os.Process.myPid();
            ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> runningProcessList = mActivityManager.getRunningAppProcesses();
            if (runningProcessList != null && runningProcessList.size() > 0) {
                for (ActivityManager.RunningAppProcessInfo appProcess : runningProcessList) {
                    if (appProcess.pid == pid) {
                        return appProcess.processName;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public static String getMetaData(Context context, String key) {
        String value = null;
        ApplicationInfo appInfo = null;
        try {
            appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (appInfo == null || appInfo.metaData == null)
            return value;
        // Bundle.getString yields null when the key is missing or holds a non-string value.
        value = appInfo.metaData.getString(key);
        return value;
    }

    /**
     * Time of the last accepted click, shared by every caller of isFastClick.
     */
    private static long lastClickTime;

    /**
     * A rejected click does not move lastClickTime, so the one-second window counts from the last
     * accepted click. For example, clicks at 5000, 5600 and 6100 ms give false, true, false. A gap
     * of 0 ms, or a clock that went backwards, counts as not fast.
     */
    public static boolean isFastClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0 < timeD && timeD < 1000) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * The class must have an accessible no-argument constructor. Otherwise null is returned after
     * the stack trace is printed.
     */
    public static ApplicationListener createApplicationListener(String className) {
        if (className == null) {
            return null;
        }
        try {
            Class clz = Class.forName(className);
            return (ApplicationListener) clz.newInstance();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return null;
    }

    @SuppressLint("HardwareIds")
    private static String getAndroidId(Context context) {
        return android.provider.Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

    }

    /**
     * Falls back to getUuid only when the Android ID is null or empty.
     */
    public static String getDeviceId(Context context) {
        String androidId = getAndroidId(context);
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }

        String uuid = getUuid(context);
        if (uuid == null || uuid.isEmpty()) {
            return "";
        } else {
            return uuid;
        }
    }

    public static void reportNetError(Context context) {
        // Looks the message up by resource name, so a missing "core_net_error" string affects what
        // is shown.
        String message = ResourceUtils.getString(context, "core_net_error") ;
        DeviceUtil.showToast(context, message);
    }

    /**
     * 获取UUID
     */
    public static String getUuid(Context context) {

        //先获取SharedPreferences对象
        SharedPreferences sharedPreferences = context.getSharedPreferences("YxdSDKSharedPreferences", Context.MODE_PRIVATE);
        String uuid;
        if (sharedPreferences.contains("uuid")) {
            //获取UUID
            uuid = sharedPreferences.getString("uuid", "");
        } else {
            //如果没获取到，就手动生成一个uuid，并且保存到SharedPreferences中
            SharedPreferences.Editor editor = sharedPreferences.edit();
            uuid = UUID.randomUUID().toString();
            editor.putString("uuid", uuid);
            editor.apply();
            editor.commit();
        }
        return uuid;
    }
}

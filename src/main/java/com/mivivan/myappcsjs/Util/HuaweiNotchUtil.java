/*
 * Detects a display notch and lets a window draw into the notch area, using a device vendor's
 * framework classes reached by reflection so the app still loads on devices without them. Both
 * methods catch every reflective failure and log it, so elsewhere hasNotch returns false and
 * addHuaweiNotchFlag does nothing.
 */
package com.mivivan.myappcsjs.Util;

import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import sdk.core.base.util.GwLog;

public class HuaweiNotchUtil {
    private static final String TAG = "aoovvh" ;

    // 华为刘海屏适配标志
    private static final int FLAG_NOTCH_SUPPORT = 0x00010000;

    public static boolean hasNotch(Context context) {
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            // hasNotchInScreen is invoked with the class object as receiver, which a static method
            // ignores, and its Boolean result is unboxed. ret stays false on any failure, and the
            // final Throwable catch does not even log.
            ret = (boolean) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            GwLog.info(TAG,"csjs huawei exception e :" +e);
        } catch (NoSuchMethodException e) {
            GwLog.info(TAG,"csjs huawei exception e :" +e);
        } catch (Exception e) {
            GwLog.info(TAG,"csjs huawei exception e :" +e);
        } catch (Throwable throwable) {
        }
        return ret;
    }

    public static void addHuaweiNotchFlag(Window window) {
        if (window == null) {
            return ;
        }
        // lp is wrapped in a LayoutParamsEx instance and addHwFlags is invoked on that wrapper
        // with FLAG_NOTCH_SUPPORT; nothing here passes lp back through setAttributes.
        WindowManager.LayoutParams lp = window.getAttributes();
        try {
            Class layoutParamsExCls = Class.forName("com.huawei.android.view.LayoutParamsEx");
            Constructor con = layoutParamsExCls.getConstructor(WindowManager.LayoutParams.class);
            Object layoutParamsExObj = con.newInstance(lp);
            Method method = layoutParamsExCls.getMethod("addHwFlags", int.class);
            method.invoke(layoutParamsExObj, FLAG_NOTCH_SUPPORT);
        } catch (ClassNotFoundException e) {
            GwLog.info(TAG,"csjs huawei exception e :" +e);
        } catch (NoSuchMethodException e) {
            GwLog.info(TAG,"csjs huawei exception e :" +e);
        } catch (InstantiationException e) {
            GwLog.info(TAG,"csjs huawei exception e :" +e);
        } catch (InvocationTargetException e) {
            GwLog.info(TAG,"csjs huawei exception e :" +e);
        } catch (IllegalAccessException e) {
            GwLog.info(TAG,"csjs huawei exception e :" +e);
        }  catch (Exception e) {
            GwLog.info(TAG,"csjs huawei exception e :" +e);
        }  

    }

}

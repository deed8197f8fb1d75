/*
 * Creates the reward video ad for the configured platform. createPlugin compares
 * AdConfig.platformName with each PlatformType id, then builds that platform's class by
 * reflection, passing the activity, the config and the shared callback held by RewardVideoManager.
 * An unknown platform name, or any reflective failure caught in instantiatePlugin, yields null, so
 * callers must check the result.
 */
package app.sdk.core.ads.loader;

import android.app.Activity;

import game.sdk.core.ad.RewardVideoManager;
import sdk.core.base.util.GwLog;
import app.sdk.core.ads.callback.AdCallback;
import app.sdk.core.ads.config.AdConfig;
import app.sdk.core.ads.api.RewardVideoAd;
import app.sdk.core.ads.platform.PlatformType;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class PluginLoader {

    private static final String TAG = "reeaheavr";

    public static RewardVideoAd createPlugin(Activity activity, AdConfig adConfig) {
        String platformName = adConfig.platformName;
        GwLog.info(TAG, "initPlugin: 要加载的广告平台:" + platformName);
        for (PlatformType platformType : PlatformType.values()) {
            GwLog.info(TAG, "getPlatformName:" + platformType.getPlatformId());
            // The match is exact and case-sensitive; a null platformName equals no id, so the loop
            // ends and null is returned.
            if (platformType.getPlatformId().equals(platformName)) {
                // A null from instantiatePlugin casts to null; a class that does not implement
                // RewardVideoAd throws ClassCastException here, which is not caught.
                return (RewardVideoAd) instantiatePlugin(activity, adConfig, platformType.getAdClassName());
            }
        }
        GwLog.info(TAG, "initPlugin: 不支持的广告平台:" + platformName);
        return null;
    }

    /**
     * The class needs a public constructor (Activity, AdConfig, AdCallback). RewardVideoManager's shared
     * callback is passed to it. Each caught reflective failure is logged and yields null.
     */
    private static Object instantiatePlugin(Activity activity, AdConfig adConfig, String pluginName) {
        Class<?> pluginClass;
        Object pluginObject = null;
        try {
            pluginClass = Class.forName(pluginName);
            Constructor<?> constructor = pluginClass.getConstructor(Activity.class, AdConfig.class, AdCallback.class);
            // Exceptions thrown inside the plugin constructor arrive wrapped in
            // InvocationTargetException and are caught below.
            pluginObject = constructor.newInstance(activity, adConfig, RewardVideoManager.getInstance().callback);
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            GwLog.error(TAG, "找不到广告平台类:" + pluginName);
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        return pluginObject;
    }
}

/*
 * Builds server URLs once, when the class is loaded, from the core_url entry in
 * AppConfig.settings.
 */
package com.mivivan.myappcsjs.config;

import android.text.TextUtils;

import sdk.core.base.util.GwLog;

public class UrlConfig {
    private static final String TAG = "vhve";

    // 基础URL - 支持动态配置
    private static final String fallbackUrl = null;
    /**
     * Computed during static initialization, so settings must be filled before UrlConfig is first
     * used; for core_url "X/" this gives "X/login-server/".
     */
    public static String baseUrl = resolveBaseUrl() + "login-server/";

    /**
     * Derived from baseUrl at load time, here "X/login-server/audit"; assigning baseUrl later does
     * not change it.
     */
    public static String auditUrl = baseUrl + "audit";

    /**
     * Returns core_url when it is non-empty, otherwise fallbackUrl, and logs which case applied.
     */
    public static String resolveBaseUrl() {
        String str = AppConfig.settings.get("core_url");
        if (!TextUtils.isEmpty(str)) {
            GwLog.info(TAG, "配置不空url：" + str);
            return str;
        } else {
            GwLog.info(TAG, "core_url 配置空,检查appinfo.properties配置文件是否有core_url参数");
            return fallbackUrl;
        }

    }

    public static String mainUrl;
}

/*
 * Builds login-server endpoint URLs by appending fixed paths to a core host that getCoreUrl reads
 * from ProxyManager on every call. Each getter chains through getLoginServerUrl to getCoreUrl, so
 * nothing is cached.
 */
package game.sdk.base.config;

import android.text.TextUtils;

import sdk.core.base.util.GwLog;
import gamesdk.core.client.proxy.ProxyManager;

public class ApiUrls {
    private static final String TAG = "dvheggdde";
    public static final String DEFAULT_URL = null;

    public static String getPayOrderUrl() {
        return getLoginServerUrl() + "pay/order/";
    }

    public static String getLoginUrl() {

        return getLoginServerUrl() + "login/";
    }

    public static String getLoginServerUrl () {

        return getCoreUrl() + "login-server/" ;
    }

    public static String getReportAdUrl(){
        return getLoginServerUrl() + "v2/reportAd";
    }

    public static String getCoreUrl() {

        // When this is empty, DEFAULT_URL is returned and the empty case is logged.
        String coreUrl = ProxyManager.getInstance().getLoginHost();
        if (!TextUtils.isEmpty(coreUrl)) {
            GwLog.info(TAG, "配置不空url：" + coreUrl);
            return coreUrl;
        } else {
            GwLog.info(TAG, "core_url 配置空,检查appinfo.properties配置文件是否有core_url参数");
            return DEFAULT_URL;
        }
    }
}

/*
 * Builds backend endpoint URLs by appending fixed paths to the host from SdkFacade. The host is
 * read afresh on every call, so a host change applies to every URL built afterward. Most endpoints
 * go through apiBase (H/api/v1.0), while policyInfoUrl alone uses legacyApiBase (H/api).
 */
package sdk.platform.app.config;

import gamesdk.core.internal.facade.SdkFacade;

/**
 * 后端接口URL构建器，根据SDK配置的主机地址拼接各业务接口的完整路径。
 */
public class ApiUrls {
    public static String defaultHost = "https://api.sdkhost.example";

    public static String getHost() {
        // Nothing here replaces a null host; string concatenation then yields "null/api/v1.0".
        return SdkFacade.getInstance().getHost();
    }

    private static String legacyApiBase() {
        // Omits the version segment: host H gives H/api.
        return getHost() + "/api";
    }

    /**
     * Plain concatenation: host H gives H/api/v1.0, and initUrl gives H/api/v1.0/game/init. A
     * trailing slash on H would produce a double slash.
     */
    public static String apiBase() {
        return getHost() + "/api/v1.0";
    }

    /**
     * 获取验证码接口
     */
    public static final String securityCodeUrl() {
        // Resolves to H/api/v1.0/security/code.
        return apiBase() + "/security/code";
    }

    /**
     * 快速登录
     */
    public static String quickLoginUrl() {
        // Gives H/api/v1.0/user/login/quick, and each login provider has its own path under
        // /user/login.
        return apiBase() + "/user/login/quick";
    }

    /**
     * 邮箱注册接口
     */
    public static String emailRegisterUrl() {
        return apiBase() + "/user/register/email";
    }

    /**
     * Email&密码登录接口
     */
    public static String emailLoginUrl() {
        return apiBase() + "/user/login/email";
    }

    /**
     * Google登录接口
     */
    public static String googleLoginUrl() {
        return apiBase() + "/user/login/google";
    }

    /**
     * Facebook登录接口
     */
    public static String facebookLoginUrl() {
        return apiBase() + "/user/login/facebook";
    }

    /**
     * 密码重置接口
     */
    public static final String resetPasswordUrl() {
        return apiBase() + "/user/password/reset";
    }

    /**
     * 绑定邮箱账号接口
     */
    public static String emailBindUrl() {
        return apiBase() + "/user/email/bind";
    }

    /**
     * 游戏初始化接口
     */
    public static String initUrl() {
        return apiBase() + "/game/init";
    }

    /**
     * 创建支付订单接口
     */
    public static final String payOrderUrl() {
        // Order creation and the XLA and Google payment paths share the /pay prefix, for example
        // H/api/v1.0/pay/google.
        return apiBase() + "/pay/order/create";
    }

    /**
     * XLA 支付接口
     */
    public static final String xlaPayUrl() {
        return apiBase() + "/pay/xla";
    }

    public static final String googlePayUrl() {
        return apiBase() + "/pay/google";
    }

    /**
     * xTwitter登录接口
     */
    public static String twitterLoginUrl() {
        // The path segment is xtwitter, giving H/api/v1.0/user/login/xtwitter.
        return apiBase() + "/user/login/xtwitter";
    }

    /**
     * instagram登录接口
     */
    public static String instagramLoginUrl() {
        return apiBase() + "/user/login/instagram";
    }

    /**
     * Google Play 登录接口
     *
     * @return String
     */
    public static String googlePlayLoginUrl() {
        return apiBase() + "/user/login/googleplay";
    }

    /**
     * 删除账号
     */
    public static String deleteAccountUrl() {
        // Resolves to H/api/v1.0/user/delete.
        return apiBase() + "/user/delete";
    }

    /**
     * 获取用户信息
     */
    public static final String customerInfoUrl() {
        // Customer information lives under /customer rather than /user.
        return apiBase() + "/customer/info";
    }

    /**
     * 获取政策信息接口
     */
    public static final String policyInfoUrl() {
        // Resolves to H/api/game/policyinfo, without v1.0.
        return legacyApiBase() + "/game/policyinfo";
    }

    /**
     * 角色登录上报接口
     */
    public static String roleLoginUrl() {
        // The three role reports share /upevent/role, for example H/api/v1.0/upevent/role/login.
        return apiBase() + "/upevent/role/login";
    }

    /**
     * 角色注册上报接口
     */
    public static String roleRegisterUrl() {
        return apiBase() + "/upevent/role/register";
    }

    /**
     * 角色上报信息
     */
    public static String roleInfoUrl() {
        return apiBase() + "/upevent/role/roleinfo";
    }


}

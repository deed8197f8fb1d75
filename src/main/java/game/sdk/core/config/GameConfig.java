/*
 * Holds mutable process-wide SDK state in public static fields that other classes read and write
 * directly, with no synchronization. The login provider flags default to the string "0" and
 * registerMode to "1". All three maps start empty.
 */
package game.sdk.core.config;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * SDK 运行时全局静态配置与状态。
 */
public class GameConfig {

    public static String email;
    public static boolean isLoggedIn = false;
    public static boolean isInitialized = false;
    public static boolean floatEnabled = false;
    public static boolean isDebug = false;
    public static String loginGoogle = "0";
    public static String loginFacebook = "0";
    public static String loginTwitter = "0";
    public static String registerMode = "1";
    /**
     * RequestParams reads app_id and app_key from userMap, and sdk_language from extraMap.
     */
    public static HashMap<String, String> userMap = new HashMap<>();
    public static HashMap<String, String> extraMap = new HashMap<>();
    public static HashMap<String, String> userInfo = new HashMap<>();
    public static Boolean isDevMode = Boolean.FALSE;
    public static String sdkLogo;

    static {
        new JSONObject();
    }

    public static String userToken = null;
}

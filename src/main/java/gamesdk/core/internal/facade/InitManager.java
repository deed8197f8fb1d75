/*
 * Runs SDK start-up for the game. init stores the dev-mode flag, calls setupApp, and then passes
 * the activity to the payment, tracking, exit box, push, welcome dialog and deferred link
 * components. setupApp puts the app id and key in GameConfig.userMap and sends a signed request on
 * SdkFacade.executor. The first empty reply switches SdkFacade to its second URL and runs setupApp
 * again. A reply with status 0 copies its data fields into GameConfig.extraMap and may stop at an
 * update dialog. Otherwise it starts the login helpers whose flags are "1", marks GameConfig
 * initialised and reports success through SdkFacade. Every other outcome reports failure.
 */
package gamesdk.core.internal.facade;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.mivivan.sdk.login.FacebookLogin;
import com.mivivan.sdk.login.GoogleAccountLogin;
import com.mivivan.sdk.login.GoogleLoginHelper;
import com.mivivan.sdk.login.GooglePgsLogin;
import com.mivivan.sdk.login.TwitterLogin;
import com.mivivan.myappcsjs.Util.ApkUpdateReceiver;
import com.mivivan.sdk.utils.HttpPoster;
import com.mivivan.sdk.utils.LogUtils;
import com.mivivan.sdk.utils.SdkHelper;

import sdk.platform.app.config.ApiUrls;
import game.sdk.core.config.GameConfig;
import game.sdk.core.model.RequestParams;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class InitManager {

    private static final String logTag = "reeaheavr";

    /**
     * Set by setupApp from the context it receives, and used by handleUpdate and by the retry, so
     * setupApp has to run before either.
     */
    private Activity activity = null;
    private static InitManager instance;

    private InitManager() {
    }

    /**
     * Returns true only when an update is available and url_type is non-empty; in that case the
     * dialog is shown and setupApp stops before it starts any login helper or reports success. In
     * dev mode this always returns false. The download-complete receiver is registered whenever an
     * update is available, even if url_type is empty and false is returned. A non-numeric url_type
     * makes Integer.parseInt throw NumberFormatException, which is not a JSONException.
     */
    private boolean handleUpdate(HashMap<String, String> extraMap) {
        if (GameConfig.isDevMode) return false;
        String latestVersion = extraMap.get("update_version");
        if (com.mivivan.sdk.utils.AppUpdate.isUpdateAvailable(activity, latestVersion)) {
            ApkUpdateReceiver apkReceiver = new ApkUpdateReceiver(activity);
            IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            // On Android 13 and later a runtime receiver needs an explicit export flag, so that
            // overload is used there and the two-argument form on older versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                activity.registerReceiver(apkReceiver, intentFilter, Context.RECEIVER_EXPORTED);
            } else {
                activity.registerReceiver(apkReceiver, intentFilter);
            }
            String uType = extraMap.get("url_type");
            if (!TextUtils.isEmpty(uType)) {
                com.mivivan.sdk.utils.AppUpdate.showUpdateDialog(extraMap.get("update_url"), Integer.parseInt(uType));
                return true;
            }
        }
        return false;
    }

    /**
     * Creates the shared instance on the first call and returns that same object afterwards.
     */
    public static InitManager getInstance() {
        if (instance == null) {
            instance = new InitManager();
        }
        return instance;
    }

    /**
     * Forwards to SdkFacade, which calls the init callback with code 10004 when one is registered.
     */
    public void notifyInitFailure(String data) {
        SdkFacade.getInstance().notifyInitFailure(data);
    }

    /**
     * Dev mode is set before setupApp so that the update check in the background task sees it.
     * setupApp returns as soon as the request is queued, so the components below start before the
     * server reply arrives.
     */
    public void init(Activity activity, String appId, String appKey, String channelCode, boolean isDev) {
        LogUtils.logInfo(logTag, "initSdk");
        GameConfig.isDevMode = isDev;
        setupApp(activity, appId, appKey);
        sdk.internal.core.pay.PaymentManager.getInstance().attachActivity(activity);
        gamesdk.core.internal.tracking.EventTracker.getInstance().init(activity);
        game.sdk.core.ui.dialog.FloatExitBox.getInstance().init(activity);
        com.mivivan.sdk.push.PushInitializer.init(activity);
        com.mivivan.sdk.view.widget.WelcomeDialog.getInstance().setContext(activity);
        sdk.internal.core.deeplink.DeferredLinkFetcher.fetchDeferredLink(activity);
    }

    /**
     * The context must be an Activity, or this cast throws ClassCastException.
     */
    public void setupApp(Context context, String appId, String appKey) {
        activity = (Activity) context;
        GameConfig.userMap.put("app_id", appId);
        GameConfig.userMap.put("app_key", appKey);
        GameConfig.userMap.put("platform", "android");
        SdkHelper.initSdkLanguage(context);
        // Built on the calling thread and captured by the task; a retry calls setupApp again and
        // so builds a fresh one.
        RequestParams params = new RequestParams();
        SdkFacade.executor.execute(new Runnable() {
            @Override
            public void run() {
                String initResult = HttpPoster.post(ApiUrls.initUrl(), params.buildSignedParams(), 3);
                // Only the first empty reply retries, because the flag is then set. With it set,
                // SdkFacade.getHost returns the second host. A second empty reply fails the
                // contains check below and is reported as -1003.
                if (TextUtils.isEmpty(initResult) && !SdkFacade.getInstance().isUseSecondUrl()) {
                    SdkFacade.getInstance().setUseSecondUrl(true);
                    LogUtils.logInfo(logTag, "初始化接口请求失败，使用备用域名请求");
                    setupApp(activity, appId, appKey);
                    return;
                }
                LogUtils.logInfo("SampleKit init result:", initResult);
                // A cheap text check before parsing: a null reply, or one that lacks either word,
                // goes straight to the -1003 failure.
                if (initResult != null && initResult.contains("status") && initResult.contains("data")) {
                    try {
                        JSONObject obj = new JSONObject(initResult);
                        // A non-zero status reports failure and also hands the raw reply to
                        // SdkHelper.dispatchMessage.
                        if (obj.getInt("status") != 0) {
                            notifyInitFailure("初始化失败(errorCode:1001)");
                            SdkHelper.dispatchMessage(initResult);
                            return;
                        }
                        JSONObject data = obj.getJSONObject("data");
                        // Every field is copied as a string and overwrites any earlier value under
                        // the same key; optString turns nested objects into their JSON text.
                        Iterator<String> keys = data.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            String value = data.optString(key);
                            GameConfig.extraMap.put(key, value);
                        }
                        // 版本更新检查
                        if (handleUpdate(GameConfig.extraMap)) return;
                        // These entries are added only after the update check, so when the update
                        // dialog is shown they stay unset and init is neither marked done nor
                        // reported.
                        GameConfig.extraMap.put("baseURL", ApiUrls.apiBase());
                        GameConfig.extraMap.put("app_id", GameConfig.userMap.get("app_id"));
                        GameConfig.extraMap.put("app_key", GameConfig.userMap.get("app_key"));
                        // optString returns an empty string for a missing key, so the equals
                        // checks below never see null, and only the exact text "1" starts a
                        // helper.
                        GameConfig.loginGoogle = data.optString("login_google");
                        GameConfig.loginFacebook = data.optString("login_facebook");
                        GameConfig.loginTwitter = data.optString("login_twitter");
                        if (GameConfig.loginFacebook.equals("1")) {
                            FacebookLogin.getInstance().init(context);
                        }
                        if (GameConfig.loginGoogle.equals("1")) {
                            GooglePgsLogin.getInstance().init(context);
                            GoogleAccountLogin.getInstance().init(context);
                        }
                        if (GameConfig.loginTwitter.equals("1")) {
                            TwitterLogin.getInstance().init(context);
                        }
                        // This helper is started no matter which flags are set.
                        GoogleLoginHelper.getInstance().init(context);
                        GameConfig.registerMode = data.optString("register_mode");
                        GameConfig.sdkLogo = data.optString("sdk_logo");
                        GameConfig.floatEnabled = data.optBoolean("float_bar");
                        // Set just before the success callback, so code reacting to that callback
                        // already sees the SDK as initialised.
                        GameConfig.isInitialized = true;
                        notifyInitSuccess(initResult);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        notifyInitFailure("初始化失败(errorCode:-1002)" + initResult);
                    }
                } else {
                    notifyInitFailure("初始化失败(errorCode:-1003)");
                    LogUtils.logInfo("初始化失败(errorCode:1003)", initResult);
                }
            }
        });
    }

    public void notifyInitSuccess(String data) {
        SdkFacade.getInstance().notifyInitSuccess(data);
    }
}

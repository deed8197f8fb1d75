/*
 * Process-wide hub between the host app, the game and the SDK's login, pay and ad managers. In the
 * main process, attachBaseContext loads the app config, decrypts its secrets and collects the
 * ApplicationListener proxies that onProxyCreate later notifies. The getters read that config and
 * return fixed defaults when it is absent. Activity lifecycle, permission and result calls fan out
 * to the registered ActivityCallbacks. attachActivity stores the activity and SdkStateCallback and
 * starts the plugins, and most results for the game are posted through runOnUiThread, which needs
 * a live stored activity.
 */
package gamesdk.core.client.proxy;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.elvolio.core.model.PayParam;
import com.elvolio.core.model.PayResult;

import game.sdk.core.ad.RewardVideoManager;
import app.sdk.core.ads.callback.AdListener;
import game.sdk.core.callback.SdkStateCallback;
import game.sdk.base.config.AppInfo;
import hdod.vry.reeaheavr.channel.ActivityCallbacks;
import sdk.core.base.app.ApplicationListener;
import game.sdk.base.manager.LoginManager;
import game.sdk.base.manager.PayManager;
import sdk.core.base.util.AesUtil;
import sdk.core.base.util.AppListenerLoader;
import com.mivivan.sdk.utils.AssetUtils;
import sdk.core.base.util.DeviceUtil;
import sdk.core.base.util.GwLog;
import sdk.core.base.util.MetaDataReader;
import sdk.core.base.util.boot.SdkBootstrap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class ProxyManager {

    /**
     * Receives every forwarded activity callback, in the order addListener added them.
     */
    private final List<ActivityCallbacks> listeners = Collections.synchronizedList(new ArrayList<ActivityCallbacks>());
    private static ProxyManager instance;
    private static final String tag = "reeaheavr";

    /**
     * The last activity from onCreate or attachActivity; runOnUiThread posts to it, and initPlugin
     * hands it to the plugins.
     */
    private Activity activity;
    /**
     * Set only by attachActivity; every delivery checks it for null at the moment the delivery
     * runs.
     */
    private SdkStateCallback pluginCallback;
    /**
     * Filled by AppListenerLoader in initConfig and notified by onProxyCreate; it stays empty
     * outside the main process.
     */
    private List<ApplicationListener> proxies;
    /**
     * Optional override for getUserToken; null or empty means the config value is used instead.
     */
    private String token;
    private String loginHost;
    /**
     * Null until initConfig runs in the main process; every getter tests it before reading.
     */
    private AppInfo config;

    /**
     * The null check is inside the runnable, so it sees the callback as it is when the post runs,
     * not when this method was called.
     */
    public void onInitSuccess() {
        GwLog.info(tag, "onInitSuccess");
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (pluginCallback != null) {
                    pluginCallback.onInitSuccess();
                }

            }
        });
    }

    /**
     * Only the lists are set up here; the config, decrypted secrets and proxies are filled later
     * by attachBaseContext.
     */
    public ProxyManager() {
        proxies = new ArrayList<>(3);
        new Handler(Looper.getMainLooper());
    }

    /**
     * Only the main process, where the process name equals the package name, loads anything. In
     * other processes config stays null and every getter below returns its default.
     */
    private void initConfig(Application app, Context context) {
        String packageName = app.getPackageName();
        String processName = DeviceUtil.getProcessName(app);
        // For example, a separate process whose name adds a suffix to the package name fails this
        // equality and skips all loading.
        boolean isMainProcess = packageName.equals(processName);
        if (isMainProcess) {
            MetaDataReader.getInstance().init(context);
            // Everything after this line reads config, so loading it has to come first.
            config = AssetUtils.loadConfig(app, "appinfo.properties");

            GwLog.info(tag, "sdkConfig : \n" + config.toString());
            // Unlike HBodyKey, this value is not checked for empty; it is passed to decrypt as
            // read.
            String secret = config.getGwSecret();
            // The stored gwSecret is overwritten with its decrypted form, so getAppId returns the
            // decrypted value.
            String decrypt = AesUtil.decrypt("REPLACE_WITH_KEY", secret);
            config.put("gwSecret", decrypt);


            String hbodyKey = config.getHBodyKey();
            // HBodyKey is optional; it is decrypted and replaced only when present.
            if (!TextUtils.isEmpty(hbodyKey)) {
                String hkey = AesUtil.decrypt("REPLACE_WITH_KEY", hbodyKey);
                config.put("HBodyKey", hkey);
            }

            // Cleared first so that a repeated call does not register the same proxies twice.
            proxies.clear();
            // Fills the just-cleared list; onProxyCreate later iterates exactly this list.
            AppListenerLoader.load(context, proxies);

            // Started only after the config and the proxy list are in place.
            SdkBootstrap.start(app);
        }

    }

    /**
     * Each listener is called on the caller's thread, with no runOnUiThread hop.
     */
    public void onStop() {
        GwLog.info(tag, "onStop");
        for (ActivityCallbacks listener : listeners) {
            listener.onStop();
        }
    }

    public void onRestart() {
        GwLog.info(tag, "onRestart");
        for (ActivityCallbacks listener : listeners) {
            listener.onRestart();
        }
    }

    /**
     * After initConfig this is the decrypted HBodyKey, or the stored value unchanged when it was
     * empty. Without config it is an empty string.
     */
    public String getAesKey() {
        if (config != null) {
            return config.getHBodyKey();
        }
        return "";
    }

    /**
     * Drops the runnable without running it when no activity is attached or the activity is
     * destroyed. Callbacks sent before onCreate or attachActivity are lost.
     */
    public void runOnUiThread(Runnable runnable) {
        if (activity != null && !activity.isDestroyed()) {
            activity.runOnUiThread(runnable);
        }
    }

    /**
     * Lazily created singleton; the first call builds the instance.
     */
    public static ProxyManager getInstance() {
        // Creating the instance loads no config; attachBaseContext still has to run.
        if (instance == null) {
            instance = new ProxyManager();
        }
        return instance;
    }

    /**
     * Login is initialized before pay, both with the stored activity, and only if a live activity
     * exists at the time of this call.
     */
    public void initPlugin() {
        GwLog.info(tag, "initPlugin:");
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //初始化登录插件
                LoginManager.getInstance().init(activity);
                //初始化支付插件
                PayManager.getInstance().init(activity);
            }
        });
    }


    /**
     * The activity must be stored before initPlugin, because its runnable goes through
     * runOnUiThread and would be dropped without one.
     */
    public void attachActivity(Activity activity, SdkStateCallback callback) {
        this.activity = activity;
        this.pluginCallback = callback;
        // Runs on every call, so a second attachActivity initializes both plugins again with the
        // new activity.
        initPlugin();
    }

    /**
     * 登录
     */
    public void onInitFailed(final String loginJson) {
        // The string goes to onInitFailed unchanged as its message.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (pluginCallback != null) {
                    pluginCallback.onInitFailed(loginJson);
                }
            }
        });
    }

    /**
     * 登录失败
     */
    public void onLoginFailed(int code, String msg) {
        // Forwarded at once on the caller's thread, unlike the init and pay results, which are
        // posted to the UI thread.
        LoginManager.getInstance().onLoginFailed(code, msg);
    }

    public void notifyPay(final PayParam param) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The PayParam is converted when the runnable runs, not when notifyPay is called.
                PayManager.getInstance().onPaySuccess(PayResult.getPayResult(param));
            }
        });
    }

    public void onStart() {
        GwLog.info(tag, "onStart");
        for (ActivityCallbacks listener : listeners) {
            listener.onStart();
        }
    }

    /**
     * Defaults to false when config is missing, for example in a secondary process.
     */
    public boolean isTest() {
        if (config != null) {
            return config.isTest();
        }
        return false;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        GwLog.info(tag, "onRequestPermissionsResult");
        for (ActivityCallbacks listener : listeners) {
            listener.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Ignores null and any listener already in the list, judged by equals.
     */
    public void addListener(ActivityCallbacks listener) {
        if (!listeners.contains(listener) && listener != null) {
            listeners.add(listener);
        }
    }

    /**
     * Unlike the other game callbacks, this runs on the caller's thread and needs no live
     * activity.
     */
    public void onLogout() {
        if (pluginCallback != null) {
            pluginCallback.onLogout();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        GwLog.info(tag, "onActivityResult");
        for (ActivityCallbacks listener : listeners) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Only updates the activity; the callback and the plugins still come from attachActivity.
     */
    public void onCreate(Activity activity) {
        GwLog.info(tag, "onCreate");
        this.activity = activity;
    }

    /**
     * Does nothing outside the main process or before attachBaseContext, because the proxy list is
     * filled only by initConfig.
     */
    public void onProxyCreate(Application application) {
        // Each proxy gets the same Application, in the order AppListenerLoader added them.
        for (ApplicationListener proxy : proxies) {
            proxy.onProxyCreate(application);
        }
    }

    /**
     * Must run before any getter that reads config.
     */
    public void attachBaseContext(Application application, Context base) {
        GwLog.info(tag, "onAppAttachBaseContext:" + application + ",context:" + base);
        initConfig(application, base);
    }

    /**
     * Passed straight to LoginManager on the caller's thread.
     */
    public void onLoginSuccess(String jsonData) {
        LoginManager.getInstance().onLoginSuccess(jsonData);
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Like the other config getters, this returns an empty string when config is null.
     */
    public String getAppKey() {
        if (config != null) {
            return config.getAppKey();
        }
        return "";
    }

    public String getSubPkgId() {
        if (config != null) {
            return config.getSubPkgId();
        }
        return "";
    }

    public void onLoginAreaInfo(JSONObject jsonObject) {
        LoginManager.getInstance().onLoginAreaInfo(jsonObject);
    }

    public String getChannelId() {
        if (config != null) {
            return config.getChannelId();
        }
        return "";
    }

    /**
     * Falls back to "0" rather than an empty string when config is not loaded.
     */
    public String getVersionCode() {
        if (config != null) {
            return config.getOverseasPkgName();
        }
        return "0";
    }

    public String getAppId() {
        if (config != null) {
            return config.getGwSecret();
        }
        return "";
    }

    public void setLoginHost(String loginHost) {
        this.loginHost = loginHost;
    }

    /**
     * A token passed in through setToken takes precedence. Otherwise the config's package id is
     * returned, or an empty string if there is no config.
     */
    public String getUserToken() {
        // TextUtils.isEmpty treats null and an empty string alike, so setToken("") also falls back
        // to the package id.
        if (!TextUtils.isEmpty(token)) {
            return token;
        }
        if (config != null) {
            return config.getPackageId();
        }
        return "";
    }

    public void onPause() {
        GwLog.info(tag, "onPause");
        for (ActivityCallbacks listener : listeners) {
            listener.onPause();
        }
    }

    /**
     * A host passed in through setLoginHost wins over the config's core URL. An empty string means
     * neither is available.
     */
    public String getLoginHost() {
        GwLog.info(tag, "getHost loginHost：" + loginHost);
        // setLoginHost with an empty string counts as unset, so the config core URL is used in
        // that case.
        if (!TextUtils.isEmpty(loginHost)) {
            GwLog.info(tag, "使用cp传过来的登录服地址");
            return loginHost;
        }
        if (config != null) {
            String url = config.getCoreUrl();
            if (!TextUtils.isEmpty(url)) {
                return url;
            }

        }
        return "";
    }

    public void onResume() {
        GwLog.info(tag, "onResume");
        for (ActivityCallbacks listener : listeners) {
            listener.onResume();
        }
    }


    /**
     * Only forwards; the stored activity is kept, and runOnUiThread then skips it because
     * isDestroyed returns true.
     */
    public void onDestroy() {
        GwLog.info(tag, "onDestroy");
        for (ActivityCallbacks listener : listeners) {
            listener.onDestroy();
        }
    }


    /**
     * setRewardVideoListener must be called first; without a listener the load is skipped.
     */
    public void loadRewardVideo(Activity activity) {

        GwLog.info(tag, "loadRewardVideo");
        // Loading uses the activity passed in here, not the stored one.
        RewardVideoManager.getInstance().loadRewardVideo(activity);
    }

    public void showRewardVideo() {
        GwLog.info(tag, "showRewardVideo");
        // Delegates directly, with no activity or UI-thread check.
        RewardVideoManager.getInstance().showRewardVideo();
    }

    public void setRewardVideoListener(AdListener listener) {
        RewardVideoManager.getInstance().setListener(listener);
    }

    public void onPayFail(final String code, final String message) {

        // Posted through runOnUiThread, so it is dropped when no live activity is stored.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PayManager.getInstance().onPayFail("10006", message);
            }
        });
    }

    public void onDeleteAccountResult(int status) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // status is captured by the runnable and passed through unchanged.
                if (pluginCallback != null) {
                    pluginCallback.onDeleteAccountResult(status);
                }
            }
        });
    }

    /**
     * May be null before onCreate or attachActivity, or a destroyed activity after onDestroy.
     */
    public Activity getActivity() {
        return activity;
    }

}

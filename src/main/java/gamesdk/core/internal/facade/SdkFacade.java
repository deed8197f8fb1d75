/*
 * The game's single entry point into the SDK. It holds the current Activity, the callbacks for
 * init, login and payment, and the config read from assets, and routes calls to LoginFlow,
 * PaymentManager, EventTracker and InitManager. init(Application) must run first to load the
 * config, then onCreate to store the activity, then initialize, which passes that activity to
 * InitManager. Results go to the game's callbacks mostly through runOnUiThread, which quietly
 * drops the task when no live activity is held. Lifecycle methods call the built-in handlers first
 * and then every registered ActivityLifecycle listener. The static executor runs background work
 * such as the init request.
 */
package gamesdk.core.internal.facade;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.mivivan.sdk.login.LoginFlow;
import com.mivivan.sdk.login.UserInfo;
import com.mivivan.sdk.push.NotificationHelper;
import com.mivivan.sdk.utils.AssetUtils;
import com.mivivan.sdk.utils.LogUtils;
import com.mivivan.sdk.utils.SdkHelper;
import com.mivivan.sdk.utils.UiUtils;

import game.sdk.core.callback.AccountCallback;
import game.sdk.core.callback.ActivityLifecycle;
import game.sdk.core.callback.LoginCallback;
import game.sdk.core.callback.PayCallback;
import sdk.platform.app.config.ApiUrls;
import game.sdk.core.model.ConfigMap;
import game.sdk.core.model.OrderInfo;
import sdk.internal.core.pay.PayInfo;
import sdk.internal.core.pay.PaymentManager;
import gamesdk.core.internal.tracking.EventTracker;
import game.sdk.core.ui.dialog.LoadingDialog;
import game.sdk.core.ui.dialog.WebDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class SdkFacade {

    private static final String logTag = "vhve";

    /**
     * Replaced on every login call, so only the most recent callback receives notifyLoginSuccess.
     */
    private LoginCallback loginCallback;
    private PayCallback payCallback;
    private Activity activity = null;
    /**
     * Created on the UI thread by the first showLoading call and reused after that.
     */
    protected LoadingDialog loadingDialog;
    /**
     * Set by initialize. Init results, logout, account deletion and deferred-link results all go
     * through it, and each of those notify methods does nothing while it is null.
     */
    private AccountCallback initCallback;
    private ConfigMap appConfig;
    /**
     * Set by InitManager after an empty init reply. From then on getHost returns the second host,
     * since no shown code clears it.
     */
    private boolean useSecondUrl;

    /**
     * Each lifecycle method calls these listeners in list order, after its built-in handlers.
     */
    private final List<ActivityLifecycle> lifecycleListeners = Collections.synchronizedList(new ArrayList<>());

    private static SdkFacade instance = null;
    /**
     * Holds at most 32 waiting tasks. The pool runs 4 core threads, queues further tasks here, and
     * adds threads up to 64 only when the queue is full. With 64 busy threads and 32 queued tasks,
     * the next execute call is rejected with RejectedExecutionException under the default policy.
     */
    private static BlockingQueue<Runnable> taskQueue = new ArrayBlockingQueue<>(32);

    /**
     * Names threads "AsyncTask #1", "AsyncTask #2" and so on; the counter is shared by every
     * thread the pool ever creates.
     */
    private static final ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger counter = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "AsyncTask #" + counter.getAndIncrement());
        }
    };

    /**
     * Threads beyond the 4 core ones stop after 30 idle seconds.
     */
    public static final ThreadPoolExecutor executor;

    private SdkFacade() {
    }

    static {
        executor = new ThreadPoolExecutor(4, 64, 30, TimeUnit.SECONDS, taskQueue, threadFactory);
    }

    public static SdkFacade getInstance() {
        if (instance == null) {
            instance = new SdkFacade();
        }
        return instance;
    }

    /**
     * Falls back to the built-in address when no config is loaded or the configured second host is
     * empty.
     */
    private String getSecondHost() {
        LogUtils.logInfo(logTag, "getSecondHost");
        if (appConfig != null) {
            String host = appConfig.getSecondHost();
            if (!TextUtils.isEmpty(host)) {
                return host;
            }
        }
        return "https://backup.host.example";
    }

    public void login(LoginCallback callback) {
        LogUtils.logInfo(logTag, "login");
        this.loginCallback = callback;
        LoginFlow.getInstance().quickLogin();
    }

    public void showPlayStoreScore(Activity activity) {
        LogUtils.logInfo(logTag, "showPlayStoreScoreUi");
        runOnUiThread(new Runnable() {
            public void run() {
                UiUtils.requestReview(activity);
            }
        });
    }

    /**
     * When no activity is set yet, or it has been destroyed, the task is dropped rather than
     * queued, and every method that posts UI work inherits this.
     */
    public void runOnUiThread(Runnable task) {
        if (activity != null && !activity.isDestroyed()) {
            activity.runOnUiThread(task);
        }
    }

    public void notifyFbDdlResult(TreeMap map) {
        if (initCallback != null) {
            initCallback.fbDdlResult(map);
        }
    }

    public void showDialog(Activity activity, String action, String msg) {
        runOnUiThread(new Runnable() {
            public void run() {
                WebDialog.create(activity, action, msg).show();
            }
        });
    }

    public void exit() {
        LogUtils.logInfo(logTag, " onExit.");
        runOnUiThread(new Runnable() {
            public void run() {
                UiUtils.exitGame();
            }
        });
    }

    /**
     * Passes the stored activity on, so onCreate must already have set it.
     */
    public void onResume() {
        LoginFlow.getInstance().onResume(activity);
        // 派发生命周期
        for (ActivityLifecycle listener : lifecycleListeners) {
            listener.onResume();
        }
    }

    public boolean isUseSecondUrl() {
        return useSecondUrl;
    }

    /**
     * The activity is checked first, and the dialog is checked again on the UI thread because
     * showLoading may never have created it.
     */
    public void dismissLoading() {
        if (activity == null || activity.isDestroyed()) {
            return;
        }
        runOnUiThread(new Runnable() {
            public void run() {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    public void deleteAccount(int code, String msg) {
        if (initCallback != null) {
            initCallback.deleteAccount(code, msg);
        }
    }

    public void deleteAccount() {
        LoginFlow.getInstance().deleteAccount();
    }

    /**
     * The payment state is reset on the calling thread even when no login callback is set. If this
     * is called off the UI thread, the reset usually happens before the callback runs.
     */
    public void notifyLoginSuccess(String msg) {
        if (loginCallback != null) {
            runOnUiThread(new Runnable() {
                public void run() {
                    // UserInfo is read on the UI thread when the task runs, not at the moment this
                    // method is called.
                    OrderInfo orderInfo = new OrderInfo();
                    orderInfo.uid = UserInfo.getUserId();
                    orderInfo.serverId = UserInfo.getToken();
                    orderInfo.currency = UserInfo.getCoinSwitch();
                    orderInfo.productName = UserInfo.getUserToken();
                    orderInfo.areaSwitch = UserInfo.getAreaSwitch();
                    orderInfo.price = UserInfo.getLastAreaCode();
                    orderInfo.areaList = UserInfo.getAreaList();
                    loginCallback.onLoginSuccess(orderInfo);
                }
            });
        }
        PaymentManager.getInstance().resetState();
    }

    /**
     * Has to run before initialize so that a non-null activity is passed on to InitManager.
     */
    public void onCreate(Activity activity) {
        this.activity = activity;
        LoginFlow.getInstance().initFloat(this.activity);
        LoginFlow.getInstance().onCreate(activity);
        EventTracker.getInstance().onCreate(this.activity);
    }

    public void hideFloat() {
        LogUtils.logInfo(logTag, "hideFloat");
        LoginFlow.getInstance().hideFloat();
    }

    /**
     * Returns false until init(Application) has loaded the config.
     */
    public boolean isEncrypt() {
        LogUtils.logInfo(logTag, "isEncrypt");
        if (appConfig != null) {
            return appConfig.hasEncryptKey();
        }
        return false;
    }

    public void notifyLogoutResult(String msg) {
        if (initCallback != null) {
            runOnUiThread(new Runnable() {
                public void run() {
                    // Logout is always reported with code 100016, and msg is passed through
                    // unchanged.
                    initCallback.logoutResult(100016, msg);
                }
            });
        }
    }

    /**
     * Without loaded config this returns a new empty ConfigMap each time, so anything written to
     * it is lost.
     */
    public ConfigMap getAppConfig() {
        if (appConfig != null) {
            return appConfig;
        }
        return new ConfigMap();
    }

    public void notifyInitSuccess(String s) {
        if (initCallback != null) {
            initCallback.initResult(10005, s);
        }
    }

    private static final String ASSET_NAME = "appinfo.properties";

    /**
     * Loads appinfo.properties from assets. When the config has an encryption key, its encrypted
     * form is stored under yxd_encrypt_key, after which the tracking and error-reporting
     * components are started.
     */
    public void init(Application application) {
        appConfig = new ConfigMap(AssetUtils.readProperties(application, ASSET_NAME));
        if (isEncrypt()) {
            String result = SdkHelper.encryptText("YOUR_16BYTE_KEY!", appConfig.getEncryptKey());
            appConfig.put("yxd_encrypt_key", result);
        }
        EventTracker.getInstance().dispatchApplicationCreate(application);
        com.mivivan.sdk.utils.crash.ErrorReporter.init(application);
    }

    public void hideLoadingAndLogout() {
        LoginFlow.getInstance().hideLoadingAndLogout();
    }

    public void preloadProducts(List<String> list, List<String> channels) {
        LogUtils.logInfo(logTag, "preloadProduct productIds:" + list.toString());
        PaymentManager.getInstance().preloadProducts(list, channels);
    }

    /**
     * The order is: the second host once the flag is set, then the configured host if non-empty,
     * then ApiUrls.defaultHost.
     */
    public String getHost() {
        LogUtils.logInfo("getHost useSecondUrl:" + useSecondUrl);
        if (useSecondUrl) {
            return getSecondHost();
        }
        if (appConfig != null) {
            String host = appConfig.getHost();
            if (!TextUtils.isEmpty(host)) {
                return host;
            }
        }
        return ApiUrls.defaultHost;
    }

    public void uploadEvent(String eventName) {
        EventTracker.getInstance().uploadEvent(eventName);
    }

    public void notifyPaySuccess(final String msg) {
        if (payCallback != null) {
            runOnUiThread(new Runnable() {
                public void run() {
                    payCallback.onPaySuccess(msg);
                }
            });
        }
    }

    /**
     * setCancelable(false) is applied again on every show, so the user cannot dismiss the dialog
     * with the back button.
     */
    public void showLoading() {
        if (activity == null || activity.isDestroyed()) {
            return;
        }
        runOnUiThread(new Runnable() {
            public void run() {
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(activity);
                }
                loadingDialog.show();
                loadingDialog.setCancelable(false);
            }
        });
    }

    /**
     * A null callback ends initialisation with only a log line, so no result is ever reported.
     */
    public void initialize(String appId, String appKey, String channelCode, boolean isDev, AccountCallback callback) {
        LogUtils.logInfo(logTag, "initialize appId:" + appId);
        if (callback == null) {
            LogUtils.logError("initFailure: 初始化参数不能为空！");
            return;
        }
        this.initCallback = callback;
        // The stored activity is used here, not one passed in, which is why onCreate has to come
        // first.
        InitManager.getInstance().init(activity, appId, appKey, channelCode, isDev);
    }

    public void onStop() {
        EventTracker.getInstance().onStop(activity);
        // 派发生命周期
        for (ActivityLifecycle listener : lifecycleListeners) {
            listener.onStop();
        }
    }

    public void notifyInitFailure(String s) {
        if (initCallback != null) {
            initCallback.initResult(10004, s);
        }
    }

    public void onRequestPermissionsResult(int code, String[] permissions, int[] grantResults) {
        NotificationHelper.getInstance().onRequestPermissionsResult(code, permissions, grantResults);
    }

    public void loadSubscription() {
        LogUtils.logInfo(logTag, "loadSysSubscribe");
        runOnUiThread(new Runnable() {
            public void run() {
                PaymentManager.getInstance().loadSubscription();
            }
        });
    }

    public void onPause() {
        EventTracker.getInstance().onPause(activity);
        // 派发生命周期
        for (ActivityLifecycle listener : lifecycleListeners) {
            listener.onPause();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LoginFlow.getInstance().onActivityResult(requestCode, resultCode, data);
        // 派发生命周期
        for (ActivityLifecycle listener : lifecycleListeners) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onStart() {
        EventTracker.getInstance().onStart(activity);
        // 派发生命周期
        for (ActivityLifecycle listener : lifecycleListeners) {
            listener.onStart();
        }
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * payInfo.toString() is called for the log before anything else, so a null payInfo throws here
     * before the callback is stored.
     */
    public void pay(Context context, PayInfo payInfo, PayCallback payCallback) {
        LogUtils.logInfo(logTag, "支付接口被调用 recharge info:" + payInfo.toString());
        this.payCallback = payCallback;
        PaymentManager.getInstance().pay(context, payInfo);
    }

    public void notifyPayError(String msg) {
        if (payCallback != null) {
            runOnUiThread(new Runnable() {
                public void run() {
                    payCallback.onPayFail(msg);
                }
            });
        }
    }

    /**
     * Switching account is done by logging out through LoginFlow.
     */
    public void switchAccount() {
        LogUtils.logInfo(logTag, "switchAccount");
        LoginFlow.getInstance().logout();
    }

    public void setUseSecondUrl(boolean useSecondUrl) {
        this.useSecondUrl = useSecondUrl;
    }

}

/*
 * Joins one game page to the SDK. onCreate loads appinfo.properties once per process, readies the
 * resource cache, builds the GameWebView and hands it the main-looper handler, then sets up
 * platform and loads the game URL. Each bridge call arrives as a Message: its what picks the
 * action, and its data carries callback and params strings. Actions that expect an SDK result
 * first save callback into the matching field. The PlatformCallback methods later pass their
 * result to answer, which runs callback(value) in the page. Activity lifecycle events are
 * forwarded to platform one by one.
 */
package com.mivivan.webgame;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mivivan.myappcsjs.Util.ApkUpdateReceiver;
import com.mivivan.myappcsjs.Util.HuaweiNotchUtil;
import com.mivivan.myappcsjs.config.AppConfig;
import com.mivivan.myappcsjs.resource.ResourceCacheManager;
import com.mivivan.myappcsjs.update.PlatformCallback;
import com.mivivan.sdk.utils.AssetUtils;
import com.mivivan.sdk.utils.SdkHelper;
import com.mivivan.webgame.Util.DialogUtil;
import com.mivivan.webgame.Util.GameResManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.sdk.core.ads.callback.AdListener;
import sdk.core.base.util.GwLog;
import sdk.core.platform.PlatformSdk;

/**
 * The launcher. It loads the settings, prepares the game's resource cache, shows the game page in
 * a GameWebView and answers the page's bridge calls (GameJsInterface ids) on the main thread.
 * The SDK's calls go through PlatformImpl to PlatformSdk,
 * and its results come back through PlatformCallback to the page's waiting callback.
 */
public class BaseActivity extends Activity implements PlatformCallback {
    private static final String TAG = "BaseActivity";
    /** URLs that ResourceDownloadTask is fetching; also the lock it takes. */
    public static Set<String> downloadingUrls = new HashSet<>();
    /** One {file path: Content-Length} map per running download. */
    public static List<HashMap<String, Integer>> downloadSizeList = Collections.synchronizedList(new ArrayList<>());

    private GameWebView webView;
    private ApkUpdateReceiver apkReceiver;
    /**
     * Every bridge case and lifecycle forward goes through this one instance from
     * PlatformImpl.getInstance().
     */
    private final PlatformBase platform = PlatformImpl.getInstance();
    /** The page's callbacks waiting for an SDK result. */
    private String loginCallback, logoutCallback, deleteCallback, payCallback, adCallback;

    /** Rewarded-video events: the reward answers "1", a close (or an ad that is not shown) "0". */
    private final AdListener adListener = new AdListener() {
        @Override
        public void onLoadFailed(String adUnitId, String errorMessage) {
            GwLog.info(TAG, "ad load failed " + adUnitId + " " + errorMessage);
        }

        @Override
        public void onLoaded() {
            GwLog.info(TAG, "ad ready");
        }

        @Override
        public void onShowFailed() {
        }

        @Override
        public void onRewarded() {
            answerAd("1");
        }

        @Override
        public void onClosed() {
            answerAd("0");
        }
    };

    /**
     * Bound to the main looper, so every bridge call runs here on the UI thread in arrival order,
     * whichever thread sent it. callback and params may be null when the page left them out. Each
     * waiting-callback field holds only the latest request of its kind, so a second login before
     * the first answers replaces loginCallback.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            String callback = msg.getData().getString("callback");
            String params = msg.getData().getString("params");
            switch (msg.what) {
                case 2:
                    // Login (2) and area selection (40) both write loginCallback. onLoginResult
                    // and onAreaInfo therefore answer whichever of the two came last.
                    loginCallback = callback;
                    platform.login();
                    break;
                case 3:
                case 4:
                    // Logout and switch take the same path: LoginManager.logout.
                    logoutCallback = callback;
                    platform.logout();
                    break;
                case 5:
                    deleteCallback = callback;
                    // Deletion skips platform and calls PlatformSdk directly; its result returns
                    // through onDeleteAccountResult.
                    PlatformSdk.getInstance().deleteAccount();
                    break;
                case 6:
                    payCallback = callback;
                    // The callback name also goes to pay itself, along with params. payCallback is
                    // what onPayResult answers.
                    platform.pay(callback, params, null);
                    break;
                case 8:
                    // params: {"appInfo": {lang: server id}, "orders": {order id: product id}}
                    try {
                        JSONObject info = new JSONObject(params);
                        AppConfig.appInfo = info.optJSONObject("appInfo");
                        AppConfig.orders = info.optJSONObject("orders");
                        // optJSONObject gives null for a missing key or a non-object value, so a
                        // params without orders sets both AppConfig.orders and the platform's
                        // orders to null.
                        platform.setOrders(AppConfig.orders);
                    } catch (JSONException e) {
                        // Invalid JSON leaves AppConfig.appInfo and AppConfig.orders as they were.
                        e.printStackTrace();
                    }
                    break;
                case 15:
                    platform.uploadEvent(params);
                    break;
                case 24:
                    platform.closeUserCenter();
                    break;
                case 25:
                    platform.onBackPressed();
                    break;
                case 27:
                case 42:
                    platform.openUri(BaseActivity.this, params);
                    break;
                case 28:
                    // The chooser has no title, and the shared text is params exactly as sent.
                    Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, params);
                    startActivity(Intent.createChooser(share, null));
                    break;
                case 29:
                    // table returns an empty map for invalid JSON, so the SDK then gets an empty
                    // table rather than no call.
                    platform.setProductIds(table(params));
                    break;
                case 31:
                    platform.showMessage(params);
                    break;
                case 32:
                    platform.sendEmail(params);
                    break;
                case 35:
                    platform.preloadProducts();
                    break;
                case 37:
                    // answerAd clears adCallback after the first reward or close, so a close that
                    // follows a reward does not answer the page a second time.
                    adCallback = callback;
                    platform.showRewardVideo();
                    break;
                case 39:
                    platform.showPlayStoreScoreUi(BaseActivity.this);
                    break;
                case 40:
                    loginCallback = callback;
                    platform.areaSelect(params);
                    break;
                case 41:
                    platform.loadSysSubscribe();
                    break;
                case 43:
                    platform.setPriceTable(table(params));
                    break;
                case 9:
                    ResourceCacheManager.setBaseUrl(params);
                    break;
                case 10:
                    ResourceCacheManager.updateFileVersions(params);
                    break;
                case 11:
                    ResourceCacheManager.resetCache();
                    break;
                case 12:
                    // params: [main.js URL, preload.ss URL, data.ss URL]
                    try {
                        JSONArray urls = new JSONArray(params);
                        // getString throws when the array has fewer than three entries, and the
                        // config is then left unchanged.
                        ResourceCacheManager.updateJsFileConfig(urls.getString(0), urls.getString(1), urls.getString(2));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 13:
                    ClipData clip = ((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
                    // Answers the text of the clipboard's first item, or an empty string when
                    // nothing is on the clipboard.
                    answer(callback, clip == null ? "" : String.valueOf(clip.getItemAt(0).getText()));
                    break;
                case 14:
                case 33:
                    SdkHelper.copyToClipboard(BaseActivity.this, params);
                    break;
                case 22:
                    // Answers "1" at once, with no other work.
                    answer(callback, "1");
                    break;
                case 23:
                    String language = DialogUtil.getLanguage(BaseActivity.this);
                    // The language is also saved as curLang in the shared settings before the page
                    // hears it.
                    AppConfig.settings.put("curLang", language);
                    answer(callback, language);
                    break;
                case 26:
                    answer(callback, DialogUtil.getAppVersion(BaseActivity.this));
                    break;
                default:
                    // 7 (splash finished) and 38 (the page reloaded after a load failure) need
                    // no answer.
                    GwLog.info(TAG, "bridge id " + msg.what);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // AppConfig.loaded is static, so an activity recreated in the same process keeps the
        // settings read the first time.
        if (!AppConfig.loaded) {
            AppConfig.settings.putAll(AssetUtils.readProperties(this, "appinfo.properties"));
            AppConfig.loaded = true;
        }
        // init sets ResourceCacheManager.localDir, where the resource zip is unpacked.
        ResourceCacheManager.init(this);
        GameResManager.checkResourceVersion(this);
        if (HuaweiNotchUtil.hasNotch(this)) {
            HuaweiNotchUtil.addHuaweiNotchFlag(getWindow());
        }

        webView = new GameWebView(this);
        // The handler is set before the page loads, so a bridge call from the page always finds
        // one.
        webView.setHandler(handler);
        setContentView(webView);
        // platform gets onCreate first, then initialize with this as both activity and
        // PlatformCallback, then the activity binding and the ad listener. All of this happens
        // before the game URL loads.
        platform.onCreate(savedInstanceState);
        platform.initialize(this, this);
        platform.bindActivity(this);
        platform.setAdListener(adListener);

        apkReceiver = new ApkUpdateReceiver(this);
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // From Android 13, a receiver registered at runtime must declare an export flag.
        // RECEIVER_EXPORTED lets the system's download-complete broadcast reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(apkReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(apkReceiver, filter);
        }

        // game_url comes from appinfo.properties; if the key is missing, loadUrl gets null.
        String gameUrl = AppConfig.settings.get("game_url");
        GwLog.info(TAG, "loadUrl " + gameUrl);
        webView.loadUrl(gameUrl);
    }

    @Override
    protected void onStart() {
        super.onStart();
        platform.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        platform.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        platform.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        platform.onStop();
    }

    @Override
    protected void onDestroy() {
        // Undoes the registration made in onCreate, before platform teardown and before super.
        unregisterReceiver(apkReceiver);
        platform.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        platform.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        platform.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        platform.onNewIntent(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        platform.onSaveInstanceState(outState);
    }

    /** The page handles back itself (backButtonEvent); a second press soon after asks to exit. */
    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so the back key does not finish this activity here;
        // the outcome is left entirely to platform.
        platform.onBackPressed();
    }

    @Override
    public void onInit(int code, String message) {
        // 16: the SDK is ready; 17: its init failed.
        GwLog.info(TAG, "init " + code + " " + message);
    }

    @Override
    public void onLoginResult(int code, String data) {
        // 18: the login data; 19: why the login failed.
        answer(loginCallback, data);
    }

    @Override
    public void onAreaInfo(JSONObject areaInfo) {
        // The account has areas: the page picks one and calls areaSelect.
        answer(loginCallback, areaInfo.toString());
    }

    @Override
    public void onPayResult(int code) {
        // 10007: paid; 10006: not paid.
        answer(payCallback, String.valueOf(code));
    }

    @Override
    public void onDeleteAccountResult(int status) {
        // Account deletion: 1 deleted, 0 not.
        answer(deleteCallback, String.valueOf(status));
    }

    @Override
    public void onLogout() {
        // The logout (or account switch) is done.
        answer(logoutCallback, "");
    }

    @Override
    public void runScript(String script) {
        // The script goes through loadUrl, not evaluateJs as answer does.
        webView.loadUrl(script);
    }

    private void answerAd(String value) {
        // Answers the waiting ad callback at most once, then forgets it. With no ad request
        // waiting, rewards and closes are dropped.
        if (adCallback != null) {
            answer(adCallback, value);
            adCallback = null;
        }
    }

    /** {"id": amount, ...} as the SDK's price tables take it. */
    private static HashMap<String, Integer> table(String json) {
        // Every value must read as an int. Invalid JSON or the first value that fails getInt stops
        // the loop, and the entries read before it are kept. Example: {"a":1,"b":"x"} gives {a=1}.
        HashMap<String, Integer> map = new HashMap<>();
        try {
            JSONObject object = new JSONObject(json);
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, object.getInt(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    private void answer(String callback, String value) {
        // An SDK result the page did not ask for (e.g. a logout from the user centre) has no callback.
        if (callback == null) {
            return;
        }
        // JSONObject.quote turns value into a quoted, escaped string literal, so quotes or line
        // breaks in value stay inside it. Example: callback onPay with value 10007 runs
        // onPay("10007").
        webView.evaluateJs(callback + "(" + JSONObject.quote(value) + ")");
    }
}

package com.mivivan.webgame;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mivivan.myappcsjs.Util.ApkGenX;
import com.mivivan.myappcsjs.Util.HuaweiNotchUtil;
import com.mivivan.myappcsjs.config.AppConfig;
import com.mivivan.myappcsjs.resource.ResourceCacheManager;
import com.mivivan.sdk.utils.AssetUtils;
import com.mivivan.sdk.utils.SdkHelper;
import com.mivivan.webgame.Util.DialogUtil;
import com.mivivan.webgame.Util.GameResManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sdk.core.base.util.GwLog;

/**
 * The launcher. It loads the settings, prepares the game's resource cache, shows the game page in
 * a GameWebView and answers the page's bridge calls (GameJsInterface ids) on the main thread.
 */
public class BaseActivity extends Activity {
    private static final String TAG = "BaseActivity";
    /** URLs that ResourceDownloadTask is fetching; also the lock it takes. */
    public static Set<String> downloadingUrls = new HashSet<>();
    /** One {file path: Content-Length} map per running download. */
    public static List<HashMap<String, Integer>> downloadSizeList = Collections.synchronizedList(new ArrayList<>());

    private GameWebView webView;
    private ApkGenX apkReceiver;

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            String callback = msg.getData().getString("callback");
            String params = msg.getData().getString("params");
            switch (msg.what) {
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
                        ResourceCacheManager.updateJsFileConfig(urls.getString(0), urls.getString(1), urls.getString(2));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 13:
                    ClipData clip = ((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
                    answer(callback, clip == null ? "" : String.valueOf(clip.getItemAt(0).getText()));
                    break;
                case 14:
                case 33:
                    SdkHelper.copyToClipboard(BaseActivity.this, params);
                    break;
                case 22:
                    answer(callback, "1");
                    break;
                case 23:
                    String language = DialogUtil.getLanguage(BaseActivity.this);
                    AppConfig.settings.put("curLang", language);
                    answer(callback, language);
                    break;
                case 26:
                    answer(callback, DialogUtil.getAppVersion(BaseActivity.this));
                    break;
                default:
                    // 38 (the page reloaded after a load failure) needs no answer; the SDK's ids
                    // are handled through PlatformImpl.
                    GwLog.info(TAG, "bridge id " + msg.what);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
        webView.setHandler(handler);
        setContentView(webView);
        // The platform (PlatformImpl: initialize, bindActivity, setPlatformListener) starts here.

        apkReceiver = new ApkGenX(this);
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(apkReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(apkReceiver, filter);
        }

        String gameUrl = AppConfig.settings.get("game_url");
        GwLog.info(TAG, "loadUrl " + gameUrl);
        webView.loadUrl(gameUrl);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(apkReceiver);
        super.onDestroy();
    }

    private void answer(String callback, String value) {
        webView.evaluateJs(callback + "(" + JSONObject.quote(value) + ")");
    }
}

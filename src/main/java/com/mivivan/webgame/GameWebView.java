/*
 * A WebView that hosts the web game. The constructor creates the GameJsInterface bridge and then
 * configures settings, so the bridge exists before page scripts see it as "native". Every resource
 * request passes through shouldInterceptRequest, which serves it from the app cache, an unpacked
 * zip directory or the APK assets; failing that, it queues a download and lets the network answer.
 * A load error on the main game URL switches to the backup URL, and an error on the backup, or on
 * the main URL when there is no backup, shows ConnectTipDialog. setHandler must run before that
 * dialog's confirm button is used, because confirm sends a message through the stored handler.
 */
package com.mivivan.webgame;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mivivan.webgame.Util.GameResManager;
import com.mivivan.myappcsjs.config.AppConfig;
import com.mivivan.myappcsjs.resource.ResourceCacheManager;
import com.mivivan.sdk.utils.ResourceUtils;
import com.mivivan.sdk.utils.SdkHelper;

import java.io.File;
import java.io.InputStream;

import sdk.core.base.util.GwLog;

public class GameWebView extends WebView {
    private static final        String TAG                   = GameWebView.class.getSimpleName();
    /**
     * Created in the constructor; getHandler and setHandler delegate to it.
     */
    public GameJsInterface      jsBridge                     = null;
    private final Context context;
    /**
     * Assigned only through setHandler and read when the load-fail dialog is confirmed.
     */
    private       Handler       handler                      = null;


    public GameWebView(Context context) {
        super(context);
        this.context = context;
        // initJsBridge also calls configureSettings, and the order matters: addJavascriptInterface
        // registers whatever jsBridge holds at that moment.
        initJsBridge(context);
    }

    private void configureSettings() {
        // 1. 基础设置
        getSettings().setDefaultTextEncodingName("utf-8");
        getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        getSettings().setSupportMultipleWindows(false);
        getSettings().setAllowFileAccess(true);
        getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        getSettings().setSupportZoom(false);
        getSettings().setAllowContentAccess(true);
        getSettings().setUseWideViewPort(true);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            getSettings().setMixedContentMode(getSettings().getMixedContentMode());
        }

        getSettings().setDomStorageEnabled(true);
        getSettings().setLoadWithOverviewMode(true);
        getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
        // 不使用缓存
        getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 本地文件页面不可读其他文件或其他来源（游戏页面经 http 加载，由 shouldInterceptRequest 供给）
        getSettings().setAllowUniversalAccessFromFileURLs(false);
        getSettings().setAllowFileAccessFromFileURLs(false);
        // 2. 调试开关
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging is on when either the app debug flag or the game log flag is set.
            WebView.setWebContentsDebuggingEnabled(
                    AppConfig.debug || GwLog.gameLogEnabled
            );
        }
        // 3. 添加JS接口
        addJavascriptInterface(jsBridge, "native");

        // 4. 启用JavaScript
        getSettings().setJavaScriptEnabled(true);

        // 5. 配置WebViewClient
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Both network and HTTP errors go to handleLoadError, including errors on
                // subresources; handleLoadError itself decides by URL whether to react.
                handleLoadError(request);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                handleLoadError(request);
            }
            // 重写shouldInterceptRequest
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                InputStream inputStream = null;
                // A null path means the request is not handled here, and returning null lets the
                // WebView load it normally.
                String filePath = ResourceCacheManager.toRelativePath(url);

                if(filePath == null){
                    GwLog.info(url + " 拦截后不处理直接return的请求 filePath："+ filePath);
                    return null;
                }

                // With status 2 the cached file is used whenever it exists, with no version check;
                // with status 1 it is used only when checkResourceVersion returns 0; any other
                // status skips the app cache.
                int cacheStatus = ResourceCacheManager.getCacheStatus(filePath);
                String appCache = ResourceCacheManager.getCachePath(filePath);
                File appCacheFile = new File(appCache);

                // Used only in the log line below: 0 means no local source, 1 the app cache, 2 the
                // unpacked zip directory.
                int type = 0;
                // 2. 检查配置的缓存策略
                if (cacheStatus == 2) {
                    if (!appCacheFile.exists()) {
                        inputStream = null;
                    } else {
                        inputStream = ResourceCacheManager.openFileStream(appCache);
                        type = 1;
                    }
                } else if(cacheStatus == 1){

                    if(!appCacheFile.exists()){
                        // 重置当前版本信息
                        if (filePath.contains("main.js")) {
                            GameResManager.saveGameVer(context,"gameVer", "");
                        }else if(filePath.contains("data.ss")) {
                            GameResManager.saveGameVer(context,"dataVer", "");
                        }else if (filePath.contains("preload.ss")){
                            GameResManager.saveGameVer(context,"preloadVer", "");
                        }
                        inputStream = null;
                    }else {
                        int ret = checkResourceVersion(context, url, filePath);
                        if(ret != 0){
                            inputStream = null;
                        }else {
                            inputStream = ResourceCacheManager.openFileStream(appCache);
                            type = 1;
                        }
                    }
                }


                if (inputStream == null) {
                    // The unpacked zip directory is used only when a zip key is set and the URL is
                    // not under /client/release- or /client/client-; otherwise assets are read.
                    // "webp/res" is tested before "res/" because a URL like ".../webp/res/a.png"
                    // also contains "res/".
                    if(!TextUtils.isEmpty(GameResManager.getZipKey()) && !url.contains("/client/release-") && !url.contains("/client/client-")){
                        type = 2;
                        // 从缓存中读取文件
                        String zipCachePath = null;
                        if (url.contains("webp/res")) {
                            //定位到RES目录
                            zipCachePath = ResourceCacheManager.getWebpResPath(filePath);
                        } else if (url.contains("res/")) {
                            //定位到RES目录
                            zipCachePath = ResourceCacheManager.getLocalResPath(filePath);
                        }else if(url.contains("release-") || url.contains("client-")){
                            // Only reached for release- or client- URLs that do not follow
                            // "/client/", since the outer test already excludes those.
                            zipCachePath = ResourceCacheManager.getLocalPath(filePath);
                        }
                        if (zipCachePath != null) {
                            inputStream = ResourceCacheManager.openFileStream(zipCachePath);
                        }

                        if (inputStream != null) {
                            GwLog.info(url+"    解密目录有zipCachePath："+zipCachePath);
                        }
                    }else {
                        // 从Assets中读取文件
                        AssetManager assetManager = context.getAssets();
                        // A missing asset throws, and the empty catch leaves inputStream null, so
                        // the request falls through to the download path.
                        try {
                            if (url.contains("webp/res")) {
                                inputStream = assetManager.open("webp/res/" + filePath);
                            } else if (url.contains("res/")) {
                                inputStream = assetManager.open("res/" + filePath);
                            } else if (url.contains("release-") || url.contains("client-")) {
                                inputStream = assetManager.open(filePath);
                            }
                        } catch (Exception e) {

                        }
                    }
                }


                if (inputStream != null){
                    GwLog.info(type + "  "+filePath+"的 stream 不为空，无需下载 url: "+url);
                    // 构建并返回WebResourceResponse
                    String mimeType = ResourceCacheManager.getMimeType(url);
                    // The MIME type comes from the URL, and the charset is given as utf-8 for
                    // every type.
                    return new WebResourceResponse(mimeType, "utf-8", inputStream);
                }

                GwLog.info(filePath+"文件需要下载 url: "+url);
                // Returning null lets the WebView fetch this request itself, while a copy is
                // queued for appCache, the path that later requests check first.
                ensureParentDir(appCache);

                ResourceCacheManager.enqueueDownload(url, appCache);
                return null;
            }

            // 游戏自己的页面（主线路或备用线路）在本视图再次加载；其他页面交给浏览器，不带原生接口
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Pages with the same scheme and authority as the main or backup game URL stay in
                // this view; anything else goes to an outside app. Returning true in both cases
                // stops the WebView from navigating on its own.
                if (isGameOrigin(url, AppConfig.settings.get("game_url")) || isGameOrigin(url, getSecondUrl())) {
                    view.loadUrl(url);
                } else {
                    try {
                        // Without an app that can open the link, the exception is caught and the
                        // game stays on screen.
                        SdkHelper.openUrl(context, url);
                    } catch (ActivityNotFoundException e) {
                        // 没有应用能打开：留在游戏
                    }
                }
                return true;
            }
        });

        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {

            }
        });
    }

    /**
     * Returns 0 only when the stored version for the file's kind (main.js, data.ss or preload.ss)
     * equals filePath exactly, and 1 otherwise, including for any other file. When the stored path
     * differs and its cached file exists, that file's whole parent directory is deleted and the
     * key cleared. For example, stored "v1/main.js" and a request for "v2/main.js" delete the
     * cache directory of "v1/main.js" and return 1, so the caller downloads again.
     */
    private int checkResourceVersion(Context context, String url, String filePath){
        int type = 1;

        if (filePath.contains("main.js")){
            String gameVer = GameResManager.getGameVer(context,"gameVer");
            if(gameVer == null || gameVer.isEmpty()){
                type = 1;
            } else {
                if (filePath.equals(gameVer)) {
                    type = 0;
                }else {
                    // 清除旧版本
                    File file = new File(ResourceCacheManager.getCachePath(gameVer));
                    if (!file.exists()) {
                        // 文件不存在
                        type = 1;
                    } else {
                        // 删除当前版本文件目录
                        ResourceCacheManager.deleteDir(file.getParent());
                        // 重置当前版本信息
                        GameResManager.saveGameVer(context,"gameVer", "");
                        type = 1;
                    }
                }
            }
        }else if(filePath.contains("data.ss")){
            String dataVer = GameResManager.getGameVer(context,"dataVer");
            if(dataVer == null || dataVer.isEmpty()){
                type = 1;
            }else {
                if (filePath.equals(dataVer)) {
                    type = 0;
                }else {
                    // 清除旧版本
                    File file = new File(ResourceCacheManager.getCachePath(dataVer));
                    if (!file.exists()) {
                        // 文件不存在
                        type = 1;
                    } else {
                        // 删除当前版本文件目录
                        ResourceCacheManager.deleteDir(file.getParent());
                        // 重置当前版本信息
                        GameResManager.saveGameVer(context,"dataVer", "");
                        type = 1;
                    }
                }
            }
        }else if(filePath.contains("preload.ss")){
            String preloadVer = GameResManager.getGameVer(context,"preloadVer");
            if(preloadVer == null || preloadVer.isEmpty()){
                type = 1;
            }else {
                if (filePath.equals(preloadVer)) {
                    type = 0;
                }else {
                    // 清除旧版本
                    File file = new File(ResourceCacheManager.getCachePath(preloadVer));
                    if (!file.exists()) {
                        // 文件不存在
                        type = 1;
                    } else {
                        // 删除当前版本文件目录
                        ResourceCacheManager.deleteDir(file.getParent());
                        // 重置当前版本信息
                        GameResManager.saveGameVer(context,"preloadVer", "");
                        type = 1;
                    }
                }
            }
        }

        return type;
    }

    private void handleLoadError(WebResourceRequest request) {

                // Below Lollipop nothing happens, since WebResourceRequest.getUrl needs API 21.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    GwLog.info(TAG, "onReceivedHttpError : retry to load index.html; url= " + request.getUrl());
                    String url = getSecondUrl();
                    String errorMsg = ResourceUtils.getString(context,"game_load_fail");
                    // With no backup URL, the dialog shows only for failures whose URL contains
                    // game_url. With a backup, a main-URL failure loads the backup, and a backup
                    // failure shows the dialog.
                    if (TextUtils.isEmpty(url)) {
                        if (isGameUrl(request.getUrl().toString())){
                            showLoadFailDialog(context, errorMsg);
                        }
                    }else{
                        if (isGameUrl(request.getUrl().toString())){
                            GwLog.info(TAG, "加载备用域名= " + url);
                            long t = System.currentTimeMillis();
                            loadUrl(new StringBuffer(url).append("&t=").append(t).toString());
                        } else if(isSecondUrl(request.getUrl().toString())) {
                            showLoadFailDialog(context, errorMsg);
                        }
                    }

                }
    }

    /** url 与游戏页面 page 同协议、同主机和端口 */
    private static boolean isGameOrigin(String url, String page) {
        // An empty or null page never matches, which covers an unset backup URL.
        if (TextUtils.isEmpty(page)) {
            return false;
        }
        Uri target = Uri.parse(url), game = Uri.parse(page);
        return TextUtils.equals(target.getScheme(), game.getScheme()) && TextUtils.equals(target.getEncodedAuthority(), game.getEncodedAuthority());
    }

    private String getSecondUrl() {
        return AppConfig.settings.get("gameSecondUrl");
    }

    private void initJsBridge(Context context) {
        jsBridge = new GameJsInterface(context);
        configureSettings();
    }

    /**
     * A plain substring test on the URL, not an origin comparison like isGameOrigin.
     */
    public boolean isSecondUrl(String url) {
        return url.contains(AppConfig.settings.get("gameSecondUrl"));
    }
    public void showLoadFailDialog(Context context, String errorMsg) {
        ConnectTipDialog dialog = new ConnectTipDialog(context, errorMsg);

        dialog.setConfirmListener(new ConnectTipDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                // Confirm reloads the page and sends message 38 through the handler set by
                // setHandler.
                dialog.dismiss();
                reload();
                Message answer = Message.obtain();
                answer.what = 38;
                handler.sendMessage(answer);
            }
        });
        dialog.setCancelListener(new ConnectTipDialog.CancelListener() {
            @Override
            public void onCancel() {
                // Cancel treats the context as an Activity, finishes it and then ends the process.
                dialog.dismiss();
                ((Activity) context).finish();
                System.exit(0);
            }
        });
        dialog.show();
    }

    /**
     * The parent directory is made only when the file itself is absent; an existing file is left
     * alone.
     */
    public void ensureParentDir(String filename) {
        File file = new File(filename);
        if (!file.exists()) {
            file = new File(file.getParent());
            if (!file.exists()) {
                file.mkdirs();
            }
        }
    }

    @Override
    public Handler getHandler() {
        GwLog.info("GameSysWebView", "getHandler jsBridge:" + jsBridge);
        // Once the bridge holds a handler, that handler is returned instead of the View's own.
        return null != jsBridge && null != jsBridge.getHandler() ? jsBridge.getHandler() : super.getHandler();
    }

    /**
     * 执行 JavaScript
     * @param script JavaScript 代码
     */
    public void evaluateJs(String script) {
        // Android 4.4+ 使用 evaluateJavascript
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            evaluateJavascript(script, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String result) {
                }
            });
        }
    }
  /**
   * A substring test: any URL that contains the configured game_url counts, whatever its host.
   */
  public boolean isGameUrl(String url) {
        return url.contains(AppConfig.settings.get("game_url"));
    }
    public void setHandler(Handler handler) {
        if (null != this.jsBridge) {
            // 先设置WebView的handler
            this.handler = handler;
            this.jsBridge.setHandler(handler);
        }
    }
}

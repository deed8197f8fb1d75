/*
 * A WebView set up for SDK web pages: JavaScript on, no cache, storage enabled, and native dialogs
 * for page alerts and confirms. shouldOverrideUrlLoading routes every navigation. It first reports
 * each URL to the PageListener, then hands certain result and auth URLs to the ContinueCallback
 * instead of loading them, opens profile deep links in an external app, and lets the rest load in
 * place. A load error replaces the page with a local message and notifies the listener. Both
 * listeners are optional and checked for null.
 */
package com.mivivan.sdk.view.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mivivan.sdk.utils.LogUtils;
import com.mivivan.sdk.utils.ResourceUtils;
import com.mivivan.sdk.utils.SdkHelper;

import gamesdk.core.internal.facade.SdkFacade;

public class BaseWebView extends WebView {

    private static final String TAG = BaseWebView.class.getSimpleName();
    /**
     * Kept for building dialogs and reading string resources, both of which need the context
     * passed to the constructor.
     */
    private Context mContext;
    private ContinueCallback continueCallback;
    private PageListener pageListener;

    public BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Layout-editor preview rendering skips all setup.
        if (isInEditMode()) return;
        initSettings();
    }

    public void initSettings() {
        WebSettings webSettings = getSettings();
        webSettings.setJavaScriptEnabled(true);//启用js
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true); // 支持通过JS打开新窗口
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // LOAD_NO_CACHE always fetches from the network, so pages are never served from the cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setUseWideViewPort(true);
        setWebChromeClient(new DialogChromeClient());
        setWebViewClient(new PageClient());
    }

    public void setContinueSuccessCallBack(ContinueCallback continueSuccessCallback) {
        this.continueCallback = continueSuccessCallback;
    }

    public void setPageListener(PageListener pageListener) {
        this.pageListener = pageListener;
    }

    /**
     * Does nothing when no callback has been set.
     */
    public void dispatchContinue(String url) {
        if (continueCallback != null) {
            continueCallback.onContinue(url);
        }
    }

    class DialogChromeClient extends WebChromeClient {

        /**
         * Returning true tells the WebView that the app shows the dialog. The dialog cannot be
         * cancelled, so the only way out is OK, which confirms the result and unblocks the page's
         * script.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            new AlertDialog.Builder(mContext)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    result.confirm();
                                }
                            })
                    .setCancelable(false)
                    .create()
                    .show();
            return true;
        }

        /**
         * Same pattern with two buttons: OK confirms and Cancel cancels, so the page's confirm()
         * receives true or false.
         */
        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            new AlertDialog.Builder(mContext)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    result.confirm();
                                }
                            })
                    .setNegativeButton(android.R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    result.cancel();
                                }
                            })
                    .setCancelable(false)
                    .create()
                    .show();

            return true;
        }

    }

    class PageClient extends WebViewClient {

        public PageClient() {}

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            LogUtils.logInfo(TAG, "onPageFinished");
            if (pageListener != null) {
                pageListener.onPageFinished(view, url);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Without a context the string resource cannot be read, so no error page is shown and
            // the listener is not told.
            if (mContext == null) {
                LogUtils.logInfo(TAG, "mContext 异常 ");
                return;
            }
            LogUtils.logInfo(TAG, "加载异常提示信息");
            String tips = ResourceUtils.getString(mContext, "yxd_net_error");
            // A local page showing the localized error text, centered in grey.
            String html = new StringBuffer()
                    .append("<html><head>")
                    .append("<meta http-equiv='X-UA-Compatible' content='IE=edge; charset=utf-8'>")
                    .append("<meta name='viewport' content='initial-scale=1.0, maximum-scale=1, user-scalable=no'>")
                    .append("<style>\n" +
                            "        h5 {\n" +
                            "            text-align: center;\n" +
                            "            color: #5E5E5E;\n" +
                            "        }\n" +
                            "    </style>")
                    .append("<meta charset='utf-8'  content='1'>")
                    .append("</head><body> ")
                    .append("<h5>").append(tips).append("</h5>")
                    .append("  </body></html>")
                    .toString();

            // A null base URL loads the markup as a standalone page in place of the failed one.
            view.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
            if (pageListener != null) {
                // The listener gets a bare Exception with no message; the error code and URL are
                // not passed on.
                pageListener.onError(new Exception());
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // onSuccess fires for every navigation, before routing, including URLs that are
            // intercepted below.
            LogUtils.logInfo(TAG, "shouldOverrideUrlLoading url: " + url);
            if (pageListener != null) {
                pageListener.onSuccess(url);
            }

            // Matched with contains, so a continue_success address anywhere in the URL, on either
            // host, counts; the whole URL goes to the callback and the WebView does not load it.
            if (url.contains("https://api.sdk.example/api/continue_success") || url.contains("https://api-dev.sdk.example/api/continue_success")) {
                dispatchContinue(url);
                return true;
            } else if(url.startsWith("fb://profile/")) {
                // Opened through the facade's activity, and only when the checked app is
                // installed; otherwise the link is dropped, and in both cases it is consumed.
                if(SdkHelper.isAppInstalled(SdkFacade.getInstance().getActivity(), "com.facebook.katana")){
                    SdkHelper.openUrl(SdkFacade.getInstance().getActivity(), url);
                }
                return true;
            }else if(url.startsWith("https://api.sdk.example/auth/instagram") || url.startsWith("twittersdk://")) {
                dispatchContinue(url);
                return true;
            } else {
                // false lets the WebView load the URL itself.
                return false;
            }
        }
    }

    public interface PageListener {
        /**
         * Called for every navigation offered to the client, not only for successful loads.
         */
        void onSuccess(String url);

        void onPageFinished(WebView view, String url);

        void onError(Exception e);
    }

    public interface ContinueCallback {
        /**
         * Receives the full intercepted URL.
         */
        void onContinue(String param);
    }

}

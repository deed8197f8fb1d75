/*
 * Drives an Instagram OAuth authorization-code login through a web dialog, then hands the code to
 * the shared server exchange. init must be called first with an Activity context, because login
 * reads app metadata from it and casts it to Activity for AuthDialog. login builds the authorize
 * URL, and the dialog callback parses the query of the returned URL for "code". An empty return or
 * a missing code is reported as failure "300017". A code goes to exchangeCode, which sends it with
 * the same redirect URI through LoginResultHandler.dealAuthData, using tag "ins" and loginType
 * "4".
 */
package com.mivivan.sdk.login;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.mivivan.sdk.utils.SdkHelper;
import com.mivivan.sdk.utils.LogUtils;
import com.mivivan.sdk.view.widget.BaseWebView;

import sdk.platform.app.config.ApiUrls;
import game.sdk.core.model.RequestParams;
import sdkcore.platform.common.net.DefaultRequestParams;
import game.sdk.core.ui.dialog.AuthDialog;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GoogleLoginHelper {
    private static final String TAG = "gh";
    private Context context = null;
    /**
     * Set by login and read later by exchangeCode, so the exchange sends the same redirect URI
     * that the authorize request used.
     */
    private String redirectUri;

    private GoogleLoginHelper() {
    }

    private static GoogleLoginHelper instance;

    public static synchronized GoogleLoginHelper getInstance() {
        if (instance == null) {
            instance = new GoogleLoginHelper();
        }
        return instance;
    }
    public void init(Context context) {
        this.context = context;
    }

    private void exchangeCode(String code) {
        final RequestParams params = new DefaultRequestParams();
        params.putParam("code", code);
        params.putParam("redirect_uri", redirectUri);
        LogUtils.logInfo(TAG, "ins login googleExchangeAccount data:" + new JSONObject(params.getParams()));
        LoginResultHandler.getInstance().dealAuthData(context, ApiUrls.instagramLoginUrl(), params, "ins", "4");
    }
    public void login() {
        LogUtils.logInfo(TAG, "login");
        String appId = (String) SdkHelper.getMetaData(context, "instagramAppId");
        // Missing instagramAppId metadata aborts with only a log line, so no dialog appears and no
        // callback fires.
        if (TextUtils.isEmpty(appId)) {
            LogUtils.logInfo(TAG, "appId 未空，请检查配置");
            return;
        }
        redirectUri = "https://api.sdk.example/auth/instagram";
        LogUtils.logInfo(TAG, "appId：" + appId);
        LogUtils.logInfo(TAG, "redirectUri：" + redirectUri);
        String scope = "user_profile,user_media";
        String responseType = "code";
        String url = String.format("https://api.instagram.com/oauth/authorize?client_id=%s&redirect_uri=%s&scope=%s&response_type=%s", appId, redirectUri, scope, responseType);
        LogUtils.logInfo(TAG, "url：" + url);
        AuthDialog dialog = AuthDialog.newInstance((Activity) context, url, "");
        dialog.setCallback(new BaseWebView.ContinueCallback() {
            @Override
            public void onContinue(String returnUrl) {
                // An empty return URL is treated as the dialog being closed and is reported as
                // failure 300017.
                if (TextUtils.isEmpty(returnUrl)) {
                    String message = "ins 关闭授权对话框";
                    LoginResultHandler.getInstance().notifyLoginResult("300017", message);
                } else {
                    try {
                        URL url = new URL(returnUrl);
                        String query = url.getQuery();
                        LogUtils.logInfo(TAG, "query：" + query);
                        Map<String, String> queryPairs = new HashMap<String, String>();
                        // A URL with no query yields no pairs, so code stays null and the failure
                        // branch runs.
                        String[] pairs = query == null ? new String[0] : query.split("&");
                        for (String pair : pairs) {
                            // Limit 2 keeps any '=' inside the value: "code=ab=c" gives key "code"
                            // and value "ab=c".
                            String[] keyValue = pair.split("=", 2);
                            queryPairs.put(URLDecoder.decode(keyValue[0], "UTF-8"), URLDecoder.decode(keyValue[1], "UTF-8"));
                        }
                        String code = queryPairs.get("code");

                        if (TextUtils.isEmpty(code)) {
                            String message = "ins 授权失败";
                            LoginResultHandler.getInstance().notifyLoginResult("300017", message);
                        } else {
                            // "#" 用于描述网络资源中的特定部分，一般用于局部定位
                            code = code.replace("#_", "");
                            exchangeCode(code);
                        }
                    } catch (MalformedURLException | UnsupportedEncodingException e) {
                        // URL-parse and decode failures are rethrown unchecked from the dialog
                        // callback rather than reported through notifyLoginResult.
                        throw new RuntimeException(e);
                    }

                }
            }
        });
        dialog.show();
    }
}

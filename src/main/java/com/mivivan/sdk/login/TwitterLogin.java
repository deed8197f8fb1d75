package com.mivivan.sdk.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.mivivan.sdk.utils.LogUtils;
import com.mivivan.sdk.utils.SdkHelper;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import sdk.platform.app.config.ApiUrls;
import gamesdk.core.internal.facade.SdkFacade;
import sdkcore.platform.common.net.DefaultRequestParams;
import game.sdk.core.model.RequestParams;

import org.json.JSONObject;

/**
 * Singleton that runs Twitter authorization and passes the returned token and secret to
 * LoginResultHandler to exchange for an account. init must run first, with an Activity, because login
 * casts the stored context.
 */
public class TwitterLogin {
    volatile TwitterAuthClient twitterAuthClient;
    private static final String TAG = "vovgeoah";
    private Context context = null;

    public void init(Context context) {
        this.context = context;
        // Key and secret come from the metadata keys twitterKey and twitterSecret; the log line
        // below masks the secret.
        String twitterKey = (String) SdkHelper.getMetaData(context, "twitterKey");
        String twitterSecret = (String) SdkHelper.getMetaData(context, "twitterSecret");
        LogUtils.logInfo(TAG,"initTwitter twitterKey：",twitterKey," ; twitterSecret:***");
        // The Twitter SDK debug flag follows the SDK app config, so its debug output turns on and
        // off with that setting.
        boolean debug = SdkFacade.getInstance().getAppConfig().isDebug();
        TwitterConfig config = new TwitterConfig.Builder(context)
                .logger(new DefaultLogger(Log.DEBUG))//debug-level logger
                .twitterAuthConfig(new TwitterAuthConfig(twitterKey, twitterSecret))//pass the created app Consumer KEY and Secret also called API Key and Secret
                .debug(debug)//debug mode follows the app config
                .build();
        //finally initialize twitter with created configs
        Twitter.initialize(config);
    }

    private static TwitterLogin instance;

    private TwitterLogin() {
    }

    /**
     * 取得TwitterLogin单例对象
     */
    public static synchronized TwitterLogin getInstance() {
        if (instance == null) {
            instance = new TwitterLogin();
        }
        return instance;
    }


    /**
     * 登录 twitter 账号
     */
    public void login() {
        LogUtils.logInfo(TAG,"login");
        //获取 twitter 授权
        getAuthClient().authorize((Activity) context,
                new Callback<TwitterSession>() {

                    @Override
                    public void failure(TwitterException e) {
                        LogUtils.logInfo(TAG,"e:" + e.getMessage());
                        // Failure still reports a result through LoginResultHandler, with code "300017",
                        // so the caller is not left waiting.
                        LoginResultHandler.getInstance().notifyLoginResult("300017", "授权失败");
                    }

                    @Override
                    public void success(Result<TwitterSession> result) {
                        TwitterSession data = result.data;
                        // 平台用户认证 token
                        TwitterAuthToken authToken = data.getAuthToken();
                        // 平台登录用户id
                        long id = data.getId();
                        // 平台用户id
                        long userId = data.getUserId();
                        String token = authToken.token;
                        String secret = authToken.secret;
                        String userName = data.getUserName();
                        LogUtils.logInfo(TAG,"SDK_Twitter_Login googleOAuthClientId success");
                        LogUtils.logInfo(TAG,"authToken:***");
                        LogUtils.logInfo(TAG,"id:" + id);
                        LogUtils.logInfo(TAG,"userId:" + userId);
                        LogUtils.logInfo(TAG,"token:***");
                        LogUtils.logInfo(TAG,"secret:***");
                        LogUtils.logInfo(TAG,"userName:" + userName);
                        // Only the token and secret go to the exchange; the ids and the user name
                        // are just logged.
                        exchangeAccount(token,secret);
                    }
                });
    }

    /**
     * 将token和密钥交给sdk换取账号
     *
     * @param token
     * @param secret
     */
    private void exchangeAccount(String token, String secret) {
        LogUtils.logInfo(TAG,"Twitter login [googleExchangeAccount]");
        RequestParams params = new DefaultRequestParams();
        params.putParam("auth_token", token);
        params.putParam("auth_token_secret", secret);
        // Logs only the parameter names, never the token or secret values.
        LogUtils.logInfo(TAG,"Twitter login ExchangeAccount data:" + new JSONObject(params.getParams()).names());
        // "twitter" and "3" identify this channel to LoginResultHandler; GooglePgsLogin passes "pgs" and
        // "5".
        LoginResultHandler.getInstance().dealAuthData(context,
                ApiUrls.twitterLoginUrl(), params, "twitter", "3");
    }

    /**
     * 获取授权客户端
     */
    TwitterAuthClient getAuthClient() {
        // Double-checked lazy creation. The field is volatile, so a thread that skips the lock
        // still sees a fully built client.
        if (twitterAuthClient == null) {
            synchronized (TwitterLogin.class) {
                if (twitterAuthClient == null) {
                    twitterAuthClient = new TwitterAuthClient();
                }
            }
        }
        return twitterAuthClient;
    }

    /**
     * Twitter登录回调
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.logInfo("Twitter login onActivityResult requestCode : SDKGlobal.Google_SIGN_IN" + " requestCode=" + requestCode);
        // Only results with the auth client's request code are forwarded. The host Activity must
        // pass its onActivityResult here for the authorize callback to fire.
        if (requestCode == getAuthClient().getRequestCode()) {
            getAuthClient().onActivityResult(requestCode, resultCode, data);
        }
    }
}

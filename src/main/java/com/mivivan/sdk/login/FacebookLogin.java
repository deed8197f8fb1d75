/*
 * Runs Facebook login as a lazily created singleton. init stores the context and registers a
 * result callback with LoginManager through a new CallbackManager. login then starts a
 * read-permission login for public_profile. The host activity must forward onActivityResult so the
 * CallbackManager can deliver the outcome. A valid, unexpired access token has its token and user
 * id stored and sent through LoginResultHandler.dealAuthData. Cancellation and other errors are
 * reported through notifyLoginResult with code "300017", except authorization errors, which
 * trigger a logout and a reauthorization request.
 */
package com.mivivan.sdk.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.mivivan.sdk.utils.LogUtils;

import game.sdk.core.config.GameConfig;
import sdk.platform.app.config.ApiUrls;
import game.sdk.core.model.RequestParams;
import sdkcore.platform.common.net.DefaultRequestParams;

import java.util.Arrays;

public class FacebookLogin {

    private static final String TAG = "dvheggdde";

    private static FacebookLogin instance;

    private Context context = null;
    /**
     * Created in init; it only delivers login results when the activity result is passed in
     * through onActivityResult.
     */
    private CallbackManager callbackManager = null;
    private String userId = null;
    private String token = null;

    private FacebookLogin() {
    }

    public static synchronized FacebookLogin getInstance() {
        if (instance == null) {
            instance = new FacebookLogin();
        }
        return instance;
    }


    /**
     * Sends the stored user id and token as uid and token to the Facebook login URL through
     * LoginResultHandler, tagged "facebook" with type "2".
     */
    private void exchangeAccount() {
        LogUtils.logInfo(TAG, "[facebookExchangeAccount]");

        RequestParams data = new DefaultRequestParams();
        data.putParam("uid", userId);
        data.putParam("token", token);

        String url = ApiUrls.facebookLoginUrl();
        LoginResultHandler.getInstance().dealAuthData(context, url, data, "facebook", "2");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.logInfo(TAG, "FacebookLogin",
                " androidOnActivityResult(), SDKGlobal.initInfo.get(SDKConstant.LOGIN_FACEBOOK: login_facebook , SDKGlobal.initInfo: "
                        + GameConfig.extraMap
        );
        // Before init there is no CallbackManager, so activity results are ignored.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }


    public void login() {
        // Before init the context is null and login returns after a log line; the context must
        // also be an Activity for the cast below.
        if (!FacebookSdk.isInitialized() || context == null) {
            LogUtils.logInfo(TAG, "FacebookSdk init failed.");
            return;
        }
        LogUtils.logInfo(TAG, "SDK_Facebook_Login");

        LoginManager.getInstance().logInWithReadPermissions((Activity) context, Arrays.asList("public_profile"));
    }


    public void init(Context context) {
        this.context = context;
        LogUtils.logInfo(TAG, "init Facebook.");

        // 创建facebook回调
        callbackManager = CallbackManager.Factory.create();

        // 登录结果回调
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                LogUtils.logInfo(TAG, "facebook loginResult: " + loginResult);
                boolean isValid = false;
                AccessToken accessToken = loginResult.getAccessToken();
                // A missing or expired token is dropped silently: nothing is sent and no result is
                // reported.
                if (accessToken != null && !accessToken.isExpired()) {
                    isValid = true;
                }
                // 解析fb返回的数据
                if (isValid) {
                    token = loginResult.getAccessToken().getToken();
                    userId = loginResult.getAccessToken().getUserId();
                    exchangeAccount();
                }
            }

            @Override
            public void onCancel() {
                LogUtils.logInfo(TAG, "onCancel");
                LoginResultHandler.getInstance().notifyLoginResult("300017", "fb授权取消");
            }

            @Override
            public void onError(FacebookException e) {
                LogUtils.logInfo(TAG, "onError:" + e);

                // An authorization error logs out and requests data access again instead of
                // reporting failure; every other error reports code "300017".
                if (e instanceof FacebookAuthorizationException) {
                    LoginManager.getInstance().logOut();
                    LoginManager.getInstance().reauthorizeDataAccess((Activity) context);

                } else {
                    LoginResultHandler.getInstance().notifyLoginResult("300017", "fb授权失败");
                }
            }
        });
    }

}

/*
 * Singleton that turns login-exchange replies into a local session. dealAuthData shows loading and
 * runs ExchangeRunnable on SdkFacade.executor, and the reply reaches handleExchangeResult on the
 * UI thread. Status 0 stores user info in GameConfig, saves the token and login type, notifies
 * LoginFlow and the listener, and shows a welcome. Status 50049 asks the user to confirm and may
 * resend the same request with auto_create=1; other statuses report the server message.
 * saveEmailLogin is the email-login counterpart, storing the session and credentials without an
 * exchange.
 */
package com.mivivan.sdk.login;

import android.content.Context;
import android.text.TextUtils;

import com.mivivan.sdk.utils.LocalUserStore;
import com.mivivan.sdk.utils.ResourceUtils;
import com.mivivan.sdk.utils.SdkHelper;
import com.mivivan.sdk.utils.LogUtils;
import com.mivivan.sdk.utils.account.AccountStore;
import com.mivivan.sdk.view.widget.WelcomeDialog;

import gamesdk.core.internal.tracking.EventTracker;
import game.sdk.core.callback.ActionCallback;
import game.sdk.core.config.GameConfig;
import gamesdk.core.internal.facade.SdkFacade;
import game.sdk.core.model.RequestParams;
import game.sdk.core.ui.dialog.TipDialog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginResultHandler {
    /**
     * Package-visible so ExchangeRunnable can log under the same tag.
     */
    static final String TAG = "hdod";

    /**
     * Set through setListener; while it is null, failures and messages are dropped silently.
     */
    private LoginCallback listener;

    private static LoginResultHandler instance;

    public static synchronized LoginResultHandler getInstance() {
        if (instance == null) {
            instance = new LoginResultHandler();
        }
        return instance;
    }


    /**
     * Called only from ShowResultRunnable on the UI thread with the original request arguments, so
     * a retry can resend the same url, params and loginType.
     */
    final void handleExchangeResult(Context context, String url, RequestParams params, String responseBody, String tag, String loginType) {
        LogUtils.logInfo(TAG, tag + "--result-- exchangeAccount:", "length=" + (responseBody == null ? 0 : responseBody.length()));
        try {
            // A non-JSON body or a missing "status" lands in the JSONException branch below as a
            // login failure.
            JSONObject obj = new JSONObject(responseBody);
            int status = obj.getInt("status");
            String message = obj.optString("message", "");
            if (status == 50049) {
                showConfirmDialog(context, url, params, tag, loginType, message);
            } else if (status != 0) {
                LoginFlow.getInstance().onMessage(tag + " exchangeAccount error (errorCode:1004)");
                LogUtils.logInfo(TAG, tag + " exchangeAccount error (errorCode:1004)");
                SdkHelper.dispatchMessage(message);
            } else {
                JSONObject data = obj.getJSONObject("data");
                saveUserInfo(data);
                notifyMessage(tag);
                LoginFlow.getInstance().onLoginSuccess("登录成功");
                showWelcome(context, UserInfo.getNickname(), loginType);
                Map<String, String> loginTypeInfo = new HashMap<>();
                loginTypeInfo.put("loginType", loginType);
                // Any saved email and password are carried over into the rewritten file, so a
                // third-party login keeps them and only loginType is replaced.
                String emailInfoJson = LocalUserStore.readConfigFile(context, "/emailInfo.txt");
                if (!TextUtils.isEmpty(emailInfoJson)) {
                    JSONObject emailInfoObj = new JSONObject(emailInfoJson);
                    if (emailInfoObj.has("loginEmail")) {
                        String loginEmail = emailInfoObj.getString("loginEmail");
                        if (!TextUtils.isEmpty(loginEmail))
                            loginTypeInfo.put("loginEmail", loginEmail);
                        String loginEmailPassword = emailInfoObj.optString("loginEmailPassword");
                        if (!TextUtils.isEmpty(loginEmailPassword))
                            loginTypeInfo.put("loginEmailPassword", loginEmailPassword);
                    }
                }
                LocalUserStore.saveEncodedMap(context, "/emailInfo.txt", loginTypeInfo);
                // A missing "yxdtoken" throws JSONException after onLoginSuccess has already run.
                String session = (String) data.get("yxdtoken");
                SdkHelper.savePreference(context, "yxdtoken", session);

                // Only new users (getNewUser "1") are reported to EventTracker as account
                // registrations, with the tag as the platform.
                if ("1".equals(UserInfo.getNewUser())) {
                    reportAccount(context, tag);
                }
                LogUtils.logInfo(TAG, tag + " login success");
            }
        } catch (JSONException e) {
            LoginFlow.getInstance().onMessage(tag + "登陆失败");
            e.printStackTrace();
            LogUtils.logInfo(TAG, tag + " Exception: exchangeAccount result not is json string");
        }
    }

    private void showConfirmDialog(
            Context context,
            String url,
            RequestParams params,
            String tag,
            String loginType,
            String alertMessage
    ) {
        ResourceUtils.getString(context, "yxd_delete_account_tip");
        TipDialog.Builder builder = new TipDialog.Builder();
        builder.setContentText(alertMessage);
        builder.setListener(new ActionCallback() {
            @Override
            public void onConfirm() {
                LogUtils.logInfo("取消 onLeft");
            }

            @Override
            public void onCancel() {
                // loginType "5" re-runs GooglePgsLogin with true. Every other type resends the
                // same params with auto_create=1, which also changes the shared params object for
                // any later use.
                if (loginType.equals("5")) {
                    GooglePgsLogin.getInstance().loginGooglePgs(true);
                } else {
                    params.putParam("auto_create", "1");
                    dealAuthData(context, url, params, tag, loginType);
                }
            }
        });
        builder.build(context).show();
    }

    public void saveUserInfo(JSONObject data) throws JSONException {
        // The previous user's fields are cleared first, so none survive a switch of accounts;
        // values are read with getString.
        GameConfig.userInfo.clear();
        Iterator<?> iterator = data.keys();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            GameConfig.userInfo.put(key, data.getString(key));
        }
        LogUtils.logInfo("loginResult userInfo:" + GameConfig.userInfo.keySet());
        // email is reset to null and set only for a non-empty "email" field, so the email
        // substitution in showWelcome falls back to the nickname.
        GameConfig.email = null;
        if (data.has("email") && !data.getString("email").equals("")) {
            GameConfig.email = data.getString("email");
        }
    }

    public void notifyLoginResult(String errorCode, String message) {
        if (listener != null) {
            listener.onFail(errorCode, message);
        }
    }
    /**
     * Used for email logins: stores the session like a successful exchange, but fixes loginType
     * "0" and saves the email and password to the emailInfo file, AccountStore and LocalUserStore.
     * A missing token is printed and ignored, leaving user info already replaced.
     */
    public void saveEmailLogin(Context context, JSONObject data, String loginEmail, String password) {
        try {
            saveUserInfo(data);
            String session = data.getString("yxdtoken");
            SdkHelper.savePreference(context, "yxdtoken", session);

            Map<String, String> loginTypeInfo = new HashMap<>();
            String loginType = "0";
            loginTypeInfo.put("loginType", loginType);
            loginTypeInfo.put("loginEmail", loginEmail);
            loginTypeInfo.put("loginEmailPassword", password);
            LocalUserStore.saveEncodedMap(context, "/emailInfo.txt", loginTypeInfo);
            AccountStore.saveAccount(context, loginEmail, password);
            LocalUserStore.saveUserCredentials(context, loginEmail, password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void reportAccount(Context context, String platform){
        JSONObject trackData = new JSONObject();
        try {
            trackData.put("account", UserInfo.getUserId());
            trackData.put("method", "acount");
            trackData.put("platform", platform);
            trackData.put("isSuccess", 1);
            EventTracker.getInstance().registerAccount(context, trackData.toString());
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Loading is shown here and dismissed by ExchangeRunnable on failure or by ShowResultRunnable
     * on success.
     */
    public void dealAuthData(final Context context, final String url, final RequestParams params, final String tag, final String loginType) {
        LogUtils.logInfo(TAG, "dealAuthData 第三方登录开始请求服务端验证");
        SdkFacade.getInstance().showLoading();
        SdkFacade.executor.execute(new ExchangeRunnable(
            this,
            url,
            params,
            tag,
            context,
            loginType
        ));
    }

    public void showWelcome(final Context context, final String nickname, final String loginType) {
        SdkFacade.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String showNickname = nickname;
                // For loginType "2", the greeting uses the saved GameConfig.email instead of the
                // nickname when one exists.
                if ("2".equals(loginType)) {
                    String email = GameConfig.email;
                    if (email != null) {
                        showNickname = email;
                    }
                }
                WelcomeDialog.getInstance().show(showNickname + "，" + ResourceUtils.getString(context, "yxd_welcome"), loginType);
            }
        });
    }

    public void setListener(LoginCallback listener) {
        this.listener = listener;
    }

    /**
     * Called on a successful exchange with the tag, so the listener learns which provider logged
     * in.
     */
    public void notifyMessage(String message) {
        if (listener != null) {
            listener.onMessage(message);
        }
    }
}

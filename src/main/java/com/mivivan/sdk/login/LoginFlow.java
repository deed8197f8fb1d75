/*
 * Singleton that coordinates the login session: silent token login, the login dialog, logout,
 * account deletion and the floating personal-center button. initFloat must run first, since it
 * stores the Activity that every other method uses for preferences, UI-thread posts and the float
 * dialog. Network calls run on SdkFacade.executor. Each outcome either marks the user logged in,
 * where onLoginSuccess shows the float and notifies SdkFacade and EventTracker, or falls back to
 * showLoginDialog. Session state lives in GameConfig.userInfo, GameConfig.isLoggedIn and the
 * stored "yxdtoken" preference, which clearSession and deleteAccount reset.
 */
package com.mivivan.sdk.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.mivivan.sdk.utils.HttpPoster;
import com.mivivan.sdk.utils.LocalUserStore;
import com.mivivan.sdk.utils.SdkHelper;
import com.mivivan.sdk.utils.LogUtils;
import com.mivivan.sdk.utils.account.AccountStore;

import sdkcore.app.R;
import gamesdk.core.internal.tracking.EventTracker;
import game.sdk.core.config.GameConfig;
import sdk.platform.app.config.ApiUrls;
import gamesdk.core.internal.facade.SdkFacade;
import sdkcore.app.base.floatview.FloatDialog;
import game.sdk.core.floating.FloatingWindow;
import game.sdk.core.model.RequestParams;
import sdkcore.platform.common.net.DefaultRequestParams;
import game.sdk.core.ui.dialog.LoginMainDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFlow {

    private static final String TAG = "eg";

    /**
     * Assigned only in initFloat; every method that touches preferences, the UI thread or the
     * float depends on it.
     */
    private Activity activity = null;
    /**
     * Created in initFloat; showFloat and hideFloat toggle its display.
     */
    private FloatDialog floatDialog = null;

    public void onCreate(Context context) {
    }

    public void onDestroy(Context context) {
    }

    public void onResume(Context context) {
    }

    public void onLogoutSuccess() {
    }

    static private LoginFlow instance;


    static public synchronized LoginFlow getInstance() {
        if (instance == null) {
            instance = new LoginFlow();
        }
        return instance;
    }

    /**
     * Always posts to the UI thread, because quickLogin also calls it from an executor thread.
     */
    private void showLoginDialog() {
        SdkFacade.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoginMainDialog.create(activity).show();
            }
        });
    }

    /**
     * 注销登录.
     */
    public void logout() {
        clearSession();
    }

    public void hideLoadingAndLogout() {
        SdkFacade.getInstance().dismissLoading();
        logout();
    }
    /**
     * 快捷登录.
     */
    public void quickLogin() {
        // Requires SDK initialization; otherwise it returns after a log line, with no dialog and
        // no callback.
        if (!GameConfig.isInitialized) {
            LogUtils.logInfo("还未初始化就登陆，请先初始化！");
            return;
        }
        if (SdkHelper.isDoubleClick()) {
            LogUtils.logInfo(TAG,"isDoubleClick=true");
            return;
        }
        // A "yxdtoken" stored by an earlier successful login enables the silent path; without one,
        // the login dialog opens directly.
        String session = SdkHelper.getPreference(activity, "yxdtoken");
        if (!TextUtils.isEmpty(session)) {
            LogUtils.logInfo("quick login");
            final RequestParams params = new DefaultRequestParams();
            params.putParam("yxdtoken", session);
            SdkFacade.getInstance().showLoading();
            LogUtils.logInfo("显示1 handleProgressDialog mContext： " + activity);
            SdkFacade.executor.execute(new Runnable() {
                @Override
                public void run() {
                    String result = HttpPoster.post(ApiUrls.quickLoginUrl(), params.buildSignedParams(), 3);
                    LogUtils.logInfo("SampleSDK, login result:", result);
                    // Loading is dismissed before parsing, so every branch below, success or
                    // fallback, leaves it closed.
                    SdkFacade.getInstance().dismissLoading();
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            JSONObject obj = new JSONObject(result);
                            int status = obj.getInt("status");
                            // Status 0 restores the session: user info is replaced from "data",
                            // the welcome uses the loginType saved in the local emailInfo file,
                            // and onLoginSuccess marks the user logged in. Any other status, a
                            // JSON error or an empty reply falls back to the login dialog.
                            if (status == 0) {
                                JSONObject data = obj.getJSONObject("data");
                                LoginResultHandler.getInstance().saveUserInfo(data);
                                String loginType = LocalUserStore.getEmailInfoValue(activity, "loginType");
                                LogUtils.logInfo("LoginType:" + loginType + "; sdkEmail: " + GameConfig.email);
                                LoginResultHandler.getInstance().showWelcome(activity, UserInfo.getNickname(), loginType);
                                onLoginSuccess("登录成功");
                            } else {
                                showLoginDialog();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showLoginDialog();
                        }
                    } else {
                        showLoginDialog();
                    }
                }
            });
        } else {
            LogUtils.logInfo("quick login session is null or length=0");
            showLoginDialog();
        }
    }

    /**
     * Resets the GameConfig session state and the cached login before the logout notification is
     * sent. It then hides the float, calls GoogleAccountLogin's logout and reopens the login
     * dialog; hideFloat needs initFloat to have run.
     */
    public void clearSession() {
        GameConfig.userInfo.clear();
        GameConfig.isLoggedIn = false;
        SdkHelper.clearLoginCache(activity);
        notifyLogoutResult("注销成功");

        hideFloat();
        GoogleAccountLogin.getInstance().logout();
        showLoginDialog();
    }

    public void initFloat(Context context) {
        activity = (Activity) context;
        LogUtils.logInfo("initFloat !!!初始化悬浮窗");
        // The onShow callback swaps the float dialog for the FloatingWindow at the dialog's
        // position and gravity, then hides the dialog itself.
        floatDialog = new FloatDialog(context, new FloatDialog.Listener() {
            @Override
            public void onShow() {
                FloatingWindow.getInstance().init(context);
                FloatingWindow.getInstance().showFloatingWindow(floatDialog.getX(), floatDialog.getY(), floatDialog.getGravity());
                hideFloat();
                // sdkLogo "1" keeps the default logo, and any other value replaces the logo image
                // on the UI thread; equals is called on GameConfig.sdkLogo, so it must be non-null
                // here.
                if(GameConfig.sdkLogo.equals("1")) {
                    return;
                }
                SdkFacade.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ImageView iconView = FloatingWindow.getInstance().getLogoView();
                        if (iconView == null)
                            return;
                        ImageView iconlogo = iconView.findViewById(R.id.yxd_float_logo);
                        iconlogo.setImageResource(R.drawable.widget_other_float);
                    }
                });
            }

            @Override
            public void onClose() {
            }
        });
    }

    /**
     * Sets isLoggedIn before showFloat, because the UI-thread check in showFloat refuses to show
     * the float while logged out.
     */
    public void onLoginSuccess(final String message) {
        GameConfig.isLoggedIn = true;
        showFloat();
        SdkFacade.getInstance().notifyLoginSuccess(message);
        EventTracker.getInstance().login(activity, null);
    }

    public void onMessage(String message) {

    }

    /**
     * Forwards the outcome of deleteAccount: 100017 after a successful deletion, 100018 for any
     * failure.
     */
    public void reportDeleteResult(int errorCode, String message) {
        SdkFacade.getInstance().deleteAccount(errorCode, message);
    }
    public void hideFloat(){
        LogUtils.logInfo(TAG,"hideFloat");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With floats disabled, nothing is dismissed and floatShown is left unchanged.
                if (!GameConfig.floatEnabled)
                    return;
                // Clearing the flag lets the next showFloat call get past its early return.
                floatShown = false;
                floatDialog.dismiss();
            }
        });
    }
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Each provider receives the result only when its GameConfig flag is "1"; any
            // exception from them is logged and swallowed.
            if (GameConfig.loginFacebook.equals("1")) {
                FacebookLogin.getInstance().onActivityResult(requestCode, resultCode, data);
            }
            if (GameConfig.loginTwitter.equals("1")) {
                TwitterLogin.getInstance().onActivityResult(requestCode, resultCode, data);
            }
        }catch (Exception e){
            LogUtils.logInfo("onActivityResult e = " +e.toString());
        }

    }
    public void notifyLogoutResult(String message){
        SdkFacade.getInstance().notifyLogoutResult(message);
    }

    /**
     * Set on the UI thread by showFloat and cleared by hideFloat; showFloat reads it on the
     * caller's thread to skip redundant posts.
     */
    boolean floatShown = false;
    public void showFloat(){
        LogUtils.logInfo(TAG,"showFloat");
        if(floatShown){
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Both conditions are read on the UI thread when the post runs, so a logout
                // between posting and running suppresses the float.
                if (!GameConfig.floatEnabled || !GameConfig.isLoggedIn) {
                    Log.d("SampleSDK", "showFloat failed. isFloat: " + GameConfig.floatEnabled + ", loginStatus: " + GameConfig.isLoggedIn);
                    return;
                }
                // Any current display is dismissed before showTip is called, except while the
                // activity is finishing.
                if (floatDialog != null) {
                    if (!activity.isFinishing()) {
                        Log.d("SampleSDK", "showFloat failed. dialog: " + String.valueOf(floatDialog));
                        floatDialog.dismiss();
                    }
                }
                floatShown = true;
                floatDialog.showTip("打开个人中心");
            }
        });
    }

    public void deleteAccount() {
        // Rapid repeat taps are ignored before any loading indicator appears.
        if(SdkHelper.isRapidRepeat()){
            LogUtils.logInfo(TAG,"deleteAccount 点的太快了");
            return;
        }
        SdkFacade.getInstance().showLoading();
        RequestParams params = new RequestParams();
        params.putParam("yxdtoken", SdkHelper.getPreference(activity, "yxdtoken"));
        SdkFacade.executor.execute(new Runnable() {
            @Override
            public void run() {
                String result = HttpPoster.post(ApiUrls.deleteAccountUrl(), params.buildSignedParams(), 3);
                SdkFacade.getInstance().dismissLoading();
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject obj = new JSONObject(result);
                        // optInt with -1 makes a missing status count as failure (100018) instead
                        // of throwing.
                        int status = obj.optInt("status", -1);
                        if(status==0){
                            String account = AccountStore.getAccount(activity);
                            LogUtils.logInfo("getloginAccount:" + account);
                            if (!TextUtils.isEmpty(account)) {
                                try {
                                    JSONObject accountObj = new JSONObject(account);
                                    LogUtils.logInfo("accountObj:" + accountObj);
                                    String loginEmail = accountObj.optString("account");
                                    LogUtils.logInfo("account:" + loginEmail);
                                    LogUtils.logInfo("getEmail:" +UserInfo.getEmail());
                                    // The saved account and its stored credentials are removed
                                    // only when its "account" field matches the logged-in user's
                                    // email; the in-memory session is cleared either way.
                                    if (loginEmail.equals(UserInfo.getEmail())) {
                                        AccountStore.clearAccount(activity);
                                        LocalUserStore.removeUser(activity, loginEmail);
                                        LocalUserStore.deleteConfigFile(activity, "/emailInfo.txt");
                                    }
                                } catch (JSONException e){
                                    e.printStackTrace();
                                }
                            }
                            GameConfig.userInfo.clear();
                            GameConfig.isLoggedIn = false;
                            reportDeleteResult(100017, "");
                        }else {
                            reportDeleteResult(100018, "");
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                        reportDeleteResult(100018, "");
                    }
                }else {
                    reportDeleteResult(100018, "");
                }
            }
        });

    }
}

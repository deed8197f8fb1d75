/*
 * Sends a login verification request to the server and turns the asynchronous reply into SDK
 * callbacks. On a successful reply it first stores the returned comp_uid, then may start loading a
 * reward video based on the reply's client_switch JSON, passes translated plugin data to
 * ProxyManager.onLoginSuccess, and finally notifies the channel LoginCallback registered through
 * setLoginCallback. Each failure (an empty or unsaved comp_uid, an unsuccessful reply, or a
 * network error) goes to ProxyManager.onLoginFailed with code 19 and a message.
 */
package gamesdk.core.client.handler;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.elvolio.core.model.RequestDataLoginBase;
import com.elvolio.core.model.ResponseDataLoginVerify;
import com.elvolio.core.model.ResponseResult;

import sdk.core.platform.PlatformSdk;
import hdod.vry.reeaheavr.channel.LoginCallback;
import hdod.vry.reeaheavr.channel.ResultCallback;
import game.sdk.base.manager.LoginManager;
import hdod.vry.reeaheavr.network.ServerRequests;
import sdk.core.base.util.DeviceUtil;
import sdk.core.base.util.GwLog;
import sdk.core.base.util.PrefsUtil;
import gamesdk.core.client.proxy.ProxyManager;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginHandler {

    private static final String TAG = "vhve";

    /**
     * Null until setLoginCallback is called; while it is null, notifyLoginSuccess does nothing.
     */
    private LoginCallback loginChannelCallback;

    /**
     * All login failures share code 19, so only the message tells them apart.
     */
    private void reportLoginError(String customMsg) {
        ProxyManager.getInstance().onLoginFailed(19, customMsg);
    }

    /**
     * A null or empty comp_uid returns false without touching LoginManager or preferences.
     * Otherwise LoginManager.onReserved is called before the save, so that call happens even if
     * storing then fails.
     */
    private boolean saveCompUid(Context context, String comp_uid) {
        if (TextUtils.isEmpty(comp_uid)) {
            return false;
        }

        LoginManager.getInstance().onReserved(comp_uid);
        boolean saved = PrefsUtil.setCompUid(context, comp_uid);
        if (!saved) {
            // saving failed: still accept if the cached value already matches
            String cachedCompUid = PrefsUtil.getCompUid(context);
            return comp_uid.equals(cachedCompUid);
        }
        // Reached only when the save succeeded, so this is always true.
        return saved;
    }

    public void notifyLoginSuccess(ResponseDataLoginVerify responseDataLoginVerify) {
        if (loginChannelCallback != null) {
            loginChannelCallback.onLoginChannelSuccess(responseDataLoginVerify);
        }
    }


    /**
     * Only ad_gift.status is read from the gift JSON; a null gift is parsed as an empty object,
     * which gives status 0.
     */
    public void initAdGift(Activity act,String gift) {

        GwLog.info(TAG, "initAd 调用");

        try {
            JSONObject jsonObject = new JSONObject(gift == null ? "{}" : gift);
            JSONObject adGift = jsonObject.optJSONObject("ad_gift");

            int status = adGift == null ? 0 : adGift.optInt("status",0);
            GwLog.info(TAG,"status："+status);
            // status defaults to 0, also without a switch or an ad_gift, and only 1 shows the
            // interstitial. Invalid JSON is only printed, and the login goes on.
            if (status == 1){
                PlatformSdk.getInstance().loadRewardVideo(act);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns as soon as the request is sent; the result arrives later in resultCallback.
     */
    public void login(final Context context, RequestDataLoginBase req, String channelCode) {
        if (channelCode == null) {
            reportLoginError("channelCode 为空，请在渠道接入时初始化");
        }

        ResultCallback<ResponseDataLoginVerify> resultCallback = new ResultCallback<ResponseDataLoginVerify>() {
            @Override
            public void onSuccess(ResponseResult<ResponseDataLoginVerify> response) {
                if (response.success()) {
                    // The comp_uid must be stored first; if it cannot be, neither the proxy nor
                    // the channel ever hears of the login.
                    boolean saved = saveCompUid(context, response.data.comp_uid);
                    if (!saved) {
                        reportLoginError("comp_uid 保存失败");
                        return;
                    }

                    // 此处初始化广告

                    initAdGift((Activity) context,response.data.client_switch);


                    String pluginData = response.data.translateJson(context);

                    // The proxy is told of the login before the channel callback is.
                    ProxyManager.getInstance().onLoginSuccess(pluginData);

                    notifyLoginSuccess(response.data);
                } else {
                    reportLoginError(response.message);
                }
            }

            @Override
            public void onFailed(Throwable throwable) {
                // Network failures are also reported through DeviceUtil before the login error is
                // raised.
                DeviceUtil.reportNetError(context);
                reportLoginError("网络异常");
            }
        };
        ServerRequests.sendLoginVerify(context, req, resultCallback);
    }

    public void setLoginCallback(LoginCallback loginChannelCallback) {
        this.loginChannelCallback = loginChannelCallback;
    }
}

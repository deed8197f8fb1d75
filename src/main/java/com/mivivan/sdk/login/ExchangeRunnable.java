/*
 * Posts signed login parameters to an exchange endpoint off the UI thread and routes the reply: a
 * plausible reply goes to the UI thread for LoginResultHandler to parse, and anything else ends
 * the loading state with a failure message to LoginFlow.
 */
package com.mivivan.sdk.login;

import android.content.Context;
import android.text.TextUtils;

import com.mivivan.sdk.utils.HttpPoster;
import com.mivivan.sdk.utils.LogUtils;

import gamesdk.core.internal.facade.SdkFacade;
import game.sdk.core.model.RequestParams;

class ExchangeRunnable implements Runnable {

    final LoginResultHandler owner;
    final String url;
    final RequestParams params;
    final String tag;
    final Context context;
    final String loginType;

    ExchangeRunnable(LoginResultHandler owner,  String url, RequestParams params, String tag, Context context, String loginType) {
        this.owner = owner;

        this.url = url;
        this.params = params;
        this.tag = tag;
        this.context = context;
        this.loginType = loginType;
    }

    @Override
    public void run() {

        String responseBody = HttpPoster.post(url, params.buildSignedParams(), 2);
        // Only a substring test, not a parse: malformed JSON that still contains both words is
        // caught later by the JSONException branch of handleExchangeResult.
        if(!TextUtils.isEmpty(responseBody) && responseBody.contains("status") && responseBody.contains("data")) {
            SdkFacade.getInstance().runOnUiThread(
                new ShowResultRunnable(this, responseBody)
            );
        } else {
            SdkFacade.getInstance().dismissLoading();
            LoginFlow.getInstance().onMessage(tag + "登陆失败");
            LogUtils.logInfo(owner.TAG, tag + " exchangeAccount error");
        }
    }
}

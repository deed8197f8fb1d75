/*
 * Exposes methods that script running in a WebView can call, and turns each call into an
 * android.os.Message posted to the Handler given to setHandler. The native side does no work here
 * beyond logging. Most methods go through sendCallback, which puts the script's callback name and
 * params in a Bundle and tags the message with a what code. Every method uses a different code, so
 * the handler can tell the requests apart. closeUserCenter, exitGame and preLoadProduct post bare
 * messages with no Bundle. gameDebugLog only logs, and curLanguage is the only method that also
 * returns a value straight to the script.
 */
package com.mivivan.webgame;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;

import com.mivivan.webgame.Util.DialogUtil;

import sdk.core.base.util.GwLog;

public class GameJsInterface {
    private static final String TAG = "dvheggdde";
    /**
     * Only curLanguage reads this, to look up the language through DialogUtil.
     */
    private Context context = null;
    /**
     * Stays null until setHandler is called. Until then, every call that goes through sendCallback
     * is dropped.
     */
    private Handler handler = null;

    public GameJsInterface(Context context) {
        this.context = context;
    }

    public Handler getHandler() {
        return handler;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Packs callback under "callback" and params under "params", then sets msgId as msg.what. For
     * example, login("cb", "{}") posts what=2 with callback="cb" and params="{}".
     */
    private void sendCallback(String callback, String params, int msgId) {
        // Calls that arrive before setHandler are discarded, not queued, and the script is not
        // told.
        if (null == this.handler) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("callback", callback);
        bundle.putString("params", params);

        // Message.obtain reuses a pooled Message instead of allocating a new one for each call.
        Message msg = Message.obtain();
        msg.what = msgId;
        msg.setData(bundle);
        // sendMessage only enqueues the message on the handler's looper and returns at once.
        // JavascriptInterface methods run off the main thread, so the real work happens later on
        // the handler's thread, and any reply goes through the callback name.
        this.handler.sendMessage(msg);
    }

    @JavascriptInterface
    public void login(String callback, String params) {
        GwLog.info(TAG, "--on Android login params:" + params);
        sendCallback(callback, params, 2);
    }

    @JavascriptInterface
    public void SdkAppraiseScore(String callback) {
        GwLog.info(TAG, "--on Android SdkAppraiseScore:");
        // There is no params argument, so an empty string is sent in its place.
        sendCallback(callback, "", 39);
    }

    @JavascriptInterface
    public void SdkIncentiveAdWatch(String callback, String params) {
        GwLog.info(TAG, "--on Android SdkIncentiveAdWatch");
        sendCallback(callback, params, 37);
    }

    @JavascriptInterface
    public void appInfo(String callback, String params) {
        GwLog.info(TAG, "--on Android appInfo params:" + params);
        sendCallback(callback, params, 8);
    }

    @JavascriptInterface
    public void areaSelect(String callback, String params) {
        GwLog.info(TAG, "--on Android areaSelect params:" + params);
        sendCallback(callback, params, 40);
    }

    @JavascriptInterface
    public void clearLResCache(String callback) {
        GwLog.info(TAG, "--on Android clearLResCache ");
        // Unlike the empty string used elsewhere, params is null here, so the handler finds no
        // "params" value in the Bundle.
        sendCallback(callback, null, 11);
    }

    @JavascriptInterface
    public void closeUserCenter(String callback) {
        GwLog.info(TAG, "--on Android CloseUserCenter");
        // The callback argument is not forwarded. The message carries only what=24 and no data.
        Message msg = Message.obtain();
        msg.what = 24;
        this.handler.sendMessage(msg);
    }

    @JavascriptInterface
    public void codeCfg(String callback, String params) {
        GwLog.info(TAG, "--on Android codeCfg:" + params);
        sendCallback(callback, params, 12);
    }

    @JavascriptInterface
    public void copyMessage(String callback, String params) {
        GwLog.info(TAG, "copyMessage message： " + params);
        sendCallback(callback, params, 33);
    }

    /**
     * Posts the request like the others, but also returns the language synchronously. The script
     * gets that value whether or not a handler is set.
     */
    @JavascriptInterface
    public String curLanguage(String callback, String params) {
        GwLog.info(TAG, "--on Android Language:" + params);
        sendCallback(callback, params, 23);
        return DialogUtil.getLanguage(context);
    }

    @JavascriptInterface
    public void deleteAccount(String callback, String params) {
        GwLog.info(TAG, "--on Android deleteAccount");
        sendCallback(callback, params, 5);
    }

    @JavascriptInterface
    public void exitGame(String callback) {
        GwLog.info(TAG, "--on Android exitGame");
        // Like closeUserCenter, this posts only what=25, with no Bundle and no callback name.
        Message msg = Message.obtain();
        msg.what = 25;
        this.handler.sendMessage(msg);
    }

    @JavascriptInterface
    public void gameDebugLog(String callback, String params) {
        // Only logs the text. No message is posted, so the callback is never answered.
        GwLog.info(TAG, "gameDebugLog 游戏输出日志info： " + params);
    }

    @JavascriptInterface
    public void getClipboardTxt(String callback) {
        GwLog.info(TAG, "--on Android getClipboardTxt ");
        sendCallback(callback, null, 13);
    }

    @JavascriptInterface
    public void getGameVersion(String callback) {
        GwLog.info(TAG, "--on Android getGameVersion");
        sendCallback(callback, "", 26);
    }

    @JavascriptInterface
    public void loadRechargeProto(String callback, String params) {
        GwLog.info(TAG, "--on Android loadRechargeProto params:" + params);
        sendCallback(callback, params, 29);
    }

    @JavascriptInterface
    public void loadSysSubscribe(String callback) {
        GwLog.info(TAG, "--on  loadSysSubscribe ");
        sendCallback(callback, "", 41);
    }

    @JavascriptInterface
    public void logout(String callback, String params) {
        GwLog.info(TAG, "--on Android SdkLogout");
        sendCallback(callback, params, 3);
    }

    @JavascriptInterface
    public void md5ResCfg(String callback, String params) {
        // Logs only the length of params, not its content, before forwarding it under code 10.
        GwLog.info(TAG, "--on Android md5ResCfg params:" + params.length());
        sendCallback(callback, params, 10);
    }

    @JavascriptInterface
    public void openFBFans(String callback, String params) {
        GwLog.info(TAG, "--on Android areaSelect params:" + params);
        sendCallback(callback, params, 42);
    }

    @JavascriptInterface
    public void openURI(String callback, String params) {
        GwLog.info(TAG, "--on Android openURI params:" + params);
        sendCallback(callback, params, 27);
    }

    @JavascriptInterface
    public void pay(String callback, String params) {
        GwLog.info(TAG, "--on Android pay:" + params);
        sendCallback(callback, params, 6);
    }

    @JavascriptInterface
    public void preLoadProduct(String callback, String params) {
        GwLog.info(TAG, "--on Android preLoadProduct");
        // Neither callback nor params is forwarded. The handler receives only what=35.
        Message msg = Message.obtain();
        msg.what = 35;
        this.handler.sendMessage(msg);
    }

    @JavascriptInterface
    public void rechargeCallBack(String callback, String params) {
        // Forwards without logging, as sendEmail does, so these calls leave no trace in the log.
        sendCallback(callback, params, 31);
    }

    @JavascriptInterface
    public void resBaseUrl(String callback, String params) {
        GwLog.info(TAG, "--on Android resBaseUrl params： " + params);
        sendCallback(callback, params, 9);
    }

    @JavascriptInterface
    public void sendEmail(String callback, String params) {
        sendCallback(callback, params, 32);
    }

    @JavascriptInterface
    public void sendRechargeProto(String callback, String params) {
        GwLog.info(TAG, "--on Android sendRechargeProto params:" + params);
        sendCallback(callback, params, 43);
    }

    @JavascriptInterface
    public void setClipboardTxt(String callback, String params) {
        GwLog.info(TAG, "--on Android setClipboardTxt" + params);
        sendCallback(callback, params, 14);
    }

    @JavascriptInterface
    public void shareMessage(String callback, String params) {
        GwLog.info(TAG, "--on Android shareMessage params:" + params);
        sendCallback(callback, params, 28);
    }

    @JavascriptInterface
    public void splashFinish(String callback, String params) {
        GwLog.info(TAG, "--on Android splashFinish ");
        sendCallback(callback, params, 7);
    }

    @JavascriptInterface
    public void supportwebgl(String callback, String params) {
        GwLog.info(TAG, "--on Android supportwebgl" + params);
        sendCallback(callback, params, 22);
    }

    @JavascriptInterface
    public void switchAccount(String callback, String params) {
        GwLog.info(TAG, "--on Android switchAccount");
        sendCallback(callback, params, 4);
    }

    @JavascriptInterface
    public void uploadEvent(String callback, String params) {
        GwLog.info(TAG, "--on Android uploadEvent:" + params);
        sendCallback(callback, params, 15);
    }
}

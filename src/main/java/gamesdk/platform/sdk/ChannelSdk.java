/*
 * Public entry point for the game: a private-constructor singleton that logs each call under one
 * tag and forwards it to the SdkFacade held in a static field. getInstance fills that field on
 * first use, so the facade is resolved before any forwarding method can run. Lifecycle, login,
 * pay, product, account and UI calls map one-to-one onto facade methods, some under other names;
 * onExit alone fetches the facade again.
 */
package gamesdk.platform.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.mivivan.sdk.utils.LogUtils;

import game.sdk.core.callback.AccountCallback;
import game.sdk.core.callback.LoginCallback;
import game.sdk.core.callback.PayCallback;
import gamesdk.core.internal.facade.SdkFacade;
import sdk.internal.core.pay.PayInfo;

import java.util.List;

/**
 * sdk接口类
 */
public class ChannelSdk {
    private static final String TAG = "reeaheavr";
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static ChannelSdk instance;
    /**
     * Static and shared by every call; assigned only while it is still null.
     */
    private static SdkFacade impl;

    private ChannelSdk() {
    }

    /**
     * Every other method forwards to the static impl, so this must be called before any of them.
     * The facade is fetched only when impl is still null, then kept for later calls.
     */
    public static ChannelSdk getInstance() {
        if (instance == null) {
            instance = new ChannelSdk();
        }

        if(impl == null){
            impl = SdkFacade.getInstance();
        }
        return instance;
    }

    /**
     * 显示网页
     */
    public void showWebView(Activity activity,String url,String title){
        LogUtils.logInfo(TAG, "showWebView");
        // Forwards to showDialog with the url and title unchanged.
        impl.showDialog(activity,url,title);
    }

    /**
     * 界面暂停
     */
    public void onPause(){
        LogUtils.logInfo(TAG, "onPause");
        // Only logs and forwards; the other lifecycle methods below work the same way.
        impl.onPause();
    }

    /**
     * 获取activity结果
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        LogUtils.logInfo(TAG, "onActivityResult");
        impl.onActivityResult(requestCode,resultCode,data);
    }

    /**
     * 充值
     */
    public void pay(Context context, PayInfo payInfo, PayCallback callback){
        // payInfo.toString() runs before pay, so a null payInfo throws here and the facade is
        // never called.
        LogUtils.logInfo(TAG, "recharge info:"+payInfo.toString());
        impl.pay(context,payInfo,callback);
    }

    /**
     * 登录
     */
    public void login(LoginCallback callback){
        LogUtils.logInfo(TAG,"login");
        // The callback goes to the facade unchanged; this method handles no result itself.
        impl.login(callback);
    }

    /**
     * 上报事件
     */
    public void uploadEvent(String event){
        // Not logged here, unlike the other calls, and passed to the facade as given, including
        // null or empty strings.
        impl.uploadEvent(event);
    }

    /**
     * 激活
     */
    public void onStart() {
        LogUtils.logInfo(TAG, "onStart");
        impl.onStart();
    }

    /**
     * 预加载商品
     * @param productIds:  需缓存的普通商品id
     * @param subProductIds: 需缓存的订阅商品id
     */
    public void preloadProduct(List<String> productIds,List<String> subProductIds) {
        // productIds must be non-null because toString() is called on it. subProductIds may be
        // null and is passed on unchanged.
        LogUtils.logInfo(TAG, "preloadProduct productIds:"+productIds.toString());
        if (subProductIds!=null) {
            LogUtils.logInfo(TAG, "preloadProduct subProductIds:"+subProductIds.toString());
        }
        // Both lists are forwarded exactly as the caller passed them.
        impl.preloadProducts(productIds, subProductIds);
    }

    /**
     * 权限请求结果
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        LogUtils.logInfo(TAG,"onRequestPermissionsResult");
        impl.onRequestPermissionsResult(requestCode,permissions,grantResults);
    }

    /**
     * 初始化
     */
    public void initialize(String appId, String appKey,String channelCode,
                           boolean debugMode, AccountCallback callback) {
        // The appKey is masked in the log; appId is written in full.
        LogUtils.logInfo(TAG, "initialize appId:" + appId + "; appKey:***");
        // channelCode and debugMode go to the facade unchanged; nothing is validated here.
        impl.initialize(appId, appKey,channelCode,debugMode, callback);

    }

    /**
     * 强制加载系统订阅
     */
    public void loadSysSubscribe() {
        LogUtils.logInfo(TAG, "loadSysSubscribe");
        // Forwards to the facade's loadSubscription.
        impl.loadSubscription();
    }

    /**
     * 退出
     */
    public void onExit() {
        LogUtils.logInfo(TAG, "onExit");
        // This fetches the facade directly instead of using impl, so it does not depend on impl
        // having been set.
        SdkFacade.getInstance().exit();
    }

    /**
     * activity停止
     */
    public void onStop() {
        LogUtils.logInfo(TAG, "onStop");
        impl.onStop();
    }

    /**
     * 展示评论dialog
     * @param activity ：当前页面
     */
    public void showPlayStoreScoreUi(Activity activity){
        LogUtils.logInfo(TAG, "showPlayStoreScoreUi");
        // Forwards to showPlayStoreScore with the given activity.
        impl.showPlayStoreScore(activity);
    }

    /**
     * application 创建初始化
     */
    public void  onProxyCreate(Application application){
        // Logged as applicationOnCreate, but it forwards to the facade's init.
        LogUtils.logInfo(TAG, "applicationOnCreate");
        // Takes the Application; the app credentials are passed separately through initialize.
        impl.init(application);
    }

    /**
     * 创建activity
     */
    public void onCreate(Activity activity) {
        LogUtils.logInfo(TAG, "onCreate");
        // The activity passed here goes only to the facade.
        impl.onCreate(activity);
    }

    /**
     * 隐藏
     */
    public void hideFloat() {
        LogUtils.logInfo(TAG, "hideFloat");
        impl.hideFloat();
    }

    /**
     * 界面显示
     */
    public void onResume() {
        LogUtils.logInfo(TAG, "onResume");
        impl.onResume();
    }

    /**
     * 切换账号
     */
    public void switchAccount() {
        LogUtils.logInfo(TAG, "switchAccount");
        // Forwarded with no arguments; this method returns nothing and handles no result.
        impl.switchAccount();
    }

    /**
     * 删除账号
     */
    public void deleteAccount() {
        LogUtils.logInfo(TAG, "deleteAccount");
        // Forwarded with no arguments; nothing here waits for or reports the deletion result.
        impl.deleteAccount();
    }
}

package sdk.core.platform;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.elvolio.core.model.PayParam;

import game.sdk.base.callback.LoginResultCallback;
import game.sdk.core.callback.SdkStateCallback;
import hdod.vry.reeaheavr.SdkListener;
import game.sdk.base.callback.PayResultCallback;
import game.sdk.base.manager.LoginManager;
import game.sdk.base.manager.PayManager;
import sdk.core.base.util.GwLog;
import gamesdk.core.client.proxy.ProxyManager;
import app.sdk.core.ads.callback.AdListener;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Facade over the ProxyManager, LoginManager and PayManager singletons. Each method's effect is
 * that of the call it forwards to, not what its own name suggests. For example, loadAd runs
 * LoginManager.deleteAccount and logout runs loadSysSubscribe, so check the target before calling
 * or renaming.
 */
public class PlatformSdk {
    private static final String TAG = "reeaheavr";

    static private PlatformSdk sInstance = null;

    /**
     * Creates the instance on the first call, and every later call returns that same object.
     */
    static public PlatformSdk getInstance() {
        if (sInstance == null) {
            sInstance = new PlatformSdk();
        }
        return sInstance;
    }

    public void showSplash(Activity activity) {
        ProxyManager.getInstance().onCreate(activity);
    }

    /**
     * Has the effect of ProxyManager.onStop. No update check is done here.
     */
    public void checkUpdate() {
        ProxyManager.getInstance().onStop();
    }

    public void exit() {
        LoginManager.getInstance().logout();
    }

    public void onStart() {
        // Has the effect of ProxyManager.onStart.
        ProxyManager.getInstance().onStart();
    }


    public void onResume() {
        ProxyManager.getInstance().onRestart();
    }

    public void initApplication(Application application) {
        // A null application is ignored without notice, and onProxyCreate is not reached.
        if (application != null)
            ProxyManager.getInstance().onProxyCreate(application);
    }

    public void loadAd() {
        LoginManager.getInstance().deleteAccount();
    }

    public void init(Application application, Context context) {
        ProxyManager.getInstance().attachBaseContext(application, context);
    }

    public void startSdk(Activity activity, SdkStateCallback pset) {
        ProxyManager.getInstance().attachActivity(activity, pset);
    }

    public void setLoginListener(SdkListener loginListener) {
        // The listener is handed to LoginManager.exit, so its use depends on that method.
        LoginManager.getInstance().exit(loginListener);
    }

    public void showInterstitial(Activity activity) {
        ProxyManager.getInstance().loadRewardVideo(activity);
    }

    public void setUserId(String userId) {
        // userId goes to LoginManager.uploadEvent.
        LoginManager.getInstance().uploadEvent(userId);
    }

    public void pay(PayParam payParam, PayResultCallback resultCallback) {
        PayManager.getInstance().payWithCallback(payParam, resultCallback);
    }

    public void applyConfig(JSONObject pset) {
        PayManager.getInstance().setOrders(pset);
    }

    public void setCounters(HashMap<String, Integer> cnGwList) {
        PayManager.getInstance().setProductInfoCn(cnGwList);
    }

    public void setPriceTable(HashMap<String, Integer> pset) {
        PayManager.getInstance().setRechargeProto(pset);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ProxyManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void openUserCenter(Activity activity) {
        // Hands the activity to showPlayStoreScoreUi. No ad is preloaded here.
        LoginManager.getInstance().showPlayStoreScoreUi(activity);
    }

    public void onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        ProxyManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onDestroy() {
        ProxyManager.getInstance().onDestroy();
    }

    public void configureLists(List<String> gwOurList, List<String> validProductIdList) {

        // The two lists are passed in this order, our list first and valid product ids second.
        PayManager.getInstance().preLoadProduct(gwOurList, validProductIdList);
    }

    public void reset() {
        ProxyManager.getInstance().initPlugin();
    }

    public void shutdown() {
        LoginManager.getInstance().closeUserCenter();
    }

    public void resumeSession() {
        ProxyManager.getInstance().onResume();
    }

    public void logout() {
        LoginManager.getInstance().loadSysSubscribe();
    }

    public void exitSdk() {
        GwLog.info(TAG, "showRewardVideo");
        ProxyManager.getInstance().showRewardVideo();
    }

    public void registerAdListener(AdListener listener) {
        ProxyManager.getInstance().setRewardVideoListener(listener);
    }

    public void setUserInfo(String setLoginHost) {
        ProxyManager.getInstance().setLoginHost(setLoginHost);
    }

    public void setRoleInfo(String setRoleInfo) {
        LoginManager.getInstance().setAuditStatus(setRoleInfo);
    }

    public void openUri(Activity activity, String s) {
        LoginManager.getInstance().openUri(activity,s);
    }

    public void setServerInfo(String serverInfo) {
        // The server info string is passed on as the currency.
        PayManager.getInstance().setCurrency(serverInfo);
    }

    public void setAdCallback(LoginResultCallback callback) {
        LoginManager.getInstance().setLoginCallback(callback);
    }

    public void setLanguage(String s) {
        LoginManager.getInstance().areaSelect(s);
    }

    public void onLowMemory() {
        // Nothing downstream handles low memory.
    }


}

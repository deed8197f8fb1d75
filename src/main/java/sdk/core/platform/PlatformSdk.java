/*
 * Gives the game one entry object for the SDK and forwards each call, unchanged, to the
 * ProxyManager, LoginManager or PayManager singleton. Activity lifecycle, startup, reward video,
 * permissions and activity results go to ProxyManager. Account, exit, events and store pages go to
 * LoginManager, and payment setup and purchases go to PayManager. init forwards attachBaseContext
 * and initApplication forwards onProxyCreate, after Application's attachBaseContext and onCreate
 * steps, which Android runs in that order.
 */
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
 * that of the call it forwards to.
 */
public class PlatformSdk {
    /**
     * Log tag used only by showRewardVideo.
     */
    private static final String TAG = "reeaheavr";

    /**
     * Each method looks its manager up at call time, so this facade holds nothing between calls
     * beyond this reference.
     */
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

    /**
     * Forwards the Activity's onCreate; onStart, onRestart, onResume, onStop and onDestroy below
     * pass on the same way with no arguments.
     */
    public void onCreate(Activity activity) {
        ProxyManager.getInstance().onCreate(activity);
    }

    public void onStop() {
        ProxyManager.getInstance().onStop();
    }

    public void logout() {
        LoginManager.getInstance().logout();
    }

    public void onStart() {
        // Has the effect of ProxyManager.onStart.
        ProxyManager.getInstance().onStart();
    }


    public void onRestart() {
        ProxyManager.getInstance().onRestart();
    }

    public void initApplication(Application application) {
        // A null application is ignored without notice, and onProxyCreate is not reached.
        if (application != null)
            ProxyManager.getInstance().onProxyCreate(application);
    }

    public void deleteAccount() {
        LoginManager.getInstance().deleteAccount();
    }

    /**
     * Both the Application and the base context go to attachBaseContext, named after the
     * Application step Android runs before onCreate, the step initApplication forwards.
     */
    public void init(Application application, Context context) {
        ProxyManager.getInstance().attachBaseContext(application, context);
    }

    /**
     * The SdkStateCallback travels with the Activity to attachActivity.
     */
    public void startSdk(Activity activity, SdkStateCallback config) {
        ProxyManager.getInstance().attachActivity(activity, config);
    }

    public void exit(SdkListener exitListener) {
        // The listener is handed to LoginManager.exit, so its use depends on that method.
        LoginManager.getInstance().exit(exitListener);
    }

    public void loadRewardVideo(Activity activity) {
        ProxyManager.getInstance().loadRewardVideo(activity);
    }

    public void uploadEvent(String event) {
        LoginManager.getInstance().uploadEvent(event);
    }

    /**
     * The result callback is passed along with the parameters; nothing is returned here.
     */
    public void pay(PayParam payParam, PayResultCallback resultCallback) {
        PayManager.getInstance().payWithCallback(payParam, resultCallback);
    }

    /**
     * The JSON object is handed to PayManager.setOrders as is.
     */
    public void applyConfig(JSONObject orders) {
        PayManager.getInstance().setOrders(orders);
    }

    public void setProductInfoCn(HashMap<String, Integer> cnGwList) {
        PayManager.getInstance().setProductInfoCn(cnGwList);
    }

    /**
     * The price table reaches PayManager under another name, setRechargeProto, and is read back
     * there with getRechargeProto.
     */
    public void setPriceTable(HashMap<String, Integer> priceTable) {
        PayManager.getInstance().setRechargeProto(priceTable);
    }

    /**
     * The three values pass on unchanged; this class does not look at requestCode.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ProxyManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void showPlayStoreScoreUi(Activity activity) {
        LoginManager.getInstance().showPlayStoreScoreUi(activity);
    }

    /**
     * Renamed on the way: the permission result reaches ProxyManager.onRequestPermissionsResult
     * with its arrays as given.
     */
    public void onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        ProxyManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onDestroy() {
        ProxyManager.getInstance().onDestroy();
    }

    /**
     * Both lists go to preLoadProduct in the same order.
     */
    public void preLoadProduct(List<String> productList, List<String> subProductList) {

        PayManager.getInstance().preLoadProduct(productList, subProductList);
    }

    public void initPlugin() {
        ProxyManager.getInstance().initPlugin();
    }

    public void closeUserCenter() {
        LoginManager.getInstance().closeUserCenter();
    }

    public void onResume() {
        ProxyManager.getInstance().onResume();
    }

    public void loadSysSubscribe() {
        LoginManager.getInstance().loadSysSubscribe();
    }

    /**
     * Logs under TAG before forwarding; unlike loadRewardVideo it takes no Activity.
     */
    public void showRewardVideo() {
        GwLog.info(TAG, "showRewardVideo");
        ProxyManager.getInstance().showRewardVideo();
    }

    /**
     * Reaches ProxyManager as the reward-video listener, the only ad listener this facade can set.
     */
    public void registerAdListener(AdListener listener) {
        ProxyManager.getInstance().setRewardVideoListener(listener);
    }

    /**
     * The login host string goes to ProxyManager, not LoginManager.
     */
    public void setLoginHost(String loginHost) {
        ProxyManager.getInstance().setLoginHost(loginHost);
    }

    public void setAuditStatus(String auditStatus) {
        LoginManager.getInstance().setAuditStatus(auditStatus);
    }

    public void openUri(Activity activity, String uri) {
        LoginManager.getInstance().openUri(activity,uri);
    }

    public void setServerInfo(String serverInfo) {
        // The server info string is passed on as the currency.
        PayManager.getInstance().setCurrency(serverInfo);
    }

    public void setLoginCallback(LoginResultCallback callback) {
        LoginManager.getInstance().setLoginCallback(callback);
    }

    public void areaSelect(String areaInfo) {
        LoginManager.getInstance().areaSelect(areaInfo);
    }

    public void onLowMemory() {
        // Nothing downstream handles low memory.
    }


}

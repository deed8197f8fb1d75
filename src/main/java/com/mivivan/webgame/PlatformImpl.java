/*
 * Singleton PlatformBase that forwards most calls to the PlatformSdk singleton and turns SDK
 * callbacks into PlatformCallback calls with numeric codes. initialize stores the Activity and
 * callback, then starts the SDK. After that, login, pay, init and back-press events report through
 * that callback, and showMessage, sendEmail and the exit dialog draw on that Activity.
 * bindActivity can later swap the Activity. pay reads fixed keys from a JSON string into a
 * PayParam. preloadProducts splits AppConfig.orders into product and subscription id lists.
 * onBackPressed uses lastBackPressTime to need a second press within two seconds before offering
 * to exit.
 */
package com.mivivan.webgame;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.mivivan.webgame.Util.DialogUtil;
import com.mivivan.sdk.utils.ResourceUtils;
import com.mivivan.myappcsjs.update.PlatformCallback;
import com.mivivan.myappcsjs.config.AppConfig;
import com.elvolio.core.model.PayParam;
import com.elvolio.core.model.PayResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sdk.core.platform.PlatformSdk;
import app.sdk.core.ads.callback.AdListener;
import game.sdk.core.callback.PayCallback;
import sdk.core.base.util.GwLog;
import game.sdk.base.callback.LoginResultCallback;
import game.sdk.core.callback.SdkStateCallback;
import hdod.vry.reeaheavr.SdkListener;
import game.sdk.base.callback.PayResultCallback;

public class PlatformImpl extends PlatformBase {
    /**
     * Created on the first getInstance call. The private constructor makes that the only way to
     * get an instance.
     */
    private static PlatformBase instance = null;
    private Activity activity = null;
    private PlatformCallback callback = null;
    /**
     * Starts at 0, so the first back press always counts as more than 2000 ms after the last one.
     */
    private long lastBackPressTime;

    private static final String TAG = "gh";
    /**
     * Starts true and is set to false by closeUserCenter.
     */
    public static Boolean sdkEnabled = true;

    private PlatformImpl() {
    }

    /**
     * Texts are looked up by resource name through ResourceUtils. OK closes the dialog and ends
     * the app, while Cancel's empty listener just lets the button dismiss the dialog.
     */
    private void showExitDialog() {
        String title = ResourceUtils.getString(activity, "game_exit_title");
        String message = ResourceUtils.getString(activity, "game_exit_message");
        String buttonOK = ResourceUtils.getString(activity, "button_ok");
        String buttonCancel = ResourceUtils.getString(activity, "button_cancel");

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(buttonOK, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                PlatformImpl.this.exitApp();
            }
        });

        builder.setNegativeButton(buttonCancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        AlertDialog dialog = builder.create();
        // A dim amount of 0 keeps the game behind the dialog at full brightness.
        dialog.getWindow().setDimAmount(0);
        // A tap outside does not close the dialog, so the user has to pick a button.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public static PlatformBase getInstance() {
        if (instance == null) {
            instance = new PlatformImpl();
        }
        return instance;
    }

    /**
     * finish closes the Activity, then System.exit(0) ends the whole process, so no static state
     * survives into the next launch.
     */
    private void exitApp() {
        activity.finish();
        System.exit(0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onRestart() {
        PlatformSdk.getInstance().onRestart();
    }

    @Override
    public void logout() {
        PlatformSdk.getInstance().logout();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        PlatformSdk.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void initialize(Activity activity, PlatformCallback callback) {
        this.activity = activity;
        this.callback = callback;
        // activity and callback are stored before initSdk because the SdkStateCallback callbacks use
        // both.
        this.initSdk();
    }

    @Override
    public void onStart() {
        PlatformSdk.getInstance().onStart();
    }

    @Override
    public void setProductIds(HashMap<String, Integer> productIds) {
        // Passes the map to the SDK's setProductInfoCn.
        PlatformSdk.getInstance().setProductInfoCn(productIds);
    }

    @Override
    public void onReset() {
        // Resetting means asking the SDK to initialise its plugin again.
        PlatformSdk.getInstance().initPlugin();
    }

    /**
     * 调sdk选择区域
     */
    @Override
    public void areaSelect(String params) {
        PlatformSdk.getInstance().areaSelect(params);
    }

    @Override
    public void onDestroy() {
        PlatformSdk.getInstance().onDestroy();
    }

    /**
     * The lock on this makes concurrent pay calls parse and start one at a time. The result comes
     * back through this.callback, not through the callback argument.
     */
    @Override
    public void pay(String function, String payInfo, PayCallback callback) {
        synchronized (this) {
            GwLog.info(TAG, "pay start. payInfo: " + payInfo);
            try {
                // Every key read with get* is required. A missing or wrongly typed one throws a
                // JSONException, which is caught below, and then no payment is started and no
                // result is reported.
                JSONObject payInfoJson = new JSONObject(payInfo);
                PayParam payParam = new PayParam();
                payParam.amount = payInfoJson.getInt("money");
                payParam.currency = payInfoJson.getString("moneyType");
                payParam.productId = payInfoJson.getString("productId");
                payParam.productName = payInfoJson.getString("productName");
                // optInt gives 0 when productType is absent, so this is the only optional field.
                payParam.productType = payInfoJson.optInt("productType");
                // Number fields are turned into strings by appending an empty string. For example,
                // type 1 becomes "1" and role_level 12 becomes "12".
                payParam.type = payInfoJson.getInt("type") + "";
                payParam.roleId = payInfoJson.getString("role_id");
                payParam.roleLevel = payInfoJson.getInt("role_level") + "";
                payParam.roleName = payInfoJson.getString("role_name");
                payParam.serverId = payInfoJson.getInt("server_id") + "";
                payParam.serverName = payInfoJson.getString("server_name");

                PlatformSdk.getInstance().pay(payParam, new PayResultCallback() {
                    @Override
                    public void onPaySuccess(PayResult payResult) {
                        // Success reports 10007. Any failure reports 10006, and reason and message
                        // are not passed on.
                        PlatformImpl.this.callback.onPayResult(10007);
                    }

                    @Override
                    public void onPayFail(String reason, String message) {
                        PlatformImpl.this.callback.onPayResult(10006);
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        PlatformSdk.getInstance().onResume();
    }

    @Override
    public void showRewardVideo() {
        PlatformSdk.getInstance().showRewardVideo();
    }

    /**
     * Expects orders to map order-id keys to store product ids. Ids containing "subscribe" go into
     * the subscription list, and empty ids are skipped. For example,
     * {"1001":"gem","1002":"vip_subscribe","2001":"x"} gives products [gem] and subscriptions
     * [vip_subscribe], and 2001 is left out because it is above 1500.
     */
    @Override
    public void preloadProducts() {
        JSONObject orders = AppConfig.orders;
        if (orders == null) {
            GwLog.info(TAG, "AppGlobal.orders 为空，请检查cp接口");
            return;
        }
        try {
            JSONArray productIDNames = orders.names();
            // names() returns null for an empty object, so both null and zero length mean there is
            // nothing to preload.
            if (productIDNames == null || productIDNames.length() < 1) {
                GwLog.info(TAG, "没有计费点，不预加载");
                return;
            }
            GwLog.info(TAG, "GooglePay, preLoadProduct, productIDNames: " + productIDNames.toString());

            List<String> productIdList = new ArrayList<>();
            List<String> subscribeIdList = new ArrayList<>();
            for (int i = 0; i < productIDNames.length(); i++) {
                String pid = productIDNames.getString(i);
                // Keys must parse as integers. Integer.parseInt throws NumberFormatException
                // otherwise, and the JSONException handler does not catch that.
                int orderId = Integer.parseInt(pid);
                if (orderId <= 1500) {
                    String productId = AppConfig.orders.optString(pid);
                    if (TextUtils.isEmpty(productId)) {
                        GwLog.info(TAG, "pid为 " + pid + "的qdProductId 为空");
                        continue;
                    } else if (productId.contains("subscribe")) {
                        subscribeIdList.add(productId);
                    } else {
                        productIdList.add(productId);
                    }
                }
            }
            // Still called when both lists are empty, for example when every key is above 1500.
            PlatformSdk.getInstance().preLoadProduct(productIdList, subscribeIdList);
        } catch (JSONException err) {
            GwLog.error("GooglePay, preLoadProduct failed. error: " + err);
            err.printStackTrace();
        }
    }

    @Override
    public void openUri(Activity activity, String uri) {
        GwLog.info(TAG, "openURI url:" + uri);
        PlatformSdk.getInstance().openUri(activity, uri);
    }

    @Override
    public void closeUserCenter() {
        // The flag is cleared before the SDK closes its user center.
        sdkEnabled = false;
        PlatformSdk.getInstance().closeUserCenter();
    }

    @Override
    public void showMessage(String params) {
        try {
            // params must be a JSON object with a "message" string. Otherwise the stack trace is
            // printed and no dialog appears.
            JSONObject data = new JSONObject(params);
            String message = data.getString("message");
            DialogUtil.showMessage(this.activity, message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showPlayStoreScoreUi(Activity activity) {
        PlatformSdk.getInstance().showPlayStoreScoreUi(activity);
    }

    @Override
    public void login() {
        // The current language is used as a key into AppConfig.appInfo to pick the server id. For
        // example, curLang "en" with appInfo {"en":"s1"} gives "s1". If appInfo is null or the
        // lookup throws, the SDK receives null.
        String curLanguage = AppConfig.settings.get("curLang");
        String curServerId = null;
        try {
            if (AppConfig.appInfo != null) {
                curServerId = AppConfig.appInfo.getString(curLanguage);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Only sets the server info and registers the result callback. No other SDK call is made
        // here.
        PlatformSdk.getInstance().setServerInfo(curServerId);
        PlatformSdk.getInstance().setLoginCallback(new LoginResultCallback() {
            @Override
            public void onResult(JSONObject data) {
                // Area data from the SDK goes straight to onAreaInfo.
                PlatformImpl.this.callback.onAreaInfo(data);
            }

            @Override
            public void onSuccess(String data) {
                // A login reports 18 with its data; onFailure reports 19 with the message.
                PlatformImpl.this.callback.onLoginResult(18, data);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                PlatformImpl.this.callback.onLoginResult(19, msg);
            }
        });

    }

    @Override
    public void setLoginHost(String host) {
        PlatformSdk.getInstance().setLoginHost(host);
    }

    @Override
    public void onBackPressed() {
        // The first press asks the page to handle back through backButtonEvent. A second press
        // within 2000 ms asks the SDK to exit. For example, presses at t=10000 and t=11500 differ
        // by 1500, so the second one leads to the exit dialog. A gap of exactly 2000 also counts
        // as a second press.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            if (this.callback == null) {
                // Without a callback the time is not recorded, so every press is treated as a
                // first press.
                return;
            }
            lastBackPressTime = System.currentTimeMillis();
            this.callback.runScript("javascript:backButtonEvent()");
        } else {
            GwLog.info(TAG, "---->FUNC_showPlatformExitDialog");
            PlatformSdk.getInstance().exit(new SdkListener() {
                @Override
                public void onExitRequested() {
                    // The SDK decides whether to request an exit. Only then is the confirmation
                    // dialog shown.
                    showExitDialog();
                }
            });
        }
    }

    @Override
    public void setAdListener(AdListener listener) {
        PlatformSdk.getInstance().registerAdListener(listener);
    }

    @Override
    public void onStop() {
        PlatformSdk.getInstance().onStop();
    }

    @Override
    public void setOrders(JSONObject params) {
        // The orders object is passed to the SDK as configuration through applyConfig.
        PlatformSdk.getInstance().applyConfig(params);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        PlatformSdk.getInstance().onPermissionResult(requestCode, permissions, grantResults);
    }

    @Override
    public void initSdk() {
        // Uses the activity field, so initialize must set it first. Init success reports code 16
        // and failure reports code 17, and logout and delete-account results are passed on
        // unchanged.
        PlatformSdk.getInstance().startSdk(activity, new SdkStateCallback() {
            @Override
            public void onInitFailed(String msg) {
                PlatformImpl.this.callback.onInit(17, "初始化失败");
            }

            @Override
            public void onInitSuccess() {
                PlatformImpl.this.callback.onInit(16, "初始化成功");
            }

            @Override
            public void onLogout() {
                PlatformImpl.this.callback.onLogout();
            }

            @Override
            public void onDeleteAccountResult(int status) {
                PlatformImpl.this.callback.onDeleteAccountResult(status);
            }
        });

    }

    @Override
    public void sendEmail(String params) {
        try {
            Intent intent = new Intent(Intent.ACTION_SENDTO);

            // params must be a JSON object whose "uri" holds the recipient. For example,
            // {"uri":"x"} gives the URI "mailto:x". A parse error prints the stack trace and sends
            // nothing.
            JSONObject data = new JSONObject(params);
            intent.setData(Uri.parse("mailto:" + data.getString("uri")));

            intent.putExtra(Intent.EXTRA_SUBJECT, "");
            intent.putExtra(Intent.EXTRA_TEXT, "");
            // The intent is started only if some app can handle ACTION_SENDTO. Otherwise
            // startActivity would throw ActivityNotFoundException, so this branch only logs.
            if (intent.resolveActivity(this.activity.getPackageManager()) != null) {
                this.activity.startActivity(intent);
            } else {
                GwLog.info(TAG, "!!!!!not exists");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void bindActivity(Activity activity) {
        // Replaces the activity stored by initialize. Later dialogs, showMessage and sendEmail use
        // this one, and the SDK gets it through onCreate.
        this.activity = activity;
        PlatformSdk.getInstance().onCreate(activity);
    }

    @Override
    public void setPriceTable(HashMap<String, Integer> priceTable) {
        PlatformSdk.getInstance().setPriceTable(priceTable);
    }

    /**
     * This overrides PlatformBase's abstract method even without the annotation, as
     * attachApplication does.
     */
    public void initApplication(Application application) {
        PlatformSdk.getInstance().initApplication(application);
    }

    @Override
    public void loadSysSubscribe() {
        PlatformSdk.getInstance().loadSysSubscribe();
    }

    public void attachApplication(Application application, Context context) {
        // attachApplication maps to the SDK's init, and initApplication maps to the SDK's
        // initApplication.
        PlatformSdk.getInstance().init(application, context);
    }

    @Override
    public void onLowMemory() {
        PlatformSdk.getInstance().onLowMemory();
    }

    @Override
    public void setAuditStatus(String auditStatus) {
        PlatformSdk.getInstance().setAuditStatus(auditStatus);
    }

    @Override
    public void uploadEvent(String s) {
        // The event string goes to the SDK as is, without any parsing here.
        PlatformSdk.getInstance().uploadEvent(s);
    }

}

/*
 * Connects the shared game-SDK layer to ChannelSdk through a lazily created singleton, which init
 * binds to an Activity, to activity lifecycle events and to the SDK's account callbacks. Login
 * runs in two stages. The channel login stores uid, session and message token, and then
 * loginVerify sends them to the game server, either at once or after the game answers an area
 * choice through areaSelect. The comp_uid returned by a successful verify is kept and sent with
 * the pending fb and Google deep-link reports. parseChannelPayInfo receives the server order and
 * payment parameters, maps the game product id to a channel product id and starts the channel
 * purchase.
 */
package com.elvolio.channel;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.elvolio.core.model.PayParam;
import com.elvolio.core.model.RequestDataDdl;
import com.elvolio.core.model.ResponseDataLoginVerify;
import com.elvolio.core.model.ResponseDataOrderBase;
import com.elvolio.core.model.ResponseResult;

import com.sdk.core.base.BaseChannel;
import hdod.vry.reeaheavr.channel.ActivityCallbacks;
import hdod.vry.reeaheavr.channel.ActivityCallbacksDispatcher;
import hdod.vry.reeaheavr.channel.ResultCallback;
import game.sdk.base.config.ServerConfig;
import app.sdk.core.tracking.AdIdLoader;
import app.sdk.core.tracking.DeepLinkManager;
import hdod.vry.reeaheavr.SdkListener;
import hdod.vry.reeaheavr.network.ServerRequests;
import game.sdk.base.manager.PayManager;
import gamesdk.core.client.proxy.ProxyManager;
import sdk.core.base.util.DeviceUtil;
import sdk.core.base.util.GwLog;
import gamesdk.platform.sdk.ChannelSdk;
import game.sdk.core.callback.AccountCallback;
import game.sdk.core.callback.AccountCallbacks;
import game.sdk.core.callback.LoginCallback;
import game.sdk.core.callback.PayCallback;
import game.sdk.core.model.OrderInfo;
import sdk.internal.core.pay.PayInfo;

import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YsdAbSdkWrap extends BaseChannel {
    private static final String CLASS_NAME = YsdAbSdkWrap.class.getSimpleName();
    public static final String PAY_SDK_NAME = "ysd";
    private static YsdAbSdkWrap instance;
    /**
     * Set from the login result's serverId. It is sent as the verify token and also as the payment
     * session.
     */
    public String mSession;
    public String mUid;
    /**
     * Taken from the login result's productName; loginVerify sends it only when it is non-empty.
     */
    private String messageToken;
    private Activity mContext = null;
    /**
     * Null until a login verify succeeds. fbDdlReport adds it to the JSON only when it is
     * non-empty.
     */
    public String mCompUid = null;
    /**
     * Payload from the fbDdlResult callback with platform and device_id added. A verify success
     * reports it again and sets it to null, and clearDdl drops it on logout or switchAccount.
     */
    private JSONObject fbDdl;
    /**
     * Holds the params map last read from DeepLinkManager after a verify; it is set back to null
     * once reported.
     */
    private TreeMap<String, String> ggDdlMap;

    private YsdAbSdkWrap() {
        super(PAY_SDK_NAME);
    }

    public static YsdAbSdkWrap getInstance() {
        if (instance == null) {
            instance = new YsdAbSdkWrap();
        }
        return instance;
    }

    /**
     * Drops both pending deep-link payloads and empties the DeepLinkManager params, so data
     * gathered earlier is not reported after the next verify.
     */
    private void clearDdl() {
        fbDdl = null;
        ggDdlMap = null;
        DeepLinkManager.getInstance().getParams().clear();
    }

    /**
     * Needs fbDdl to be non-null; both callers check it or have just set it. comp_uid goes into
     * the JSON and into the request field, and a JSONException is rethrown unchecked.
     */
    private void fbDdlReport() {
        RequestDataDdl ddlData = new RequestDataDdl(mContext);

        if (!TextUtils.isEmpty(mCompUid)) {
            try {
                fbDdl.put("comp_uid", mCompUid);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
        ddlData.extra_params = fbDdl.toString();
        ddlData.ad_plat = "3001";
        ddlData.comp_uid = mCompUid;
        // The outcome is only logged.
        ServerRequests.sendDdl(mContext, ddlData, new ResultCallback() {
            @Override
            public void onSuccess(ResponseResult result) {
                GwLog.info(CLASS_NAME, "fbDdlResult onSuccess 上传成功");
            }

            @Override
            public void onFailed(Throwable e) {
                GwLog.info(CLASS_NAME, "fbDdlResult onFailed 上传失败");

            }
        });
    }

    /**
     * mContext is set first because the SDK onCreate, the deep-link start and every later request
     * read it.
     */
    public void init(Activity context) {
        this.mContext = context;
        ChannelSdk.getInstance().onCreate(mContext);
        setActivityCallBack();
        initPlatSdk();
        initGoogleDdl();
    }

    /**
     * Registers one ProxyManager listener. Start, stop, pause, resume, activity results and
     * permission results go to ChannelSdk, and start and stop also turn deep-link listening on and
     * off. Restart, destroy, new intent, back press and configuration changes go to
     * ActivityCallbacksDispatcher with the listener itself.
     */
    private void setActivityCallBack() {

        ProxyManager.getInstance().addListener(new ActivityCallbacks() {
            // Empty: init has already called the SDK's onCreate.
            @Override
            public void onCreate() {
            }

            @Override
            public void onRestart() {
                ActivityCallbacksDispatcher.dispatchRestart(this);
            }

            @Override
            public void onStop() {
                ChannelSdk.getInstance().onStop();
                DeepLinkManager.getInstance().stopListening();
            }

            @Override
            public void onStart() {
                ChannelSdk.getInstance().onStart();
                DeepLinkManager.getInstance().startListening();
            }

            @Override
            public void onDestroy() {
                ActivityCallbacksDispatcher.dispatchDestroy(this);
            }

            @Override
            public void onPause() {
                ChannelSdk.getInstance().onPause();
            }

            @Override
            public void onResume() {
                ChannelSdk.getInstance().onResume();
            }

            @Override
            public void onNewIntent(Intent intent) {
                ActivityCallbacksDispatcher.dispatchNewIntent(this, intent);
            }

            @Override
            public void onBackPressed() {
                ActivityCallbacksDispatcher.dispatchBackPressed(this);
            }

            @Override
            public void onConfigurationChanged(Configuration newConfig) {
                ActivityCallbacksDispatcher.dispatchConfigurationChanged(this, newConfig);
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                ChannelSdk.getInstance().onActivityResult(requestCode, resultCode, data);
            }

            @Override
            public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                ChannelSdk.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        });
    }

    /**
     * After this, the lifecycle listener turns listening off on each stop and back on at each
     * start.
     */
    private void initGoogleDdl() {
        GwLog.info(CLASS_NAME, "initGoogleDdl");
        DeepLinkManager.getInstance().start(mContext);
        DeepLinkManager.getInstance().startListening();
    }

    private void googleDdlReport(TreeMap map) {
        ServerRequests.sendGoogleDdlReport(mContext, map, mCompUid);
    }

    /**
     * Reads app id, key and version from ProxyManager. The AccountCallback below turns channel
     * status codes into ProxyManager events.
     */
    public void initPlatSdk() {
        String appId = ProxyManager.getInstance().getAppId();
        String appKey = ProxyManager.getInstance().getAppKey();
        String versionCode = ProxyManager.getInstance().getVersionCode();
        GwLog.info(CLASS_NAME, " InitSDK appId: " + appId);
        ChannelSdk.getInstance().initialize(appId, appKey, versionCode, false, new AccountCallback() {
            @Override
            public void initResult(int status, String message) {
                GwLog.info(CLASS_NAME, " initResult status: " + status + ", msg: " + message);
                // Only status 10005 counts as init success; any other status passes its message on
                // as a failure.
                if (status == 10005) {
                    ProxyManager.getInstance().onInitSuccess();
                } else {
                    ProxyManager.getInstance().onInitFailed(message);
                }
            }

            @Override
            public void logoutResult(int status, String msg) {
                GwLog.info(CLASS_NAME, "logoutResult status : " + status + "; msg: " + msg);
                // Other statuses are logged and ignored. On 100016, deep-link data is cleared
                // before the game is told of the logout.
                if (status == 100016) {
                    clearDdl();
                    ProxyManager.getInstance().onLogout();
                }
            }

            @Override
            public void deleteAccount(int status, String message) {
                GwLog.info(CLASS_NAME, "收到删除账号回调 deleteAccount status: " + status);
                // Status 100017 maps to result 1, and every other status maps to 0.
                if (status == 100017) {
                    ProxyManager.getInstance().onDeleteAccountResult(1);
                } else {
                    ProxyManager.getInstance().onDeleteAccountResult(0);
                }
            }

            @Override
            public void fbDdlResult(TreeMap data) {
                GwLog.info(CLASS_NAME, "收到fb 深度链接回调 fbDdlResult");
                // The payload is built only once AdIdLoader answers. device_id falls back to
                // DeviceUtil's id when the loaded id is null or empty.
                AdIdLoader.load(mContext, adId -> {
                    fbDdl = new JSONObject(data);
                    try {
                        fbDdl.put("platform", "android");
                        if (!TextUtils.isEmpty(adId)) {
                            GwLog.info(CLASS_NAME, "谷歌广告id获取成功，添加到 device_id");
                            fbDdl.put("device_id", adId);
                        } else {
                            fbDdl.put("device_id", DeviceUtil.getDeviceId(mContext));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Reported at once with whatever mCompUid holds, even if a put above failed.
                    // fbDdl stays set, so the next verify success reports it again with comp_uid
                    // and then clears it.
                    fbDdlReport();
                });
            }

            @Override
            public void googleIRResult(TreeMap data) {
                AccountCallbacks.dispatchGoogleIRResult(this, data);
            }
        });

    }

    public void openUri(Activity activity, String uri) {
        ChannelSdk.getInstance().showWebView(activity, uri, "");
    }

    public void closeUserCenter() {
        ChannelSdk.getInstance().hideFloat();
    }

    @Override
    public void exit(SdkListener exitListener) {
        ChannelSdk.getInstance().onExit();
    }

    public void deleteAccount() {
        ChannelSdk.getInstance().deleteAccount();
    }

    public void loadSysSubscribe() {
        ChannelSdk.getInstance().loadSysSubscribe();
    }

    /**
     * The area info is ignored; verify reads the currency from PayManager.
     */
    public void areaSelect(String areaInfo) {
        loginVerify();
    }

    @Override
    public void login() {
        ChannelSdk.getInstance().login(new LoginCallback() {
            @Override
            public void onLoginSuccess(OrderInfo result) {
                mUid = result.uid;
                mSession = result.serverId;
                messageToken = result.productName;
                ServerConfig.setAreaList(result.areaList);
                ServerConfig.setAreaSwitch(result.areaSwitch);
                ServerConfig.setLastAreaCode(result.price);
                ServerConfig.setCurrency(result.currency);
                GwLog.info(CLASS_NAME, "yxd sdk loginResult. uid: " + mUid + ";  AreaSwitch： " + result.areaSwitch);

                // When area switch is 1, area_switch, last_area_code and area_list go to the game,
                // and verify waits for areaSelect. Any other value verifies at once. If building
                // the JSON throws, neither happens.
                if (result.areaSwitch == 1) {
                    JSONObject accountInfo = new JSONObject();
                    try {
                        accountInfo.put("area_switch", result.areaSwitch);
                        accountInfo.put("last_area_code", result.price);
                        accountInfo.put("area_list", new JSONArray(result.areaList));
                        ProxyManager.getInstance().onLoginAreaInfo(accountInfo);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    loginVerify();
                }
            }

            @Override
            public void onLoginFail(int i, String s) {
                onChannelLoginFail(s);
            }
        });

    }

    /**
     * Builds the verify request from the stored login fields. The message token is wrapped in a
     * one-key JSON object, so token abc is sent as {"2001":"abc"}; when the token is empty,
     * message_token stays unset.
     */
    public void loginVerify() {
        RequestLoginYsdData requestLoginData = new RequestLoginYsdData(mContext);
        requestLoginData.uid = mUid;
        requestLoginData.yxdtoken = mSession;
        if (!TextUtils.isEmpty(messageToken)) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("2001", messageToken);
                requestLoginData.message_token = jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // A null currency becomes "USD"; an empty string is sent as it is.
        String currency = PayManager.getInstance().getCurrency();
        if (currency == null) {
            GwLog.info(CLASS_NAME, "游戏currency传空，默认 usd");
            currency = "USD";
        }
        requestLoginData.currency = currency;
        // Only a success handler is supplied. comp_uid is stored first because both deep-link
        // reports send it.
        loginToSdkServer(requestLoginData, new hdod.vry.reeaheavr.channel.LoginCallback() {
            @Override
            public void onLoginChannelSuccess(ResponseDataLoginVerify channelLoginResult) {
                mCompUid = channelLoginResult.comp_uid;
                if (fbDdl != null) {
                    fbDdlReport();
                    fbDdl = null;
                }
                // Nulling ggDdlMap afterwards leaves the manager's params in place until clearDdl
                // runs.
                ggDdlMap = DeepLinkManager.getInstance().getParams();
                if (ggDdlMap.size() > 0) {
                    googleDdlReport(ggDdlMap);
                    ggDdlMap = null;
                }
            }
        });
    }

    /**
     * Looks up the channel product id in PayManager's orders JSON. For example, orders
     * {"gem_60":"sku_a"} with productId gem_60 gives sku_a. A null result fails the payment with
     * code -1 before any channel call.
     */
    @Override
    protected void parseChannelPayInfo(ResponseDataOrderBase order, PayParam payInfo) {
        GwLog.info(CLASS_NAME, "parseChannelPayInfo ,order_id: " + order.order_id);
        String productId = payInfo.productId;
        String sdkProductId = null;

        try {
            JSONObject orders = PayManager.getInstance().getOrders();

            if (orders != null) {
                GwLog.info(CLASS_NAME, "orders 不为空 ");
                // getString throws when productId has no entry. The catch then leaves sdkProductId
                // null, so payment stops below and the game hears a pay failure.
                sdkProductId = orders.getString(productId);
            } else {
                // With no orders table, googleProduct is used only in test mode.
                if (ProxyManager.getInstance().isTest()) {
                    GwLog.info(CLASS_NAME, "demo测试，productId 设置默认值 qddProduct 参数的值");
                    sdkProductId = payInfo.googleProduct;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        GwLog.info(CLASS_NAME, "pay onGetCpid, productId: " + sdkProductId + ", info: " + payInfo);
        if (sdkProductId == null) {
            GwLog.info(CLASS_NAME, "productId 为空，请检查配置 ");
            onChannelPayFail("-1", "productId 为空，请检查配置");
            return;
        }
        // The remaining fields copy the game's pay parameters. The server order id becomes the cp
        // order id, and payWay is sent as a string, so 2 becomes "2".
        PayInfo sdkPayInfo = new PayInfo();
        sdkPayInfo.setUserId(mUid);
        sdkPayInfo.setSession(mSession);
        sdkPayInfo.setProductId(sdkProductId);

        sdkPayInfo.setProductName(payInfo.productName);
        sdkPayInfo.setCpOrderId(order.order_id);
        sdkPayInfo.setAmount(payInfo.amount);
        sdkPayInfo.setPayWay("" + payInfo.payWay);
        sdkPayInfo.setExtra(payInfo.extra);
        // serverId and roleLevel must be integer strings. Integer.parseInt throws
        // NumberFormatException on anything else, null included, and the method then leaves before
        // paying.
        sdkPayInfo.setServerId(Integer.parseInt(payInfo.serverId));
        sdkPayInfo.setServerName(payInfo.serverName);
        sdkPayInfo.setRoleId(payInfo.roleId);
        sdkPayInfo.setRoleName(payInfo.roleName);
        sdkPayInfo.setRoleLevel(Integer.parseInt(payInfo.roleLevel));
        sdkPayInfo.setCurrency(payInfo.currency);
        sdkPayInfo.setSubscribe(payInfo.type);
        // Success reports the original PayParam; failure reports code -1 with the SDK's message.
        ChannelSdk.getInstance().pay(mContext, sdkPayInfo, new PayCallback() {
            @Override
            public void onPaySuccess(String message) {
                onChannelPaySuccess(payInfo);
            }

            @Override
            public void onPayFail(String message) {
                onChannelPayFail("-1", message);
            }
        });
    }

    // Not used by this channel.
    public void notification(int code, int currentState) {
    }


    /**
     * Deep-link data is cleared before the switch, so nothing gathered for the old account is sent
     * after the next verify.
     */
    public void switchAccount() {
        clearDdl();
        ChannelSdk.getInstance().switchAccount();
    }

    /**
     * Null or empty params are logged and never reach the SDK.
     */
    public void uploadEvent(String params) {
        GwLog.info(CLASS_NAME, "uploadEvent params: " + params);

        if (params == null || params.isEmpty()) {
            return;
        }
        ChannelSdk.getInstance().uploadEvent(params);
    }

    public void preLoadProduct(List<String> productList, List<String> subProductList) {
        ChannelSdk.getInstance().preloadProduct(productList, subProductList);
    }
    public void showPlayStoreScoreUi(Activity activity) {
        ChannelSdk.getInstance().showPlayStoreScoreUi(activity);
    }
}

/*
 * Chooses a payment path for a validated order and carries it out, kept as one lazily created
 * instance. pay checks the order, routePayment picks the subscription, product or floating-window
 * path, and the two order paths call createOrder. createOrder posts the order on the facade's
 * executor, then reports a GWC success, starts Google Play billing on the UI thread, or opens a
 * web payment dialog. attachActivity must run first, because createOrder and launchSdkPay use the
 * stored activity. Failures go to the facade through showError.
 */
package sdk.internal.core.pay;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.mivivan.sdk.utils.HttpPoster;
import com.mivivan.sdk.utils.LogUtils;
import com.mivivan.sdk.utils.SdkHelper;
import com.mivivan.sdk.utils.UiUtils;
import com.mivivan.sdk.view.widget.BaseWebView;

import sdk.platform.app.config.ApiUrls;
import game.sdk.core.config.GameConfig;
import game.sdk.core.config.PayConstants;
import gamesdk.core.internal.facade.SdkFacade;
import sdk.game.core.pay.ui.FloatingPayWindow;
import sdkcore.platform.common.net.DefaultRequestParams;
import game.sdk.core.model.RequestParams;
import game.sdk.core.ui.dialog.WebDialog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentManager {

    /**
     * Holds the dialog from the most recent openWebPay; each call replaces it, and closeWebDialog
     * closes it.
     */
    private WebDialog webDialog;
    /**
     * Null until attachActivity runs. It is read from the executor thread in createOrder and when
     * the floating window opens.
     */
    private Activity activity = null;
    private static String TAG = "dvheggdde";

    private static PaymentManager instance;

    /**
     * type selects what follows a successful order. subscribe is sent as an extra parameter only
     * when it is non-empty.
     */
    private void createOrder(final PayInfo payInfo, final String url, final String type, final String subscribe) {

        LogUtils.logInfo(TAG, "createOrder type :" + type);

        final RequestParams params = buildOrderParams(payInfo, subscribe);

        SdkFacade.getInstance().showLoading();
        SdkFacade.executor.execute(new Runnable() {
            @Override
            public void run() {
                final String response = HttpPoster.post(url, params.buildSignedParams(),1);
                SdkFacade.getInstance().dismissLoading();

                LogUtils.logInfo(TAG, "createOrderId:", response);

                if (null != response && response.contains("status") &&response.contains("data")) {
                    //解析返回数据
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // getInt throws when "status" is missing or not numeric. The catch below
                        // turns that into the generic order failure.
                        int status = jsonObject.getInt("status");
                        String message = jsonObject.optString("message", "fail");
                        if (0 != status) {
                            showError("支付失败，订单创建失败");
                            SdkHelper.dispatchMessage(message);
                            return;
                        }
                        // A GWC order counts as paid as soon as status is 0. "data" is not read,
                        // and no order ID is stored.
                        if (payInfo.getCurrency().equals(PayConstants.gwcCurrency)) {
                            LogUtils.logInfo(TAG, "GWC币支付成功");
                            notifyPaySuccess("GWC币支付成功");
                            return;
                        }

                        // getJSONObject throws if "data" is not an object, which also ends in the
                        // catch.
                        JSONObject dataObj = jsonObject.getJSONObject("data");
                        String orderId = dataObj.optString("order_id");
                        String orderUrl = dataObj.optString("url");
                        payInfo.setOrderId(orderId);
                        String env=dataObj.optString("env", "prod");
                        payInfo.setEnv(env);

                        // payForSubscribe and payForProduct both pass "22", so the web path is
                        // reached only through payWithType with another type.
                        if ("22".equals(type) ) {
                            // Runs on the executor thread here, so postSubmitOrder moves the
                            // billing start onto the UI thread.
                            postSubmitOrder(activity, payInfo);
                        } else {
                            if (!TextUtils.isEmpty(orderUrl)) {
                                openWebPay(activity, orderUrl);
                            } else {
                                LogUtils.logInfo(TAG, "订单信息异常");
                                showError("订单信息异常");
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showError("支付失败，订单创建失败");
                    }
                } else {
                    showError("支付失败，订单创建失败");
                    SdkHelper.reportNetError(PaymentManager.this.activity);
                }

            }
        });
    }

    /**
     * 选择用哪个通道支付
     */
    private void routePayment(PayInfo payInfo) {

        LogUtils.logInfo(TAG, "payInfo.getAuditStatus: " + payInfo.getAuditStatus());

        // The checks run in order: a subscription flag first, then audit status 1 or GWC currency,
        // then the server's zfmode list.
        if (PayConstants.payChannel.equals(payInfo.getSubscribe())) {
            LogUtils.logInfo(TAG, "订阅计费点");
            payForSubscribe(payInfo);
            return;
        }


        if (payInfo.getAuditStatus() == 1 || payInfo.getCurrency().equals(PayConstants.gwcCurrency)) {
            payForProduct(payInfo);
            return;
        }

        // zfmode is a comma-separated list. "22" gives payForProduct, "22,33" gives the floating
        // window, and a missing or empty value gives payForProduct.
        String supportPay = GameConfig.userInfo.get("zfmode");
        LogUtils.logInfo(TAG, "supportP：" + supportPay);
        if (!TextUtils.isEmpty(supportPay)) {
            String[] support = supportPay.split(",");

            // A value made only of commas splits to an empty array, so neither branch runs and no
            // payment starts.
            if (support.length > 1) {
                launchSdkPay(payInfo);
            } else if (support.length == 1) {
                String payType = support[0];
                if (payType.equals("22")) {
                    payForProduct(payInfo);
                } else {
                    launchSdkPay(payInfo);
                }
            }

        } else {
            payForProduct(payInfo);
        }


    }


    private void startGooglePay(PayInfo payInfo) {
        GooglePayManager.getInstance().startPayment(payInfo);
    }

    /**
     * Optional fields are sent only when non-empty. cp_order_id is trimmed, and amount and
     * server_id are sent as decimal strings, so 600 becomes "600".
     */
    private RequestParams buildOrderParams(PayInfo payInfo, String subscribe) {
        RequestParams params = new DefaultRequestParams();

        params.putParam("currency", payInfo.getCurrency());
        params.putParam("product_id", payInfo.getProductId());

        params.putParam("product_name", payInfo.getProductName());

        if (!TextUtils.isEmpty(payInfo.getProductDetail())) {
            params.putParam("product_detail", payInfo.getProductDetail());
        }
        if (!TextUtils.isEmpty(payInfo.getCpOrderId())) {
            params.putParam("cp_order_id", payInfo.getCpOrderId().trim());
        }

        params.putParam("amount", String.valueOf(payInfo.getAmount()));
        if (null != payInfo.getExtra() && payInfo.getExtra().length() > 0) {
            params.putParam("extra", payInfo.getExtra());
        }
        params.putParam("server_id", String.valueOf(payInfo.getServerId()));
        params.putParam("role_id", payInfo.getRoleId());

        if (null != payInfo.getServerName() && payInfo.getServerName().length() > 0) {
            params.putParam("server_name", payInfo.getServerName());
        }

        if (null != payInfo.getRoleName() && payInfo.getRoleName().length() > 0) {
            params.putParam("role_name", payInfo.getRoleName());
        }


        // The token comes from the logged-in user data and is sent even when that map has no
        // entry.
        params.putParam("yxdtoken", GameConfig.userInfo.get("yxdtoken"));

        if (!TextUtils.isEmpty(subscribe)) {
            params.putParam("subscribe", subscribe);
        }


        return params;
    }


    private void postSubmitOrder(final Context context, final PayInfo payInfo) {

        SdkFacade.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startGooglePay(payInfo);
            }
        });
    }



    private void launchSdkPay(PayInfo payInfo) {
        FloatingPayWindow.getInstance().showFloatingWindow(activity, payInfo);

    }

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized PaymentManager getInstance() {
        if (null == instance) {
            instance = new PaymentManager();
        }
        return instance;
    }

    /**
     * 支付成功回调
     */
    public void notifyPaySuccess(String message) {
        SdkFacade.getInstance().notifyPaySuccess(message);
    }

    /**
     * Sends no subscribe parameter. Any type other than "22" leads to the web payment page once
     * the order is created.
     */
    public void payWithType(PayInfo payInfo, String url, String type) {
        createOrder(payInfo, url, type, null);
    }




    public void loadSubscription() {
        UiUtils.openSubscriptions(SdkFacade.getInstance().getActivity());
    }


    public void closeWebDialog() {
        LogUtils.logInfo(TAG, "closeWebViewDialog");

        // The dialog is cancelled only while it is showing, so repeated calls do nothing.
        if (null != webDialog) {
            //获取当前web页面的dialog,隐藏dialog
            if (webDialog.isShowing()) {
                webDialog.cancel();
            }
        }
    }


    /**
     * Validation runs before the double-click check, so an invalid order always reports "参数异常". A
     * rapid repeat of a valid order returns silently.
     */
    public void pay(Context context, PayInfo payInfo) {


        if (!payInfo.isValid()) {
            showError("参数异常");
            return;
        }

        if (SdkHelper.isDoubleClick()) {
            LogUtils.logInfo(TAG, "isDoubleClick=true");
            return;
        }

        this.routePayment(payInfo);
    }

    /**
     * Queries both in-app and subscription purchases through the Google billing manager.
     */
    public void resetState() {
        GooglePayManager.getInstance().queryInAppPurchases();
        GooglePayManager.getInstance().querySubscriptionPurchases();
    }

    /**
     * Also initialises the Google billing manager with this activity, so it must be called before
     * preloadProducts or any payment.
     */
    public void attachActivity(Activity activity) {
        this.activity = activity;
        GooglePayManager.getInstance().init(activity);
    }


    /**
     * Runs on the activity's UI thread because createOrder calls it from the executor. The
     * continue callback closes the dialog through closeWebDialog.
     */
    public void openWebPay(final Activity activity, final String url) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webDialog = WebDialog.create(activity, url, "");
                webDialog.show();
                webDialog.webView.setContinueSuccessCallBack(new BaseWebView.ContinueCallback() {
                    @Override
                    public void onContinue(String message) {
                        LogUtils.logInfo(TAG, "continueSuccess");
                        closeWebDialog();
                    }
                });
            }
        });
    }

    /**
     * Differs from payForProduct only in the subscribe flag sent with the order:
     * PayConstants.flagSet here.
     */
    public void payForSubscribe(PayInfo payInfo) {
        String type = "22";
        String url = ApiUrls.payOrderUrl();
        createOrder(payInfo, url, type, PayConstants.flagSet);
    }

    public void showError(String msg) {
        SdkFacade.getInstance().notifyPayError(msg);
    }

    public void preloadProducts(List<String> inappList, List<String> subList) {
        GooglePayManager.getInstance().preloadProducts(inappList, subList);
    }

    /**
     * Sends PayConstants.loginMode as the subscribe parameter; the type "22" leads to Google Play
     * billing after the order is created.
     */
    public void payForProduct(PayInfo payInfo) {
        String type = "22";
        String url = ApiUrls.payOrderUrl();
        createOrder(payInfo, url, type, PayConstants.loginMode);
    }


}

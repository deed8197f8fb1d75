/*
 * Wraps the Google Play Billing client to sell one-time products and subscriptions for an SDK.
 * init builds one BillingClient bound to purchasesUpdatedListener and connects it. preloadProducts
 * fills productDetailsCache, and startPayment takes a product from that cache, or queries it live,
 * before launchPurchaseFlow opens the purchase screen. Results arrive in onPurchasesUpdated:
 * subscriptions are acknowledged, while in-app products go to server verification in
 * handlePurchaseReceipt and are then consumed, and every outcome reaches PaymentManager through
 * notifyPayResult. Callbacks share currentOrderId, orderMap, checkOrderCode and
 * lastPurchaseIsSubscription, and init must run before other public methods because billingClient
 * stays null until then.
 */
package sdk.internal.core.pay;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.ArrayMap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.mivivan.sdk.login.UserInfo;
import com.mivivan.sdk.utils.LogUtils;
import com.mivivan.sdk.utils.ResourceUtils;
import com.mivivan.sdk.utils.ParamValidator;
import com.mivivan.sdk.utils.SdkHelper;
import com.mivivan.sdk.utils.HttpPoster;
import game.sdk.core.model.RequestParams;
import sdk.platform.app.config.ApiUrls;
import game.sdk.core.config.PayConstants;
import gamesdk.core.internal.facade.SdkFacade;
import gamesdk.core.internal.tracking.EventTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 谷歌支付管理
 */
public class GooglePayManager{

    /**
     * True while leftover purchases are being recovered through queryInAppPurchases, which
     * suppresses the loading indicator in handlePurchaseReceipt; startPayment resets it to false.
     */
    private boolean queryInProgress;
    /**
     * Set only by startPayment; notifyPayResult forwards nothing while it is null, and the consume
     * and acknowledge callbacks report to the caller only when it has an entry in orderMap.
     */
    private static String currentOrderId = null; //当前订单ID

    private static final String TAG = "vhve";

    /**
     * Null until init; built once there and reused by every later call.
     */
    private BillingClient billingClient = null;
    /**
     * One shared instance created on first getInstance call; productDetailsCache and
     * checkOrderCode live on it, while order state and the subscription flag are static.
     */
    private static GooglePayManager instance;

    /**
     * A purchase result counts as belonging to the current order only when orderMap holds an entry
     * for currentOrderId.
     */
    private static HashMap<String, PayInfo> orderMap = new HashMap<String, PayInfo>();//订单信息，key:orderId, value:PayInfo

    /**
     * Stored by init and cast to Activity in launchPurchaseFlow, so it must be an Activity for a
     * purchase screen to open; it also supplies the string resource and event tracking context.
     */
    private static Context appContext;

    public static GooglePayManager getInstance() {
        if (instance == null) {
            instance = new GooglePayManager();
        }
        return instance;
    }

    // 根据后台产品编号缓存的商品数据
    private Map<String, ProductDetails> productDetailsCache = new ArrayMap<String, ProductDetails>();

    /**
     * Carries the server verdict from handlePurchaseReceipt into the consume callback: -1 means no
     * verdict yet, only 0 is reported as success, and it is reset to -1 after each consume.
     */
    private int checkOrderCode = -1;

    // 支付渠道状态的监听
    private BillingClientStateListener billingStateListener = new BillingClientStateListener() {
        // Reconnects at once on disconnect; connectBillingClient returns early when the client is
        // already ready, so a repeated callback does not start a second connection.
        @Override
        public void onBillingServiceDisconnected() { // 谷歌失去连接时的回调
            LogUtils.logInfo(TAG, "谷歌失去连接 onBillingServiceDisconnected");
            connectBillingClient();
        }

        // The setup outcome is only logged; callers learn the state from billingClient.isReady(),
        // and the public methods call notifyGoogleUnavailable when it is false.
        @Override
        public void onBillingSetupFinished(@NonNull BillingResult billingResult) { // 连接完成回调
            int responseCode = billingResult.getResponseCode();
            String debugMessage = billingResult.getDebugMessage();
            LogUtils.logInfo(TAG, "onBillingSetupFinished:" + responseCode + " " + debugMessage);
            if (responseCode == BillingClient.BillingResponseCode.OK) { // 回调OK状态 连接成功
                LogUtils.logInfo(TAG, "BillingService is SetupFinished-- 谷歌连接成功");

            } else { // 谷歌连接失败
                LogUtils.logInfo(TAG, "谷歌连接失败responseCode：" + responseCode);
            }
        }
    };

    private PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        // Receives the results of launchBillingFlow and handles only the first purchase in the
        // list.
        @Override
        public void onPurchasesUpdated(@NonNull BillingResult billingResult,
                                       @Nullable List<Purchase> purchases) {
            int responseCode = billingResult.getResponseCode();
            String debugMessage = billingResult.getDebugMessage();
            LogUtils.logInfo(TAG, "支付结果回调 onPurchasesUpdated PurchaseState-->" + "PURCHASED"
                    + " onPurchasesUpdated responseCode=" + responseCode + " " + debugMessage);
            // Only OK, ITEM_ALREADY_OWNED and USER_CANCELED lead to a report; any other code is
            // logged above and otherwise ignored.
            switch (responseCode) {
                case BillingClient.BillingResponseCode.OK:
                    if (purchases != null && purchases.size() > 0) {
                        Purchase purchase = purchases.get(0);
                        try {
                            JSONObject jsonObject = new JSONObject(purchase.getOriginalJson());
                            String qdProductId = jsonObject.optString("productId", "");
                            // A product id from the purchase JSON that contains
                            // PayConstants.payTopic is treated as a subscription, which is the
                            // same test startPayment uses to choose the SUBS query type.
                            if(qdProductId.contains(PayConstants.payTopic)){
                                // 订阅
                                handleSubscriptionPurchase(purchase);

                            } else {
                                // 普通内购
                                handleInAppPurchase(purchases.get(0));
                            }
                        } catch (JSONException e) {
                            return;
                        }
                    } else {
                        notifyPayResult(10006, "purchases empty");
                    }
                    break;
                // The owned item blocks a new purchase, so a failure is reported and
                // recheckUnconsumedPurchases then processes the leftover purchase, letting a
                // one-time item be consumed and bought again.
                case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                    LogUtils.logInfo(TAG, "已经购买未消耗 PurchaseState-->" + "." +
                            "ITEM_ALREADY_OWNED.");
                    notifyPayResult(10006, "item already owned");
                    recheckUnconsumedPurchases();
                    break;
                case BillingClient.BillingResponseCode.USER_CANCELED:
                    LogUtils.logInfo(TAG, "取消支付 PurchaseState-->" + "." +
                            "USER_CANCELED.");
                    notifyPayResult(10006, "user canceled");
                    break;
            }
        }
    };

    //发起购买
    private void launchPurchaseFlow(PayInfo payInfo, ProductDetails productDetails) {
        // Builds the billing flow for one product and launches it; the purchase itself is reported
        // later in purchasesUpdatedListener.
        LogUtils.logInfo(TAG, "payGoogle 调起谷歌支付, productDetails: " + productDetails);

        // The order id is embedded in the flow params below, so without it no purchase is started
        // and nothing is reported.
        if (payInfo.getOrderId() == null) {
            LogUtils.logInfo(TAG, "orderId 为空，请检查接入代码");
            return;
        }
        // One-time products have no offer token, so it stays empty and is not set; for a
        // subscription the first offer's token is used, and an empty offer list also leaves it
        // unset.
        String offerToken = "";
        // 订阅
        if (BillingClient.ProductType.SUBS.equals(productDetails.getProductType())) {
            List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetails = productDetails.getSubscriptionOfferDetails();
            if (subscriptionOfferDetails.size() > 0) {
                offerToken = subscriptionOfferDetails.get(0).getOfferToken();
            }
            // Recorded so that a later ITEM_ALREADY_OWNED recheck queries the same product type as
            // this launch.
            lastPurchaseIsSubscription = true;
        } else {
        // 一次性
            lastPurchaseIsSubscription = false;
        }
        // For order A1 with env "test" this builds {"order_id":"A1","env":"test"}; an empty env is
        // left out, giving {"order_id":"A1"}.
        JSONObject deObfuscatedData = new JSONObject();
        try {
            deObfuscatedData.put("order_id", payInfo.getOrderId());
            if(!TextUtils.isEmpty(payInfo.getEnv())){
                deObfuscatedData.put("env", payInfo.getEnv());
            }
        } catch (JSONException e) {
            return;
        }

        BillingFlowParams.ProductDetailsParams.Builder builder = BillingFlowParams.ProductDetailsParams.newBuilder();
        builder.setProductDetails(productDetails);
        if (!TextUtils.isEmpty(offerToken)) {
            builder.setOfferToken(offerToken);
        }
        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
        productDetailsParamsList.add(builder.build());
        // The user id and the order JSON are placed in the account and profile id fields, which
        // the library returns with the resulting Purchase, so the order travels with the purchase.
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .setObfuscatedAccountId(UserInfo.getUserId())
                .setObfuscatedProfileId(deObfuscatedData.toString())
                .build();
        LogUtils.logInfo(TAG, "launchBillingFlow：" + productDetails.getDescription());
        // The returned BillingResult covers only opening the purchase screen; the purchase outcome
        // arrives in onPurchasesUpdated.
        BillingResult result = billingClient.launchBillingFlow((Activity) appContext, billingFlowParams);

        int responseCode = result.getResponseCode();
        String debugMessage = result.getDebugMessage();
        LogUtils.logInfo(TAG, "launchBillingFlow-->" + "BillingResponseCode" + "." + responseCode
                + " debugMessage=" + debugMessage);
        // Only service and availability failures are reported here, as Google being unavailable;
        // other launch codes produce no report from this method.
        switch (responseCode) {
            case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                notifyGoogleUnavailable();
                break;
            default:
                break;
        }
    }

    //处理服务端发货
    private void handlePurchaseReceipt(String receipt, Purchase purchase) {
        // Sends the signed purchase receipt to the server, and consumes the purchase only if the
        // server's status is neither 8 nor 9.
        LogUtils.logInfo(TAG, "paymentInspection 通知发货");
        final RequestParams params = new RequestParams();
        params.putParam("receipt", receipt);
        LogUtils.logInfo(TAG, "google >>>receipt:" + receipt);
        LogUtils.logInfo(TAG, "google paymentInspection, data: " + params);
        // Invalid parameters are reported as a failure before any network request is made.
        if (!ParamValidator.validateParams(params)) {
            LogUtils.logInfo(TAG, "参数异常，重启应用再试");
            notifyPayResult(10006, "参数异常");
            return;
        }
        // The loading indicator appears only for purchases the user just made; recovery runs
        // started by queryInAppPurchases show none.
        if (!queryInProgress) {
            SdkFacade.getInstance().showLoading();
        }
         SdkFacade.executor.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on SdkFacade.executor, so the request does not run on the calling thread;
                // an empty response counts as a lost order and leaves the purchase unconsumed.
                String result = HttpPoster.post(ApiUrls.googlePayUrl(), params.buildSignedParams(),
                        3);
                if (!queryInProgress) {
                    SdkFacade.getInstance().dismissLoading();
                }
                LogUtils.logInfo(TAG, "订单验证结果 google paymentInspection, result: " + result);
                if (TextUtils.isEmpty(result)) {
                    notifyPayResult(10006, "pay lose order");
                    return;
                }
                try {
                    // A missing status defaults to 8 and fails. With {"status":0}, checkOrderCode
                    // becomes 0, the purchase is consumed and success is reported. With
                    // {"status":9}, failure is reported and the purchase stays unconsumed, so a
                    // later queryInAppPurchases returns it again.
                    int checkStatus = new JSONObject(result).optInt("status",
                            8);// 缺省按 8 处理
                    // Stored before consuming because the consume callback reads it to choose
                    // between success and "order verify fail".
                    checkOrderCode = checkStatus;
                    if(checkStatus == 8 || checkStatus == 9){
                        notifyPayResult(10006, "pay lose order");
                        return;
                    }
                    consumeInAppPurchase(purchase);

                } catch (Exception e) {
                    notifyPayResult(10006, "Google Pay Finsh Callback Exception");
                    e.printStackTrace();
                }

            }

        });

    }

    /**
     * Starting a connection only when the client is not ready keeps repeated init calls and
     * disconnect callbacks from opening parallel connections.
     */
    private void connectBillingClient() {
        if (billingClient.isReady()) { /* SDK中是否链接 */
            LogUtils.logInfo(TAG, "billingClient.isReady");
            return; /* 链接了 不再执行 */
        }
        billingClient.startConnection(billingStateListener); /* 执行链接 */
    }

    /**
     * Scans the cached values for a matching product id; since the keys are product ids too, this
     * finds the same entry a direct lookup would, and it returns null when the product was never
     * preloaded, which makes startPayment query it live.
     */
    private ProductDetails findCachedProductDetails(String qdProductId) {
        LogUtils.logInfo(TAG, "getDkuDetailsForPayCode qdProductId：" + qdProductId);
        for(String productId : productDetailsCache.keySet()){
            ProductDetails productDetails = productDetailsCache.get(productId);
            if(productDetails.getProductId().equals(qdProductId)){
                return productDetails;
            }
        }
        return null;
    }


    /**
     * Static and false by default, so a recheck before any launch queries one-time purchases.
     */
    private static boolean lastPurchaseIsSubscription = false;

    // 最近一次发起的是否为订阅商品
    private boolean isSubscription(){
        return lastPurchaseIsSubscription;
    }

    // 处理订阅商品
    private void handleSubscriptionPurchase(Purchase purchase){
        // Subscriptions are acknowledged rather than consumed and are not sent to the server here;
        // purchases that are already acknowledged or not in the PURCHASED state produce no
        // callback at all.
        LogUtils.logInfo(TAG, "subsHandlePurchase 订阅确认，isAcknowledge：" + purchase.isAcknowledged());
        // An unready client returns here without any report to the caller.
        if (!billingClient.isReady()) {
            LogUtils.logInfo(TAG, "subsHandlePurchase,  谷歌未初始化");
            return;
        }
        if (Purchase.PurchaseState.PURCHASED == purchase.getPurchaseState()) {
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams,
                        new AcknowledgePurchaseResponseListener() {
                            @Override
                            public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                                LogUtils.logInfo(TAG, "onAcknowledgePurchaseResponse 订阅确认响应 ResponseCode： " + billingResult.getResponseCode()
                                        + "  ; message: " + billingResult.getDebugMessage());
                                // Success is reported only when the current order is registered;
                                // subscriptions recovered by querySubscriptionPurchases with no
                                // current order are acknowledged silently.
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    LogUtils.logInfo(TAG, "subsHandlePurchase 订阅确认成功");
                                    PayInfo pp = orderMap.get(currentOrderId);
                                    if (currentOrderId != null && pp != null) {
                                        // 通知成功
                                        notifyPayResult(10007, "success");
                                    }
                                }
                            }
                        });
            }
        }
    }

    // 非订阅商品回调处理
    private void handleInAppPurchase(Purchase purchase){
        // Wraps the purchase's original JSON and signature into a receipt object with
        // RESPONSE_CODE set to OK and passes it to handlePurchaseReceipt, so the server receives
        // the signed purchase data.
        LogUtils.logInfo(TAG, "checkPurchaseState 订单验证   ");
        if (Purchase.PurchaseState.PURCHASED == purchase.getPurchaseState()) {
            LogUtils.logInfo(TAG, "onPurchasesUpdated, PurchaseState-->" + "." + "PURCHASED purchases" +
                    ".getOriginalJson: " + purchase.getOriginalJson());
            try {
                // 进入服务端验证环节
                JSONObject deObfuscatedData;
                deObfuscatedData = new JSONObject();
                deObfuscatedData.put("RESPONSE_CODE",
                        BillingClient.BillingResponseCode.OK);
                deObfuscatedData.put("INAPP_PURCHASE_DATA", purchase.getOriginalJson());
                deObfuscatedData.put("INAPP_DATA_SIGNATURE", purchase.getSignature());
                handlePurchaseReceipt(deObfuscatedData.toString(), purchase);
            } catch (Exception e) {
                // 通知支付异常
                notifyPayResult(10006, "Analysis of Google bill exception");
                e.printStackTrace();
            }
        } else if (Purchase.PurchaseState.PENDING == purchase.getPurchaseState()) {
            LogUtils.logInfo(TAG, "PurchaseState-->" + ".PENDING.");
            notifyPayResult(10006, "pending state");
        } else if (Purchase.PurchaseState.UNSPECIFIED_STATE == purchase.getPurchaseState()) {
            LogUtils.logInfo(TAG, "PurchaseState-->" + ".UNSPECIFIED_STATE.");
            notifyPayResult(10006, "unspecifiled state");
        } else {
            notifyPayResult(10006, "unknown error");
        }
    }

    /**
     * 初始化Google Pay相关的东西
     * @param context
     */
    public void init(Context context){
        // Every call replaces appContext, but the client is built only once, so later calls just
        // reconnect; binding purchasesUpdatedListener here routes all purchase results through it.
        LogUtils.logInfo(TAG, "init Google Pay.");
        appContext = context;
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(context).setListener(purchasesUpdatedListener)
                    .enablePendingPurchases().build();
        }
        connectBillingClient();    // 初始化连接
    }

    /**
     * Queries details for the ids under one product type and caches them asynchronously, so a
     * startPayment made before the callback fires falls back to a live query; a null or empty list
     * does nothing.
     */
    public void queryProductDetails(List<String> productList, String productType){

        if(productList == null || productList.isEmpty()){
            LogUtils.logInfo(TAG, "productList is empty。 productType :" + productType);
            return;
        }

        LogUtils.logInfo(TAG, "queryDetailsByType productType： " + productType
                + " ;productList，size: " + productList.size());
        // An unready client is reported through notifyGoogleUnavailable and nothing is queried.
        if (!billingClient.isReady()) {
            notifyGoogleUnavailable();
            LogUtils.logError("谷歌服务器未链接，请检查谷歌三件套环境");
            return;
        }
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (int i = 0; i < productList.size(); i++) {
            QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productList.get(i))
                    .setProductType(productType)
                    .build();
            products.add(product);
        }
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(products)
                        .build();
        // 异步查询
        billingClient.queryProductDetailsAsync(
                queryProductDetailsParams,
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(@NonNull BillingResult billingResult,
                                                         @NonNull List<ProductDetails> productDetailsList) {
                        LogUtils.logInfo(TAG, "onProductDetailsResponse code:" + billingResult.getResponseCode()
                                + " " + billingResult.getDebugMessage()
                                + " productDetailsList: " + productDetailsList);
                        // Failed or empty responses are only logged; each detail is stored under
                        // its product id, replacing any earlier entry for that id.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && productDetailsList.size() > 0) {
                            for(ProductDetails productDetails : productDetailsList){
                                productDetailsCache.put(productDetails.getProductId(), productDetails);
                            }
                        }
                    }
                }
        );
    }

    /**
     * 预加载商品信息
     * @param inappList
     * @param subList
     */
    public void preloadProducts(List<String> inappList, List<String> subList) {
        // Checking readiness here gives one unavailable report instead of one from each of the two
        // queryProductDetails calls; null lists are fine because queryProductDetails returns early
        // on them.
        LogUtils.logInfo(TAG, "preloadProduct 预加载商品");
        if (!billingClient.isReady()) {
            notifyGoogleUnavailable();
            LogUtils.logInfo(TAG, "2谷歌服务器未链接，请检查谷歌三件套环境");
            return;
        }
        queryProductDetails(inappList, BillingClient.ProductType.INAPP);
        queryProductDetails(subList, BillingClient.ProductType.SUBS);
    }

    /**
     * 开始支付
     * @param payInfo
     */
    public synchronized void startPayment(PayInfo payInfo) {
        // Starting a user purchase ends recovery mode, so the loading indicator shows again, and
        // registers the order before anything else so callbacks can match it.
        LogUtils.logInfo(TAG, "startGooglePay");
        queryInProgress = false;
        currentOrderId = payInfo.getOrderId();
        orderMap.put(payInfo.getOrderId(), payInfo);

        final String qdProductId = payInfo.getProductId();
        // These missing-id cases return without a report; with a null order id notifyPayResult
        // would forward nothing anyway.
        if (qdProductId == null || currentOrderId == null) {
            LogUtils.logInfo(TAG, "qdProductId 或 orderId 为空，请检查接入代码");
            return;
        }
        if (!billingClient.isReady()) {
            notifyGoogleUnavailable();
            LogUtils.logInfo(TAG, "1谷歌服务器未链接，请检查谷歌三件套环境");
            return;
        }

        // A cache hit launches the purchase flow right away on this thread.
        ProductDetails productDetails = findCachedProductDetails(qdProductId);
        if(productDetails != null){
            LogUtils.logInfo(TAG, "缓存已经有产品信息，开始调起谷歌内购");
            launchPurchaseFlow(payInfo, productDetails);
            return;
        }

        // 缓存中没有该商品, 进行实时查询
        LogUtils.logInfo(TAG, "启动时没有查询成功，再实时去查询");
        // The live query guesses the product type from the id using the same payTopic test as
        // onPurchasesUpdated, launches with the first result, and only logs a failed lookup.
        String productType = BillingClient.ProductType.INAPP;
        if (payInfo.getProductId().contains(PayConstants.payTopic)){
            productType = BillingClient.ProductType.SUBS;
        }
        LogUtils.logInfo(TAG, "productType： " + productType);
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                .setProductId(payInfo.getProductId())
                .setProductType(productType)
                .build();
        products.add(product);

        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(products)
                        .build();
        // 异步查询
        billingClient.queryProductDetailsAsync(
                queryProductDetailsParams,
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(@NonNull BillingResult billingResult,
                                                         @NonNull List<ProductDetails> productDetailsList) {
                        LogUtils.logInfo(TAG, "onProductDetailsResponse code:" + billingResult.getResponseCode()
                                + "；  Message： " + billingResult.getDebugMessage()
                                + " productDetailsList: " + productDetailsList);
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && productDetailsList != null && productDetailsList.size() > 0) {
                            ProductDetails productDetails = productDetailsList.get(0);
                            launchPurchaseFlow(payInfo, productDetails);
                        } else {
                            LogUtils.logInfo(TAG, "谷歌产品信息实时查询失败");
                        }
                    }
                }
        );
    }

    /**
     * Shows the localized "yxd_google_unavailable" string through SdkHelper, then reports a
     * failure to the caller.
     */
    public void notifyGoogleUnavailable() {
        SdkHelper.dispatchMessage(ResourceUtils.getString(appContext, "yxd_google_unavailable"));
        notifyPayResult(10006, "google play unavailable.");
    }

    /**
     * 消耗掉一笔订单
     */
    public void consumeInAppPurchase(Purchase purchase) {

        // Called on the executor thread after the server accepts a receipt; consuming lets the
        // same one-time product be bought again.
        LogUtils.logInfo(TAG, "consumePurchaseINAPP 开始消耗订单");
        if (!billingClient.isReady()) {
            notifyGoogleUnavailable();
            LogUtils.logInfo(TAG, "3谷歌服务器未链接，请检查谷歌三件套环境");
            return;
        }
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
        ConsumeResponseListener listener = new ConsumeResponseListener() {

            @Override
            public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String outToken) {
                // Only OK is acted on and ERROR is logged; any other response code leaves the
                // purchase unconsumed without a report.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    int responseCode = billingResult.getResponseCode();
                    String debugMessage = billingResult.getDebugMessage();
                    LogUtils.logInfo(TAG, "GWYxdSDK", "onConsumeResponse: " + responseCode + " "
                            + debugMessage);
                    // With a registered current order, checkOrderCode 0 reports success and
                    // records a purchase event from pp.toEventJson(); any other value reports a
                    // failure. A recovered purchase with no current order is consumed without a
                    // report.
                    PayInfo pp = orderMap.get(currentOrderId);
                    if (currentOrderId != null && pp != null) {
                        // 回调cp
                        LogUtils.logInfo(TAG, "消耗完成并回调checkOrderCode：" +checkOrderCode);
                        if (checkOrderCode == 0) {
                            notifyPayResult(10007, "success");
                            EventTracker.getInstance().purchase(appContext,pp.toEventJson());
                        }else{
                            notifyPayResult(10006, "order verify fail");
                        }
                    } else {
                        LogUtils.logInfo(TAG, "处理的是重启后的补单，不回调cp");
                    }
                    // Resetting the verdict keeps it from carrying over to the next purchase.
                    // Querying again chains recovery: leftovers A and B lead to A being consumed,
                    // the query returning B, B being verified and consumed, and an empty query
                    // ending the chain.
                    checkOrderCode = -1;
                    // 继续查询未消耗订单
                    queryInAppPurchases();
                } else if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.ERROR){
                    LogUtils.logInfo(TAG, "消耗失败: ");
                }
            }
        };
        billingClient.consumeAsync(consumeParams, listener);
    }


    /**
     * 订单异常，验证失败，重新消耗掉补单
     */
    public void recheckUnconsumedPurchases() {
        // Chooses the product type from the type of the last launched purchase, because
        // ITEM_ALREADY_OWNED does not say which kind was owned.
        LogUtils.logInfo(TAG, "queryInventoryAsync 已经拥有商品，重新查询未消耗");
        if (!billingClient.isReady()) {
            notifyGoogleUnavailable();
            LogUtils.logInfo(TAG, "4谷歌服务器未链接，请检查谷歌三件套环境");
            return;
        }

        if(isSubscription()){
            querySubscriptionPurchases();
        }else {
            queryInAppPurchases();
        }
    }

    /**
     * 查询未消耗订单（普通计费点）
     */
    public void queryInAppPurchases() {
        // Set before the checks and left true until the next startPayment, so the server
        // verification it triggers runs without the loading indicator.
        queryInProgress = true;
        LogUtils.logInfo(TAG, "执行了查询未消耗 (普通计费点) queryPurchaseINAPPAsync ");
        // The null test in this condition lets an uninitialized client reach the check below,
        // which logs an error instead of throwing.
        if (billingClient != null && !billingClient.isReady()) {
            notifyGoogleUnavailable();
            LogUtils.logInfo(TAG, "4谷歌服务器未链接，请检查谷歌三件套环境");
            return;
        }

        if (billingClient == null) {
            LogUtils.logError("GooglePay failed to initialize.");
            return;
        }

        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                new PurchasesResponseListener()  {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchaseHistoryRecordList) {
                        LogUtils.logInfo(TAG, "onQueryPurchasesResponse code: " + billingResult.getResponseCode()
                                + " " + billingResult.getDebugMessage());
                        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            LogUtils.logInfo(TAG, "未查询到未消耗商品");
                            return;
                        }
                        // An empty result is the normal end of the recovery chain started by
                        // consumeInAppPurchase; each round handles only the first purchase.
                        if(purchaseHistoryRecordList == null || purchaseHistoryRecordList.size() <= 0){
                            return;
                        }

                        // 每次只处理第一笔
                        handleInAppPurchase(purchaseHistoryRecordList.get(0));
                    }
                }
        );
    }

    /**
     * Code 10007 goes to PaymentManager.notifyPaySuccess and any other code to showError, both
     * with the message. Nothing is sent until startPayment has set an order id.
     */
    public void notifyPayResult(int payCode, String errorMsg) {
        LogUtils.logInfo(TAG, "payCallback: code:" + payCode + " msg: " + errorMsg + "; orderId" + currentOrderId);
        if (currentOrderId != null) {
            if (10007 == payCode) {
                PaymentManager.getInstance().notifyPaySuccess(errorMsg);
            } else {
                PaymentManager.getInstance().showError(errorMsg);
            }
        }
    }

    /**
     * 查询未确认的订阅计费点
     */
    public void querySubscriptionPurchases() {
        // Unlike queryInAppPurchases, this does not check readiness and walks every returned
        // subscription instead of one per round.
        LogUtils.logInfo(TAG, "onQueryPurchasesResponse 查询未确认的订阅计费点");
        if (billingClient == null) {
            LogUtils.logInfo(TAG, "GooglePay failed to initialize.");
            return;
        }

        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(
                            @NonNull BillingResult billingResult, @NonNull List<Purchase> purchases) {
                        LogUtils.logInfo(TAG, "onQueryPurchasesResponse, purchases:" + purchases);
                        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            LogUtils.logInfo(TAG, "查询库存失败");
                            return;
                        }
                        for (Purchase purchase : purchases) {
                            // Only purchased subscriptions are passed on, and
                            // handleSubscriptionPurchase acknowledges only those not yet
                            // acknowledged.
                            if (Purchase.PurchaseState.PURCHASED != purchase.getPurchaseState()) {
                                continue;
                            }

                            LogUtils.logInfo(TAG, "查到库存有未确认订阅商品-->" + purchase.getSkus());
                            handleSubscriptionPurchase(purchase);
                        }
                    }
                });
    }
}

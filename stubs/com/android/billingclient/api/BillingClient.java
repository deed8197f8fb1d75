// Stand-in for Google Play Billing (com.android.billingclient): no Play Store here.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Connects at once. Answers come on the main looper, as the real client's do. A purchase flow
 * ends unpaid (USER_CANCELED) unless a test called {@link #setNextPurchase(int)} first. Purchases
 * made stay owned until consumed; consume and acknowledge record the tokens they are given.
 */
public class BillingClient {
    private static final List<Purchase> owned = new CopyOnWriteArrayList<>();
    private static final List<String> consumedTokens = new CopyOnWriteArrayList<>();
    private static final List<String> acknowledgedTokens = new CopyOnWriteArrayList<>();
    private static volatile Integer nextPurchaseState;
    private static int purchaseCount;

    private final PurchasesUpdatedListener listener;
    private volatile boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** Test hook: the next purchase flow is paid, ending in a purchase in this PurchaseState. */
    public static void setNextPurchase(int purchaseState) {
        nextPurchaseState = purchaseState;
    }

    /** Test hook: the tokens consumeAsync was given, in order. */
    public static List<String> getConsumedTokens() {
        return new ArrayList<>(consumedTokens);
    }

    /** Test hook: the tokens acknowledgePurchase was given, in order. */
    public static List<String> getAcknowledgedTokens() {
        return new ArrayList<>(acknowledgedTokens);
    }

    /** Test hook: forgets all purchases, records and a pending setNextPurchase. */
    public static void reset() {
        owned.clear();
        consumedTokens.clear();
        acknowledgedTokens.clear();
        nextPurchaseState = null;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        // This calls back on the caller's thread before startConnection returns, while the library
        // reports setup later, on the main thread.
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "not connected");
        }
        // Unlike the library, no purchase screen opens. The outcome is decided here from the owned
        // purchases and any pending setNextPurchase.
        ProductDetails details = params.productDetailsParamsList.get(0).productDetails;
        final BillingResult answer;
        final List<Purchase> purchases;
        Integer state = nextPurchaseState;
        nextPurchaseState = null;
        if (findOwned(details.getProductId(), null) != null) {
            answer = new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED, "item already owned");
            purchases = null;
        } else if (state == null) {
            answer = new BillingResult(BillingResponseCode.USER_CANCELED, "user canceled");
            purchases = null;
        } else {
            Purchase purchase = newPurchase(details, params, state);
            owned.add(purchase);
            answer = new BillingResult(BillingResponseCode.OK, "");
            purchases = Collections.singletonList(purchase);
        }
        post(() -> listener.onPurchasesUpdated(answer, purchases));
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params,
                                         ProductDetailsResponseListener responseListener) {
        List<ProductDetails> list = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            // Every product asked for gets details, whatever its id, while the library returns
            // only products known to the store.
            list.add(new ProductDetails(product.productId, product.productType));
        }
        BillingResult result = result(ready);
        post(() -> responseListener.onProductDetailsResponse(result,
                result.getResponseCode() == BillingResponseCode.OK ? list : new ArrayList<>()));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        List<Purchase> list = new ArrayList<>();
        for (Purchase purchase : owned) {
            if (purchase.productType.equals(params.productType)) {
                list.add(purchase);
            }
        }
        BillingResult result = result(ready);
        post(() -> responseListener.onQueryPurchasesResponse(result, list));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params,
                                    AcknowledgePurchaseResponseListener responseListener) {
        acknowledgedTokens.add(params.purchaseToken);
        Purchase purchase = findOwned(null, params.purchaseToken);
        if (purchase != null) {
            purchase.acknowledged = true;
        }
        BillingResult result = result(purchase != null);
        post(() -> responseListener.onAcknowledgePurchaseResponse(result));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        consumedTokens.add(params.purchaseToken);
        Purchase purchase = findOwned(null, params.purchaseToken);
        owned.remove(purchase);
        BillingResult result = result(purchase != null);
        post(() -> responseListener.onConsumeResponse(result, params.purchaseToken));
    }

    private static BillingResult result(boolean ok) {
        return ok ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.ERROR, "not connected or not owned");
    }

    private static Purchase findOwned(String productId, String token) {
        for (Purchase purchase : owned) {
            if (purchase.getProductId().equals(productId) || purchase.getPurchaseToken().equals(token)) {
                return purchase;
            }
        }
        return null;
    }

    private static synchronized Purchase newPurchase(ProductDetails details, BillingFlowParams params, int state) {
        purchaseCount++;
        try {
            JSONObject json = new JSONObject();
            json.put("productId", details.getProductId());
            json.put("productType", details.getProductType());
            json.put("purchaseToken", details.getProductId() + "." + purchaseCount);
            json.put("purchaseState", state);
            json.put("obfuscatedAccountId", params.obfuscatedAccountId);
            json.put("obfuscatedProfileId", params.obfuscatedProfileId);
            String text = json.toString();
            // The signature is a hex hash of the JSON text, not a store signature.
            return new Purchase(text, Integer.toHexString(text.hashCode()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * This has no effect here, while in the library it turns on support for pending purchases.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            // This builds even without a listener, which the library's builder rejects.
            return new BillingClient(listener);
        }
    }

    /**
     * Only some of the library's response codes are defined here; ITEM_NOT_OWNED and
     * DEVELOPER_ERROR, for example, are absent.
     */
    public static final class BillingResponseCode {
        public static final int SERVICE_TIMEOUT = -3;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;

        private BillingResponseCode() {
        }
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private ProductType() {
        }
    }
}

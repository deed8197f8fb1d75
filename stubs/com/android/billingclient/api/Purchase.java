// Stand-in for Google Play Billing (com.android.billingclient): no Play Store here.
package com.android.billingclient.api;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase read from its JSON: productId, productType, purchaseToken, purchaseState (the
 * PurchaseState values).
 */
public class Purchase {
    private final String originalJson;
    private final String signature;
    private final String productId;
    final String productType;
    private final String purchaseToken;
    private final int purchaseState;
    volatile boolean acknowledged;

    public Purchase(String originalJson, String signature) throws JSONException {
        this.originalJson = originalJson;
        this.signature = signature;
        JSONObject json = new JSONObject(originalJson);
        productId = json.getString("productId");
        productType = json.optString("productType");
        purchaseToken = json.getString("purchaseToken");
        purchaseState = json.optInt("purchaseState", PurchaseState.UNSPECIFIED_STATE);
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    /**
     * Reads the package-visible flag, not the JSON, unlike Play Billing's Purchase, which reads
     * acknowledged from the JSON.
     */
    public boolean isAcknowledged() {
        return acknowledged;
    }

    public ArrayList<String> getSkus() {
        ArrayList<String> skus = new ArrayList<>();
        skus.add(productId);
        return skus;
    }

    String getProductId() {
        return productId;
    }

    @Override
    public String toString() {
        return "Purchase" + originalJson;
    }

    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;

        private PurchaseState() {
        }
    }
}

// Stand-in for Google Play Billing (com.android.billingclient): no Play Store here.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

/**
 * Details of one product as asked for: a subscription carries one offer whose token names it.
 */
public class ProductDetails {
    private final String productId;
    private final String productType;
    private final List<SubscriptionOfferDetails> subscriptionOfferDetails;

    ProductDetails(String productId, String productType) {
        this.productId = productId;
        this.productType = productType;
        // One offer per subscription, its token made from the product id, where Play Billing's
        // offers and tokens come from the store.
        subscriptionOfferDetails = BillingClient.ProductType.SUBS.equals(productType)
                ? Collections.singletonList(new SubscriptionOfferDetails("offer:" + productId)) : null;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    public String getDescription() {
        return productType + " " + productId;
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return subscriptionOfferDetails;
    }

    @Override
    public String toString() {
        return "ProductDetails{" + productId + ", " + productType + "}";
    }

    public static class SubscriptionOfferDetails {
        private final String offerToken;

        SubscriptionOfferDetails(String offerToken) {
            this.offerToken = offerToken;
        }

        public String getOfferToken() {
            return offerToken;
        }
    }
}

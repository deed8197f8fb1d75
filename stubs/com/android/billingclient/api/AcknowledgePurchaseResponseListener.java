// Stand-in for Google Play Billing (com.android.billingclient): no Play Store here.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}

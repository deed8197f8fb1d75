// Stand-in for Google Mobile Ads (AdMob, com.google.android.gms.ads): no ad network here.
package com.google.android.gms.ads;

/**
 * What one ad request answered: its id and, when an ad loaded, the adapter that served it.
 */
public class ResponseInfo {
    private final String responseId;
    private final String adapterClassName;

    public ResponseInfo(String responseId, String adapterClassName) {
        this.responseId = responseId;
        this.adapterClassName = adapterClassName;
    }

    public String getResponseId() {
        return responseId;
    }

    public String getMediationAdapterClassName() {
        return adapterClassName;
    }

    /** The adapter that loaded the ad, or null when none did. */
    public String getLoadedAdapterResponseInfo() {
        // Returns the class name string, where Google's returns an AdapterResponseInfo object.
        return adapterClassName;
    }

    @Override
    public String toString() {
        return "ResponseInfo{" + responseId + ", " + adapterClassName + "}";
    }
}

// Stand-in for Google Mobile Ads (AdMob, com.google.android.gms.ads): no ad network here.
package com.google.android.gms.ads;

public interface OnPaidEventListener {
    void onPaidEvent(AdValue adValue);
}

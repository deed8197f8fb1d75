// Stand-in for Google Mobile Ads (AdMob, com.google.android.gms.ads): no ad network here.
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}

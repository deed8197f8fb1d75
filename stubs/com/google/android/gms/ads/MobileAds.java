// Stand-in for Google Mobile Ads (AdMob, com.google.android.gms.ads): no ad network here.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.HashMap;

public class MobileAds {
    private MobileAds() {
    }

    /** Completes on the main looper; the stand-in has no mediation adapters to report. */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(
                () -> listener.onInitializationComplete(new InitializationStatus(new HashMap<>())));
    }
}

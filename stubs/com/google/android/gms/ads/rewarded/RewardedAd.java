// Stand-in for Google Mobile Ads (AdMob, com.google.android.gms.ads): no ad network here.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;

/**
 * Loads on the main looper, later, as the real one does; fails every load while a test has set
 * {@link #setLoadFailing(boolean)}. Shows once: shown, impression, reward earned, dismissed.
 */
public class RewardedAd {
    private static volatile boolean loadFailing;
    private static int requestCount;

    private final String adUnitId;
    private final ResponseInfo responseInfo;
    private FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {
    };
    private OnPaidEventListener onPaidEventListener;
    private boolean shown;

    private RewardedAd(String adUnitId, ResponseInfo responseInfo) {
        this.adUnitId = adUnitId;
        this.responseInfo = responseInfo;
    }

    /** Test hook: while true, every load answers onAdFailedToLoad. */
    public static void setLoadFailing(boolean failing) {
        loadFailing = failing;
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest,
                            RewardedAdLoadCallback loadCallback) {
        String responseId;
        synchronized (RewardedAd.class) {
            responseId = adUnitId + "#" + (++requestCount);
        }
        boolean fail = loadFailing;
        post(() -> {
            if (fail) {
                loadCallback.onAdFailedToLoad(new LoadAdError(3, "no fill",
                        new ResponseInfo(responseId, null)));
            } else {
                loadCallback.onAdLoaded(new RewardedAd(adUnitId,
                        new ResponseInfo(responseId, RewardedAd.class.getName())));
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.fullScreenContentCallback = callback;
    }

    /**
     * Stored but never called here, where Google's calls it when an impression earns revenue.
     */
    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.onPaidEventListener = listener;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        final FullScreenContentCallback callback = fullScreenContentCallback;
        if (shown) {
            post(() -> callback.onAdFailedToShowFullScreenContent(new AdError(1, "ad already shown")));
            return;
        }
        shown = true;
        // Runs all four callbacks at once with a fixed reward of 1 and no clicks, where Google's
        // rewards only when the user watches through.
        post(() -> {
            callback.onAdShowedFullScreenContent();
            callback.onAdImpression();
            rewardListener.onUserEarnedReward(new RewardItem(1, "reward"));
            callback.onAdDismissedFullScreenContent();
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}

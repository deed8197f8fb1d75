/*
 * Loads and shows a Google Mobile Ads rewarded video and maps its events onto the
 * BaseRewardVideoAd hooks (loadSuccess, onShow, onReward, onClose, onShowFail, onFail). loadAd
 * starts the flow: the SDK is initialized once, guarded by initStatus, then loadAdmob requests an
 * ad. The shared load callback stores the result in mRewardedAd, which isAdReady and showAd both
 * read. The show callbacks clear mRewardedAd on dismissal or show failure, so each shown ad needs
 * a fresh load. Failed loads retry on the main thread with growing delays, and after six retries
 * the failure is reported. Pause and resume are forwarded to IronSource.
 */
package com.mivivan.sdk.ads.impl;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.ironsource.mediationsdk.IronSource;

import sdk.core.base.util.GwLog;
import app.sdk.core.ads.base.BaseRewardVideoAd;
import app.sdk.core.ads.callback.AdCallback;
import app.sdk.core.ads.config.AdConfig;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class AdmobRewardVideoAdPlatform extends BaseRewardVideoAd {
    private static final String CLASS_NAME = "AdmobRewardVideoAdPlatform";

    /**
     * Ad unit id used by every RewardedAd.load call; the constructor takes it from the AdConfig
     * placementId.
     */
    private String rewardedPlacementId = "";

    private Activity mContext;
    private RewardedAd mRewardedAd;

    /**
     * Set once the Mobile Ads SDK reports that initialization is complete; loadAd checks it to
     * choose between initializing first and loading directly.
     */
    private AtomicBoolean initStatus = new AtomicBoolean(false);
    /**
     * Counts consecutive failed loads since the last loadAd call; reload uses it to pick the next
     * delay and to stop after six retries.
     */
    private int reloadTime = 0;
    /**
     * Bound to the main looper, so delayed retries run loadAdmob on the UI thread.
     */
    private Handler reloadHandler = new Handler(Looper.getMainLooper());


    public AdmobRewardVideoAdPlatform(Activity activity, AdConfig placementInfo, AdCallback adCallBack) {
        super(adCallBack);
        rewardedPlacementId = placementInfo.placementId;
        GwLog.info(CLASS_NAME, "rewardedVideoPlaceId1 = " + rewardedPlacementId);
        this.mContext = activity;
    }

    /**
     * Starts SDK initialization with the activity. The completion listener logs each adapter's
     * description and latency, marks initStatus and then starts the first load, so on this path
     * loading waits for initialization.
     */
    private void initAdmob() {
        MobileAds.initialize(this.mContext, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(@NonNull InitializationStatus initializationStatus) {
                Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
                GwLog.info(CLASS_NAME, "onInitializationComplete");
                for (String adapterClass : statusMap.keySet()) {
                    AdapterStatus status = statusMap.get(adapterClass);
                    if (status != null) {
                        GwLog.info(CLASS_NAME, String.format(
                                Locale.getDefault(),
                                "Adapter name: %s, Description: %s, Latency: %d",
                                adapterClass, status.getDescription(), status.getLatency()));
                    }
                }
                // Set before loadAdmob so that later loadAd calls skip initialization.
                initStatus.set(true);

                loadAdmob();
            }
        });

    }


    /**
     * Ready means a loaded ad is held and has not yet been shown; the showAd callbacks clear
     * mRewardedAd on dismissal or show failure, which turns this false.
     */
    @Override
    public boolean isAdReady() {
        GwLog.info(CLASS_NAME, "isReady");
        GwLog.info(CLASS_NAME, "isReady:" + (mRewardedAd != null));
        return mRewardedAd != null;
    }

    @Override
    public void loadAd() {
        GwLog.info(CLASS_NAME, "loadAd");

        // Each explicit load restarts the retry budget, so a caller gets six fresh retries even
        // after an earlier run gave up.
        reloadTime = 0;
        if (initStatus.get()) {
            loadAdmob();
        } else {
            initAdmob();
        }
    }

    /**
     * Pause and resume go to IronSource with the same activity, not to the Google ad objects.
     */
    @Override
    public void onPause() {
        IronSource.onPause(this.mContext);
    }

    @Override
    public void onResume() {
        IronSource.onResume(this.mContext);
    }

    @Override
    public void showAd() {
        GwLog.info(CLASS_NAME, "showAd");

        // Showing without a loaded ad only logs; no failure hook is called.
        if (mRewardedAd == null) {
            GwLog.info(CLASS_NAME, "广告未准备好:");
            return;
        }

        // The content callback is attached before show so that show, dismissal and show-failure
        // events reach onShow, onClose and onShowFail.
        mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdClicked() {
                GwLog.info(CLASS_NAME, "onAdClicked:");
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                GwLog.info(CLASS_NAME, "关闭 onAdDismissedFullScreenContent:");
                // A rewarded ad can be shown only once, so the reference is dropped; isAdReady
                // then returns false until a new load succeeds.
                mRewardedAd = null;
                onClose();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                mRewardedAd = null;
                GwLog.info(CLASS_NAME, "onAdFailedToShowFullScreenContent:" + adError);
                onShowFail();
            }

            @Override
            public void onAdImpression() {
                GwLog.info(CLASS_NAME, "onAdImpression:");
            }

            @Override
            public void onAdShowedFullScreenContent() {
                GwLog.info(CLASS_NAME, "onAdShowedFullScreenContent:");
                onShow();
            }
        });


        // The reward arrives through this separate listener, which calls onReward, independent of
        // the dismissal callback that calls onClose.
        mRewardedAd.show(this.mContext, new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                // Handle the reward.
                GwLog.info(CLASS_NAME, "奖励，rewardItem Amount:" + rewardItem.getAmount());
                GwLog.info(CLASS_NAME, "奖励，rewardItem Type：" + rewardItem.getType());
                onReward();
            }
        });
    }

    /**
     * Requests an ad only when none is held, so retries or repeated calls never replace an ad that
     * has already loaded; the result arrives in mRewardedAdLoadCallback.
     */
    public void loadAdmob() {
        if (mRewardedAd == null) {
            AdRequest adRequest = new AdRequest.Builder().build();
            GwLog.info(CLASS_NAME, "loadAdmob rewardedPlacementId:" + rewardedPlacementId);
            RewardedAd.load(this.mContext, rewardedPlacementId, adRequest, mRewardedAdLoadCallback);
        }
    }

    /**
     * Shared by every load. Success stores the ad and calls loadSuccess. Failure clears the
     * reference and schedules a retry through reload.
     */
    RewardedAdLoadCallback mRewardedAdLoadCallback = new RewardedAdLoadCallback() {

        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
            mRewardedAd = null;
            GwLog.info(CLASS_NAME, "onAdFailedToLoad:" + loadAdError.getResponseInfo());
            reload();
        }

        @Override
        public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
            mRewardedAd = rewardedAd;
            GwLog.info(CLASS_NAME, "onAdLoaded  getMediationAdapterClassName:" + rewardedAd.getResponseInfo().getMediationAdapterClassName());
            GwLog.info(CLASS_NAME, "onAdLoaded getLoadedAdapterResponseInfo:" + rewardedAd.getResponseInfo().getLoadedAdapterResponseInfo());
            GwLog.info(CLASS_NAME, "getResponseId:" + rewardedAd.getResponseInfo().getResponseId());

            // The paid-event listener only logs the reported value, currency, precision, ad unit
            // and adapter class.
            rewardedAd.setOnPaidEventListener(new OnPaidEventListener() {
                @Override
                public void onPaidEvent(@NonNull AdValue adValue) {
                    GwLog.info(
                            CLASS_NAME,
                            String.format(
                                    Locale.getDefault(),
                                    "Paid event of value %d microcents in currency %s of precision %s%n occurred for ad unit %s from ad network %s.",
                                    adValue.getValueMicros(),
                                    adValue.getCurrencyCode(),
                                    adValue.getPrecisionType(),
                                    rewardedAd.getAdUnitId(),
                                    rewardedAd.getResponseInfo().getMediationAdapterClassName()));
                }
            });

            loadSuccess();

        }
    };


    /**
     * Schedules the next loadAdmob after a delay in minutes chosen by the attempt count and
     * converted as delayTime * 60 * 1000. Attempt 1 waits 0.2 min = 12000 ms and attempt 2 waits
     * 60000 ms. Attempts 3 to 6 wait 2, 3, 5 and 10 minutes, which is 600000 ms on the sixth.
     */
    private void reload() {
        // 重试间隔（分钟）随重试次数递增
        float delayTime = 1.0f;
        reloadTime++;
        switch (reloadTime) {
            case 1:
                delayTime = 0.2f;
                break;
            case 2:
                delayTime = 1f;
                break;
            case 3:
                delayTime = 2.0f;
                break;
            case 4:
                delayTime = 3.0f;
                break;
            case 5:
                delayTime = 5.0f;
                break;
            case 6:
                delayTime = 10.0f;
                break;
        }

        GwLog.info(CLASS_NAME, "reloadTime:" + reloadTime);
        // On the seventh consecutive failure no retry is posted: onFail reports code "10006", and
        // loading stops until loadAd is called again.
        if (reloadTime <= 6) {
            reloadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadAdmob();
                }
            }, (long) (delayTime * 60 * 1000));
        } else {
            onFail("10006", "重新加载次数达上限，停止加载");
            GwLog.info(CLASS_NAME, "重新加载次数达上限，停止加载");
        }
    }

    @Override
    public void initAd() {

    }
}

/*
 * Builds the reward-video plugin the way PluginLoader does and checks its callbacks against the
 * main looper's clock. A good load makes the ad ready; showing it gives load, show, reward and
 * close in that order and leaves it not ready. A failing load is retried after waits of 12, 60,
 * 120, 180, 300 and 600 seconds. Only after the last wait is a single failure with code 10006
 * reported.
 */
package com.mivivan.sdk.ads.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;

import app.sdk.core.ads.api.RewardVideoAd;
import app.sdk.core.ads.callback.AdCallback;
import app.sdk.core.ads.config.AdConfig;
import app.sdk.core.ads.platform.PlatformType;

import com.google.android.gms.ads.rewarded.RewardedAd;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AdmobRewardVideoAdPlatformTest {

    /**
     * Callback names in arrival order; a failure is recorded with its code.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Robolectric's main looper runs posted and delayed work only when the test idles it, so the
     * test decides when time passes.
     */
    private final ShadowLooper looper = shadowOf(Looper.getMainLooper());

    /** Made as PluginLoader makes it: the class PlatformType names, through (Activity, AdConfig, AdCallback). */
    private RewardVideoAd plugin() throws Exception {
        AdConfig config = new AdConfig();
        config.platformName = "admob";
        config.placementId = "ca-app-pub-0000/reward";
        AdCallback callback = new AdCallback() {
            public void onLoadSuccess() { events.add("onLoadSuccess"); }
            public void onShow() { events.add("onShow"); }
            public void onClose() { events.add("onClose"); }
            public void onShowFail() { events.add("onShowFail"); }
            public void onReward() { events.add("onReward"); }
            public void onFail(String code, String msg) { events.add("onFail " + code); }
        };
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The class name comes from PlatformType.ADMOB; a plugin without a public (Activity,
        // AdConfig, AdCallback) constructor makes getConstructor throw and the test fail.
        return (RewardVideoAd) Class.forName(PlatformType.ADMOB.getAdClassName())
                .getConstructor(Activity.class, AdConfig.class, AdCallback.class)
                .newInstance(activity, config, callback);
    }

    @After
    public void loadsAgain() {
        // The failing switch lives in RewardedAd's static state, so it is turned off for the next
        // test.
        RewardedAd.setLoadFailing(false);
    }

    @Test
    public void rewardedAdLoadsShowsRewardsAndCloses() throws Exception {
        RewardVideoAd ad = plugin();
        ad.loadAd();
        // The load result arrives as posted work, so the looper is idled before readiness is
        // checked.
        looper.idle();
        assertTrue(ad.isAdReady());
        ad.showAd();
        looper.idle();
        assertEquals(Arrays.asList("onLoadSuccess", "onShow", "onReward", "onClose"), events);
        // Showing uses up the ad, so isAdReady is false until another load.
        assertFalse(ad.isAdReady());
    }

    @Test
    public void failedLoadIsRetriedOnTheScheduleThenFails() throws Exception {
        RewardedAd.setLoadFailing(true);
        RewardVideoAd ad = plugin();
        ad.loadAd();
        looper.idle();
        // Each pass checks that nothing has been reported yet and that the next task is due
        // exactly that many seconds ahead, then moves the clock on by that amount.
        for (long seconds : new long[] {12, 60, 120, 180, 300, 600}) {
            assertTrue(events.isEmpty());
            // The due time is on the uptime clock, so subtracting the current uptime leaves the
            // wait; right after the first failure it is 12 s.
            assertEquals(Duration.ofSeconds(seconds), looper.getNextScheduledTaskTime()
                    .minusMillis(SystemClock.uptimeMillis()));
            looper.idleFor(Duration.ofSeconds(seconds));
        }
        assertEquals(Arrays.asList("onFail 10006"), events);
        assertFalse(ad.isAdReady());
    }
}

/*
 * Wraps one rewarded-video ad plugin in a process-wide singleton and passes its events on to a
 * single AdListener. loadRewardVideo needs a listener set first. It then works on the UI thread:
 * it hooks activity lifecycle events through ProxyManager, reads the platform name and placement
 * id from the app's meta-data, builds the plugin through PluginLoader and starts the first load.
 * Plugin events arrive through the callback field, which updates the failure and reward flags and
 * forwards each event to the listener. showRewardVideo plays the ad only when the plugin reports
 * it ready; otherwise it shows a toast, retries a failed load and reports a close.
 */
package game.sdk.core.ad;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import app.sdk.core.ads.loader.PluginLoader;
import app.sdk.core.ads.callback.AdListener;
import app.sdk.core.ads.callback.AdCallback;
import app.sdk.core.ads.config.AdConfig;
import app.sdk.core.ads.api.RewardVideoAd;
import hdod.vry.reeaheavr.channel.ActivityCallbacks;
import hdod.vry.reeaheavr.channel.ActivityCallbacksDispatcher;
import gamesdk.core.client.proxy.ProxyManager;
import sdk.core.base.util.DeviceUtil;
import sdk.core.base.util.GwLog;
import com.mivivan.sdk.utils.ResourceUtils;

public class RewardVideoManager {
    /**
     * Set on the first accepted loadRewardVideo call and never cleared in this class, so every
     * later call returns before doing any setup.
     */
    private boolean loading;
    /**
     * True after a reported load failure; showRewardVideo reads it to decide whether to request a
     * new load.
     */
    private boolean loadFailed = false;
    private static final String tag = "reeaheavr";
    private static RewardVideoManager instance;

    private AdListener listener;
    private Activity activity;
    private RewardVideoAd adPlatform;
    /**
     * Cleared just before each show and set by onReward, so onClose can tell whether the listener
     * already got onRewarded.
     */
    private boolean rewarded;

    private RewardVideoManager() {}

    /**
     * Lazy creation with no locking, so it relies on being called from one thread.
     */
    public static RewardVideoManager getInstance() {
        if (instance == null) {
            instance = new RewardVideoManager();
        }
        return instance;
    }


    /**
     * Receives plugin events; apart from loadAd and showRewardVideo, this is where loadFailed and
     * rewarded change.
     */
    public AdCallback callback = new AdCallback() {
        @Override
        public void onLoadSuccess() {
            loadFailed = false;
            notifyReady();
        }

        @Override
        public void onShow() {
            notifyShow();
        }

        @Override
        public void onClose() {
            // A rewarded play gives the listener onRewarded and no onClosed, while an unrewarded
            // play gives onClosed.
            if (!rewarded) {
                notifyClose();
            }
            // Requests the next ad as soon as one closes, so a later show can find it ready.
            loadAd();
        }

        @Override
        public void onShowFail() {
            notifyClose();
        }

        @Override
        public void onFail(String code, String msg) {
            loadFailed = true;
            notifyError(code, msg);
        }

        @Override
        public void onReward() {
            rewarded = true;
            notifyReward();
        }
    };

    public void loadRewardVideo(Activity activity) {
        GwLog.info(tag, "loadRewardVideo activity:" + activity + "init:" + loading);
        // Both checks run before loading is set, so a call rejected for a missing listener can be
        // repeated once setListener has been called.
        if (getListener() == null || activity == null) {
            GwLog.info(tag, "没有设置ad回调，不加载初始化");
            return;
        }
        if (loading) {
            return;
        }
        loading = true;
        // Setup happens later on the activity's UI thread, after this method has already returned.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GwLog.info(tag, "加载奖励视频广告:");
                registerLifecycle();
                initAdPlatform(activity);
            }
        });
    }

    private void registerLifecycle() {
        // Most hooks forward the host activity event to the dispatcher; onStart instead calls the
        // plugin directly when it exists.
        ProxyManager.getInstance().addListener(new ActivityCallbacks() {
            @Override
            public void onResume() {
                ActivityCallbacksDispatcher.dispatchResume(this);
            }

            @Override
            public void onPause() {
                ActivityCallbacksDispatcher.dispatchPause(this);
            }

            @Override
            public void onStop() {
                ActivityCallbacksDispatcher.dispatchStop(this);
            }

            @Override
            public void onStart() {
                if (getAdPlatform() != null) {
                    getAdPlatform().onStart();
                }
            }

            @Override
            public void onRestart() {
                ActivityCallbacksDispatcher.dispatchRestart(this);
            }

            @Override
            public void onDestroy() {
                ActivityCallbacksDispatcher.dispatchDestroy(this);
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                ActivityCallbacksDispatcher.dispatchActivityResult(this, requestCode, resultCode, data);
            }

            @Override
            public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                ActivityCallbacksDispatcher.dispatchRequestPermissionsResult(this, requestCode, permissions, grantResults);
            }
        });
    }

    private void initAdPlatform(Activity activity) {
        this.activity = activity;
        // The values come from the app's manifest meta-data; appId and appKey are only logged
        // here.
        String rewardId = DeviceUtil.getMetaData(activity, "ad_reward_id");
        String appId = DeviceUtil.getMetaData(activity, "ad_app_id");
        String appKey = DeviceUtil.getMetaData(activity, "ad_app_key");
        String platform = DeviceUtil.getMetaData(activity, "ad_platform_name");

        AdConfig ad = new AdConfig();
        ad.platformName = platform;
        ad.placementId = rewardId;

        GwLog.info(tag, "广告平台名称：" + platform + "， appId:" + appId + ", appKey:" + appKey + ", rewardId:" + rewardId);
        // When either value is empty, adPlatform stays null, so later loadAd and showRewardVideo
        // calls do nothing except report not ready.
        if (!TextUtils.isEmpty(rewardId) && !TextUtils.isEmpty(platform)) {
            adPlatform = PluginLoader.createPlugin(activity, ad);
            loadAd();
        } else {
            GwLog.info(tag, "广告平台名称或广告位为空，请检查配置");
            // Goes through the same callback as plugin failures, so loadFailed becomes true and
            // the listener gets onLoadFailed with code 10006.
            callback.onFail("10006", "admob广告位id位空，请检查配置");
        }

    }


    /**
     * Clears loadFailed before each request so that a stale failure does not make showRewardVideo
     * request yet another load.
     */
    private void loadAd() {
        if (getAdPlatform() != null) {
            loadFailed = false;
            getAdPlatform().loadAd();
        }

    }

    private RewardVideoAd getAdPlatform() {
        return adPlatform;
    }

    protected void notifyReady() {
        if (listener != null) {
            listener.onLoaded();
        }
    }


    protected void notifyShow() {
        if (listener != null) {
            listener.onLoaded();
        }
    }

    protected void notifyClose() {
        if (listener != null) {
            listener.onClosed();
        }
    }

    /**
     * Runs through ProxyManager.runOnUiThread, so the call is dropped when ProxyManager has no live
     * activity.
     */
    public void showRewardVideo() {
        GwLog.info(tag, "showRewardVideo ");
        ProxyManager.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GwLog.info(tag, "播放奖励视频广告:");
                // isAdReady also returns false when no plugin was created, so the null check and
                // the readiness check agree.
                if (getAdPlatform() != null && isAdReady()) {
                    rewarded = false;
                    getAdPlatform().showAd();
                } else {
                    String tip = ResourceUtils.getString(ProxyManager.getInstance().getActivity(), "core_ad_nor_ready");
                    Toast.makeText(ProxyManager.getInstance().getActivity(), tip, Toast.LENGTH_SHORT).show();
                    GwLog.info(tag, "广告未准备好，请稍后" + "loadFail:" + loadFailed);
                    // Only a failed load is requested again here; a load that has not failed is
                    // left to finish.
                    if (loadFailed) {
                        loadAd();
                    }
                    // A refused show reaches the listener as onClosed, the same as an ad closed
                    // without a reward.
                    notifyClose();
                }

            }
        });

    }

    /**
     * Asks the plugin; returns false while adPlatform is null, such as before setup or after an
     * empty configuration.
     */
    public boolean isAdReady() {
        if (getAdPlatform() != null) {
            return getAdPlatform().isAdReady();
        }
        return false;
    }

    /**
     * Has to be called before loadRewardVideo, which returns early while no listener is set.
     */
    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    protected void notifyError(String code, String message) {
        if (listener != null) {
            listener.onLoadFailed(code, message);
        }
    }

    public AdListener getListener() {
        return listener;
    }

    protected void notifyReward() {
        if (listener != null) {
            listener.onRewarded();
        }
    }

}

/*
 * Base for reward video ad plugins: subclasses report ad events through its forwarding methods,
 * which relay each event to the one AdCallback set at construction or later through setAdCallBack.
 * While no callback is set, events are dropped. Subclasses must supply initialization, pause and
 * resume handling, while the application-create and start hooks do nothing by default.
 */
package app.sdk.core.ads.base;

import android.app.Application;

import app.sdk.core.ads.callback.AdCallback;
import app.sdk.core.ads.api.RewardVideoAd;

public abstract class BaseRewardVideoAd implements RewardVideoAd {

    private AdCallback mCallback;

    public BaseRewardVideoAd(AdCallback callback) {
        this.setAdCallBack(callback);
    }

    public void loadSuccess() {
        // The field is read into a local once, so the null check and the call use the same
        // reference even if setAdCallBack runs in between.
        AdCallback callback = this.mCallback;
        if (callback != null) {
            callback.onLoadSuccess();
        }
    }

    public void onClose() {
        AdCallback callback = this.mCallback;
        if (callback != null) {
            callback.onClose();
        }
    }

    public void onFail(String code, String msg) {
        AdCallback callback = this.mCallback;
        if (callback != null) {
            callback.onFail(code, msg);
        }
    }

    public void onReward() {
        AdCallback callback = this.mCallback;
        if (callback != null) {
            callback.onReward();
        }
    }

    public void onShow() {
        AdCallback callback = this.mCallback;
        if (callback != null) {
            callback.onShow();
        }
    }

    public void onShowFail() {
        AdCallback callback = this.mCallback;
        if (callback != null) {
            callback.onShowFail();
        }
    }

    /**
     * 初始化广告
     */
    public abstract void initAd();

    public void onApplicationCreate(Application mainApplication) {

    }

    public abstract void onPause();

    public abstract void onResume();

    /**
     * Replaces any earlier callback; passing null makes every forwarding method do nothing.
     */
    public void setAdCallBack(AdCallback callback) {
        this.mCallback = callback;
    }

    @Override
    public void onStart() {
    }
}

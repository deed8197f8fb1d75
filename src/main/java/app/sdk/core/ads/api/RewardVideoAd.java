/*
 * Contract for a reward video ad: readiness, loading, showing and a start hook.
 */
package app.sdk.core.ads.api;

public interface RewardVideoAd {

    boolean isAdReady();

    void loadAd();

    void showAd();

    void onStart();

}

/*
 * Listener for ad load, show failure, reward and close events.
 */
package app.sdk.core.ads.callback;

public interface AdListener {
    void onLoadFailed(String adUnitId, String errorMessage);
    void onLoaded();
    void onShowFailed();
    void onRewarded();
    void onClosed();
}

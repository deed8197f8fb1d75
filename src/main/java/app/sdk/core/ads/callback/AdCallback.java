/*
 * Receives reward ad lifecycle events, with a code and a message on failure.
 */
package app.sdk.core.ads.callback;

public interface AdCallback {

    void onLoadSuccess();

    void onShow();

    void onClose();

    void onShowFail();

    void onReward();

    void onFail(String errorCode, String errorMessage);

}

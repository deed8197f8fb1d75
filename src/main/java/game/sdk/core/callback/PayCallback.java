/*
 * Payment outcome callback, where each result carries only a message string.
 */
package game.sdk.core.callback;

/**
 * 支付结果回调接口。
 */
public interface PayCallback {

    void onPayFail(String message);

    void onPaySuccess(String message);
}

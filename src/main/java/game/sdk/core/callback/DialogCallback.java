/*
 * Callback that passes a mode string and a message string to an implementer.
 */
package game.sdk.core.callback;

/**
 * 双字符串结果回调接口。
 */
public interface DialogCallback {

    void onNotice(String mode, String msg);
}

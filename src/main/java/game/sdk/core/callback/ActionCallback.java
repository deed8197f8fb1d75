/*
 * Callback with one method for confirming and one for cancelling.
 */
package game.sdk.core.callback;

/**
 * 确认/取消回调接口。
 */
public interface ActionCallback {

    void onConfirm();

    void onCancel();
}

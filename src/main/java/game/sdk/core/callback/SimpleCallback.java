/*
 * Single trigger callback that takes no arguments and returns nothing.
 */
package game.sdk.core.callback;

/**
 * 无参无返回值的单一触发回调接口。
 */
public interface SimpleCallback {
    void onConfirm();
}

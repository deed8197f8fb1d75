/*
 * Callback for account deletion that reports its result as one StringPair.
 */
package gamesdk.platform.core.listener;

import game.sdk.core.model.StringPair;

/**
 * 返回二元 String 结果的回调接口。
 */
public interface OnAccountDeleteListener {
    void onDelete(StringPair result);
}

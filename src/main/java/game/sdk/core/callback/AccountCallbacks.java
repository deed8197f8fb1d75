package game.sdk.core.callback;

import java.util.TreeMap;

/**
 * 账号回调分发工具，当前为空实现。
 */
public final class AccountCallbacks {
    /**
     * 账号回调状态事件
     **/
    public static void dispatchGoogleIRResult(AccountCallback cb, TreeMap data) {}
}

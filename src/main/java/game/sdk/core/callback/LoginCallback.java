package game.sdk.core.callback;

import game.sdk.core.model.OrderInfo;

/**
 * 登录成功回调接口。
 */
public interface LoginCallback {

    /**
     * Login success delivers an OrderInfo rather than a separate user type.
     */
    void onLoginSuccess(OrderInfo info);

    /**
     * Nothing in the SDK reports a failed login here yet; a channel may override it.
     */
    default void onLoginFail(int code, String msg) {
    }
}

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
}

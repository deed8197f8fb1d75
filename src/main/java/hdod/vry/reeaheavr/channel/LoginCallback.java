/*
 * BaseChannel.loginToSdkServer gives this to LoginHandler to receive the server's login-verify
 * response.
 */
package hdod.vry.reeaheavr.channel;

import com.elvolio.core.model.ResponseDataLoginVerify;

public interface LoginCallback {
    /**
     * 渠道登录成功回调
     */
    void onLoginChannelSuccess(ResponseDataLoginVerify response);
}

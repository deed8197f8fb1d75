/*
 * Each new instance writes a fixed sdk_version entry into the params map it inherits, so every
 * request built on it reports the same version.
 */
package sdkcore.platform.common.net;

import game.sdk.core.model.RequestParams;

/**
 * SDK 通用请求参数容器，在 RequestParams 基础上自动注入当前 SDK 版本号。
 */
public class DefaultRequestParams extends RequestParams {

    /**
     * The base constructor runs first, so sdk_version is added alongside the common fields.
     */
    public DefaultRequestParams() {
        this.params.put("sdk_version", "1.6.7");
    }
}

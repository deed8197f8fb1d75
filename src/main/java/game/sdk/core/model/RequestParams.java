/*
 * Builds a parameter map seeded with app_id, time, lang and platform from GameConfig, then adds a
 * sign entry computed from the map and app_key. Because the map is a TreeMap, keys are held in
 * sorted order.
 */
package game.sdk.core.model;

import android.text.TextUtils;

import com.mivivan.sdk.utils.SdkHelper;

import game.sdk.core.config.GameConfig;

import java.util.TreeMap;

/**
 * 网络请求参数构建器，自动注入 app_id、time、lang、platform 等公共字段，调用 buildSignedParams() 生成含签名的参数表。
 */
public class RequestParams {
    public TreeMap<String, String> params;

    public RequestParams() {
        this.params = new TreeMap<>();
        // A key absent from userMap or extraMap stores null, and time is the current epoch time in
        // milliseconds.
        this.params.put("app_id", GameConfig.userMap.get("app_id"));
        this.params.put("time", String.valueOf(System.currentTimeMillis()));
        this.params.put("lang", GameConfig.extraMap.get("sdk_language"));
        this.params.put("platform", "android");
    }

    public void putParam(String key, String value) {
        // Empty keys and null values are dropped silently, and an existing key is overwritten.
        if (!TextUtils.isEmpty(key) && null != value) {
            this.params.put(key, value);
        }

    }

    public String getParam(String key) {
        return TextUtils.isEmpty(key) ? null : this.params.get(key);
    }

    public TreeMap<String, String> getParams() {
        return this.params;
    }

    /**
     * Call this last, because parameters added afterward are not covered by the sign. A second
     * call passes the old sign to buildSign, and the live map is returned.
     */
    public TreeMap buildSignedParams() {
        String appKey = GameConfig.userMap.get("app_key");
        this.params.put("sign", SdkHelper.buildSign(this.params, appKey));
        return this.params;
    }
}

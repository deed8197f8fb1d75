/*
 * Wraps a string-to-string map of configuration values, where a missing key reads as an empty
 * string. The typed getters build on that: getInt turns empty into 0, isDebug compares IS_DEBUG
 * with 1, and hasEncryptKey checks for a non-empty key.
 */
package game.sdk.core.model;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 配置项键值对封装，含 Host / Debug / 加密 Key 等便捷读取方法。
 */
public class ConfigMap {
    private Map<String, String> values = new HashMap<>();

    public ConfigMap() {
    }

    public void put(String key, String value) {
        values.put(key, value);
    }

    /**
     * Only a missing or empty value yields 0; any non-numeric text, such as "yes", makes
     * Integer.parseInt throw NumberFormatException.
     */
    public int getInt(String key) {
        String num = getString(key);

        if (TextUtils.isEmpty(num)) {
            return 0;
        } else {
            return Integer.parseInt(num);
        }
    }

    public boolean hasEncryptKey() {
        return !TextUtils.isEmpty(getEncryptKey());
    }

    public String getString(String key) {
        // A key stored with a null value returns null rather than "", and getInt still treats that
        // as 0.
        if (values.containsKey(key)) {
            return values.get(key);
        }

        return "";
    }

    public boolean isDebug() {
        return getInt("IS_DEBUG") == 1;
    }

    public String getEncryptKey() {
        return getString("yxd_encrypt_key");
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // HashMap gives no key order, so the line order may differ between runs.
        for (String key : values.keySet()) {
            sb.append(key).append("=").append(values.get(key)).append("\n");
        }

        return sb.toString();
    }

    public String getHost() {
        return getString("YXD_HOST");
    }

    /**
     * 获取第二个 Host 地址。
     *
     * @return String
     */
    public String getSecondHost() {
        return getString("YXD_SECOND_HOST");
    }

    /**
     * Copies each entry, so a null map yields an empty configuration.
     */
    public ConfigMap(Map<String, String> map) {
        if (map != null) {

            for (String key : map.keySet()) {
                put(key, map.get(key));
            }
        }
    }
}

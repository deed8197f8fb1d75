/*
 * Stores app settings as string key-value pairs, with typed getters that all read through get.
 * Missing keys come back as an empty string, and getInt turns empty values into 0.
 */
package game.sdk.base.config;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class AppInfo {
	
	private Map<String, String> params = new HashMap<>();
	
	public AppInfo() {
	}

	public boolean  isTest(){
		return getInt("IS_TEST")==1;
	}

	public String getPackageId(){
		return get("package_id");
	}

	public String getHBodyKey(){
		return get("HBodyKey");
	}

	public String getOverseasPkgName(){
		return get("overseas_pkg");
	}

	public void put(String key, String value) {
		params.put(key, value);
	}
	
	/**
	 * Copies each entry one by one, so later changes to the passed map do not reach this object; a
	 * null map leaves it empty.
	 */
	public AppInfo(Map<String, String> appInfo) {
		this();
		if (appInfo != null) {
			for (String key : appInfo.keySet()) {
				put(key, appInfo.get(key));
			}
		}
	}
	public String getCoreUrl(){
		return get("core_url");
	}

	/**
	 * Missing or empty gives 0, and "1" makes isTest true; non-numeric text throws
	 * NumberFormatException.
	 */
	public int getInt(String key){
		String value = get(key);
		if (TextUtils.isEmpty(value)){
			return 0;
		}
		return Integer.parseInt(value);
	}

	public String getSubPkgId(){
		return get("sub_pkg_id");
	}
	
	/**
	 * Writes one key=value line per entry, in HashMap iteration order, which is unspecified.
	 */
	@Override
	public String toString() {
		StringBuilder sBuilder = new StringBuilder();
		for (String key : params.keySet()) {
			sBuilder.append(key).append("=").append(params.get(key)).append("\n");
		}
		
		return sBuilder.toString();
	}
	public String getAppId() {
		return get("app_id");
	}
	
	public String getAppKey() {
		return get("app_key");
	}

	public String getChannelId() {
		return get("channel_id");
	}
	
	
	/**
	 * Returns "" only for keys never put; a key put with a null value returns null.
	 */
	public String get(String key) {
		String value = "";
		if (params.containsKey(key)) {
			value = params.get(key);
		}
		return value;
	}
	
	
	
	public String getGwSecret() {
		return get("gwSecret");
	}
}

package game.sdk.base.config;

import android.text.TextUtils;

public class ServerConfig {

	private static String areaList;
	private static String overseasPkg;

	/**
	 * Holds the area list as a JSON array text. LoginManager.areaSelect parses it and matches on
	 * area_code.
	 */
	public static void setAreaList(String list){
		areaList = list;
	}

	public static void setLastAreaCode(String reserved) {
	}
	public static void setCurrency(String pkgName){
		overseasPkg = pkgName;
	}


	public static void setAreaSwitch(int flag) {
	}

	/**
	 * Null and "" both come back as null, so callers only have to check for null.
	 */
	public static String getAreaList(){
		return TextUtils.isEmpty(areaList) ? null : areaList;
	}

	public static String getOverseasPkg(){
		return overseasPkg;
	}
}

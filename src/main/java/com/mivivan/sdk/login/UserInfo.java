/*
 * Static getters over the logged-in user's data. Most look up a fixed key in GameConfig.userInfo,
 * getUserToken reads GameConfig.userToken directly, and getCoinSwitch reads GameConfig.extraMap.
 * The two switch getters substitute 0 when their value is empty, while the others return whatever
 * the map holds for the key.
 */
package com.mivivan.sdk.login;

import android.text.TextUtils;

import game.sdk.core.config.GameConfig;

/**
 * 用户信息
 */
public class UserInfo {

    /**
     * 取得用户id
     */
    public static String getUserId()
    {
        return GameConfig.userInfo.get("user_id");
    }

    /**
     * 取得用户邮箱
     */
    public static String getEmail()
    {
        return GameConfig.userInfo.get("email");
    }

    /**
     * yxdtoken
     */
    public static String getToken()
    {
        return GameConfig.userInfo.get("yxdtoken");
    }

    /**
     * token
     */
    public static String getUserToken()
    {
        return GameConfig.userToken;
    }

    /**
     * 取得用户昵称
     */
    public static String getNickname()
    {
        return GameConfig.userInfo.get("nick_name");
    }

    /**
     * 取得是否新用户
     */
    public static String getNewUser()
    {
        return GameConfig.userInfo.get("new_user");
    }

    /**
     * 取得服务器列表
     */
    public static String getAreaList()
    {
        return GameConfig.userInfo.get("area_list");
    }

    /**
     * 服务器列表开关，未设置时返回0
     */
    public static int getAreaSwitch() {
        String areaSwitch = GameConfig.userInfo.get("area_switch");
        // TextUtils.isEmpty treats both null and "" as unset, so either case returns 0.
        if (TextUtils.isEmpty(areaSwitch)) {
            return 0;
        } else {
            // "1" yields 1, but any non-numeric value such as "on" throws NumberFormatException to
            // the caller.
            return Integer.parseInt(areaSwitch);
        }
    }

    /**
     * yxd币开关，未设置时返回"0"
     */
    public static String getCoinSwitch() {
        String yxdCoinSwitch = GameConfig.extraMap.get("yxdcoin_switch");
        if (TextUtils.isEmpty(yxdCoinSwitch)) {
            // Defaults to the string "0", unlike getAreaSwitch, which returns an int.
            yxdCoinSwitch = "0";
        }
        return yxdCoinSwitch;
    }

    public static String getLastAreaCode()
    {
        return GameConfig.userInfo.get("last_area_code");
    }
}

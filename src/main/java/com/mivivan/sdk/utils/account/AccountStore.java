package com.mivivan.sdk.utils.account;

import android.content.Context;

import com.mivivan.sdk.utils.prefs.PrefsStore;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountStore extends PrefsStore{
    public static void saveAccount(Context context, String key ,String password) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("account", key);
            jsonObject.put("pwd", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        putString(context, "yxgame_account", jsonObject.toString());
    }

    public static void clearAccount(Context context) {
        clear(context);
    }

    public static String getAccount(Context context) {
        return getString(context, "yxgame_account", "");
    }
}

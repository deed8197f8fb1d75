/*
 * Each method is a one-way notification with no return value; this interface does not fix what the
 * int codes and statuses mean.
 */
package com.mivivan.myappcsjs.update;

import org.json.JSONObject;

/**
 * Callback set for the platform's results: pay and login results, init, logout, account deletion,
 * scripts to run and area info.
 */
public interface PlatformCallback {

  void onPayResult(int code);

  void onLoginResult( int code, String data);

  void onInit(int code, String message);

  void onLogout();

  void onDeleteAccountResult(int status);

  void runScript(String script);

  public void onAreaInfo(JSONObject areaInfo);
}

package com.mivivan.myappcsjs.update;

import org.json.JSONObject;

/**
 * Callback set for an update run: status codes, per-file results, completion, errors and server
 * responses.
 */
public interface PlatformCallback {

  void onStatus(int code);

  void onFileReady( int index, String type);

  void onInit(int index, String type);

  void onInitComplete();

  void onError(int errorCode);

  void onMessage(String message);

  public void onResponse(JSONObject response);
}

package com.mivivan.sdk.login;

/**
 * Outcome of a login: onMessage carries the result text, and onFail carries an error code and a
 * message.
 */
public interface LoginCallback {

    void onMessage(String result);

    void onFail(String code, String msg);

}

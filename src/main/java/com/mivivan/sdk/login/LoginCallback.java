package com.mivivan.sdk.login;

/**
 * Outcome of a login: onSuccess carries the result text, and onFail carries an error code and a
 * message.
 */
public interface LoginCallback {

    void onSuccess(String result);

    void onFail(String code, String msg);

}

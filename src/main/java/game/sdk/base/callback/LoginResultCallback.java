/*
 * The three outcomes of one login: onResult carries the area list to choose from, onSuccess the
 * login data, and onFailure a code with a message. LoginManager calls each one on the UI thread.
 */
package game.sdk.base.callback;

import org.json.JSONObject;

/**
 * The game's login result: the area info to choose from, the login data, or the failure.
 */
public interface LoginResultCallback {

    void onResult(JSONObject data);

    void onSuccess(String data);

    void onFailure(int errorCode, String msg);
}

// Stand-in for the Facebook SDK (com.facebook): no Facebook app or server here.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;

import java.util.Collection;
import java.util.concurrent.TimeUnit;

/**
 * A login answers the registered callback on the main looper: the device's one Facebook user,
 * with a token made from the app id, the user and a counter, valid for 60 days.
 */
public class LoginManager {
    private static final String USER_ID = "fb-user";
    private static final LoginManager instance = new LoginManager();
    private static int tokenCount;

    private volatile FacebookCallback<LoginResult> callback;
    private volatile AccessToken currentAccessToken;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        // Keeps one callback and ignores the manager, where Facebook routes the login result
        // through the manager's onActivityResult.
        this.callback = callback;
    }

    /**
     * Ignores the activity and permissions: no login screen, and always success.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        answer();
    }

    public void reauthorizeDataAccess(Activity activity) {
        answer();
    }

    public void logOut() {
        currentAccessToken = null;
    }

    private void answer() {
        final FacebookCallback<LoginResult> target = callback;
        final AccessToken token;
        synchronized (LoginManager.class) {
            token = new AccessToken(FacebookSdk.getApplicationId() + ":" + USER_ID + ":" + (++tokenCount),
                    USER_ID, System.currentTimeMillis() + TimeUnit.DAYS.toMillis(60));
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (target == null) {
                return;
            }
            currentAccessToken = token;
            target.onSuccess(new LoginResult(token));
        });
    }
}

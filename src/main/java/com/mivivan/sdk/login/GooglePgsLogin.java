/*
 * Singleton that initializes Play Games Services, caches the signed-in player's display name, and
 * runs the login by requesting a server-side auth code for LoginResultHandler to exchange for an
 * account. init must run first with an Activity. It creates signInClient, and every later Play
 * Games call casts the stored context to Activity. The login path is loginGooglePgs, then
 * requestServerCode, then ServerCodeCallback, then exchangeCodeForAccount. If the code request
 * fails, ServerCodeCallback starts an interactive sign-in, and SignInCompleteListener then calls
 * requestServerCode again. playerName is filled and cleared asynchronously by the authentication
 * and player callbacks.
 */
package com.mivivan.sdk.login;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.mivivan.sdk.utils.LogUtils;
import com.mivivan.sdk.utils.SdkHelper;
import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.games.Player;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import sdk.platform.app.config.ApiUrls;
import sdkcore.platform.common.net.DefaultRequestParams;
import game.sdk.core.model.RequestParams;

import org.json.JSONObject;

public class GooglePgsLogin {
    static final String TAG = "vry";
    /**
     * Set by init; each Play Games call below casts it to Activity, so it must be an Activity.
     */
    Context context = null;
    /**
     * Stays null until init runs. ServerCodeCallback reads it directly to start signIn.
     */
    GamesSignInClient signInClient = null;

    /**
     * Holds "" until a player load succeeds, and goes back to "" when the player is not
     * authenticated or the load fails.
     */
    private String playerName = "";
    private static GooglePgsLogin instance;

    private GooglePgsLogin() {
    }

    /**
     * 取得GooglePgsLogin单例对象
     */
    public static synchronized GooglePgsLogin getInstance() {
        if (instance == null) {
            instance = new GooglePgsLogin();
        }
        return instance;
    }

    public interface PlayerNameCallback {
        void onPlayerName(String playerName);
    }

    public void init(Context context) {
        this.context = context;
        LogUtils.logInfo(TAG, "googleLoginInit ");

        PlayGamesSdk.initialize(context);
        // The cast throws ClassCastException if init was given a non-Activity context.
        signInClient = PlayGames.getGamesSignInClient((Activity) context);

        // Passing a null callback here only fills the playerName cache; nobody is notified.
        checkAuthentication(context, null);
    }

    public void checkAuthentication(Context context, PlayerNameCallback playerNameCallback) {
        signInClient.isAuthenticated()
                .addOnCompleteListener((Activity) context, new OnCompleteListener<AuthenticationResult>() {

                    @Override
                    public void onComplete(@NonNull Task<AuthenticationResult> task) {
                        // A failed task counts as not authenticated, so getResult is only reached
                        // when the task succeeded.
                        boolean isAuthenticated = (task.isSuccessful() && task.getResult().isAuthenticated());
                        LogUtils.logInfo(TAG, "isAuthenticated: " + isAuthenticated);
                        if (isAuthenticated) {
                            // Continue with Play Games Services
                            loadPlayerName(playerNameCallback);
                        } else {
                            playerName = "";
                        }
                    }
                });
    }

    private void loadPlayerName(PlayerNameCallback playerNameCallback) {
        LogUtils.logInfo("mContext：" + context);
        PlayGames.getPlayersClient((Activity) context).getCurrentPlayer()
                .addOnCompleteListener((Activity) context, new OnCompleteListener<Player>() {
                    @Override
                    public void onComplete(@NonNull Task<Player> task) {
                        LogUtils.logInfo(TAG, "getPlayersClient  task: " + task);
                        // Any failure, including a null result, clears the cached name, so
                        // getPlayerName never returns an earlier player's name.
                        if (task == null || !task.isSuccessful() || task.getResult() == null) {
                            playerName = "";
                        } else {
                            playerName = task.getResult().getDisplayName();
                            // The callback fires only with a non-empty name. A player with an
                            // empty display name updates the cache to "" but produces no callback.
                            if (playerNameCallback != null && !TextUtils.isEmpty(playerName)) {
                                playerNameCallback.onPlayerName(playerName);
                            }
                            LogUtils.logInfo(TAG, "getPlayersClient  pgsPlayerName: " + playerName);
                            LogUtils.logInfo(TAG, "getPlayersClient  pgsPlayerId: " + task.getResult().getPlayerId());
                        }
                    }
                });
    }


    /**
     * google登录
     */
    public void loginGooglePgs(boolean autoCreate) {
        LogUtils.logInfo(TAG, "loginGooglePGS");
        requestServerCode(autoCreate);
    }

    /**
     * PGS登录 获取serverCode
     *
     * @param autoCreate
     */
    final void requestServerCode(boolean autoCreate) {
        LogUtils.logInfo(TAG, "googleCodeLogin");
        // The OAuth client id comes from the app's manifest metadata under "googleOAuthClientId".
        String googleOAuthClientId = (String) SdkHelper.getMetaData(context, "googleOAuthClientId");

        signInClient.requestServerSideAccess(googleOAuthClientId, false)
                .addOnCompleteListener((Activity) context, new ServerCodeCallback(this, autoCreate));
    }

    /**
     * 将code交给sdk换取账号
     *
     * @param code
     */
    final void exchangeCodeForAccount(String code, boolean autoCreate) {
        RequestParams params = new DefaultRequestParams();
        params.putParam("code", code);
        // auto_create is sent only when autoCreate is true; otherwise the parameter is left out
        // entirely.
        if (autoCreate) params.putParam("auto_create", "1");
        // Only the parameter names are logged, for example ["code","auto_create"], so the auth
        // code itself stays out of the log.
        LogUtils.logInfo(TAG, "google login googleExchangeAccount data:" + new JSONObject(params.getParams()).names());
        // "pgs" and "5" identify this channel to LoginResultHandler, which posts the params to the
        // Play login URL.
        LoginResultHandler.getInstance().dealAuthData(context,
                ApiUrls.googlePlayLoginUrl(), params, "pgs", "5");
    }

    /**
     * The value fills asynchronously, so a call right after init may still return "".
     */
    public String getPlayerName() {
        return playerName;
    }
}

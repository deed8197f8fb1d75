/*
 * Signs in with a Google account through Credential Manager. init stores the context and reads the
 * OAuth client id under the key googleOAuthClientId. login builds a Google ID option with that id
 * as the server client id and requests a credential asynchronously. The result callback passes the
 * response to handleResponse, which acts only on Google ID token credentials and hands the token,
 * id and display name to exchangeAccount with an empty email. Errors are only logged. logout
 * clears the credential state through the manager that login created.
 */
package com.mivivan.sdk.login;

import android.content.Context;
import android.os.CancellationSignal;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.credentials.ClearCredentialStateRequest;
import androidx.credentials.Credential;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CustomCredential;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.PasswordCredential;
import androidx.credentials.PublicKeyCredential;
import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.GetCredentialException;

import com.mivivan.sdk.utils.LogUtils;
import sdk.core.base.util.DeviceUtil;
import com.google.android.libraries.identity.googleid.GetGoogleIdOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import sdk.platform.app.config.ApiUrls;
import game.sdk.core.model.RequestParams;
import sdkcore.platform.common.net.DefaultRequestParams;

import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Process-wide singleton for Google sign-in through Credential Manager. The returned ID token is
 * exchanged for a game account via LoginResultHandler.
 */
public class GoogleAccountLogin {

    private static final String TAG = "GoogleAccountLogin";

    private static GoogleAccountLogin instance;

    private Context context = null;
    private String clientId;
    private static boolean cancelFlag;
    /**
     * Static and created by login, so logout does nothing until login has run at least once in the
     * process.
     */
    private static CredentialManager credentialManager;

    private GoogleAccountLogin() {
    }

    public static synchronized GoogleAccountLogin getInstance() {
        if (instance == null) {
            instance = new GoogleAccountLogin();
        }
        return instance;
    }

    /**
     * Builds the request from the ID token and profile fields and logs a copy with the token
     * removed so its value stays out of the log. It then sends the request to the Google login URL
     * tagged "google" with type "1".
     */
    private void exchangeAccount(String uid, String email, String userName, String idToken) {
        RequestParams data = new DefaultRequestParams();
        data.putParam("token", idToken);
        data.putParam("uid", uid);
        data.putParam("email", email);
        data.putParam("user_name", userName);
        JSONObject logData = new JSONObject(data.getParams());
        logData.remove("token");
        LogUtils.logInfo(TAG, "google login googleExchangeAccount data:" + logData);
        LoginResultHandler.getInstance().dealAuthData(context, ApiUrls.googleLoginUrl(), data, "google", "1");
    }


    /**
     * Only a custom credential of the Google ID token type leads to an account exchange; every
     * other credential type produces no login result.
     */
    public void handleResponse(GetCredentialResponse response) {
        // Handle the successfully returned credential.
        Credential credential = response.getCredential();

        if (credential instanceof PublicKeyCredential) {
            String responseJson = ((PublicKeyCredential) credential).getAuthenticationResponseJson();
        } else if (credential instanceof PasswordCredential) {
            String username = ((PasswordCredential) credential).getId();
            String password = ((PasswordCredential) credential).getPassword();
        } else if (credential instanceof CustomCredential) {
            // If you are also using any external sign-in libraries, parse them
            // here with the utility functions provided.
            if (GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL.equals(credential.getType())) {
                // Use googleIdTokenCredential and extract the ID to validate and
                // authenticate on your server.
                GoogleIdTokenCredential googleIdTokenCredential = GoogleIdTokenCredential.createFrom(((CustomCredential) credential).getData());
                String idToken = googleIdTokenCredential.getIdToken();
                String userId = googleIdTokenCredential.getId();
                String userName = googleIdTokenCredential.getDisplayName();
                // Only whether the token is present is logged, never its value.
                LogUtils.logInfo(TAG, "idToken：" + (idToken == null ? "null" : "***"));
                // The value from getId is sent as uid, and email is sent as an empty string.
                exchangeAccount(userId, "", userName, idToken);
            } else {
                // Catch any unrecognized custom credential type here.
                Log.e("GoogleLog", "Unexpected type of credential");
            }
        } else {
            // Catch any unrecognized credential type here.
            Log.e("GoogleLog", "Unexpected type of credential");
        }
    }


    public void init(Context context) {
        this.context = context;
        // Must run before login, which passes this value as the server client id; a null here
        // reaches the option builder unchanged.
        clientId = (String) DeviceUtil.getMetaData(context, "googleOAuthClientId");
        LogUtils.logInfo(TAG, "SDK_Google_Login googleLoginInit googleOAuthClientId:" + clientId);

    }

    public void login() {
        LogUtils.logInfo(TAG, "SDK_Google_Login googleOAuthClientId");

        // A new manager is created on each login and kept in the static field for logout to use.
        credentialManager = CredentialManager.create(context);

        // Turning off the authorized-account filter lists every Google account on the device, not
        // only ones used before; the server client id sets the backend the returned ID token is
        // issued for.
        GetGoogleIdOption googleIdOption = new GetGoogleIdOption.Builder()
                .setFilterByAuthorizedAccounts(false)
                .setAutoSelectEnabled(true)
                .setServerClientId(clientId).build()
                ; //  id_token 用于校验用户是否合法

        GetCredentialRequest request = new GetCredentialRequest.Builder()
                .addCredentialOption(googleIdOption)
                .build();

        CancellationSignal cancellationSignal = new CancellationSignal();
        cancellationSignal.setOnCancelListener(() -> {
            if (cancelFlag) {
                cancelFlag = false;
            }
            LogUtils.logInfo(TAG, "Preparing credentials with Google was cancelled.");
        });

        // The callback runs on a newly created single-thread executor, so handleResponse and the
        // account exchange start on that background thread rather than the main thread.
        credentialManager.getCredentialAsync(
                context,
                request,
                cancellationSignal,
                Executors.newSingleThreadExecutor(),
                new CredentialManagerCallback<GetCredentialResponse, GetCredentialException>() {
                    @Override
                    public void onError(@NonNull GetCredentialException e) {
                        // Failures, including the user cancelling, are only logged; no result is
                        // reported to LoginResultHandler.
                        LogUtils.logInfo(TAG, "谷歌授权失败，Unexpected type of credential" + e);
                    }

                    @Override
                    public void onResult(GetCredentialResponse getCredentialResponse) {
//                        此返回的数据，可直接拿到相关数据信息
                        LogUtils.logInfo(TAG, "谷歌授权成功");
                        handleResponse(getCredentialResponse);
                    }
                });


    }


    /**
     * Clears the credential state kept by Credential Manager so the next login does not start from
     * the previous account selection; both outcomes are only logged.
     */
    public void logout() {
        // 清除已保存的凭据状态
        ClearCredentialStateRequest clearCredentialStateRequest = new ClearCredentialStateRequest();
        CancellationSignal cancellationSignal = new CancellationSignal();
        cancellationSignal.setOnCancelListener(() -> {
            if (cancelFlag) {
                cancelFlag = false;
            }
            Log.e("GoogleLog", "Preparing credentials with Google was cancelled.");
        });
        if (credentialManager != null) {
            credentialManager.clearCredentialStateAsync(clearCredentialStateRequest, cancellationSignal,
                    Executors.newSingleThreadExecutor(), new CredentialManagerCallback<Void, ClearCredentialException>() {
                        @Override
                        public void onResult(Void unused) {
                            Log.e("GoogleLog", "google注销登录成功");
                        }

                        @Override
                        public void onError(@NonNull ClearCredentialException e) {
                            Log.e("GoogleLog", "注销出错" + e);
                        }
                    });
        }
    }


}

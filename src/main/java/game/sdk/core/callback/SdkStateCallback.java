/*
 * Callbacks the SDK uses to tell the game about init success or failure, logout, and an
 * account-deletion status.
 */
package game.sdk.core.callback;

/**
 * The game's SDK state: init result, the logout that completes a session, and status codes.
 */
public interface SdkStateCallback {

    void onInitSuccess();

    void onInitFailed(String msg);

    void onLogout();

    void onDeleteAccountResult(int status);
}

// Stand-in for Google Play Games Services v2 (com.google.android.gms.games): no Play Games here.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;

/**
 * The device's one Play Games player starts signed out. signIn signs it in unless a test has
 * set {@link #setSignInDeclined(boolean)}; a server auth code is made from the client id, the
 * player and a counter, and is refused while signed out.
 */
public class GamesSignInClient {
    static final String PLAYER_ID = "pgs-player";
    static volatile boolean signedIn;
    private static volatile boolean signInDeclined;
    private static int codeCount;

    GamesSignInClient() {
    }

    /** Test hook: signs the player in or out. */
    public static void setSignedIn(boolean value) {
        signedIn = value;
    }

    /** Test hook: while true, the interactive signIn ends unauthenticated. */
    public static void setSignInDeclined(boolean value) {
        signInDeclined = value;
    }

    public Task<AuthenticationResult> isAuthenticated() {
        return Task.succeeded(new AuthenticationResult(signedIn));
    }

    public Task<AuthenticationResult> signIn() {
        if (!signInDeclined) {
            signedIn = true;
        }
        return Task.succeeded(new AuthenticationResult(signedIn));
    }

    public Task<String> requestServerSideAccess(String serverClientId, boolean forceRefreshToken) {
        if (!signedIn) {
            return Task.failed(new IllegalStateException("not signed in"));
        }
        int n;
        synchronized (GamesSignInClient.class) {
            n = ++codeCount;
        }
        return Task.succeeded(serverClientId + ":" + PLAYER_ID + ":" + n);
    }
}

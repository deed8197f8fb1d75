// Stand-in for Google Play Games Services v2 (com.google.android.gms.games): no Play Games here.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;

/**
 * The device's one Play Games player starts signed out, and signIn signs it in; a server auth
 * code is made from the client id, the player and a counter, and is refused while signed out.
 */
public class GamesSignInClient {
    static final String PLAYER_ID = "pgs-player";
    static volatile boolean signedIn;
    private static int codeCount;

    GamesSignInClient() {
    }

    public Task<AuthenticationResult> isAuthenticated() {
        return Task.succeeded(new AuthenticationResult(signedIn));
    }

    /**
     * Always succeeds at once, with no sign-in screen; in Play Games the player may see a prompt
     * and may cancel it.
     */
    public Task<AuthenticationResult> signIn() {
        signedIn = true;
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

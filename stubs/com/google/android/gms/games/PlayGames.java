// Stand-in for Google Play Games Services v2 (com.google.android.gms.games): no Play Games here.
package com.google.android.gms.games;

import android.app.Activity;

/**
 * Both getters here ignore the activity, which the library binds each client to.
 */
public class PlayGames {
    private PlayGames() {
    }

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        checkInitialized();
        return new GamesSignInClient();
    }

    public static PlayersClient getPlayersClient(Activity activity) {
        checkInitialized();
        return new PlayersClient();
    }

    private static void checkInitialized() {
        if (!PlayGamesSdk.initialized) {
            throw new IllegalStateException("PlayGamesSdk.initialize was not called");
        }
    }
}

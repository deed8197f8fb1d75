// Stand-in for Google Play Games Services v2 (com.google.android.gms.games): no Play Games here.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;

public class PlayersClient {
    PlayersClient() {
    }

    public Task<Player> getCurrentPlayer() {
        if (!GamesSignInClient.signedIn) {
            return Task.failed(new IllegalStateException("not signed in"));
        }
        return Task.succeeded(new Player(GamesSignInClient.PLAYER_ID, "Player One"));
    }
}

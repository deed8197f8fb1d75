// Stand-in for Google Play Games Services v2 (com.google.android.gms.games): no Play Games here.
package com.google.android.gms.games;

import android.content.Context;

public class PlayGamesSdk {
    static volatile boolean initialized;

    private PlayGamesSdk() {
    }

    public static void initialize(Context context) {
        initialized = true;
    }
}

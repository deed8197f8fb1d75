// Stand-in for the Facebook SDK (com.facebook): no Facebook app or server here.
package com.facebook;

import android.content.Intent;

/**
 * The stand-in's login answers its callback straight away, so no activity result is pending here.
 */
public class CallbackManager {
    private CallbackManager() {
    }

    /**
     * Facebook's returns true for request codes it handles.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}

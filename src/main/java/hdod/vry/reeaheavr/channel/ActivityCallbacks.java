/*
 * Lifecycle hooks a channel receives from the host activity; eight must be implemented, while
 * onCreate, onNewIntent, onBackPressed and onConfigurationChanged default to doing nothing.
 */
package hdod.vry.reeaheavr.channel;

import android.content.Intent;
import android.content.res.Configuration;

public interface ActivityCallbacks {

    /**
     * Activity生命周期
     */
    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onRestart();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * grantResults lines up index by index with permissions, as in the Android permission result
     * callback.
     */
    void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults
    );

    // The hooks below have no dispatch in ProxyManager; a channel may override them.
    default void onCreate() {
    }

    default void onNewIntent(Intent intent) {
    }

    default void onBackPressed() {
    }

    default void onConfigurationChanged(Configuration newConfig) {
    }
}

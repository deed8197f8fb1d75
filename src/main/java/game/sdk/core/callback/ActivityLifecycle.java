/*
 * Hooks that forward host Activity lifecycle events and activity results to an implementer.
 */
package game.sdk.core.callback;

import android.content.Intent;

/**
 * Activity 生命周期回调接口。
 */
public interface ActivityLifecycle {

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onPause();

    void onResume();

    void onStart();

    void onStop();
}

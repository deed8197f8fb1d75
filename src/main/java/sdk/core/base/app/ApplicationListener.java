/*
 * Lets an object follow the Application lifecycle by proxy: the base-context and creation hooks
 * must be implemented, while configuration change and termination do nothing unless overridden.
 */
package sdk.core.base.app;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

/**
 * Mirrors Application.attachBaseContext and onCreate, which Android calls in that order.
 */
public interface ApplicationListener {

    void onProxyAttachBaseContext(Context base);

    void onProxyCreate(Application application);

    default void onProxyConfigurationChanged(Configuration newConfig) {
    }

    default void onProxyTerminate() {
    }
}

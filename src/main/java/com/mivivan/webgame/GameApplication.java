/*
 * Hooks the SDK into the process at its earliest points. attachBaseContext runs before onCreate
 * and before any activity, so the SDK sees the base context before BaseActivity starts.
 */
package com.mivivan.webgame;

import android.app.Application;
import android.content.Context;

/**
 * The game's Application. Its attach, create and low-memory callbacks hand on to
 * PlatformImpl.getInstance() (attachApplication, initApplication then onAppCreate, onLowMemory),
 * which joins with the SDK.
 */
public class GameApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Called after super, so the application's base context is already set when the SDK
        // receives it.
        PlatformImpl.getInstance().attachApplication(this, base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // initApplication comes before onAppCreate, and both run after super.onCreate.
        PlatformImpl.getInstance().initApplication(this);
        PlatformImpl.getInstance().onAppCreate();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        PlatformImpl.getInstance().onLowMemory();
    }
}

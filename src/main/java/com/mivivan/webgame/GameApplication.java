package com.mivivan.webgame;

import android.app.Application;

/**
 * The game's Application. Its attach, create and low-memory callbacks hand on to
 * PlatformImpl.getInstance() (attachApplication, initApplication then onAppCreate, onLowMemory),
 * which joins with the SDK.
 */
public class GameApplication extends Application {
}

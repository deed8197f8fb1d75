// Stand-in for the Facebook SDK (com.facebook): no Facebook app or server here.
package com.facebook;

import android.app.Application;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Not initialized until sdkInitialize runs with an application id set.
 */
public class FacebookSdk {
    private static volatile String applicationId;
    private static volatile boolean initialized;
    private static volatile boolean debugEnabled;
    private static final Set<LoggingBehavior> loggingBehaviors = new CopyOnWriteArraySet<>();

    private FacebookSdk() {
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void setApplicationId(String id) {
        applicationId = id;
    }

    public static String getApplicationId() {
        return applicationId;
    }

    public static void sdkInitialize(Application application) {
        // Ignores the application, where Facebook's reads the app id from the manifest when none
        // is set.
        initialized = applicationId != null && !applicationId.isEmpty();
    }

    public static void setIsDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static void addLoggingBehavior(LoggingBehavior behavior) {
        loggingBehaviors.add(behavior);
    }
}

// Stand-in for the crash-report service: no crash-report server here.
package com.mivivan.sdk.utils.crash;

import android.app.Application;

/**
 * Keeps uncaught exceptions in memory (no server to send them to) and hands them on to the handler that was there before.
 */
public class ErrorReporter {
    private static final java.util.List<Throwable> reported = new java.util.concurrent.CopyOnWriteArrayList<>();
    private static volatile boolean installed;

    private ErrorReporter() {
    }

    public static synchronized void init(Application application) {
        if (installed) {
            return;
        }
        installed = true;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                reported.add(e);
                if (previous != null) {
                    previous.uncaughtException(t, e);
                }
            }
        });
    }
}

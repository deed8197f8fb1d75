// Stand-in for Google Play services Tasks (com.google.android.gms.tasks).
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * A task that the stand-ins make already finished, with a result or with an exception; its
 * listeners run on the main looper.
 */
public class Task<T> {
    private final T result;
    private final Exception exception;

    private Task(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public static <T> Task<T> succeeded(T result) {
        return new Task<>(result, null);
    }

    public static <T> Task<T> failed(Exception exception) {
        return new Task<>(null, exception);
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    /**
     * Throws IllegalStateException on failure; Play services throws RuntimeExecutionException.
     */
    public T getResult() {
        if (exception != null) {
            throw new IllegalStateException(exception);
        }
        return result;
    }

    /**
     * Ignores the activity; Play services drops the listener when that activity stops.
     */
    public Task<T> addOnCompleteListener(Activity activity, OnCompleteListener<T> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
        return this;
    }

    @Override
    public String toString() {
        return "Task{" + (exception == null ? result : exception) + "}";
    }
}

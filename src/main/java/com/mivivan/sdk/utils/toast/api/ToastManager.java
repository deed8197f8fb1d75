/*
 * Application-wide toast entry point: it is initialized with the Application, then shows timed
 * text or a styled view.
 */
package com.mivivan.sdk.utils.toast.api;

import android.app.Application;

public interface ToastManager {

    void init(Application application);

    void showText(CharSequence charSequence, long durationMillis);

    void showView(ToastView<?> views);
}

/*
 * Declares a toast service: set a view factory, initialise with the application, show text.
 */
package app.sdk.core.util.toast.config;

import android.app.Application;

public interface ToastManager {
    
    void setViewFactory(ToastViewFactory<?> viewFactory);

    void init(Application application);

    void show(CharSequence message, long duration);

}

/*
 * Declares how a toast view is built and where it is placed on screen.
 */
package app.sdk.core.util.toast.config;

import android.content.Context;
import android.view.View;

public interface ToastViewFactory<V extends View> {

    V createView(Context context);

    int getHorizontalOffset();

    int getVerticalOffset();

    int getGravity();

    float getHorizontalMargin();

    float getVerticalMargin();

}

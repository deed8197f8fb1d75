/*
 * Describes a toast's look: it builds the view from a context and supplies the gravity, offsets
 * and margins used to place it.
 */
package com.mivivan.sdk.utils.toast.api;

import android.content.Context;
import android.view.View;

public interface ToastView<V extends View> {

    V createView(Context context);

    int getGravity();

    int getHorizontalOffset();

    int getVerticalOffset();

    float getHorizontalMargin();

    float getVerticalMargin();
}

/*
 * Contract for a toast object: set its duration, placement, margins, text or custom view, then
 * show or cancel it, and find the message text view inside a view.
 */
package com.mivivan.sdk.utils.toast.api;

import android.view.View;
import android.widget.TextView;

public interface ToastApi {

    void setDuration(int durationMillis);

    void setGravity(int gravity, int xOffset, int yOffset);

    void setMargin(float horizontalMargin, float verticalMargin);

    void setText(CharSequence text);

    void setView(View view);

    void show();

    void cancel();

    TextView findMessageView(View view);
}

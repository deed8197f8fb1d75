/*
 * Declares the operations a toast offers: placement, content, duration, showing, cancelling and
 * finding its text view.
 */
package app.sdk.core.util.toast.config;

import android.view.View;
import android.widget.TextView;

public interface ToastApi {

    void setMargin(float horizontal, float vertical);

    void setGravity(int gravity, int xOffset, int yOffset);

    void setView(View view);

    void setText(CharSequence message);

    void setDuration(int duration);

    void show();

    void cancel();

    TextView findTextView(View view);

}

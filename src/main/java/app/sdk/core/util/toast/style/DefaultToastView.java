/*
 * Builds the default toast view: a centered TextView with white text on a rounded, translucent
 * black background. Its sizes come from sp and dp values converted with the device's display
 * metrics. Placement values come from ToastDefaults. Subclasses can override the protected getters
 * to change text size, padding, colours, background, elevation, line limit or text alignment.
 */
package app.sdk.core.util.toast.style;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import app.sdk.core.util.toast.config.ToastDefaults;
import app.sdk.core.util.toast.config.ToastViewFactory;

public class DefaultToastView implements ToastViewFactory<TextView> {

    /**
     * Converts 14sp to pixels using the scaled density, so the size follows the user's font
     * setting. createView passes the result with COMPLEX_UNIT_PX so it is not scaled a second
     * time.
     */
    protected float getTextSize(Context context) {
        // sp 规格 14
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
            context.getResources().getDisplayMetrics());
    }

    /**
     * The cast truncates toward zero. For example, at density 2.75, 24dp becomes 66 px, and the
     * 16dp vertical padding becomes 44 px.
     */
    protected int getHorizontalPadding(Context context) {
        // dp 规格 24
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
            context.getResources().getDisplayMetrics());
    }

    protected float getElevation(Context context) {
        // dp 规格 3
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
            context.getResources().getDisplayMetrics());
    }

    @Override
    public TextView createView(Context context) {
        TextView view = new TextView(context);
        // id 等于系统组件 text 视图的 ID
        view.setId(android.R.id.message);
        // 默认居中
        view.setGravity(resolveGravity(context));
        view.setTextColor(getTextColor(context));
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize(context));
        int hPadding = getHorizontalPadding(context);
        int vPadding = getVerticalPadding(context);
        // setPaddingRelative 从 API 17 起可用
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            view.setPaddingRelative(hPadding, vPadding, hPadding, vPadding);
        } else {
            view.setPadding(hPadding, vPadding, hPadding, vPadding);
        }
        // 尽量自适应
        view.setLayoutParams(
            new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        Drawable background = getBackground(context);
        // setBackground exists from API 16; older versions fall back to setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(background);
        } else {
            view.setBackgroundDrawable(background);
        }
        // Elevation through setZ is applied only from API 21, where view Z exists. Earlier
        // versions get no shadow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view.setZ(getElevation(context));
        }
        view.setMaxLines(getMaxLines(context));
        return view;
    }

    protected Drawable getBackground(Context context) {
        // ARGB black with alpha 0x88, which is 136 of 255, or about 53% opacity.
        int color = 0x88000000;
        // A 10dp corner radius converted to pixels for the current display.
        float radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
            context.getResources().getDisplayMetrics());
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    protected int getVerticalPadding(Context context) {
        // dp 规格 16
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
            context.getResources().getDisplayMetrics());
    }

    /**
     * Text beyond five lines is cut off by setMaxLines in createView.
     */
    protected int getMaxLines(Context context) {
        return 5;
    }

    @Override
    public int getHorizontalOffset() {
        return ToastDefaults.getDefaultHorizontalOffset(this);
    }

    @Override
    public int getVerticalOffset() {
        return ToastDefaults.getDefaultVerticalOffset(this);
    }

    /**
     * Aligns the text inside the view. This is separate from getGravity, which places the toast
     * itself through ToastDefaults.
     */
    protected int resolveGravity(Context context) {
        return Gravity.CENTER;
    }

    @Override
    public int getGravity() {
        return ToastDefaults.getDefaultGravity(this);
    }

    @Override
    public float getHorizontalMargin() {
        return ToastDefaults.getDefaultHorizontalMargin(this);
    }

    /**
     * ARGB white with alpha 0xEE, nearly opaque.
     */
    protected int getTextColor(Context context) {
        return 0xEEFFFFFF;
    }

    @Override
    public float getVerticalMargin() {
        return ToastDefaults.getDefaultVerticalMargin(this);
    }

}

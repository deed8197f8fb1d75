/*
 * Builds the default toast content as a single TextView: centered white text on a rounded,
 * semi-transparent dark background, with padding, elevation and a line cap. createView takes every
 * style value from a protected getter, so a subclass changes one aspect by overriding one getter.
 * Placement comes from ToastDefaults, which gives a centered toast with no offset or margin.
 */
package com.mivivan.sdk.utils.toast.style;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivivan.sdk.utils.toast.api.ToastDefaults;
import com.mivivan.sdk.utils.toast.api.ToastView;

public class DefaultToastView implements ToastView<TextView> {

    @Override
    public TextView createView(Context context) {
        TextView content = new TextView(context);
        // Carries the platform message id, so a lookup by android.R.id.message inside this view
        // finds the text.
        content.setId(android.R.id.message);
        content.setGravity(getContentGravity(context));
        content.setTextColor(getTextColor(context));
        // getTextSize has already turned 14sp into pixels, so the size is set in PX; passing SP
        // here would scale it twice.
        content.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize(context));
        int horizontalPadding = getPaddingHorizontal(context);
        int verticalPadding = getPaddingVertical(context);
        // Both branches put equal padding on both sides, so layout direction does not change the
        // result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            content.setPaddingRelative(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        } else {
            content.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        }
        content.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        Drawable backgroundDrawable = getBackgroundDrawable(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            content.setBackground(backgroundDrawable);
        } else {
            content.setBackgroundDrawable(backgroundDrawable);
        }

        // setZ exists only from Lollipop; earlier versions draw the toast without the 3dp lift.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            content.setZ(getElevation(context));
        }

        content.setMaxLines(getMaxLines(context));

        return content;
    }

    protected int getPaddingHorizontal(Context context) {
        // dp values are scaled by screen density and truncated; for example, 24dp at density 2.75
        // gives 66px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, context.getResources().getDisplayMetrics());
    }

    protected int getPaddingVertical(Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
    }

    protected int getContentGravity(Context context) {
        return Gravity.CENTER;
    }

    protected int getTextColor(Context context) {
        // ARGB value: white with alpha 0xEE, so the text is almost opaque.
        return 0xEEFFFFFF;
    }

    protected float getTextSize(Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, context.getResources().getDisplayMetrics());
    }

    protected int getMaxLines(Context context) {
        return 5;
    }

    protected float getElevation(Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, context.getResources().getDisplayMetrics());
    }

    protected Drawable getBackgroundDrawable(Context context) {
        GradientDrawable backgroundDrawable = new GradientDrawable();
        // Black at alpha 0x88, about half transparent, under corners rounded by 5dp.
        backgroundDrawable.setColor(0x88000000);
        backgroundDrawable.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources().getDisplayMetrics()));
        return backgroundDrawable;
    }

    /**
     * The placement getters defer to ToastDefaults; override them to move the toast.
     */
    @Override
    public int getGravity() {
        return ToastDefaults.defaultGravity(this);
    }

    @Override
    public int getHorizontalOffset() {
        return ToastDefaults.defaultHorizontalOffset(this);
    }

    @Override
    public int getVerticalOffset() {
        return ToastDefaults.defaultVerticalOffset(this);
    }

    @Override
    public float getHorizontalMargin() {
        return ToastDefaults.defaultHorizontalMargin(this);
    }

    @Override
    public float getVerticalMargin() {
        return ToastDefaults.defaultVerticalMargin(this);
    }
}

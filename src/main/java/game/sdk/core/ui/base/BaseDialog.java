/*
 * Base for SDK dialogs that hides the keyboard when a touch lands outside the focused text field,
 * and sizes its window by orientation once it is created. onCreate calls makeFullScreen and then
 * init. init makes the dialog non-cancellable, has the subclass build its view and then applies
 * the layout, so window sizing always follows view construction. Landscape gets a fixed 320dp-high
 * box that is getMaxWidthDp wide. Portrait clamps the screen width minus the margins between the
 * min and max widths. Subclasses tune sizes through the dp getters or replace applyLayout
 * entirely.
 */
package game.sdk.core.ui.base;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.mivivan.sdk.utils.DensityUtils;
import com.mivivan.sdk.utils.LogUtils;
import com.mivivan.sdk.utils.ResourceUtils;
import com.mivivan.sdk.utils.SdkHelper;
import com.mivivan.sdk.utils.UiUtils;

import gamesdk.platform.core.ui.base.BaseDialogController;

public abstract class BaseDialog extends Dialog {

    private static final String TAG = BaseDialog.class.getSimpleName();
    protected Activity activity;

    protected BaseDialogController controller;

    /**
     * Uses the style resource looked up by the name "account_dialog_style" in the activity's
     * resources; the activity is also kept for dp conversion and keyboard hiding.
     */
    public BaseDialog(Activity activity) {
        super(activity, ResourceUtils.getStyleId(activity, "account_dialog_style"));
        this.activity = activity;
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked, so the keyboard check runs once per gesture; the event is
        // always passed on to the superclass afterwards, so touches still reach the views.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            final View focusedView = getCurrentFocus();
            if (UiUtils.isTouchOutsideEditText(focusedView, ev))
                UiUtils.hideKeyboard(activity, focusedView);
        }
        return super.dispatchTouchEvent(ev);
    }

    /*全屏*/
    protected void applyFullScreenLayout() {
        // Sizes the window to the whole display in pixels, as reported by Display.getSize.
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = point.x;
        lp.height = point.y;
        getWindow().setAttributes(lp);
    }

    /*横屏的布局*/
    private void applyFixedLayout() {
        int width = getMaxWidthDp();
        float height = 320.0F;
        Point point = getScreenSize();

        LogUtils.logInfo(TAG, "point.y>> " + point.y);

        // Width and height are converted from dp to pixels here, and the decor padding is zeroed
        // so the content fills exactly that size.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = DensityUtils.dpToPx(activity, width);
        lp.height = DensityUtils.dpToPx(activity, height);
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(lp);
    }

    private Point getScreenSize() {
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        return point;
    }

    /*竖屏的布局*/
    private void applyAdaptiveLayout() {
        int margin = getMarginDp();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        Point point = getScreenSize();
        // Available width in dp is the screen width less one margin on each side. With the
        // defaults (margin 27, min and max both 320), a 400dp screen gives 346, which is clamped
        // down to 320dp. A 360dp screen gives 306, which is raised to 320dp. Only a 374dp screen
        // lands in the middle branch.
        int osize = DensityUtils.pxToDp(activity, point.x) - 2 * margin;
        if (osize > getMaxWidthDp())
            lp.width = DensityUtils.dpToPx(activity, getMaxWidthDp());
        else if (osize < getMinWidthDp())
            lp.width = DensityUtils.dpToPx(activity, getMinWidthDp());
        else {
            // Matching the parent while padding the decor view by the margin on each side leaves
            // the content at the computed width.
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            int padding = DensityUtils.dpToPx(activity, margin);
            getWindow().getDecorView().setPadding(padding, 0, padding, 0);
        }

        LogUtils.logInfo(TAG, "p.height >> " + lp.height);
        LogUtils.logInfo(TAG, "p.width >> " + lp.width);
        getWindow().setAttributes(lp);
    }

    protected int getMarginDp() {
        return 27;
    }

    protected abstract void buildView();

    /*宽度*/
    protected int getMaxWidthDp() {
        return 320;
    }

    /*默认宽度*/
    protected int getMinWidthDp() {
        return 320;
    }

    /**
     * buildView runs before applyLayout, so the size is applied to the window after the content
     * exists.
     */
    protected void init() {
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        buildView();
        applyLayout();
    }

    /**
     * SdkHelper decides the orientation; anything that is not landscape gets the adaptive layout.
     */
    protected void applyLayout() {
        if (SdkHelper.isLandscape(activity))
            applyFixedLayout();
        else
            applyAdaptiveLayout();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UiUtils.makeFullScreen(this);
        init();
    }

    /**
     * Lets subclasses pass their own theme instead of the named style.
     */
    public BaseDialog(Activity activity, int theme) {
        super(activity, theme);
        this.activity = activity;
    }
}

/*
 * Base class for activity-owned dialogs. Subclasses supply a layout id and wire up their views,
 * while this class fixes the setup order and blocks cancelling. It also hides the soft keyboard
 * when a touch lands away from the focused input. onCreate inflates the layout first and then runs
 * initDialog, which calls initViews and then setupWindow, so views exist before subclasses look
 * them up.
 */
package com.mivivan.myappcsjs.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.mivivan.webgame.Util.DialogUtil;
import com.mivivan.sdk.utils.DensityUtils;

import sdk.core.base.util.GwLog;

public abstract class BaseDialog extends Dialog {

    private static final String tag = BaseDialog.class.getSimpleName();

    /**
     * Keeps the Activity because the keyboard-hiding helper needs it.
     */
    public BaseDialog(Activity context,int theme) {
        super(context, theme);
        this.activity=context;
    }

    protected Activity activity;

    protected int getDefaultStyle(){
        return 27;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initDialog();
    }

    protected abstract int getLayoutId();

    /**
     * Blocks both the back key and outside touches. initViews runs before setupWindow, so window
     * sizing sees the finished views.
     */
    protected void initDialog() {
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        initViews();
       setupWindow();
    }


    protected abstract void initViews();

    protected void setupWindow() {
        adjustWindowSize();
    }


    /**
     * The second assignment overrides the dp value, so the dialog ends up wrap-content in height,
     * and its width stays whatever the window already had.
     */
    private void adjustWindowSize() {
        getDefaultStyle();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.height= DensityUtils.dpToPx(activity,350.0F);
        p.height=WindowManager.LayoutParams.WRAP_CONTENT;
        GwLog.info(tag,"p.height >> "+p.height);
        GwLog.info(tag,"p.width >> "+p.width);
        getWindow().setAttributes(p);

    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // 获取当前获得焦点的View
            View v = getCurrentFocus();
            // 判断用户触摸的位置，以及 是否为输入框
            if (DialogUtil.shouldHideKeyboard(v, ev)){
                // 隐藏键盘
                DialogUtil.hideKeyboard(activity, v);
            }
        }
        return super.dispatchTouchEvent(ev);

    }
}

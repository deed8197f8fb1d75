/*
 * A loading dialog that cannot be cancelled, styled from a resource looked up by name. onCreate
 * first sets up immersive handling on the window, then inflates the layout and sizes the window to
 * wrap its content. When the layout id resolves to 0, it logs and returns early, so the dialog
 * gets no content view and the cancel and window settings are skipped as well.
 */
package com.sdk.core.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import sdk.core.base.util.GwLog;
import com.mivivan.sdk.utils.ResourceUtils;

/**
 * 用于展示官方 loading 通用页面
 */
public class LoadingDialog extends Dialog {
    private static final String LOG_TAG = LoadingDialog.class.getSimpleName();

    public LoadingDialog(Context context) {
        // The style is looked up by name when the dialog is built, so the given context must be
        // able to resolve it.
        super(context, ResourceUtils.getStyleId(context, "core_progress_loading_dialog_style"));
    }

    // 动态设置沉浸式（粘性）
    private void setImmersive(Window window) {
        View decorView = window.getDecorView();
        // At first only the navigation bar is hidden; the full immersive flag set is applied
        // later, from the listener, once system UI visibility changes.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // The flags are applied again on each visibility change so the bars hide again
                // after the user swipes them in; IMMERSIVE_STICKY makes those swiped-in bars
                // auto-hide.
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // 隐藏 navigationBar
                        | View.SYSTEM_UI_FLAG_FULLSCREEN // 隐藏状态栏
                        // KITKAT (19)以上版本
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                );
            }
        });
    }

    private void initLayout(Context context) {
        int layoutId = ResourceUtils.getLayoutId(context, "core_loading_rogress_bar");
        // A 0 id is treated as a missing layout, and returning here also skips the cancel and
        // window settings below.
        if (layoutId == 0) {
            GwLog.info(LOG_TAG, "loading_progressbar_dialog  Layout资源为空，请检查资源");
            return;
        }

        setContentView(layoutId);

        // Neither the back key nor an outside touch dismisses the dialog, so whoever shows it must
        // dismiss it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        // 高版本 在显示刘海屏手机上全屏显示支持
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 支持沉浸式
        setImmersive(getWindow());
        // 加载布局
        initLayout(getContext());
    }
}

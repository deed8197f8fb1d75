/*
 * Provides a spinner dialog that the user cannot dismiss, drawn with a style and layout looked up
 * by resource name at runtime. onCreate first sets the window to hide the navigation bar and keep
 * it hidden. It then installs the layout and sizes the window to its content.
 */
package game.sdk.core.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.mivivan.sdk.utils.LogUtils;
import com.mivivan.sdk.utils.ResourceUtils;

/**
 * 等待转圈
 */
public class LoadingDialog extends Dialog {
    private static final String TAG = LoadingDialog.class.getSimpleName();

    public LoadingDialog(Context context) {
        // The style is found by its name, so a resource with that name has to exist.
        super(context, ResourceUtils.getStyleId(context, "progress_loading_dialog_style"));
    }

    /**
     * 隐藏导航栏，系统栏变化后切换为沉浸模式
     * @param window
     */
    private void setImmersiveMode(final Window window){
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        // Each time the system bars change visibility, for instance when a swipe reveals them, the
        // full sticky immersive flag set is applied again so they hide once more.
        window.getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                );
            }
        });
    }

    private void setupLayout(Context context) {
        final int layoutId = ResourceUtils.getLayoutId(context, "loading_rogress_bar");
        // A layout id of 0 is treated as not found. The dialog then has no content, and none of
        // the window settings below are applied, including the non-cancelable flags.
        if (layoutId == 0) {
            LogUtils.logInfo(TAG, "loading_progressbar_dialog  Layout资源为空，请检查资源");
            return;
        }
        setContentView(layoutId);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        final WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // Short-edge cutout mode exists only from API 28, so older devices skip it and keep the
        // default cutout handling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(layoutParams);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setImmersiveMode(getWindow());
        setupLayout(getContext());
    }
}

/*
 * Shows an expanded floating menu with logo, email, customer-service and logout buttons as a
 * window added through WindowManager, and collapses it back to the floating icon. The single
 * instance needs init with an Activity first. showFloatingWindow then picks a left or right
 * layout, places it from the screen size, registers itself as the click listener and starts a
 * 2-second auto-collapse timer. Clicks, the back key and the timer all collapse through
 * restoreIcon, which shares the hidden flag with removeFloatingView. Clicks other than logout then
 * open their dialog on the UI thread.
 */
package game.sdk.core.floating;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mivivan.sdk.login.LoginFlow;
import com.mivivan.sdk.utils.ResourceUtils;
import com.mivivan.sdk.utils.LogUtils;
import com.mivivan.sdk.utils.UiUtils;

import game.sdk.R;
import game.sdk.core.config.GameConfig;
import gamesdk.core.internal.facade.SdkFacade;
import game.sdk.core.ui.dialog.BindEmailSuccessDialog;
import game.sdk.core.ui.dialog.BindEmailDialog;
import game.sdk.core.ui.dialog.CustomerServiceDialog;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 游戏内浮动窗口管理，负责显示/隐藏浮动球并处理展开后的按钮点击。
 */
public class FloatingWindow implements View.OnClickListener {
    private static final String TAG = FloatingWindow.class.getSimpleName();

    /**
     * Both fields receive the same Activity in init, and dialogs are created from one or the
     * other.
     */
    private Activity activity = null;
    private Activity hostActivity = null;
    /**
     * Screen size in pixels, captured once by init and used to place the menu; both values stay 0
     * until init runs.
     */
    private int screenWidth = 0;
    private int screenHeight = 0;
    /**
     * Makes init one-time: later calls, even with a different context, are ignored and the first
     * Activity is kept.
     */
    private boolean initialized = false;
    private WindowManager windowManager;
    private View floatingView;
    /**
     * Created on the first show and reused by every later show.
     */
    private CountDownTimer hideTimer;
    /**
     * True once the expanded menu has been removed; each show resets it to false, and restoreIcon
     * and the timer both check it.
     */
    AtomicBoolean hidden = new AtomicBoolean(false);

    ImageView logoView;

    public ImageView getLogoView() {
        return logoView;
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating, so 25 dp at density 2.0 gives
     * 50.5, which becomes 50. If reading the display metrics throws, a null context included, the
     * dp value is returned unscaled.
     */
    public static int dpToPx(Context context, float dp) {
        try {
            float scale = context.getResources().getDisplayMetrics().density;
            return (int) (dp * scale + 0.5f);
        } catch (Exception e) {
            return (int) dp;
        }
    }


    /**
     * The JVM initializes this holder once, on the first getInstance call, so the process holds
     * one FloatingWindow.
     */
    public static class SingletonHolder {
        private static final FloatingWindow INSTANCE = new FloatingWindow();
    }

    public static FloatingWindow getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Must run before showFloatingWindow, which uses activity. The context must be an Activity, or
     * the cast throws ClassCastException.
     */
    public void init(Context context) {
        if (initialized) return;
        initialized = true;

        activity = (Activity) context;
        hostActivity = (Activity) context;

        LogUtils.logInfo(TAG, "YxdFloatInfoShow init start. mActivity: " + hostActivity);

        screenWidth = UiUtils.getScreenWidth(activity);
        screenHeight = UiUtils.getScreenHeight(activity);
    }

    @Override
    public void onClick(View v) {
        // 退出登录按钮：移除浮窗并登出
        final int id = v.getId();
        // Logout removes the menu without calling showFloat, so no icon is restored before the
        // logout.
        if (id == R.id.yxd_float_logo_logout) {
            removeFloatingView();
            LoginFlow.getInstance().logout();
            return;
        }
        // Every other button collapses the menu first, showing the icon again unless the menu was
        // already hidden.
        restoreIcon();
        // collapse the menu first, then handle the button on the UI thread.
        SdkFacade.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                handleButtonClick(id);
            }
        });
    }

    private void handleButtonClick(int id) {
        // A logo tap gets only the collapse above; neither this return nor the branches below do
        // anything more for it.
        if (id == R.id.yxd_float_logo && null != windowManager && null != floatingView) {
            return;
        }
        if (id == R.id.yxd_float_logo_email) {
            LogUtils.logInfo("绑定邮箱或展示绑定账号信息sdkEmail：" + GameConfig.email);
            // With no email in GameConfig, BindEmailDialog opens; otherwise BindEmailSuccessDialog shows
            // the bind-email title text.
            if (null == GameConfig.email) {
                final BindEmailDialog dialog = BindEmailDialog
                        .create(activity);

                dialog.show();
            } else {
                String content = ResourceUtils.getString(hostActivity, "yxd_bind_email_title");
                final BindEmailSuccessDialog dialog = BindEmailSuccessDialog.create(hostActivity);
                dialog.setContent(content);
                dialog.show();
            }
        } else if (id == R.id.yxd_float_logo_customer) {
            LogUtils.logInfo(" windowManager logout.");
            final CustomerServiceDialog dialog = CustomerServiceDialog
                    .create(activity);
            dialog.show();
        }
    }

    /**
     * 收起展开的浮窗，恢复为浮标图标。
     */
    private synchronized void restoreIcon() {
        // Synchronized with removeFloatingView and gated on hidden, so when a click, the back key
        // and the timer race, only the first one collapses the menu and later calls just log.
        if (!hidden.get()) {
            removeFloatingView();
            LoginFlow.getInstance().showFloat();
        } else {
            LogUtils.logInfo(TAG, "信息界面已经切回浮标icon");
        }
    }

    private synchronized void removeFloatingView() {
        // Marks hidden before removing, even when no view was ever added. A removeView failure,
        // such as a view that is already detached, is logged and ignored.
        hidden.set(true);

        if (null != windowManager && null != floatingView) {
            try {
                windowManager.removeView(floatingView);
            } catch (Exception e) {
                LogUtils.logError("YxdFloatInfoShow windowManager 没有子view");
            }
        }
    }

    @SuppressLint({"WrongConstant"})
    public void showFloatingWindow(float x, float y, int direction) {

        // CountDownTimer.start restarts the countdown, so every show gets a full 2 seconds before
        // the auto-collapse.
        if (null != hideTimer) {
            hideTimer.start();
        } else {
            createHideTimer();
            hideTimer.start();
        }
        // Cleared before the view is added, so restoreIcon and the timer act on this menu.
        hidden.set(false);

        LogUtils.logInfo(TAG,
                "YxdFloatInfoShow, showFloatingWindow. positionX: " + x + ", positionY: " + y + ", screenHeight: " + screenHeight + ", dp2px(mContext, positionY): " + dpToPx(activity, 100));
        windowManager = (WindowManager) activity
                .getSystemService(Context.WINDOW_SERVICE);
        // Direction 0 inflates the left layout, and any other value inflates the right one.
        if (direction == 0) {
            floatingView = LayoutInflater.from(activity)
                    .inflate(R.layout.yxd_float_main_left, null);
        } else {
            floatingView = LayoutInflater.from(activity)
                    .inflate(R.layout.yxd_float_main_right, null);
        }
        // The screen terms use integer division before the float add. Width 1080 and x 100 give
        // -(100 + 540) = -640. Height 1920, y 300 and density 2.0 give 300 - 960 + 50 = -610.
        float paramX = -(x + screenWidth * 1 / 2);
        float paramY = y - screenHeight * 1 / 2 + dpToPx(activity, 25);

        WindowManager.LayoutParams layoutParams = createLayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, paramX, paramY);
        logoView = floatingView
                .findViewById(R.id.yxd_float_logo);
        RelativeLayout emailView = floatingView
                .findViewById(R.id.yxd_float_logo_email);
        RelativeLayout customerView = floatingView
                .findViewById(R.id.yxd_float_logo_customer);
        RelativeLayout logoutView = floatingView
                .findViewById(R.id.yxd_float_logo_logout);

        logoView.setOnClickListener(this);
        emailView.setOnClickListener(this);
        customerView.setOnClickListener(this);
        logoutView.setOnClickListener(this);

        // The view must hold focus for the key listener below to receive the back key.
        floatingView.setFocusable(true);
        floatingView.setFocusableInTouchMode(true);
        floatingView.requestFocus();
        // Back on key-up collapses the menu back to the icon; other keys pass through.
        floatingView.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                restoreIcon();
                return true;
            }
            return false;
        });
        // Replaces the overlay type set by createLayoutParams, so the version branch there does
        // not decide this window's type.
        layoutParams.type = WindowManager.LayoutParams.LAST_APPLICATION_WINDOW;
        windowManager.addView(floatingView, layoutParams);
    }

    static WindowManager.LayoutParams createLayoutParams(int w, int h, float x, float y) {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // API level O and later take TYPE_APPLICATION_OVERLAY, and older levels take TYPE_PHONE.
        // The offsets are then cast to int, truncating toward zero, so -640.7 becomes -640.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type =
                    WindowManager.LayoutParams.TYPE_PHONE;
        }
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.width = w;
        layoutParams.height = h;
        layoutParams.x = (int) x;
        layoutParams.y = (int) y;

        return layoutParams;
    }

    // 2 秒后若浮窗仍处于展开状态，则自动收起
    private void createHideTimer() {
        hideTimer = new CountDownTimer(2000, 10) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // The menu was already collapsed by a click or the back key, so nothing is
                // restored again.
                if (hidden.get()) {
                    hideTimer.cancel();
                    return;
                }
                LogUtils.logInfo(TAG, "执行 onFinish ： ");
                restoreIcon();
            }
        };
    }
}

/*
 * Displays one shared confirmation box, added straight to the window manager, that asks the player
 * to log out, quit the game or allow notifications. init stores the activity that all later calls
 * use. show picks the prompt text and mode flags from a FloatingState, inflates a fresh view and
 * adds it. onClick then acts on whatever flags the last show call left behind. The mode flags and
 * the current view are state on the single instance, so only one box is tracked at a time and each
 * show replaces the one before.
 */
package game.sdk.core.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.mivivan.sdk.utils.LogUtils;
import com.mivivan.sdk.push.NotificationHelper;
import com.mivivan.sdk.utils.UiUtils;

import gamesdk.platform.sdk.ChannelSdk;
import game.sdk.core.callback.SimpleCallback;
import game.sdk.core.floating.FloatingState;
import game.sdk.res.R;

/**
 * 退出方框
 */
public class FloatExitBox implements View.OnClickListener {

    private Context context = null;
    private Activity activity;
    /**
     * When true, the agree button ends the process; show sets it for the log-out and quit states.
     */
    private boolean exitGame = false;
    /**
     * When true, agree requests notification permission instead of logging out or quitting;
     * onClick tests this flag before exitGame.
     */
    private boolean notificationMode = false;
    private WindowManager windowManager;
    private View floatView;
    private SimpleCallback exitListener;

    /**
     * The holder class is loaded, and the instance built, only on the first getInstance call, and
     * JVM class initialisation makes that happen once.
     */
    public static class InstanceHolder {
        private static final FloatExitBox instance = new FloatExitBox();
    }

    public static FloatExitBox getInstance() {
        return FloatExitBox.InstanceHolder.instance;
    }

    /**
     * removeView throws when the view is not attached, for example after a button or the back key
     * already removed it. That case is only logged, because floatView is never cleared and
     * repeated calls reach it.
     */
    private void removeFloatView() {
        if (windowManager != null) {
            if (floatView != null){
                try {
                    //移除悬浮窗口
                    windowManager.removeView(floatView);
                } catch (Exception e) {
                    LogUtils.logError("YxdFloatViewBox windowManager 没有子view");
                }
            }
        }
    }

    private void addFloatView( String tips) {

        LogUtils.logInfo("YxdFloatViewBox windowManager 没有子view");
        // Each call inflates a new view and replaces floatView. Any view added earlier is
        // removed first.
        removeFloatView();
        floatView = LayoutInflater.from(context).inflate(R.layout.yxd_exit, null);

        TextView t = floatView.findViewById(R.id.yxd_exit_message);
        t.setText(tips);

        Button cancelButton = floatView.findViewById(R.id.yxd_exit_cancel);
        Button agreeButton = floatView.findViewById(R.id.yxd_exit_agree);


        cancelButton.setOnClickListener(this);
        agreeButton.setOnClickListener(this);

    }


    /**
     * show later replaces the overlay type chosen here by API level, so only the size, position
     * and pixel format from this method reach the window.
     */
    private static WindowManager.LayoutParams createLayoutParams(int width, int height, int xpos, int ypos) {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }

        layoutParams.format = PixelFormat.RGBA_8888;
        //窗口的宽和高
        layoutParams.width = width;
        layoutParams.height = height;
        //初始设置窗口所在位置
        layoutParams.x = xpos;
        layoutParams.y = ypos;
        return layoutParams;
    }

    //显示内容
    @SuppressLint("WrongConstant")
    public void show(int width, int height, FloatingState state) {
        LogUtils.logInfo("mContext： " + context);
        // Nothing is shown until init has supplied a context.
        if (context == null) {
            return;
        }
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams layoutParams = createLayoutParams(
                width,
                height,
                0, 0);

        // NOTIFICATION_STATE leaves exitGame at its previous value, which onClick ignores in that
        // mode. Any other state skips inflation, and the code below works on whatever floatView
        // already holds.
        switch (state) {
            case EXIT_LOGIN_STATE:
                this.exitGame = false;
                this.notificationMode = false;
                addFloatView(context.getResources().getString(R.string.yxd_exit_login));
                break;
            case EXIT_GAME_STATE:
                this.exitGame = true;
                this.notificationMode = false;
                addFloatView(context.getResources().getString(R.string.yxd_exit_game));
                break;
            case NOTIFICATION_STATE:
                this.notificationMode = true;
                addFloatView(context.getResources().getString(R.string.yxd_notification_game));
                break;
            default:
                break;
        }

        // The view needs focus for the key listener below to receive the back key.
        floatView.setFocusable(true);
        floatView.setFocusableInTouchMode(true);
        floatView.requestFocus();
        floatView.setOnKeyListener((view, keyCode, event) -> {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    // Only the key release closes the box and consumes the event; the press
                    // returns false and passes on.
                    if (event.getAction() == KeyEvent.ACTION_UP){
                        removeFloatView();
                        return true;
                    }
                    break;
                default:
                    break;
            }
            return false;
        });
        // This window type replaces the overlay type set in createLayoutParams.
        layoutParams.type = WindowManager.LayoutParams.LAST_APPLICATION_WINDOW;

        // If the system returned no window manager, the view is not added.
        if (windowManager == null) {
            LogUtils.logInfo("YxdFloatViewBox windowManager 没有子view");
            removeFloatView();
        } else {
            windowManager.addView(floatView, layoutParams);
        }
    }

    //注入上下文
    public void init(Context mContext) {
        this.context = mContext;
        // The context must be an Activity or this cast throws ClassCastException; the activity is
        // needed later to finish it or to request notifications.
        this.activity = (Activity) mContext;
        LogUtils.logInfo("YxdFloatViewBox init start. mActivity: " + activity);
        UiUtils.getScreenWidth(context);
    }

    @Override
    public void onClick(View v) {
        // Cancel reports to the listener through onConfirm, if one is set, and then only closes
        // the box.
        if (v.getId() == R.id.yxd_exit_cancel) {
            if (exitListener != null) {
                exitListener.onConfirm();
            }

            removeFloatView();

        } else if (v.getId() == R.id.yxd_exit_agree) {
            // Without an activity the agree button does nothing and the box stays open.
            if (activity != null) {

                if (notificationMode) {
                    if (exitListener != null) {
                        exitListener.onConfirm();
                    }
                    NotificationHelper.getInstance().request(activity);
                    removeFloatView();
                } else {
                    // System.exit ends the process right after finish, so nothing after it runs in
                    // this branch. The log-out path instead switches account and then removes the
                    // box.
                    if (exitGame) {
                        activity.finish();
                        System.exit(0);
                    } else {
                        LogUtils.logInfo("YxdFloatViewBox windowManager logout.");
                        ChannelSdk.getInstance().switchAccount();
                    }

                    removeFloatView();
                }
            }
        } else if (v.getId() == R.id.iv_close) {
            removeFloatView();
        }
    }

}

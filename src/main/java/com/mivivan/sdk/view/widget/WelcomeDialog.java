/*
 * Shows a short-lived welcome banner over the current activity. Each show inflates a layout by
 * name, sets the message and a logo chosen by type, and adds the view to the activity's content at
 * a fixed spot. It then starts a Timer that hides the banner after two seconds. The singleton
 * keeps the context, the latest view, a dismissed flag and the pending timer between calls.
 * setContext must be given an Activity before show, since both show and the hide step cast it.
 */
package com.mivivan.sdk.view.widget;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivivan.sdk.utils.UiUtils;

import gamesdk.core.internal.facade.SdkFacade;

import java.util.Timer;
import java.util.TimerTask;

public class WelcomeDialog {
    public View welcomeView = null;

    private Context context;
    /**
     * Starts true so the first show has no timer to cancel.
     */
    private Boolean dismissed = true;//欢迎提示是否已隐藏
    Timer timer;

    public void setContext(Context context) {
        this.context = context;
    }

    //单例
    public static WelcomeDialog getInstance() {
        return WelcomeDialogHolder.instance;
    }

    // 为避免类被初始化, 只能内部类触发
    public static class WelcomeDialogHolder {
        private static final WelcomeDialog instance = new WelcomeDialog();
    }

    private void hideOnUiThread(final int code, final String param) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only code 4 hides anything; other codes and param have no effect.
                if (code == 4) {
                    dismissed = true;
                    welcomeView.setVisibility(View.GONE);//只是隐藏，视图仍在父布局中
                }
            }
        });
    }

    /**
     * 显示欢迎提示
     *
     * @param type  第三方类型
     */
    public void show(String message, String type) {
        // A banner that is still up has its timer cancelled and a hide queued before the new one
        // is built.
        if (!dismissed) {
            timer.cancel();
            timer = null;
            hideOnUiThread(4, null);
        }
        dismissed = false;
        //2 加载布局创建视图
        int layoutUserid = context.getResources().getIdentifier("yxd_login_user_welcome", "layout", context.getPackageName());
        welcomeView = LayoutInflater.from(context).inflate(layoutUserid, null);

        //3 定位视图
        int welcomeInfoId = context.getResources().getIdentifier("yxd_welcome_info", "id", context.getPackageName());
        TextView welcomeInfo = welcomeView.findViewById(welcomeInfoId);

        int welcomeLogoId = context.getResources().getIdentifier("yxd_welcome_logo", "id", context.getPackageName());
        ImageView welcomeLogo = welcomeView.findViewById(welcomeLogoId);

        // Codes 1 to 5 each pick a logo drawable; any other type, null included, keeps the
        // layout's own background.
        if ("3".equals(type)) {
            welcomeLogo.setBackground(context.getResources().getDrawable(app.sdk.R.drawable.yxd_twitter_logo));
        } else if("2".equals(type)) {
            welcomeLogo.setBackground(context.getResources().getDrawable(app.sdk.R.drawable.yxd_facebook_logo));
        } else if("1".equals(type)) {
            welcomeLogo.setBackground(context.getResources().getDrawable(app.sdk.R.drawable.yxd_google_logo));
        } else if("4".equals(type)) {
            welcomeLogo.setBackground(context.getResources().getDrawable(app.sdk.R.drawable.yxd_ins_logo));
        } else if("5".equals(type)) {
            welcomeLogo.setBackground(context.getResources().getDrawable(app.sdk.R.drawable.yxd_google_pgs_logo));
        }

        welcomeInfo.setText(message);
        //3 设置参数并显示
        WindowManager.LayoutParams param = new WindowManager.LayoutParams();
        int screenWidth = UiUtils.getScreenWidth(context);
        // Size and position are raw pixels, and x = screenWidth/2 − 360 roughly centers the
        // 721-wide view; for example, a 1080px screen gives x 180, so the view spans 180 to 901.
        param.width = 721;
        param.height = 120;
        welcomeView.setX(screenWidth/2 - 360);
        welcomeView.setY(100);
        ((Activity) context).addContentView(welcomeView, param);

        // 2秒后隐藏提示
        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // The timer thread hands the hide to the SDK executor, and hideOnUiThread then
                // posts it to the UI thread, the only thread allowed to touch views.
                SdkFacade.executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        hideOnUiThread(4, null);
                    }
                });
            }
        };
        // One-shot: the task runs once, after 2000 ms.
        timer.schedule(task, 2000);
    }

}

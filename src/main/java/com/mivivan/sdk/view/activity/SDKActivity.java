/*
 * Hosts the SDK's screens in an activity whose layout is looked up by resource name. Code outside
 * drives it in two ways. One is integer codes sent to a handler built in onCreate, which finish
 * the activity, tell the login flow about a logout, add or remove a close button in the layout, or
 * show and hide a progress bar. The other is a private broadcast that finishes it. The back key is
 * swallowed, so the activity closes only through those routes or the close button.
 */
package com.mivivan.sdk.view.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.mivivan.sdk.login.LoginFlow;
import com.mivivan.sdk.utils.LogUtils;
import com.mivivan.sdk.utils.SdkHelper;

public class SDKActivity extends Activity {
    /**
     * Static, so it is shared by all instances: each onCreate replaces it and onDestroy clears it.
     */
    private static Handler handler;
    private IntentFilter filter;
    private ProgressBar progressBar = null;
    private BroadcastReceiver receiver = null;
    private ImageButton closeButton = null;//支付页面关闭按钮
    private LinearLayout closeLayout = null;//支付页面关闭按钮
    /**
     * Returning false lets the Handler go on to its own handleMessage after this switch; unknown
     * codes are ignored.
     */
    private Handler.Callback messageCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 10002:
                    LogUtils.logInfo("LOGIN_FAIL");
                    finish();
                    break;
                case 100016:
                    LogUtils.logInfo("LOGOUT_SUCCESS");
                    LoginFlow.getInstance().onLogoutSuccess();
                    break;
                case 10011://支付页面添加关闭按钮
                    addCloseButton();
                    break;
                case 10012://支付页面去掉关闭按钮
                    removeCloseButton();
                    break;
                //加载提示开关
                case 20002:
                    if (progressBar != null) {//隐藏
                        progressBar.setVisibility(View.GONE);
                    }
                    break;
                case 20001:
                    if (progressBar != null) {//显示
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    break;
                case 10015:
                    finish();
                    break;
                case 10007:
                    LogUtils.logInfo("PAY_SUCCESS");
                    finish();
                    break;
                default:
                    break;
            }
            return false;
        }
    };

    //添加支付页面的关闭按钮
    private void addCloseButton() {
        // The container is found by resource name at run time, so the layout set in onCreate must
        // contain that id.
        int layoutid = getResources().getIdentifier("yxd_pay_close_layout", "id", getPackageName());
        closeLayout = ((LinearLayout) findViewById(layoutid));
        closeButton = new ImageButton(this);
        // Makes the button's default background invisible so only its image shows.
        closeButton.getBackground().setAlpha(0);
        int id = getResources().getIdentifier("yxd_pay_close", "drawable", getPackageName());
        closeButton.setImageResource(id);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeCloseButton();
                finish();
            }
        });
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        closeLayout.addView(closeButton, layoutParams);
    }

    //去掉支付时的关闭按钮
    private void removeCloseButton() {
        // Nothing to remove if the button was never added.
        if (closeLayout == null) {
            return;
        }
        closeLayout.removeView(closeButton);
        closeButton = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.logInfo("onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API 26 the meta-data is skipped and orientation stays as declared. On other versions
        // a landscape or portrait value, matched without regard to case, locks it, and any other
        // or missing value changes nothing.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            String orientation = (String) SdkHelper.getMetaData(this, "gameOrientation");
            if ((orientation != null) && ("landscape".equals(orientation.toLowerCase()))) {
                super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//横屏
            } else if ((orientation != null) && ("portrait".equals(orientation.toLowerCase()))) {
                super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//竖屏
            }
        }

        handler = new Handler(messageCallback);

        int layoutid = getResources().getIdentifier("yxd_activity_sdk", "layout", getPackageName());
        setContentView(layoutid);
        // Any broadcast with this action finishes the activity, so code elsewhere can close it.
        filter = new IntentFilter("com.mivivan.action.rmSDKActivityBroadcast");
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LogUtils.logInfo("DemoSDK", "BroadcastReceiver");
                finish();
            }
        };
        // From API 33 the not-exported flag keeps broadcasts from other apps from reaching this
        // receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        messageCallback = null;
        progressBar = null;
        if (handler != null) {
            // A null token removes every pending message and callback, so none of them runs
            // against a destroyed activity.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        // Pairs with the registration in onCreate; without it the receiver would leak.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key so it never closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.logInfo("SDKActivity onResume");
    }

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }
}

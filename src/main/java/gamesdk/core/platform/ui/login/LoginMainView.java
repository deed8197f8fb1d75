/*
 * Presents the choice of login methods: the email row hands over to a SimpleDialog, and each
 * third-party row starts that provider's login singleton. Which rows appear is set once in
 * bindViews from GameConfig flags, where only the string "1" shows a row, and the Google flag
 * controls both the Google account row and the Google Play Games row. bindViews also registers a
 * LoginCallback with LoginResultHandler that closes this dialog when a success message arrives, so
 * provider logins finish here without this class waiting on them. The Play Games row's text shows
 * the player's name, taken from a cached value or from an authentication check.
 */
package gamesdk.core.platform.ui.login;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivivan.sdk.login.FacebookLogin;
import com.mivivan.sdk.login.GoogleAccountLogin;
import com.mivivan.sdk.login.GoogleLoginHelper;
import com.mivivan.sdk.login.GooglePgsLogin;
import com.mivivan.sdk.login.LoginCallback;
import com.mivivan.sdk.login.LoginResultHandler;
import com.mivivan.sdk.login.TwitterLogin;
import com.mivivan.sdk.utils.LogUtils;
import com.mivivan.sdk.utils.ResourceUtils;
import com.mivivan.sdk.utils.UiUtils;

import game.sdk.core.config.GameConfig;
import gamesdk.platform.core.ui.base.BaseDialogController;
import game.sdk.core.ui.dialog.SimpleDialog;

/**
 * 多种登录方式
 */
public class LoginMainView  extends BaseDialogController {

    private static final String TAG = LoginMainView.class.getSimpleName();
    /**
     * Assigned in bindViews; refreshGooglePgsName does nothing while it is null.
     */
    private TextView googlePgsText;

    public LoginMainView(Activity activity, Dialog dialog) {
        super(activity, dialog);
    }

    /**
     * Uses the name cached in GooglePgsLogin when it is non-empty; otherwise asks
     * checkAuthentication and updates the text when its callback supplies a name.
     */
    private void refreshGooglePgsName() {
        LogUtils.logInfo(TAG, "setPGSBtnText");
        if (googlePgsText != null) {
            String playName = GooglePgsLogin.getInstance().getPlayerName();
            if (!TextUtils.isEmpty(playName)) {
                showGooglePgsName(playName);
            } else {
                LogUtils.logInfo(TAG, "内存缓存没有playerName，重新获取 ");
                GooglePgsLogin.getInstance().checkAuthentication(activity, new GooglePgsLogin.PlayerNameCallback() {
                    @Override
                    public void onPlayerName(String playerName) {
                        showGooglePgsName(playerName);
                    }
                });
            }
        }
    }

    /**
     * Names over 10 characters are cut to their first 10 plus "...", so a 12-character name shows
     * as its first 10 characters and an ellipsis; the result replaces the googlePGSDesc text
     * inside the googlePGSLoginDesc sentence.
     */
    private void showGooglePgsName(String playName) {
        int maxShowLen = 10;
        String pgsName = playName.length() > maxShowLen ? playName.substring(0, maxShowLen) + "..." : playName;
        String pgsMsg = ResourceUtils.getString(activity, "googlePGSLoginDesc")
                .replace(ResourceUtils.getString(activity, "googlePGSDesc"), pgsName);
        LogUtils.logInfo(TAG, " googlePgsMsg: " + pgsMsg);
        googlePgsText.setText(pgsMsg);
    }

    /**
     * Builds the privacy line from yxd_privacy_txt and the same two link texts the email register
     * screen uses.
     */
    private SpannableString buildPrivacyText() {
        String privacyTip = ResourceUtils.getString(activity, "yxd_privacy_txt");
        String userPrivacy = ResourceUtils.getString(activity, "yxd_userprivacy_txt");
        String privacyPolicy = ResourceUtils.getString(activity, "yxd_privacypolicy_txt");
        return UiUtils.buildPolicySpannable(activity, privacyTip, userPrivacy, privacyPolicy);
    }

    @Override
    public void bindViews() {
        RelativeLayout mailLogin = (RelativeLayout) findView("main_email_login");
        RelativeLayout faceLogin = (RelativeLayout) findView("main_facebook_login");
        RelativeLayout googleLogin = (RelativeLayout) findView("main_google_login");
        RelativeLayout googlePgsLogin = (RelativeLayout) findView("main_google_pgs_login");
        RelativeLayout twitterLogin = (RelativeLayout) findView("main_twitter_login");
        RelativeLayout instagramLogin = (RelativeLayout) findView("main_instagram_login");
        TextView privacyView = (TextView) findView("yxd_privacy_policies");
        googlePgsText = (TextView) findView("tv_google_pgs");


        // LinkMovementMethod makes the spans in the privacy text tappable.
        privacyView.setText(buildPrivacyText());
        privacyView.setMovementMethod(LinkMovementMethod.getInstance());
        privacyView.setHighlightColor(Color.parseColor("#0dffffff"));
        privacyView.setVisibility(View.VISIBLE);

        // 设置点击事件
        mailLogin.setOnClickListener(this);
        faceLogin.setOnClickListener(this);
        googleLogin.setOnClickListener(this);
        googlePgsLogin.setOnClickListener(this);
        twitterLogin.setOnClickListener(this);
        // The Instagram row has no config flag, so its visibility stays as the layout sets it.
        instagramLogin.setOnClickListener(this);
        // 控制显示
        if (GameConfig.loginFacebook.equals("1")) {// 1 显示
            faceLogin.setVisibility(View.VISIBLE);
        } else {
            faceLogin.setVisibility(View.GONE);
        }
        // One flag governs both Google rows, and the player name is fetched only when they are
        // shown.
        if (GameConfig.loginGoogle.equals("1")){
            googleLogin.setVisibility(View.VISIBLE);
            googlePgsLogin.setVisibility(View.VISIBLE);
            refreshGooglePgsName();
        }else {
            googleLogin.setVisibility(View.GONE);
            googlePgsLogin.setVisibility(View.GONE);
        }
        if (GameConfig.loginTwitter.equals("1")){
            twitterLogin.setVisibility(View.VISIBLE);
        }else {
            twitterLogin.setVisibility(View.GONE);
        }


        // Registered on the shared LoginResultHandler at bind time; onMessage closes this dialog
        // for any auth type, while onFail only logs, leaving the dialog open for another try.
        LoginResultHandler.getInstance().setListener(new LoginCallback() {

            @Override
            public void onMessage(String authType) {
                LogUtils.logInfo(TAG, authType + "登录成功，关闭登录对话框isShowing: " + dialog.isShowing());
                dialog.dismiss();
            }

            @Override
            public void onFail(String authType, String error) {
                LogUtils.logInfo(TAG, "授权失败");
            }
        } );
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == findId("main_email_login")) {
            // Email login closes this dialog and opens a SimpleDialog in its place.
            dialog.dismiss();
            SimpleDialog.create(activity).show();
        } else if (id == findId("main_google_login")) {
            LogUtils.logInfo(TAG, " onclick googleLogin");
            GoogleAccountLogin.getInstance().login();
        } else if (id == findId("main_google_pgs_login")) {
            LogUtils.logInfo(TAG, " onclick googlePgsLogin");
            GooglePgsLogin.getInstance().loginGooglePgs(false);
        } else if (id == findId("main_facebook_login")) {
            LogUtils.logInfo(TAG, " onclick facebookLogin");
            FacebookLogin.getInstance().login();
        } else if (id == findId("main_twitter_login")) {
            LogUtils.logInfo(TAG, " onclick twitterLogin");
            TwitterLogin.getInstance().login();
        } else if (id == findId("main_instagram_login")) {
            LogUtils.logInfo(TAG, " onclick instagramLogin");
             // The Instagram row starts GoogleLoginHelper's login.
             GoogleLoginHelper.getInstance().login();
        }
    }



    @Override
    public String getLayoutName() {
        return "yxd_main_login_activity";
    }
}

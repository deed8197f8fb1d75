/*
 * Drives one dialog that either registers a new email account or resets a forgotten password,
 * chosen by the scene string passed in. The user first requests a verification code, which is
 * posted to the security-code URL on SdkFacade.executor and, on success, locks the send button
 * into a 60-second countdown. Pressing the main button then checks every field and posts either
 * the register or the reset request the same way. Each network call shows the loading indicator,
 * runs off the UI thread, and hands its JSON reply back through activity.runOnUiThread to a result
 * handler that shows the server message or, on status 0, closes this dialog and opens
 * RegisterSuccessDialog. All field state, including the countdown counter, is read and changed on
 * the UI thread.
 */
package gamesdk.core.platform.ui.login;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivivan.sdk.login.LoginFlow;
import com.mivivan.sdk.login.LoginResultHandler;
import com.mivivan.sdk.utils.HttpPoster;
import com.mivivan.sdk.utils.LengthInputFilter;
import com.mivivan.sdk.utils.LocalUserStore;
import com.mivivan.sdk.utils.LogUtils;
import com.mivivan.sdk.utils.ResourceUtils;
import com.mivivan.sdk.utils.ParamValidator;
import com.mivivan.sdk.utils.SdkHelper;
import com.mivivan.sdk.utils.UiUtils;

import gamesdk.core.R;
import game.sdk.core.config.GameConfig;
import sdk.platform.app.config.ApiUrls;
import gamesdk.core.internal.facade.SdkFacade;
import sdkcore.platform.common.net.DefaultRequestParams;
import game.sdk.core.model.RequestParams;
import gamesdk.platform.core.ui.base.BaseDialogController;
import game.sdk.core.ui.dialog.RegisterSuccessDialog;
import game.sdk.core.ui.dialog.SimpleDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class EmailRegisterView extends BaseDialogController {

    private static final String TAG = EmailRegisterView.class.getSimpleName();

    private EditText emailEdit;
    private TextView sendCodeButton;
    private EditText codeEdit;
    private EditText passwordEdit;
    private Button registerButton;
    private TextView policyText;
    private ImageView agreeCheckIcon;
    private EditText accountNameEdit;

    /**
     * The value "register" selects register mode; any other value, including null, selects
     * reset-password mode, and the same value is sent as the scene of the code request.
     */
    private String scene;
    /**
     * Drawable ids looked up by name in bindViews; the again pair is set to the same ids as the
     * first pair.
     */
    private int passwordVisibleIconRes, passwordHiddenIconRes;
    private int againVisibleIconRes, againHiddenIconRes;
    private int disagreeIconRes, agreeIconRes;
    private EditText againPasswordEdit;
    private ImageView passwordEyeIcon;
    private ImageView againEyeIcon;

    /**
     * Each flag records what its toggle currently shows, so the next click flips the input type
     * and the icon together; all start hidden or unchecked, matching the icons set in bindViews.
     */
    private boolean passwordVisible = false;
    private boolean againPasswordVisible = false;
    private boolean agreed = false;
    /**
     * Seconds left before another code may be requested; 60 is both the start value and the value
     * restored when the countdown ends, so a later send starts again at 60.
     */
    private int countdownSeconds = 60;

    public EmailRegisterView(Activity activity, Dialog dialog, String scene) {
        super(activity, dialog);
        this.scene = scene;
    }

    /**
     * Called only in register mode; the link movement method is what lets the clickable spans
     * built by UiUtils respond to taps.
     */
    private void setupPolicyText() {
        policyText.setText(buildPolicyText());
        policyText.setMovementMethod(LinkMovementMethod.getInstance());
        policyText.setHighlightColor(Color.parseColor("#0dffffff"));
        policyText.setVisibility(View.VISIBLE);
    }

    /**
     * Joins the localized agreement sentence with the two link texts; which parts become links is
     * decided by UiUtils.buildPolicySpannable.
     */
    private SpannableString buildPolicyText() {
        String agreeTip = ResourceUtils.getString(activity, "yxd_agreements_and_policies");
        String userAgree = ResourceUtils.getString(activity, "yxd_userprivacy_txt");
        String privacyAgree = ResourceUtils.getString(activity, "yxd_privacypolicy_txt");
        return UiUtils.buildPolicySpannable(activity, agreeTip, userAgree, privacyAgree);
    }

    /**
     * Sends the registration fields as typed, without trimming, read at the moment the request is
     * built.
     */
    private void registerEmail() {
        // Unlike the reset and code requests, this one starts from DefaultRequestParams.
        RequestParams params = new DefaultRequestParams();
        params.putParam("email", emailEdit.getText().toString());
        params.putParam("nickName", String.valueOf(accountNameEdit.getText()));
        params.putParam("code", codeEdit.getText().toString());
        params.putParam("password", passwordEdit.getText().toString());

        SdkFacade.getInstance().showLoading();
        // The post blocks, so it runs on the shared executor; the reply is handed back to the UI
        // thread, where the loading indicator is dismissed before any view or dialog is touched.
        SdkFacade.executor.execute(new Runnable() {
            @Override
            public void run() {
                final String jsonRegister = HttpPoster.post(ApiUrls.emailRegisterUrl(), params.buildSignedParams(), 1);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SdkFacade.getInstance().dismissLoading();
                        LogUtils.logInfo(TAG, " register email, URLEMAIL:", jsonRegister);
                        onRegisterResult(jsonRegister);
                    }
                });
            }
        });
    }

    /**
     * Handles the reset-password reply. A missing status reads as -100, so only an explicit status
     * 0 counts as success; any other value only logs and shows the server message.
     */
    private void onForgotResult(String jsonContent) {
        try {
            JSONObject json = new JSONObject(jsonContent);
            String message = json.optString("message");
            int status = json.optInt("status", -100);
            if (status == 0) {
                // On success the email and new password are saved with loginType "0" through
                // LocalUserStore.saveEncodedMap under the /emailInfo.txt path.
                Map<String, String> infoMap = new HashMap<>();
                infoMap.put("loginType", "0");
                infoMap.put("loginEmail", emailEdit.getText().toString());
                infoMap.put("loginEmailPassword", passwordEdit.getText().toString());
                LocalUserStore.saveEncodedMap(activity, "/emailInfo.txt", infoMap);

                // This dismisses the form dialog: the local variable of the same name is declared
                // only on the next line, so dialog here still means the controller's field.
                dialog.dismiss();
                RegisterSuccessDialog dialog = RegisterSuccessDialog.create(activity);
                // The nickname is passed as null because the reset reply is not read for one;
                // password and email come from the fields.
                dialog.setContent(null, passwordEdit.getText().toString(), emailEdit.getText().toString());
                dialog.show();
            } else {
                LogUtils.logInfo(TAG, " forgotPassResult failed. message: " + message);
                SdkHelper.dispatchMessage(message);
            }
        } catch (JSONException e) {
            LogUtils.logError(TAG, " forgotPassResult failed. error: " + e);
            e.printStackTrace();
        }
    }

    private boolean isRegisterMode() {
        return "register".equals(scene);
    }

    /**
     * Posts account, code and new password to the reset URL, with the email field sent under the
     * key account rather than email; the reply goes to onForgotResult on the UI thread.
     */
    private void resetPassword() {

        RequestParams params = new RequestParams();
        params.putParam("account", emailEdit.getText().toString());
        params.putParam("code", codeEdit.getText().toString());
        params.putParam("password", passwordEdit.getText().toString());
        SdkFacade.getInstance().showLoading();
        SdkFacade.executor.execute(new Runnable() {
            @Override
            public void run() {
                final String jsonRegister = HttpPoster.post(ApiUrls.resetPasswordUrl(), params.buildSignedParams(), 1);

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SdkFacade.getInstance().dismissLoading();
                        LogUtils.logInfo(TAG, " register email, URLEMAIL:", jsonRegister);
                        onForgotResult(jsonRegister);
                    }
                });
            }
        });
    }

    /**
     * A null reply, or one lacking the substrings status or data, returns silently with no message
     * and the send button left enabled. Otherwise the server message is always shown, and only
     * status 0 starts the countdown.
     */
    private void onSendCodeResult(String jsonContent) {
        if (jsonContent == null || !jsonContent.contains("status") || !jsonContent.contains("data")) {
            return;
        }
        try {
            JSONObject json = new JSONObject(jsonContent);
            String message = json.optString("message");
            SdkHelper.dispatchMessage(message);
            int status = json.optInt("status");
            if (status == 0) {
                // The button is disabled and shows the full count, e.g. 60s, before the first
                // tick; startCountdown then lowers it once a second.
                sendCodeButton.setEnabled(false);
                sendCodeButton.setText(countdownSeconds + "s");
                sendCodeButton.setBackground(activity.getResources().getDrawable(R.drawable.button_grey_full_radius));
                startCountdown();
                codeEdit.setFocusable(true);//获取焦点
                codeEdit.setFocusableInTouchMode(true);//获取焦点
                codeEdit.requestFocus();
            }
        } catch (JSONException e) {
            LogUtils.logError("YxdEmailRegisterIViewActivity bindEmail, error: " + e);
            e.printStackTrace();
        }
    }

    /**
     * When ParamValidator.checkResponse returns true the reply is not parsed at all. A reply
     * without a data object only shows its message, even if its status is 0.
     */
    private void onRegisterResult(String jsonRegister) {
        if (ParamValidator.checkResponse(activity, jsonRegister)) {
            return;
        }

        try {
            JSONObject jsonObj = new JSONObject(jsonRegister);
            String message = jsonObj.optString("message");
            JSONObject data = jsonObj.optJSONObject("data");
            if (data == null) {
                SdkHelper.dispatchMessage(message);
                return;
            }

            int status = jsonObj.optInt("status");
            if (status == 0) {
                // 保存用户登录信息
                String account = data.optString("email");
                // The account and nickname come from the server's data object, while the password
                // is read back from the field because the reply is not read for it.
                String password = passwordEdit.getText().toString();
                String nickName = data.optString("nick_name");
                // The login is saved and reported as "yxd" before this dialog closes, so the
                // session is recorded by the time the success dialog opens.
                LoginResultHandler.getInstance().saveEmailLogin(activity, data, account, password);
                LoginResultHandler.getInstance().reportAccount(activity, "yxd");

                dialog.dismiss();

                RegisterSuccessDialog successDialog = RegisterSuccessDialog.create(activity);
                successDialog.setContent(nickName, password, account);
                successDialog.show();

            } else {
                // A nonzero status notifies LoginFlow of a failed login, logs, and shows the
                // server message.
                LoginFlow.getInstance().onMessage("登陆失败");
                LogUtils.logError("YxdEmailRegisterIViewActivity registerResult failed. message: " + message);
                SdkHelper.dispatchMessage(message);
            }
        } catch (JSONException e) {
            LogUtils.logError("YxdEmailRegisterIViewActivity registerResult failed. error: " + e);
            e.printStackTrace();
        }
    }

    /**
     * Each call schedules one one-shot tick on a fresh Timer, 1000 ms later; the tick, on the UI
     * thread, lowers countdownSeconds and, while it stays above zero, shows the new value and
     * schedules the next tick. From 60 this shows 59s, 58s, down to 1s; at 0 the button is
     * re-enabled, relabelled, turned blue and the counter reset to 60. synchronized covers only
     * the scheduling call, not the counter.
     */
    private synchronized void startCountdown() {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Each tick owns its Timer, so cancelling it once the single task has run lets
                // that Timer's thread end.
                timer.cancel();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        countdownSeconds--;
                        if (countdownSeconds > 0) {
                            sendCodeButton.setText(countdownSeconds + "s");
                            startCountdown();
                        } else {
                            sendCodeButton.setEnabled(true);
                            sendCodeButton.setText(ResourceUtils.getString(activity, "yxd_get_verification_code"));
                            sendCodeButton.setBackground(activity.getResources().getDrawable(R.drawable.button_blue_full_radius));
                            countdownSeconds = 60;
                        }
                    }
                });
            }
        }, 1000);
    }

    /**
     * The trimmed email must be non-empty and pass SdkHelper.isValidEmail before any request; each
     * failure shows its own message and sends nothing.
     */
    private void sendVerificationCode() {
        String email = emailEdit.getText().toString().trim();
        if (email.isEmpty()) {
            SdkHelper.dispatchMessage(ResourceUtils.getString(activity, "yxd_email_null"));
            return;
        } else {
            boolean validEmail = SdkHelper.isValidEmail(email);
            if (!validEmail) {
                SdkHelper.dispatchMessage(ResourceUtils.getString(activity, "yxd_enter_correct_email"));
                return;
            }
        }

        // 发送验证码
        RequestParams params = new RequestParams();
        // The yxdtoken from GameConfig.userInfo is added only when present, so the request is
        // still sent when no token is stored.
        if (GameConfig.userInfo.get("yxdtoken") != null) {
            params.putParam("yxdtoken", GameConfig.userInfo.get("yxdtoken"));
        }
        params.putParam("way", "mail");
        params.putParam("target", email);
        // The scene from the constructor is sent unchanged, the same value that picks register or
        // reset mode here.
        params.putParam("scene", scene);
        SdkFacade.getInstance().showLoading();
        SdkFacade.executor.execute(new Runnable() {
            @Override
            public void run() {
                final String jsonRegister = HttpPoster.post(ApiUrls.securityCodeUrl(), params.buildSignedParams(), 1);
                SdkFacade.getInstance().dismissLoading();
                LogUtils.logInfo(TAG, " sendCode, URLREGISTER: ", jsonRegister);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onSendCodeResult(jsonRegister);
                    }
                });
            }
        });
    }

    @Override
    protected String getLayoutName() {
        return "yxd_register_or_forgot_email";
    }

    /**
     * Looks up views by resource name, sets both password fields to masked text with the
     * hidden-eye icon, routes every clickable to this controller's onClick, and then adapts the
     * screen to the mode.
     */
    @Override
    protected void bindViews() {
        passwordVisibleIconRes = ResourceUtils.getDrawableId(activity, "yxd_sdk_visible_password");
        passwordHiddenIconRes = ResourceUtils.getDrawableId(activity, "yxd_sdk_gone_password");
        againVisibleIconRes = passwordVisibleIconRes;
        againHiddenIconRes = passwordHiddenIconRes;

        disagreeIconRes = ResourceUtils.getDrawableId(activity, "yxd_disagree_policies");
        agreeIconRes = ResourceUtils.getDrawableId(activity, "yxd_agree_policies");

        TextView titleText = (TextView) findView("tv_title");
        RelativeLayout nameLayout = (RelativeLayout) findView("rl_account_name_id");
        LinearLayout policyLayout = (LinearLayout) findView("rl_email_policies");
        Button backButton = (Button) findView("btn_back");
        emailEdit = (EditText) findView("yxd_edit_email");
        codeEdit = (EditText) findView("yxd_register_edit_code");
        sendCodeButton = (TextView) findView("yxd_register_code_btn");
        accountNameEdit = (EditText) findView("yxd_edit_account_name");

        // The nickname field gets a LengthInputFilter built with 16, the same upper bound the
        // register check in onClick uses.
        InputFilter[] fltNickname = {new LengthInputFilter(16)};
        accountNameEdit.setFilters(fltNickname);

        agreeCheckIcon = (ImageView) findView("yxd_email_check");
        policyText = (TextView) findView("yxd_email_policies");
        registerButton = (Button) findView("yxd_register_btn");

        passwordEdit = (EditText) findView("yxd_edit_password");
        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordEyeIcon = (ImageView) findView("yxd_account_password_eye");
        passwordEyeIcon.setBackgroundResource(passwordHiddenIconRes);

        againPasswordEdit = (EditText) findView("yxd_again_edit_password");
        againPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        againEyeIcon = (ImageView) findView("yxd_account_password_again_eye");
        againEyeIcon.setBackgroundResource(againHiddenIconRes);

        backButton.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
        passwordEyeIcon.setOnClickListener(this);
        againEyeIcon.setOnClickListener(this);
        agreeCheckIcon.setOnClickListener(this);
        registerButton.setOnClickListener(this);

        // Passes the email, code and both password fields to UiUtils.blockSpaceAndNewline; the
        // nickname field is not among them.
        UiUtils.blockSpaceAndNewline(emailEdit, codeEdit, passwordEdit, againPasswordEdit);

        // Reset mode hides the nickname and policy rows and relabels the main button; the nickname
        // and agreement checks in onClick are skipped through isRegisterMode, not through the
        // hidden views.
        if (isRegisterMode()) {
            setupPolicyText();
            titleText.setText(ResourceUtils.getString(activity, "yxd_register_title"));
        } else {
            titleText.setText(ResourceUtils.getString(activity, "yxd_forget_password"));
            nameLayout.setVisibility(View.GONE);
            policyLayout.setVisibility(View.GONE);
            registerButton.setText(ResourceUtils.getString(activity, "yxd_confirm"));
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Back closes this dialog and opens a new SimpleDialog.
        if (id == findId("btn_back")) {
            dialog.dismiss();
            SimpleDialog.create(activity).show();

        } else if (id == findId("yxd_register_code_btn")) {
            sendVerificationCode();

        } else if (id == findId("yxd_account_password_eye")) {
            LogUtils.logInfo(TAG, "onclick passwordEyeId");
            // Each eye toggles between a masked input type and the visible-password variation,
            // swapping the icon in step with its flag.
            if (passwordVisible) {
                passwordVisible = false;
                passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                passwordEyeIcon.setBackgroundResource(passwordHiddenIconRes);
            } else {
                passwordVisible = true;
                passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                passwordEyeIcon.setBackgroundResource(passwordVisibleIconRes);
            }

        } else if (id == findId("yxd_account_password_again_eye")) {// 再次确认密码
            LogUtils.logInfo(TAG, "onclick passwordEyeId");
            if (againPasswordVisible) {
                againPasswordVisible = false;
                againPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                againEyeIcon.setBackgroundResource(againHiddenIconRes);
            } else {
                againPasswordVisible = true;
                againPasswordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                againEyeIcon.setBackgroundResource(againVisibleIconRes);
            }

        } else if (id == findId("yxd_email_check")) {
            // The agreement flag is read only by the register check; in reset mode its row is
            // hidden.
            if (agreed) {
                agreed = false;
                agreeCheckIcon.setBackgroundResource(disagreeIconRes);

            } else {
                agreed = true;
                agreeCheckIcon.setBackgroundResource(agreeIconRes);
            }

        } else if (id == findId("yxd_register_btn")) {
            // Checks run in a fixed order and stop at the first failure with one message: email
            // present, code exactly 6 characters, in register mode a nickname, then passwords. For
            // example a 5-character code stops with yxd_code_null even if the passwords differ.
            String email = emailEdit.getText().toString().trim();
            if (email.isEmpty()) {
                SdkHelper.dispatchMessage(ResourceUtils.getString(activity, "yxd_email_null"));
                return;
            }
            if (codeEdit.getText().toString().length() != 6) {
                SdkHelper.dispatchMessage(ResourceUtils.getString(activity, "yxd_code_null"));
                return;
            }
            String nickName = accountNameEdit.getText().toString().trim();
            if (isRegisterMode() && TextUtils.isEmpty(nickName)) {
                SdkHelper.dispatchMessage(ResourceUtils.getString(activity, "yxd_enter_name_no"));
                return;
            }
            // The 2 to 16 bound is measured on the field's raw text, whereas the emptiness check
            // above used the trimmed text.
            if (isRegisterMode() && (accountNameEdit.length() < 2 || accountNameEdit.length() > 16)) { // 注册模式 且 昵称格式不对
                SdkHelper.dispatchMessage(ResourceUtils.getString(activity, "yxd_account_name_less_2"));
                return;
            }
            // Passwords must be non-blank after trimming, 6 to 30 characters as typed, and equal
            // character for character; e.g. a 31-character password fails even when both fields
            // match.
            if (TextUtils.isEmpty(passwordEdit.getText().toString().trim()) || TextUtils.isEmpty(againPasswordEdit.getText().toString().trim())) {
                SdkHelper.dispatchMessage(ResourceUtils.getString(activity, "yxd_password_null"));
                return;
            }
            if (passwordEdit.length() < 6 || againPasswordEdit.length() < 6) {
                SdkHelper.dispatchMessage(ResourceUtils.getString(activity, "yxd_account_password_less_6"));
                return;
            }
            if (passwordEdit.length() > 30 || againPasswordEdit.length() > 30) {
                SdkHelper.dispatchMessage(ResourceUtils.getString(activity, "yxd_account_password_large_30"));
                return;
            }
            if (!passwordEdit.getText().toString().equals(againPasswordEdit.getText().toString())) {
                SdkHelper.dispatchMessage(ResourceUtils.getString(activity, "yxd_password_different"));
                return;
            }

            // Agreement is required only when registering and is the last check before the request
            // is sent.
            if (isRegisterMode() && !agreed) {
                SdkHelper.dispatchMessage(ResourceUtils.getString(activity, "yxd_agree_policies"));
                return;
            }

            // 如果通过验证，开始注册或者重置密码
            if (isRegisterMode()) {
                registerEmail();
            } else {
                resetPassword();
            }
        }
    }
}

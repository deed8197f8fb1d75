/*
 * Drives the bind-email dialog: the user enters an email, requests a verification code, then
 * submits that code to attach the email to the account whose token is stored in
 * GameConfig.userInfo. Both requests run on SdkFacade.executor behind the shared loading
 * indicator, and their replies are handled back on the UI thread through activity.runOnUiThread. A
 * successful code request locks the send button and starts a one-second countdown chain that
 * shares countdownSeconds with the button label. A successful bind stores the email in
 * GameConfig.email and replaces this dialog with a success dialog. bindViews must run before any
 * click, because it assigns every field the handlers use.
 */
package gamesdk.core.platform.ui.login;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mivivan.sdk.utils.HttpPoster;
import com.mivivan.sdk.utils.LogUtils;
import com.mivivan.sdk.utils.ResourceUtils;
import com.mivivan.sdk.utils.SdkHelper;

import sdk.platform.R;
import sdk.platform.app.config.ApiUrls;
import game.sdk.core.config.GameConfig;
import gamesdk.core.internal.facade.SdkFacade;
import game.sdk.core.model.RequestParams;
import gamesdk.platform.core.ui.base.BaseDialogController;
import game.sdk.core.ui.dialog.BindEmailSuccessDialog;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class BindEmailView extends BaseDialogController {

    private EditText emailInput;
    private EditText codeInput;
    private TextView sendCodeButton;
    private Button submitButton;
    /**
     * Seconds left before another code may be requested. Only the countdown ticks decrement it, on
     * the UI thread, and it is reset to 60 when it reaches zero, so every new countdown starts
     * from 60.
     */
    private int countdownSeconds = 60;

    public BindEmailView(Activity activity, Dialog dialog) {
        super(activity, dialog);
    }

    /**
     * Validates the typed email before anything is sent. An empty or badly formed address shows a
     * message and returns without a request.
     */
    private void sendVerificationCode() {
        String email = emailInput.getText().toString().trim();
        if (email.isEmpty()) {
            SdkHelper.dispatchMessage(ResourceUtils.getString(activity, "yxd_email_null"));
            return;
        }
        if (!SdkHelper.isValidEmail(email)) {
            SdkHelper.dispatchMessage(ResourceUtils.getString(activity, "yxd_enter_correct_email"));
            return;
        }

        final RequestParams params = new RequestParams();
        params.putParam("yxdtoken", GameConfig.userInfo.get("yxdtoken"));
        params.putParam("way", "mail");
        params.putParam("target", email);
        params.putParam("scene", "bind_email");
        SdkFacade.getInstance().showLoading();
        SdkFacade.executor.execute(new Runnable() {
            @Override
            public void run() {
                // Blocking network call, which is why it runs on the executor and not on the UI
                // thread.
                final String result = HttpPoster.post(ApiUrls.securityCodeUrl(), params.buildSignedParams(), 1);
                SdkFacade.getInstance().dismissLoading();
                LogUtils.logInfo("发送验证码结果 result,: ", result);
                // Only replies containing both the text "status" and the text "data" are parsed.
                // Any other reply, including null, ends here with no message to the user.
                if (result != null && result.contains("status") && result.contains("data")) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject resultJson = new JSONObject(result);
                                String message = resultJson.optString("message");
                                // The server's message is shown for every parsed reply, whether it
                                // succeeded or not.
                                SdkHelper.dispatchMessage(message);
                                int status = resultJson.optInt("status");
                                // Status 0 means the code was sent. The button is disabled, greyed
                                // out and labelled with the full count (for example "60s"), and
                                // focus moves to the code field.
                                if (0 == status) {
                                    sendCodeButton.setEnabled(false);
                                    sendCodeButton.setText(countdownSeconds + "s");
                                    sendCodeButton.setBackground(activity.getResources().getDrawable(R.drawable.button_grey_full_radius));
                                    startCountdown();
                                    codeInput.setFocusable(true);
                                    codeInput.setFocusableInTouchMode(true);
                                    codeInput.requestFocus();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Runs on the UI thread with the raw bind reply. Status 0 closes this dialog, stores the email
     * exactly as typed (not trimmed, unlike the value that was sent) and opens the success dialog.
     * Any other status shows the server message. A null reply, or one missing "status" or "data",
     * is reported as a network error.
     */
    private void handleBindResult(String result) {
        if (result != null && result.contains("status") && result.contains("data")) {
            try {
                JSONObject resultJson = new JSONObject(result);
                String message = resultJson.optString("message");
                int status = resultJson.optInt("status");
                if (0 == status) {
                    closeDialog();
                    GameConfig.email = emailInput.getText().toString();
                    BindEmailSuccessDialog successDialog = BindEmailSuccessDialog.create(activity);
                    successDialog.setContent(getString("yxd_success"));
                    successDialog.show();
                } else {
                    SdkHelper.dispatchMessage(message);
                }
            } catch (JSONException e) {
                LogUtils.logError("EmailBindIViewActivity bindEmail, error: " + e);
                e.printStackTrace();
            }
        } else {
            SdkHelper.reportNetError(activity);
        }
    }

    /**
     * Unlike sendVerificationCode, this does not check the email format; it only requires that
     * both fields are non-empty.
     */
    private void bindEmail() {
        String email = emailInput.getText().toString().trim();
        if (email.isEmpty()) {
            SdkHelper.dispatchMessage(ResourceUtils.getString(activity, "yxd_email_null"));
            return;
        }
        String code = codeInput.getText().toString().trim();
        if (code.isEmpty()) {
            SdkHelper.dispatchMessage(ResourceUtils.getString(activity, "yxd_code_null"));
            return;
        }
        final RequestParams params = new RequestParams();
        params.putParam("yxdtoken", GameConfig.userInfo.get("yxdtoken"));
        params.putParam("email", email);
        params.putParam("code", code);
        SdkFacade.getInstance().showLoading();
        SdkFacade.executor.execute(new Runnable() {
            @Override
            public void run() {
                final String result = HttpPoster.post(ApiUrls.emailBindUrl(), params.buildSignedParams(), 1);
                LogUtils.logInfo("绑定结果 result:", result);
                // The loading indicator is dismissed on the UI thread before the reply is handled,
                // so it closes on every outcome, including a null reply.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SdkFacade.getInstance().dismissLoading();
                        handleBindResult(result);
                    }
                });
            }
        });
    }

    // Ticks once per second, rescheduling itself until the countdown reaches zero
    private synchronized void startCountdown() {
        // Each tick uses a new one-shot Timer that fires after 1000 ms and schedules the next tick
        // from the UI thread. Starting from 60, the label reads 59s, 58s … 1s, and the 60th tick
        // re-enables the button and resets the count.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Cancelling lets this Timer's thread end once the task finishes; the next tick
                // creates its own Timer.
                timer.cancel();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        countdownSeconds--;
                        if (0 < countdownSeconds) {
                            sendCodeButton.setText(countdownSeconds + "s");
                            startCountdown();
                        } else {
                            sendCodeButton.setEnabled(true);
                            String countdownText = getString("yxd_get_verification_code");
                            sendCodeButton.setText(countdownText);
                            sendCodeButton.setBackground(activity.getResources().getDrawable(R.drawable.button_blue_full_radius));
                            countdownSeconds = 60;
                        }
                    }
                });
            }
        }, 1000L);
    }

    @Override
    protected void bindViews() {
        Button backButton = (Button) findView("btn_back");
        emailInput = (EditText) findView("yxd_bind_edit_email");
        codeInput = (EditText) findView("yxd_bind_edit_code");
        sendCodeButton = (TextView) findView("yxd_bind_code_btn");
        submitButton = (Button) findView("yxd_bind_btn");
        backButton.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);


    }

    @Override
    public void onClick(View view) {
        // Ids are resolved by the same resource names that bindViews uses to find the views.
        int id = view.getId();
        if (id == findId("btn_back")) {
            // Back only cancels the dialog; it sends no request and opens no other screen.
            dialog.cancel();
        } else if (id == findId("yxd_bind_code_btn")) {
            sendVerificationCode();
        } else if (id == findId("yxd_bind_btn")) {
            bindEmail();
        }
    }


    @Override
    protected String getLayoutName() {
        return "yxd_bind_email";
    }

    @Override
    protected String getTitle() {
        return "yxd_bind_email_title";
    }

}

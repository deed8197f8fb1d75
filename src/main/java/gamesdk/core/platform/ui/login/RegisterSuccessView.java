/*
 * Shows the result screen after an email registration or a password change, chosen by whether an
 * email was passed in. bindViews shows the hint and password texts in both modes. In
 * password-change mode it also hides the email row and its divider and relabels the button.
 * onClick either completes the login through LoginFlow and shows a welcome for the email, or opens
 * a SimpleDialog.
 */
package gamesdk.core.platform.ui.login;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivivan.sdk.login.LoginResultHandler;
import com.mivivan.sdk.login.LoginFlow;
import com.mivivan.sdk.utils.ResourceUtils;

import gamesdk.platform.core.ui.base.BaseDialogController;
import game.sdk.core.ui.dialog.SimpleDialog;

public class RegisterSuccessView extends BaseDialogController {

    private String email;
    private String password;
    private String hint;

    /**
     * A null or empty email selects password-change mode; the hint and the password are displayed
     * exactly as given.
     */
    public RegisterSuccessView(Activity activity, Dialog dialog, String email, String pw, String hint) {
        super(activity, dialog);
        this.email = email;
        this.password = pw;
        this.hint = hint;
    }

    @Override
    protected String getLayoutName() {
        return "yxd_email_success";
    }

    /**
     * Uses the same test as bindViews, so the layout and the click action always agree on the
     * mode.
     */
    private boolean hasEmail() {
        return !TextUtils.isEmpty(email);
    }

    @Override
    protected void bindViews() {
        TextView tvTitle = (TextView) findView("yxd_register_success_title");
        if (TextUtils.isEmpty(email)) {
            // No email: this screen confirms a password change instead of a registration
            tvTitle.setText(getString("yxd_update_password_success"));
            LinearLayout layoutEmail = (LinearLayout) findView("yxd_register_email_name_id");
            layoutEmail.setVisibility(View.GONE);
            View line2 = findView("yxd_register_success_line2");
            line2.setVisibility(View.GONE);

            // This is the same button that gets its click listener below; only its label changes
            // here.
            Button btnContinue = (Button) findView("yxd_play_game");
            btnContinue.setText(ResourceUtils.getString(activity, "yxd_confirm"));
        } else {
            TextView emailinformation = (TextView) findView("yxd_register_email_name");
            emailinformation.setText(email);
        }

        TextView hintinformation = (TextView) findView("yxd_register_email_msg");
        hintinformation.setText(hint);

        TextView passwordinformation = (TextView) findView("yxd_register_password_msg");
        passwordinformation.setText(password);

        Button playGameButton = (Button) findView("yxd_play_game");
        playGameButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == findId("yxd_play_game")) {
            closeDialog();
            if (hasEmail()) {
                // Login success is reported before the welcome is shown, the reverse of the order
                // used by the email-login screen.
                LoginFlow.getInstance().onLoginSuccess("register success.");
                LoginResultHandler.getInstance().showWelcome(activity, email, "0");
            } else {
                SimpleDialog.create(activity).show();
            }
        }
    }
}

/*
 * Shows the confirmation after an email is bound: the address given to the constructor fills the
 * title view, the text from GameConfig.email fills the message view, and the confirm button only
 * closes the dialog.
 */
package gamesdk.core.platform.ui.login;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import game.sdk.core.config.GameConfig;
import gamesdk.platform.core.ui.base.BaseDialogController;

public class BindEmailSuccessView extends BaseDialogController {
    private  String email;
    private Button confirmButton;


    public BindEmailSuccessView(Activity activity, Dialog dialog, String email) {
        super(activity, dialog);
        this.email=email;
    }


    @Override
    protected String getLayoutName() {
        return "yxd_bind_email_success";
    }

    @Override
    protected void bindViews() {
        TextView emailText=(TextView) findView("yxd_bind_success_title");
        TextView msgText=(TextView) findView("yxd_bind_email_msg");

        confirmButton=(Button) findView("yxd_confirm");

        emailText.setText(email);
        msgText.setText(GameConfig.email);

        confirmButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        int id=v.getId();
        // The click is matched by comparing the view id with the id looked up from the resource
        // name, so the button is recognised only while the layout keeps that name.
        if (id==findId("yxd_confirm")){
           dialog.dismiss();
        }
    }

}

/*
 * Dialog for the main login screen: buildView builds a LoginMainView controller bound to this
 * dialog and its activity, and has it set up the layout.
 */
package game.sdk.core.ui.dialog;

import android.app.Activity;

import com.mivivan.sdk.utils.LogUtils;

import game.sdk.core.ui.base.BaseDialog;
import gamesdk.core.platform.ui.login.LoginMainView;

/**
 * 窗口Dialog
 */
public class LoginMainDialog extends BaseDialog {

    private static final String TAG = LoginMainDialog.class.getSimpleName();

    public LoginMainDialog(Activity activity) {
        super(activity);
    }


    /**
     * Logs and returns a new dialog; the view is built later, by buildView.
     */
    public static LoginMainDialog create(Activity context) {
        LogUtils.logInfo(TAG, "makeDialog");
        return new LoginMainDialog(context);
    }

    @Override
    protected void buildView() {
        // A new LoginMainView is created on every build, so each build starts from a fresh login
        // screen.
        controller = new LoginMainView(activity, this);
        controller.initView();

    }
}

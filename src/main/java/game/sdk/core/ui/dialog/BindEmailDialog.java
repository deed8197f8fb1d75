/*
 * Dialog for the bind-email screen: create logs and constructs it, and buildView gives it a
 * BindEmailView controller tied to this dialog and its activity, which then sets up the view.
 */
package game.sdk.core.ui.dialog;

import android.app.Activity;

import com.mivivan.sdk.utils.LogUtils;

import game.sdk.core.ui.base.BaseDialog;
import gamesdk.core.platform.ui.login.BindEmailView;

/**
 * 窗口Dialog
 */
public class BindEmailDialog extends BaseDialog {

    private static String TAG = BindEmailDialog.class.getSimpleName();

    public BindEmailDialog(Activity activity) {
        super(activity);
    }


    /**
     * Only constructs the dialog; nothing is built or shown here.
     */
    public static BindEmailDialog create(Activity context) {
        LogUtils.logInfo(TAG, "makeDialog");
        return new BindEmailDialog(context);
    }

    @Override
    protected void buildView() {
        // A new BindEmailView is built each time, so no input from an earlier build carries over.
        controller = new BindEmailView(activity, this);
        controller.initView();

    }
}

package game.sdk.core.ui.dialog;

import android.app.Activity;

import com.mivivan.sdk.utils.LogUtils;

import game.sdk.core.ui.base.BaseDialog;
import gamesdk.core.platform.ui.login.BindEmailView;

/**
 * 窗口Dialog
 */
public class ConfirmDialog extends BaseDialog {

    private static String TAG = ConfirmDialog.class.getSimpleName();

    public ConfirmDialog(Activity activity) {
        super(activity);
    }


    public static ConfirmDialog create(Activity context) {
        LogUtils.logInfo(TAG, "makeDialog");
        return new ConfirmDialog(context);
    }

    @Override
    protected void buildView() {
        // A new BindEmailView is built each time, so no input from an earlier build carries over.
        controller = new BindEmailView(activity, this);
        controller.initView();

    }
}

package game.sdk.core.ui.dialog;

import android.app.Activity;

import com.mivivan.sdk.utils.LogUtils;

import game.sdk.core.ui.base.BaseDialog;
import gamesdk.core.platform.ui.login.LoginMainView;

/**
 * 窗口Dialog
 */
public class ProgressDialog extends BaseDialog {

    private static final String TAG = ProgressDialog.class.getSimpleName();

    public ProgressDialog(Activity activity) {
        super(activity);
    }


    public static ProgressDialog create(Activity context) {
        LogUtils.logInfo(TAG, "makeDialog");
        return new ProgressDialog(context);
    }

    @Override
    protected void buildView() {
        // A new LoginMainView is created on every build, so each build starts from a fresh login
        // screen.
        controller = new LoginMainView(activity, this);
        controller.initView();

    }
}

/*
 * Shows a dialog confirming an email binding, with its view logic held by a BindEmailSuccessView
 * controller. Callers get it through create and pass the email to setContent. buildView only calls
 * initView on the controller that setContent stored, so setContent has to run first.
 */
package game.sdk.core.ui.dialog;

import android.app.Activity;

import com.mivivan.sdk.utils.LogUtils;

import game.sdk.core.ui.base.BaseDialog;
import gamesdk.core.platform.ui.login.BindEmailSuccessView;

/**
 * 窗口Dialog
 */
public class BindEmailSuccessDialog extends BaseDialog {

    private static String TAG = BindEmailSuccessDialog.class.getSimpleName();

    public BindEmailSuccessDialog(Activity activity) {
        super(activity);
    }

    /**
     * create 创建dialog
     * @param activity activity
     * @return Dialog
     */
    public static BindEmailSuccessDialog create(Activity activity) {
        LogUtils.logInfo(TAG, "makeDialog");
        return new BindEmailSuccessDialog(activity);
    }

    /**
     * 设置邮箱
     * @param email string
     * @return Dialog
     */
    public BindEmailSuccessDialog setContent(String email) {
        // Each call builds a new controller and replaces any earlier one, so the last email passed
        // is the one shown.
        controller = new BindEmailSuccessView(activity, this, email);
        return this;
    }

    @Override
    protected void buildView() {
        controller.initView();
    }
}

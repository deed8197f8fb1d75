/*
 * Dialog shown after a successful registration. setContent stores a RegisterSuccessView made from
 * the email and two password strings, and buildView only initializes it, so setContent has to run
 * between create and the building of the view.
 */
package game.sdk.core.ui.dialog;

import android.app.Activity;

import com.mivivan.sdk.utils.LogUtils;

import game.sdk.core.ui.base.BaseDialog;
import gamesdk.core.platform.ui.login.RegisterSuccessView;

/**
 * 注册成功弹窗
 */
public class RegisterSuccessDialog extends BaseDialog {

    private static String TAG = RegisterSuccessDialog.class.getSimpleName();

    public RegisterSuccessDialog(Activity activity) {
        super(activity);
    }


    /**
     * Logs and returns a new dialog with no content yet.
     */
    public static RegisterSuccessDialog create(Activity context) {
        LogUtils.logInfo(TAG, "makeDialog");
        return new RegisterSuccessDialog(context);
    }

    /**
     * 设置Dialog内容
     * @param email email
     * @param password Password
     * @param pass pass
     * @return Dialog
     */
    public RegisterSuccessDialog setContent(String email,String password,String pass) {

        // This must be called before the view is built, because buildView only calls initView on
        // controller. All three strings are passed to RegisterSuccessView as given.
        controller = new RegisterSuccessView(activity, this,email,password,pass);
        return this;
    }

    @Override
    protected void buildView() {
        // Uses whichever RegisterSuccessView the last setContent call stored.
        controller.initView();
    }
}

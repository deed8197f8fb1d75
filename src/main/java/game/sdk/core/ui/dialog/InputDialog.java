package game.sdk.core.ui.dialog;

import android.app.Activity;

import com.mivivan.sdk.utils.LogUtils;

import game.sdk.core.ui.base.BaseDialog;
import gamesdk.core.platform.ui.login.RegisterSuccessView;

/**
 * InputDialog弹窗
 */
public class InputDialog extends BaseDialog {

    private static String TAG = InputDialog.class.getSimpleName();

    public InputDialog(Activity activity) {
        super(activity);
    }


    public static InputDialog create(Activity context) {
        LogUtils.logInfo(TAG, "makeDialog");
        return new InputDialog(context);
    }

    /**
     * 设置Dialog内容
     * @param email email
     * @param password Password
     * @param pass pass
     * @return Dialog
     */
    public InputDialog setContent(String email,String password,String pass) {

        // This must be called before the view is built, because buildView only calls initView on
        // controller. All three strings are passed to InputView as given.
        controller = new RegisterSuccessView(activity, this,email,password,pass);
        return this;
    }

    @Override
    protected void buildView() {
        controller.initView();
    }
}

/*
 * Offers a dialog whose content is an email login view. Each buildView call makes a new
 * EmailLoginView controller bound to this dialog and has it set up its views. create is a logging
 * factory for the constructor.
 */
package game.sdk.core.ui.dialog;

import android.app.Activity;

import com.mivivan.sdk.utils.LogUtils;

import game.sdk.core.ui.base.BaseDialog;
import gamesdk.core.platform.ui.login.EmailLoginView;

/**
 * 简单的窗口Dialog
 */
public class SimpleDialog extends BaseDialog {

    private static String TAG = SimpleDialog.class.getSimpleName();

    public SimpleDialog(Activity activity) {
        super(activity);
    }


    public static SimpleDialog create(Activity context) {
        LogUtils.logInfo(TAG, "makeDialog");
        return new SimpleDialog(context);
    }

    @Override
    protected void buildView() {
        controller = new EmailLoginView(activity, this);
        controller.initView();

    }
}

/*
 * Dialog for email registration that needs its content before it is built. The caller runs create,
 * then setContent, which makes an EmailRegisterView carrying that content. The later buildView
 * only initializes the stored controller.
 */
package game.sdk.core.ui.dialog;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.mivivan.sdk.utils.LogUtils;

import game.sdk.core.ui.base.BaseDialog;
import gamesdk.core.platform.ui.login.EmailRegisterView;

/**
 * 窗口Dialog
 */
public class EmailRegisterDialog extends BaseDialog {

    private static String TAG = EmailRegisterDialog.class.getSimpleName();

    public EmailRegisterDialog(Activity activity) {
        super(activity);
    }

    /**
     * 创建
     * @param activity activity
     * @return Dialog
     */
    public static EmailRegisterDialog create(Activity activity) {
        // Returns a dialog with no controller yet; setContent supplies one.
        LogUtils.logInfo(TAG, "makeDialog");
        return new EmailRegisterDialog(activity);
    }

    /**
     * 设置内容
     * @param content 内容
     * @return dialog
     */
    public EmailRegisterDialog setContent(@NonNull String content) {
        // This must be called before the view is built, because buildView only calls initView on
        // controller. The content is handed to EmailRegisterView.
        controller = new EmailRegisterView(activity, this, content);
        return this;
    }

    @Override
    protected void buildView() {
        // Depends entirely on the controller from setContent; calling setContent twice before
        // building keeps only the last content.
        controller.initView();
    }
}

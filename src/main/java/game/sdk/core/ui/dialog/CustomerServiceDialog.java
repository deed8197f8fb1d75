/*
 * Dialog for the customer-service screen: create constructs it from an activity, and buildView
 * hands the inflating and wiring of the layout to a new CustomerServiceView tied to this dialog.
 */
package game.sdk.core.ui.dialog;

import android.app.Activity;

import com.mivivan.sdk.utils.LogUtils;
import game.sdk.core.ui.base.BaseDialog;
import gamesdk.core.platform.ui.login.CustomerServiceView;

public class CustomerServiceDialog extends BaseDialog {
    private static String TAG = CustomerServiceDialog.class.getSimpleName();

    public CustomerServiceDialog(Activity activity) {
        super(activity);
    }

    /**
     * Logs, then returns a new dialog that has not been shown.
     */
    public static CustomerServiceDialog create(Activity activity) {
        LogUtils.logInfo(TAG, "makeDialog");
        return new CustomerServiceDialog(activity);
    }

    /**
     * Runs from BaseDialog.init during onCreate. The controller inflates the layout and sets it as
     * this dialog's content.
     */
    @Override
    protected void buildView() {
        controller = new CustomerServiceView(activity, this);
        controller.initView();
    }
}

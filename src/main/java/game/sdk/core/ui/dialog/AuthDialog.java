/*
 * Web dialog for authorization that ends by handing a token to the caller's callback. The web
 * view's continue event passes its data, and the close button passes null. Both go through
 * finishAuth, which cancels the dialog before calling back. The window always fills the whole
 * display, whatever the orientation.
 */
package game.sdk.core.ui.dialog;

import android.app.Activity;
import android.view.View;

import com.mivivan.sdk.utils.LogUtils;
import com.mivivan.sdk.view.widget.BaseWebView;

public class AuthDialog extends WebDialog {

    private static final String TAG = AuthDialog.class.getSimpleName();
    private BaseWebView.ContinueCallback callback;

    public AuthDialog(Activity activity, String userurl, String title) {
        super(activity, userurl, title);
    }

    public static AuthDialog newInstance(Activity activity, String userurl, String title) {
        LogUtils.logInfo(TAG, "makeDialog");
        return new AuthDialog(activity, userurl, title);
    }

    /**
     * Returns this so the call can be chained after newInstance.
     */
    public AuthDialog setCallback(BaseWebView.ContinueCallback callback) {
        this.callback = callback;
        return this;
    }

    @Override
    protected void buildView() {
        super.buildView();
        webView.setContinueSuccessCallBack(new BaseWebView.ContinueCallback() {
            @Override
            public void onContinue(String data) {
                LogUtils.logInfo(TAG, "授权结束");
                finishAuth(data);
            }
        });

        closeButton.setOnClickListener(view -> {
            LogUtils.logInfo(TAG, "关闭授权对话框");
            finishAuth(null);
        });
    }

    @Override
    protected void applyLayout() {
        applyFullScreenLayout();
    }

    public void finishAuth(String token) {
        // The dialog is cancelled before the callback runs; with no callback set, the dialog
        // simply closes.
        cancel();
        if (callback != null) callback.onContinue(token);
    }

    @Override
    public void onClick(View view) {
    }
}

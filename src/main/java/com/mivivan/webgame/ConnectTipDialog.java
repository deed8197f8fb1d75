/*
 * Shows a centered prompt built from the layout resource game_connect_tip, with an optional
 * message in place of the layout's own text and two buttons that call back to listeners the caller
 * sets. The constructor only stores the message and context. Views are looked up and wired in
 * onCreate, which runs when the dialog is first shown, so listeners may be set at any time before
 * a click. A button press never dismisses the dialog by itself; callers do that in their
 * callbacks.
 */
package com.mivivan.webgame;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.mivivan.sdk.utils.ResourceUtils;

public class ConnectTipDialog extends Dialog {
    /**
     * May stay null, in which case a cancel click does nothing.
     */
    private CancelListener cancelListener;

    public interface CancelListener{
        void onCancel();
    }

    private ConfirmListener confirmListener;

    public interface ConfirmListener{
        void onConfirm();
    }

    private Button agreeButton,cancelButton;
    private final String message;
    private final Context context;


    public ConnectTipDialog(Context context, String loadFailMessage) {
        // The dialog style is looked up by name at runtime, so a missing resource only shows up
        // when a dialog is built.
        super(context, ResourceUtils.getStyleId(context, "custom_dialog_style"));
        message = loadFailMessage;
        this.context = context;
    }

    private void initViews() {
        agreeButton = findViewById(ResourceUtils.getId(context, "game_agree"));
        cancelButton = findViewById(ResourceUtils.getId(context, "game_cancel"));
        TextView tipContent = findViewById(ResourceUtils.getId(context, "tipContent"));
        // A null or empty message keeps whatever text the layout already holds.
        if(!TextUtils.isEmpty(message)){
            tipContent.setText(message);
        }
    }
    private void bindListeners() {
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(confirmListener != null){
                    confirmListener.onConfirm();
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(cancelListener != null){
                    cancelListener.onCancel();
                }
            }
        });
    }

    public void setCancelListener(CancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public void setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResourceUtils.getLayoutId(context, "game_connect_tip"));
        // Touches outside the window do not close it, so the user has to pick one of the two
        // buttons.
        setCanceledOnTouchOutside(false);
        // 初始化视图和事件监听
        initViews();
        bindListeners();
    }


    @Override
    public void show() {
        super.show();
        // Applied after super.show(), so these wrap-content, centered values replace the style's
        // window size and position for this showing.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        getWindow().setAttributes(layoutParams);
    }
}

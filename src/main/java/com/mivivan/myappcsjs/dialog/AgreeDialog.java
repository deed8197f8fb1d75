/*
 * Shows a layout found by name with agree and cancel buttons. onCreate finds the views, puts
 * message into the content view and wires the clicks. Each click reads whichever listener is set
 * at that moment, so listeners may be set before or after show. Touches outside the dialog never
 * close it.
 */
package com.mivivan.myappcsjs.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.mivivan.sdk.utils.ResourceUtils;

/**
 * Message dialog with agree and cancel buttons. A button does nothing unless its listener is set.
 */
public class AgreeDialog extends  BaseDialog  {

    private TextView agreeButton;
    private AgreeListener agreeListener;
    private TextView titleView;
    private CancelListener cancelListener;
    /**
     * Context passed to ResourceUtils for every id lookup; the constructor takes it as an
     * Activity.
     */
    private final Context context;
    private String message;
    private TextView contentView;
    private TextView cancelButton;

    public AgreeDialog(Activity context, String message) {
        // The style is resolved by name; if it is missing, ResourceUtils logs an error and returns
        // 0.
        super(context, ResourceUtils.getStyleId(context, "custom_dialog_style"));
        this.message = message;
        this.context = context;
    }

    private void setListeners() {
        // Clicks do not dismiss the dialog; the listener has to close it if needed.
        agreeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (agreeListener != null) {
                    agreeListener.onAgree();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (cancelListener != null) {
                    cancelListener.onCancel();
                }
            }
        });
    }

    private void findViews() {
        // Each id is resolved by name, so the layout must contain game_agree, game_cancel,
        // yxd_logout_title and tipContent.
        agreeButton=findViewById(ResourceUtils.getId(context, "game_agree"));
        cancelButton=findViewById(ResourceUtils.getId(context, "game_cancel"));
        titleView=findViewById(ResourceUtils.getId(context, "yxd_logout_title"));
        contentView=findViewById(ResourceUtils.getId(context, "tipContent"));
        // A null or empty message keeps the text from the layout.
        if (!TextUtils.isEmpty(message)) {
            contentView.setText(message);
        }
    }

    /**
     * Runs on the UI thread, inside the agree button's click handler.
     */
    public interface AgreeListener {
        void onAgree();
   }

    public interface CancelListener {
        void onCancel();
    }

    /**
     * Replaces any earlier listener; passing null makes the agree button a no-op again.
     */
    public void setAgreeListener(AgreeListener listener) {
        agreeListener = listener;
    }

    public void setCancelListener(CancelListener listener) {
        cancelListener = listener;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate sets the layout, so findViews must come after it. Listeners are attached
        // only once the buttons have been found.
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);
        findViews();
        setListeners();
    }

    @Override
    protected int getLayoutId() {
        // Resolved by name on each call; a missing layout yields 0 and an error log from
        // ResourceUtils.
        return ResourceUtils.getLayoutId(context,"game_tip_dialog");
     }

    @Override
    public void show() {
        super.show();
    }

    @Override
    protected void initViews() {

    }
}

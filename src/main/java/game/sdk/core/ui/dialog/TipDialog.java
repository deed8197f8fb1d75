/*
 * Shows a two-button message dialog whose texts, colours and visibility are collected by a Builder
 * and copied into the dialog when it is built. buildView inflates the layout named by
 * getLayoutName, finds the title, content and button views by id name, and applies the stored
 * settings. The left button reports to an ActionCallback as onConfirm and the right one as
 * onCancel. Only the content text and listener can be set through the Builder, so the other
 * settings keep their defaults and the layout's own texts and colours show.
 */
package game.sdk.core.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.mivivan.sdk.utils.ResourceUtils;

import game.sdk.core.callback.ActionCallback;
import game.sdk.core.ui.base.BaseDialog;

/**
 * Dialog显示提示语
 */
public class TipDialog extends BaseDialog implements View.OnClickListener {
    private Context context;
    private String titleText;
    private String contentText;
    private String leftText;
    private String rightText;
    private boolean hideTitle;
    private boolean hideLeftButton;
    private int leftColor;
    private int rightColor;
    private TextView titleView;
    private TextView leftButton;
    private TextView contentView;
    private TextView rightButton;
    private boolean keepOnClick;
    private ActionCallback listener;

    public TipDialog(Context context, Builder builder) {
        // The context must be an Activity for this cast; the same object is kept as context for
        // the id lookups.
        super((Activity) context);
        this.context = context;
        titleText = builder.titleText;
        contentText = builder.contentText;
        leftText = builder.leftText;
        rightText = builder.rightText;
        hideTitle = builder.hideTitle;
        hideLeftButton = builder.hideLeftButton;
        leftColor = builder.leftColor;
        rightColor = builder.rightColor;
        listener = builder.listener;
        keepOnClick = builder.keepOnClick;
    }

    /**
     * 创建 Builder 建造者模式
     */
    public static class Builder {

        private String titleText;
        private String contentText;
        private String leftText;
        private String rightText;
        private boolean keepOnClick;
        private boolean hideTitle;
        private boolean hideLeftButton;
        private ActionCallback listener;
        private int leftColor;
        private int rightColor;

        public Builder() {
        }

        public Builder setContentText(String text) {
            this.contentText = text;
            return this;
        }

        public Builder setListener(ActionCallback listener) {
            this.listener = listener;
            return this;
        }

        public TipDialog build(Context context) {
            return new TipDialog(context, this);
        }
    }


    private void bindText() {

        // The title is shown unless hideTitle is set, whether or not any title text exists.
        titleView.setVisibility(hideTitle ? View.GONE : View.VISIBLE);
        // An empty or null string leaves the layout's default text in place. A Builder that sets
        // only the content therefore keeps the stock title and button labels.
        if (!TextUtils.isEmpty(titleText)) {
            titleView.setText(titleText);
        }

        if (!TextUtils.isEmpty(contentText)) {

            contentView.setText(contentText);
        }
        if (!TextUtils.isEmpty(leftText)) {
            leftButton.setText(leftText);
        }
        if (!TextUtils.isEmpty(rightText)) {

            rightButton.setText(rightText);
        }

        if (hideLeftButton) {
            leftButton.setVisibility(View.GONE);
        }
        // Colour 0 means not set, so a fully transparent colour cannot be applied this way.
        if (leftColor != 0) {
            leftButton.setTextColor(leftColor);
        }
        if (rightColor != 0) {

            rightButton.setTextColor(rightColor);
        }
    }


    @Override
    protected void buildView() {
        setContentView(LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId(activity, getLayoutName()), null));

        titleView = findViewById(ResourceUtils.getId(context, "tv_tips_title"));
        contentView = findViewById(ResourceUtils.getId(context, "tv_tips_content"));
        leftButton = findViewById(ResourceUtils.getId(context, "tv_tips_left"));
        rightButton = findViewById(ResourceUtils.getId(context, "tv_tips_right"));
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        // The left button is made visible before bindText, so hideLeftButton alone decides whether
        // it stays visible.
        leftButton.setVisibility(View.VISIBLE);
        bindText();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceUtils.getId(context, "tv_tips_left")) {
            // The dialog is dismissed before the callback unless keepOnClick is set, in which case
            // it stays open while the listener handles the click.
            if (!keepOnClick) {
                dismiss();
            }
            if (listener != null) {
                listener.onConfirm();
            }
        } else if (id == ResourceUtils.getId(context, "tv_tips_right")) {
            if (!keepOnClick) {
                dismiss();
            }
            if (listener != null) {
                listener.onCancel();
            }
        }

    }

    /**
     * Subclasses can return another layout name, but that layout must still contain the four ids
     * looked up in buildView.
     */
    protected String getLayoutName() {
        return "dialog_tip";
    }
}

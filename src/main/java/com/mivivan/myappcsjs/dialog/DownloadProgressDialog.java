/*
 * Shows a progress bar and a percent label from a layout found by name. monitorDownload's worker
 * thread feeds it through updateProgress, which posts each value to the host activity's UI thread.
 * Touches outside the dialog never dismiss it.
 */
package com.mivivan.myappcsjs.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mivivan.sdk.utils.ResourceUtils;

/**
 * Progress dialog for game updates. It reuses BaseDialog's non-cancelable setup.
 */
public class DownloadProgressDialog extends  BaseDialog {

    private ProgressBar progressBar;
    /**
     * Used both for resource lookups and for runOnUiThread in updateProgress.
     */
    private final Activity hostActivity;
    private TextView rateText;
    public DownloadProgressDialog(final Activity activity) {
        super(activity, ResourceUtils.getStyleId(activity, "custom_dialog_style"));
        this.hostActivity = activity;
    }


    private void findViews() {
        // View ids are looked up by resource name at runtime, so the layout must contain "pb" and
        // "tipRate".
        progressBar = findViewById(ResourceUtils.getId(hostActivity, "pb"));
        rateText = findViewById(ResourceUtils.getId(hostActivity, "tipRate"));
    }

    /**
     * May be called from a worker thread because the update is posted to the UI thread. Call it
     * only after onCreate, because the views are null until findViews runs.
     */
    public void updateProgress(final int progress) {
        // Each call posts one Runnable, and the label shows the value with a percent sign, so 25
        // becomes 25%.
        hostActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setProgress(progress);
                rateText.setText(progress + "%");
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);
        // Must follow super.onCreate, which sets the content view these ids are resolved from.
        findViews();
        bindEvents();
    }

    @Override
    protected int getLayoutId() {
        // Resolved by name on each call; a missing layout yields 0 and a logged error.
        return ResourceUtils.getLayoutId(hostActivity,"game_update_dialog");
    }

    private void bindEvents() {

    }



    @Override
    protected void initViews() {

    }
}

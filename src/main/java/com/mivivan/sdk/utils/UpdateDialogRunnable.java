/*
 * Builds and shows the update dialog on the UI thread once AppUpdate.showUpdateDialog posts it,
 * finding its strings by name with getIdentifier in the app's own package. The dialog has one
 * button and can't be closed by back or by an outside touch, so the only way out is the update
 * action in UpdateDialogClickListener. That listener reads updateType and downloadUrl from this
 * object.
 */
package com.mivivan.sdk.utils;

import android.app.Activity;
import android.app.AlertDialog;

/*
 * Update dialog
 */
final class UpdateDialogRunnable implements Runnable {

    // update type
    final int updateType;
    final String downloadUrl;

    UpdateDialogRunnable(int updateType, String downloadUrl) {
        this.updateType = updateType;
        this.downloadUrl = downloadUrl;
    }

    @Override
    public void run() {
        int desId = AppUpdate.activityContext.getResources().getIdentifier("yxd_update_title", "string", AppUpdate.activityContext.getPackageName());
        int titleId = AppUpdate.activityContext.getResources().getIdentifier("yxd_update_title", "string", AppUpdate.activityContext.getPackageName());
        int updateId = AppUpdate.activityContext.getResources().getIdentifier("yxd_confirm", "string", AppUpdate.activityContext.getPackageName());
        AlertDialog.Builder builder = new AlertDialog.Builder((Activity) AppUpdate.activityContext);

        builder.setMessage(AppUpdate.activityContext.getResources().getString(desId));
        builder.setTitle(AppUpdate.activityContext.getResources().getString(titleId));
        builder.setPositiveButton(AppUpdate.activityContext.getResources().getString(updateId), new UpdateDialogClickListener(this));

        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        alertDialog.show();
    }
}

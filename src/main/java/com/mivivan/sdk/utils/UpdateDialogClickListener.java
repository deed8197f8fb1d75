/*
 * Handles the only button of the update dialog built by UpdateDialogRunnable and picks the action
 * from the owner's updateType. Type 1 opens downloadUrl and exits, type 2 downloads the apk, and
 * type 3 opens it within the app's package. Any other value only dismisses the dialog.
 */
package com.mivivan.sdk.utils;

import android.content.DialogInterface;

class UpdateDialogClickListener implements DialogInterface.OnClickListener {

    final UpdateDialogRunnable owner;

    UpdateDialogClickListener(UpdateDialogRunnable runnable) {
        owner = runnable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (owner.updateType) {
            case 1:
                AppUpdate.openUrlAndExit(AppUpdate.activityContext, owner.downloadUrl);
                break;
            case 2:
                AppUpdate.downloadApk(owner.downloadUrl);
                break;
            case 3:
                AppUpdate.openInAppStore(AppUpdate.activityContext, owner.downloadUrl);
                break;
            default:
        }
        dialog.dismiss();
    }
}

/*
 * Handles the buttons of the storage-permission explanation dialog shown before setting a
 * wallpaper: the positive button asks for write access, and every other button does nothing.
 */
package com.mivorio.dev730033.app845160;

import android.Manifest;
import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;

final class PermissionDialogListener implements DialogInterface.OnClickListener {
    final Gallery170549 activity;

    PermissionDialogListener(Gallery170549 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                // Passes the activity's stored request code, so the result reaches the same
                // onRequestPermissionsResult branch as a direct request.
                ActivityCompat.requestPermissions(
                        activity,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        activity.permissionRequestCode);
                break;
            case DialogInterface.BUTTON_NEGATIVE:
            default:
                // do nothing
                break;
        }
    }
}

package app.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import app.ui.dialog.BaseDialogFragment;

/**
 * The permission dialog's right button: opens this app's page in the system settings, where the
 * user can grant the permission that was denied for good.
 */
public final class PermissionDialogListener implements BaseDialogFragment.ConfirmListener {
    public final Activity activity;

    public PermissionDialogListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm(String fromType) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}

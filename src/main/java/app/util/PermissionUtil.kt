/*
 * Helpers for runtime permissions. checkNeverAskAgain looks at the rationale flags and may show a
 * dialog whose confirm goes to PermissionDialogListener. requestPermissions asks only for
 * permissions not yet granted, and calls grantedAction at once when none are missing. The results
 * of a real request arrive through the activity's permission callback with requestCode, not here.
 */
package app.util

import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.zenvivo.common.widget.dialog.CommonDialogFragment

object PermissionUtil {

    /**
     * Returns true when any of the permissions should not show a rationale,
     * and then offers a dialog with the given message.
     */
    fun checkNeverAskAgain(context: AppCompatActivity, permission: Array<out String>, message: String): Boolean {
        var denied = false
        // One permission without a rationale is enough. For example, if two permissions are passed
        // and only one returns false, the result is still true.
        for (s in permission) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(context, s)) {
                denied = true
            }
        }
        // With an empty message the check still runs, but no dialog is shown.
        if (denied && StringUtils.isNotEmpty(message)) {
            // Exceptions while building or showing the dialog are swallowed, and the return value
            // does not change.
            try {
                val fragment = CommonDialogFragment.DialogBuilder().addContent(message)
                    .changeRightBtnContent("\u53bb\u6388\u6743").build()
                fragment.show(context.supportFragmentManager, "")
                fragment.setConfirmListener(PermissionDialogListener(context))
            } catch (e: Exception) {
            }
        }
        return denied
    }

    fun requestPermissions(
        activity: Activity,
        permissions: Array<String>,
        requestCode: Int,
        grantedAction: () -> Unit
    ) {
        // On API 23 and above, grantedAction is not called when a request is made. The caller must
        // act on the result for requestCode.
        if (Build.VERSION.SDK_INT >= 23) {
            val list = ArrayList<String>()
            for (permission in permissions) {
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    list.add(permission)
                }
            }
            if (list.isEmpty()) {
                grantedAction()
            } else {
                ActivityCompat.requestPermissions(activity, list.toTypedArray(), requestCode)
            }
        } else if (!permissions.contains("android.permission.RECORD_AUDIO") || AudioRecordUtil.isRecordAvailable()) {
            // Below API 23 only audio recording needs an explicit check
            grantedAction()
        }
    }
}

package app.flutter.channel.camera

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

/** "1" when the camera may be used, else "0", as the other permission answers. */
object CameraPermissionChecker {
    @JvmStatic
    fun isCameraPermissionGranted(context: Context): Int =
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) 1 else 0
}

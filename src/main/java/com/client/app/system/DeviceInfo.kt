package com.client.app.system

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import app.core.common.AppHolder

/** What the device lets the app do. */
object DeviceInfo {
    /** CALL_PRIVILEGED is only granted to system apps. */
    @JvmStatic
    fun supportsPrivilegedCall(): Boolean =
        AppHolder.getApplication().applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM != 0

    @JvmStatic
    fun isQqInstalled(context: Context): Boolean = try {
        context.packageManager.getPackageInfo("com.tencent.mobileqq", 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}

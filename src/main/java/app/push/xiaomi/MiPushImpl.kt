/*
 * Implements the PushClient contract on top of MiPushClient: register subscribes only in the main
 * process and installs an SDK logger, setAlias replaces every other alias with a single one, and
 * getDevice reports "mi". init, setTags and unregister do nothing.
 */
package app.push.xiaomi

import android.app.ActivityManager
import android.content.Context
import android.os.Process
import app.core.common.AppHolder
import app.util.CollectionUtil
import app.push.center.PushClient
import com.xiaomi.mipush.sdk.Logger
import com.xiaomi.mipush.sdk.MiPushClient

class MiPushImpl : PushClient {

    override fun init() {}

    override fun setTags(tags: Set<String>) {}

    override fun unregister() {}

    override fun register() {
        // Only the main process runs registerPush; the logger below is still set in every
        // process.
        if (isMainProcess()) {
            MiPushClient.registerPush(AppHolder.getApplication(), "MI_PUSH_APP_ID", "MI_PUSH_APP_KEY")
        }
        val callback = XiaomiPushLogger()
        Logger.setLogger(AppHolder.getApplication(), callback)
    }

    override fun setAlias(alias: String) {
        // getAllAlias may return null; that case and an empty list go straight to setting the new
        // alias. A device holding aliases a and b that is given b ends with unsetAlias(a) and then
        // setAlias(b).
        val oldAliasList = MiPushClient.getAllAlias(AppHolder.getApplication())
        if(oldAliasList != null && oldAliasList.size > 0) {
            for (oldAlias in oldAliasList) {
                // The alias being set is left out of this loop, so an entry equal to it is not
                // passed to unsetAlias.
                if (alias != oldAlias) {
                    MiPushClient.unsetAlias(AppHolder.getApplication(), oldAlias, null)
                }
            }
        }
        // 设置别名
        MiPushClient.setAlias(AppHolder.getApplication(), alias, null)
    }

    override fun getDevice(): String {
        return "mi"
    }

    fun isMainProcess(): Boolean {
        val am = AppHolder.getApplication().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val processInfos = am.runningAppProcesses
        val mainProcessName = AppHolder.getApplication().packageName
        val myPid = Process.myPid()
        // An empty process list makes the check false, so registerPush is skipped.
        if (CollectionUtil.isEmpty(processInfos)) {
            return false
        }
        for (info in processInfos) {
            // Both the pid and the package name must match, so a secondary process of this app is
            // not treated as main.
            if (info.pid == myPid && mainProcessName == info.processName) {
                return true
            }
        }
        return false
    }
}

package app.push.xiaomi

import android.app.ActivityManager
import android.content.Context
import android.os.Process
import app.core.common.AppHolder
import app.util.CollectionUtil
import app.core.push.client.manager.PushClient
import c.j.c.a.f_2
import c.j.c.a.g_2

class MiPushImpl : PushClient {

    override fun init() {}

    override fun setTags(tags: Set<String>) {}

    override fun initSdk() {
        g_2.zb(AppHolder.getApplication())
    }

    override fun register() {
        // Only the main process runs g_2.m; the callback below is still passed to f_2.a in every
        // process.
        if (isMainProcess()) {
            g_2.m(AppHolder.getApplication(), "MI_PUSH_APP_ID", "MI_PUSH_APP_KEY")
        }
        val callback = MiPushCallback()
        f_2.a(AppHolder.getApplication(), callback)
    }

    override fun setAlias(alias: String) {
        val oldAliasList = g_2.cb(AppHolder.getApplication())
        // An empty or null list skips the loop, so only the final call runs.
        if(oldAliasList != null && oldAliasList.size > 0) {
            for (oldAlias in oldAliasList) {
                // The alias being set is left out of this loop, so an entry equal to it is not
                // passed to g_2.q.
                if (alias != oldAlias) {
                    g_2.q(AppHolder.getApplication(), oldAlias, null)
                }
            }
        }
        // 设置别名
        g_2.n(AppHolder.getApplication(), alias, null)
    }

    override fun getDevice(): String {
        return "mi"
    }

    /**
     * True only when a running process has this pid and the bare package name as its process name.
     * A process named with a suffix never matches, and an empty process list gives false.
     */
    fun isMainProcess(): Boolean {
        val am = AppHolder.getApplication().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val processInfos = am.runningAppProcesses
        val mainProcessName = AppHolder.getApplication().packageName
        val myPid = Process.myPid()
        if (CollectionUtil.isEmpty(processInfos)) {
            return false
        }
        for (info in processInfos) {
            if (info.pid == myPid && mainProcessName == info.processName) {
                return true
            }
        }
        return false
    }
}

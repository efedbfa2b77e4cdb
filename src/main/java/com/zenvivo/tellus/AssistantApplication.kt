/*
 * Application entry point that, in the main process only, wires up app-wide services: the
 * AppHolder, push, logging, the shared OkHttp client, the plugin bridge, statistics and the URL
 * environment. It also acts as the PushMessageListener, turning received push messages into
 * notifications and clicked ones into broadcasts.
 */
package com.zenvivo.tellus

import android.app.ActivityManager
import android.content.Context
import android.os.Process
import androidx.multidex.MultiDex
import app.core.common.AppHolder
import app.net.ClientHolder
import app.url.UrlManager
import app.util.CollectionUtil
import app.util.HandlerUtil
import app.util.LogUtil
import app.util.SpHelper
import client.RequestInterceptor
import app.net2.PushInitTask
import app.monitor2.PerfMonitorSetup
import app.plugin.PluginBridge
import app.push.PushHelper
import app.push.center.PushMessageListener
import app.push.center.PushManager
import com.baidu.mobstat.StatService
import com.zenvivo.voicebox.pushlibrary.push.dto.PushMessage
import io.flutter.app.FlutterApplication
import okhttp3.OkHttpClient

class AssistantApplication: FlutterApplication(), PushMessageListener {
    override fun onCreate() {
        super.onCreate()
        // Other processes of the app get none of this setup, and an empty process list also counts
        // as not main.
        if (isMainProcess()){
            init()
        }
    }

    fun init() {
        // AppHolder is set before any other step; MiPushImpl reads the application through it.
        AppHolder.init(this)

        initPush()
        LogUtil.init(LogUtil.isFlutterLogEnabled())
        initOkHttp()
        PluginBridge.init(this)
        StatService.setAuthorizedState(this, false)
        StatService.setDebugOn(true)
        StatService.start(this)

        // Falls back to "release" when getString returns null, and the result is passed to
        // UrlManager.loadUrl.
        val env = SpHelper.INSTANCE.getString("SP_NAME_CONFIG", "SP_KEY_ENVIRONMENT") ?: "release"
        UrlManager.instance.loadUrl(env)

        PerfMonitorSetup.INSTANCE.init()
    }

    fun initOkHttp() {
        val builder = OkHttpClient.Builder()
        builder.addInterceptor(RequestInterceptor)
        ClientHolder.configure(builder)
    }

    fun initPush() {
        // Both sides are the same literal, so setProd always receives true.
        PushManager.getInstance().setProd("release" == "release")

        PushManager.getInstance().setMessageListener(this)
        try {
            // Push setup is posted rather than run inline; only exceptions thrown while posting
            // are caught and logged here.
            HandlerUtil.post(PushInitTask.INSTANCE)
        } catch (e: Exception) {
            LogUtil.info("xx_push", "AssistantApplication--initPush: e = $e")
        }
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // MultiDex must be installed here, before onCreate runs and before classes from secondary
        // dex files are loaded.
        MultiDex.install(this)
    }

    override fun onMessageReceived(pushMsgInfo: PushMessage?) {
        if (pushMsgInfo != null) {
            PushHelper.showNotification(pushMsgInfo)
        }
    }

    override fun onMessageClicked(pushMsgInfo: PushMessage?) {
        if (pushMsgInfo != null) {
            LogUtil.info("xx_push", "MainActivity--onNotificationClick: pushMsgInfo = $pushMsgInfo")
            PushHelper.sendPushBroadcast(pushMsgInfo)
        }
    }

    fun isMainProcess(): Boolean {
        val am = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val processInfos = am.runningAppProcesses
        val mainProcessName = packageName
        val myPid = Process.myPid()
        if (CollectionUtil.isEmpty(processInfos)) {
            return false
        }
        var isMainProcess = false
        for (info in processInfos) {
            if (info.pid == myPid && mainProcessName == info.processName) {
                isMainProcess = true
                break
            }
        }
        return isMainProcess
    }
}

/*
 * Registers a Flutter method channel named ParamsInitMethodChannel and lets native code push calls
 * to Flutter over it. Incoming Flutter calls are only logged, since the when over the method name
 * has no branches. register must run before postChannelMethod; otherwise channel is null and the
 * post does nothing.
 */
package voice.channel.params

import app.util.LogUtil
import app.util.ThreadUtils
import com.client.app.flutter.FlutterViewHolder
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class ParamsInitChannelManager : MethodChannel.MethodCallHandler {
    private var channel: MethodChannel? = null

    companion object {

        private val managerLazy = lazy { ParamsInitChannelManager() }

        val instance: ParamsInitChannelManager
            get() = managerLazy.value
    }

    fun register() {
        channel = MethodChannel(FlutterViewHolder.flutterView, "ParamsInitMethodChannel")
        channel?.setMethodCallHandler(instance)
    }

    /**
     * flutter统一调用方法
     * @param call 调用方携带参数
     * @param result 回调函数
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        LogUtil.info(
            "xx_flutter",
            "PayMethodChannelManager--onMethodCall: call method = ${call.method} call arguments ${call.arguments}, result = $result"
        )
        val method = call.method
        when (method) {

        }
    }

    fun postChannelMethod(method: String, data: String?) {
        // invokeMethod runs on the UI thread, as Flutter requires for platform channel calls.
        ThreadUtils.runOnUiThread {
            channel?.invokeMethod(method, data)
        }
    }
}

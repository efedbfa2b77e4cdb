/*
 * Bridges Flutter payment requests to native payment SDKs over the "PayMethodChannel" method
 * channel. register must run first, once FlutterViewHolder.flutterView exists: it creates the
 * channel and attaches the shared singleton as its handler. Incoming calls are dispatched by
 * method name. One call reports the supported payment types. Another reads goods, order, pay type
 * and sign info from the argument map and starts a WeChat or Alipay payment. sendToChannel pushes
 * events from native code back to Flutter and does nothing until register has set the channel.
 */
package app.flutter.channel

import com.client.app.flutter.FlutterViewHolder
import app.pay.AliPayManager
import app.core.common.AppHolder
import app.util.LogUtil
import app.util.ThreadUtils
import com.zenvivo.tellus.wxapi.WXPayEntryActivity
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class PayMethodChannelManager : MethodChannel.MethodCallHandler {

    companion object {
        /**
         * Lazy singleton, and register attaches this same object as the handler, so incoming calls
         * and sendToChannel share one channel field.
         */
        val instance: PayMethodChannelManager by lazy { PayMethodChannelManager() }
    }

    ///////////////////////////////////////////////////////////////////////////
    // properties
    ///////////////////////////////////////////////////////////////////////////

    private var channel: MethodChannel? = null

    ///////////////////////////////////////////////////////////////////////////
    // public methods
    ///////////////////////////////////////////////////////////////////////////

    fun register() {

        channel = MethodChannel(FlutterViewHolder.flutterView, "PayMethodChannel")
        channel?.setMethodCallHandler(instance)
    }

    fun sendToChannel(method: String, data: HashMap<String, Any>) {
        // Flutter requires channel calls on the platform main thread, so callers on any thread are
        // moved there first.
        ThreadUtils.runOnUiThread {
            channel?.invokeMethod(method, data)
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // MethodChannel.MethodCallHandler MEMBER
    ///////////////////////////////////////////////////////////////////////////

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        LogUtil.info(
            "xx_flutter",
            "PayMethodChannelManager--onMethodCall: call method = " + call.method
                    + " call arguments " + call.arguments + ", result = $result"
        )
        when (call.method) {
            "appSupportPaymentType" -> {
                // A single-element int array, which the standard codec delivers to Flutter as an
                // Int32List.
                val data = intArrayOf(1)
                result.success(data)
            }
            "startPayment" -> {
                // Safe casts throughout: a missing key or a value of the wrong type becomes null
                // instead of throwing.
                val paramsMap = call.arguments as? HashMap<*, *>
                val productId = paramsMap?.get("goods_id") as? String
                val orderId = paramsMap?.get("order_id") as? String
                val payType = paramsMap?.get("pay_type") as? Int
                val param = paramsMap?.get("param") as? Map<*, *>
                // With no "param" map, or a pay_type other than 0 or 1, the call ends without any
                // reply on result.
                if (param != null) {
                    when (payType) {
                        0 -> {
                            val signInfo = param["sign_info"] as? String
                            WXPayEntryActivity.startPay(
                                AppHolder.getApplication(),
                                signInfo,
                                productId,
                                orderId
                            )
                            // The reply is sent as soon as the payment screen is launched, not
                            // when payment finishes.
                            result.success(true)
                        }
                        1 -> {
                            val signInfo = param["sign_info"] as? String
                            AliPayManager.pay(signInfo, productId, orderId)
                        }
                        else -> {
                        }
                    }
                }
            }
            else -> {

            }
        }
    }

}

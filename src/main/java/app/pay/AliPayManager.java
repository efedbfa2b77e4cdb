/*
 * Starts an Alipay payment. pay checks its three arguments and either reports failure straight to
 * PayMethodChannelManager or runs an AliPayTask on a background thread, whose result comes back
 * through mHandler.
 */
package app.pay;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import app.flutter.channel.PayMethodChannelManager;
import app.util.ThreadUtils;

import java.util.HashMap;

/**
 * @describe ：支付宝支付的相关处理
 */

public class AliPayManager {

    /**
     * 使用handler接收支付宝异步返回的结果数据
     */
    @SuppressLint("HandlerLeak")
    public static Handler mHandler = new PayResultHandler();

    public static void pay(final String payInfo, final String goodsId, final String orderId) {
        // TextUtils.isEmpty is true for null as well as "", so any missing argument sends a failed
        // "paymentDidFinished" with pay_type 1, using the same keys PayResultHandler sends, and no
        // task is started.
        if (TextUtils.isEmpty(payInfo) || TextUtils.isEmpty(goodsId) || TextUtils.isEmpty(orderId)) {
            Log.i("AliPayManager","支付宝支付信息为空！");
            HashMap<String,Object> payMap = new HashMap<>();
            payMap.put("error_msg","支付参数有误");
            payMap.put("pay_type", 1);
            payMap.put("goods_id",goodsId);
            payMap.put("order_id",orderId);
            payMap.put("success",false);
            PayMethodChannelManager.Companion.getInstance().sendToChannel("paymentDidFinished",payMap);
            return;
        }

        // The task is run off the calling thread because the payment call inside it blocks until
        // the payment ends.
        ThreadUtils.INSTANCE.runOnBackgroundThread(new AliPayTask(payInfo,goodsId,orderId));
    }
}

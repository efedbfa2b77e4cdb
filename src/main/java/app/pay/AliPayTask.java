/*
 * Runs one Alipay payment on a background thread and posts the SDK result, tagged with the goods
 * and order ids, to AliPayManager.mHandler as a message with what 1, which PayResultHandler turns
 * into a channel event.
 */
package app.pay;

import android.os.Message;
import android.util.Log;

import com.alipay.sdk.app.PayTask;

import app.core.common.AppHolder;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import java.util.Map;

public final class AliPayTask implements Function0<Unit> {

    public final String payInfo;
    public final  String goodsId;
    public final String orderId;

    public AliPayTask(String payInfo,String goodsId,String orderId){
        this.payInfo = payInfo;
        this.goodsId = goodsId;
        this.orderId = orderId;
    }

    /**
     * Started through ThreadUtils.runOnBackgroundThread; hands the result to AliPayManager.mHandler
     * rather than calling the channel directly.
     */
    @Override
    public Unit invoke() {
        PayTask alipay = new PayTask(AppHolder.getTopActivity());
        // payV2 blocks this thread until the payment ends and returns the result as a string map.
        Map<String, String> result = alipay.payV2(payInfo,true);
        // The ids are added to the SDK's own result map so the handler can read them back; this
        // needs that map to accept new entries.
        result.put("goods_id",goodsId);
        result.put("order_id",orderId);

        Log.i("msp",result.toString());
        Message msg = new Message();
        // PayResultHandler handles only messages whose what is 1.
        msg.what = 1;
        msg.obj = result;
        AliPayManager.mHandler.sendMessage(msg);

        return null;
    }
}

/*
 * Turns a payment result message into the "paymentDidFinished" event: it reads the ids and status
 * from the message map, fills in the success flag and error text, and sends the map through
 * PayMethodChannelManager.
 */
package app.pay;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import app.flutter.channel.PayMethodChannelManager;

import java.util.HashMap;
import java.util.Map;

/**
 * @describe ：支付宝结果处理
 */

public final class PayResultHandler extends Handler {

    @Override
    public void handleMessage(Message msg) {
        // Messages with any other what value are ignored.
        int sdkFlag = 1;
        if (msg.what == sdkFlag) {
            // Unchecked cast: obj must be the Map<String, String> that AliPayTask sends, already
            // holding goods_id and order_id.
            Map<String,String> msgMap = (Map<String,String>)msg.obj;
            PayResult payResult = new PayResult(msgMap);
            String goodsId = msgMap.get("goods_id");
            String orderId= msgMap.get("order_id");
            String resultInfo = payResult.getResult();
            String resultStatus = payResult.getResultStatus();
            HashMap<String,Object> resultMap = new HashMap<>();
            resultMap.put("pay_type",1);
            resultMap.put("goods_id",goodsId);
            resultMap.put("order_id",orderId);
            // resultStatus 为9000则代表支付成功
            if (TextUtils.equals(resultStatus, "9000")) {
                resultMap.put("error_msg","");
                resultMap.put("success",true);
            } else {
                resultMap.put("error_msg","支付失败!");
                resultMap.put("success",false);
            }


            PayMethodChannelManager.Companion.getInstance().sendToChannel("paymentDidFinished",resultMap);

        }
    }
}

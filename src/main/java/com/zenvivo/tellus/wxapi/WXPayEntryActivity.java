package com.zenvivo.tellus.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import app.flutter.channel.PayMethodChannelManager;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * WeChat Pay. {@link #startPay} sends the pay request that the server signed (sign_info, JSON);
 * WeChat answers at this activity (it must sit at the app's package + ".wxapi", exported). Either
 * way Flutter hears "paymentDidFinished" with pay_type 0.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private static String appId;
    private static String goodsId;
    private static String orderId;

    private IWXAPI api;

    /**
     * Like AliPayManager.pay, any null or empty argument fails at once with "支付参数有误"; so does a
     * sign_info that isn't the signed request's JSON. Without WeChat the payment ends at once too.
     */
    public static void startPay(Context context, String sign, String goodsId, String orderId) {
        WXPayEntryActivity.goodsId = goodsId;
        WXPayEntryActivity.orderId = orderId;
        if (TextUtils.isEmpty(sign) || TextUtils.isEmpty(goodsId) || TextUtils.isEmpty(orderId)) {
            finishPay(false, "支付参数有误");
            return;
        }
        PayReq req = new PayReq();
        try {
            JSONObject json = new JSONObject(sign);
            req.appId = json.getString("appid");
            req.partnerId = json.getString("partnerid");
            req.prepayId = json.getString("prepayid");
            req.packageValue = json.optString("package", "Sign=WXPay");
            req.nonceStr = json.getString("noncestr");
            req.timeStamp = json.getString("timestamp");
            req.sign = json.getString("sign");
        } catch (JSONException e) {
            finishPay(false, "支付参数有误");
            return;
        }
        appId = req.appId;
        IWXAPI api = WXAPIFactory.createWXAPI(context, appId);
        if (!api.isWXAppInstalled()) {
            finishPay(false, "未安装该应用，请安装后重试");
            return;
        }
        api.registerApp(appId);
        if (!api.sendReq(req)) {
            finishPay(false, "支付失败!");
        }
    }

    private static void finishPay(boolean success, String errorMsg) {
        HashMap<String, Object> resultMap = new HashMap<>();
        resultMap.put("pay_type", 0);
        resultMap.put("goods_id", goodsId);
        resultMap.put("order_id", orderId);
        resultMap.put("success", success);
        resultMap.put("error_msg", errorMsg);
        PayMethodChannelManager.Companion.getInstance().sendToChannel("paymentDidFinished", resultMap);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, appId);
        // Not opened by WeChat with an answer: nothing to show.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    /** errCode 0 is a finished payment; an error or the user's cancel is not. */
    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            boolean success = resp.errCode == BaseResp.ErrCode.ERR_OK;
            finishPay(success, success ? "" : "支付失败!");
        }
        finish();
    }
}

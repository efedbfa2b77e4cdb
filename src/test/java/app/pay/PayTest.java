/*
 * Drives the "PayMethodChannel" handler the way the Dart side would, through the FlutterView's
 * callFromDart, and checks both the direct reply and the "paymentDidFinished" event sent back to
 * Dart. setUp binds a new FlutterView into FlutterViewHolder, registers the channel manager and
 * tracks a resumed activity so the pay flows have one to work from. Alipay starts give no direct
 * reply and report only through the event, while WeChat starts answer true at once and report
 * their outcome through the same event. finished() polls, because the payment work completes off
 * the main thread and reaches Dart only after the main looper runs.
 */
package app.pay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.Message;

import app.core.common.AppHolder;
import app.flutter.channel.PayMethodChannelManager;
import app.player.ActivityTracker;

import com.client.app.flutter.FlutterViewHolder;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.zenvivo.tellus.wxapi.WXPayEntryActivity;

import io.flutter.plugin.common.MethodChannel;
import io.flutter.view.FlutterView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The "PayMethodChannel" jobs, played from the Dart side, with the real Alipay and WeChat SDKs. */
@RunWith(RobolectricTestRunner.class)
// WeChat OpenSDK's classes carry no stack map frames: instrumenting them lets the JVM verify them.
@Config(application = Application.class, instrumentedPackages = "com.tencent.mm.opensdk")
public class PayTest {
    /**
     * Receives the Dart-side calls and records every native-to-Dart invocation, which finished()
     * and the last test read back.
     */
    private FlutterView view;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        AppHolder.init(app);
        view = new FlutterView(app, null, null);
        // Each test binds a new view, so invocations recorded by an earlier test never show up in
        // getInvocations().
        FlutterViewHolder.INSTANCE.bind(view);
        PayMethodChannelManager.Companion.getInstance().register();
        // setup() takes the activity through create, start and resume before it is tracked.
        Activity front = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityTracker.INSTANCE.addActivity(front); // as BaseActivity does
    }

    /**
     * The slot is read as soon as callFromDart returns, so it holds only a reply given
     * synchronously; it stays null when the handler answers later or never, which the tests use to
     * assert "not answered". error() keeps only the error code.
     */
    private Object[] call(String method, Object args) {
        Object[] answer = new Object[1];
        view.callFromDart("PayMethodChannel", method, args, new MethodChannel.Result() {
            public void success(Object r) { answer[0] = r; }
            public void error(String c, String m, Object d) { answer[0] = c; }
            public void notImplemented() { answer[0] = "notImplemented"; }
        });
        return answer;
    }

    /**
     * sign_info is nested under "param", while goods_id, order_id and pay_type sit at the top
     * level; every call uses g1 and o1, which outcome() expects back in the event.
     */
    private Object[] startPayment(Object payType, String signInfo) {
        HashMap<String, Object> args = new HashMap<>();
        args.put("goods_id", "g1");
        args.put("order_id", "o1");
        args.put("pay_type", payType);
        HashMap<String, Object> param = new HashMap<>();
        param.put("sign_info", signInfo);
        args.put("param", param);
        return call("startPayment", args);
    }

    /** Waits (the pay runs on the pool) for "paymentDidFinished" and returns its arguments. */
    private Map<?, ?> finished() throws InterruptedException {
        // Up to 3000 rounds of a 20 ms sleep, so the wait gives up after about a minute; each
        // round first idles the main looper so anything the worker posted to it is delivered, then
        // the first "paymentDidFinished" found is returned.
        for (int i = 0; i < 3000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (FlutterView.Invocation call : view.getInvocations()) {
                if (call.method.equals("paymentDidFinished")) return (Map<?, ?>) call.arguments;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no paymentDidFinished");
    }

    /**
     * Map equality needs exactly these five keys with equal values, so the event's pay_type must
     * be a boxed Integer and any extra key fails the comparison.
     */
    private static Map<String, Object> outcome(int payType, boolean success, String errorMsg) {
        return Map.of("pay_type", payType, "goods_id", "g1", "order_id", "o1", "success", success,
                "error_msg", errorMsg);
    }

    @Test
    public void appSupportsAlipay() {
        // The reply is an int[] listing the supported types; only type 1 is expected.
        assertArrayEquals(new int[]{1}, (int[]) call("appSupportPaymentType", null)[0]);
    }

    @Test
    public void alipayUnpaidEndsInAFailedPayment() throws Exception {
        assertNull(startPayment(1, "app_id=1&biz_content=%7B%7D&sign=x")[0]); // answered by the event only
        // The unpaid start ends with success false and this error text in the event.
        assertEquals(outcome(1, false, "支付失败!"), finished());
    }

    @Test
    public void alipayPaidEndsInASuccessfulPayment() throws Exception {
        // The test's own call: Alipay's paid answer, handed on as AliPayTask hands on PayTask's
        Map<String, String> paid = new HashMap<>(Map.of("resultStatus", "9000", "result", "{}", "memo", ""));
        paid.put("goods_id", "g1");
        paid.put("order_id", "o1");
        // Posts the map with what 1 straight to the manager's handler, skipping the SDK; goods_id
        // and order_id are added because the event echoes them back.
        AliPayManager.mHandler.sendMessage(Message.obtain(AliPayManager.mHandler, 1, paid));
        assertEquals(outcome(1, true, ""), finished());
    }

    @Test
    public void alipayWithoutSignInfoFailsAtOnce() throws Exception {
        // A null sign_info is put into "param"; the direct reply is not checked, only the failure
        // event.
        startPayment(1, null);
        assertEquals(outcome(1, false, "支付参数有误"), finished());
    }

    @Test
    public void weChatPayBuildsTheRequestAndEndsWithoutWeChat() throws Exception {
        String sign = "{\"appid\":\"wx1\",\"partnerid\":\"p\",\"prepayid\":\"pp\",\"package\":\"Sign=WXPay\","
                + "\"noncestr\":\"n\",\"timestamp\":\"1\",\"sign\":\"s\"}";
        // The JSON carries every field the request needs, so the start answers true; the event
        // then reports failure with the not-installed message.
        assertEquals(true, startPayment(0, sign)[0]);
        assertEquals(outcome(0, false, "未安装该应用，请安装后重试"), finished());
    }

    @Test
    public void weChatPayWithABadSignInfoFailsAtOnce() throws Exception {
        // Text that is not JSON still gets the direct true, and the failure arrives only through
        // the event.
        assertEquals(true, startPayment(0, "not json")[0]);
        assertEquals(outcome(0, false, "支付参数有误"), finished());
    }

    @Test
    public void weChatAnswersAtTheEntryActivity() throws Exception {
        WXPayEntryActivity activity = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        assertTrue(activity.isFinishing()); // not opened by WeChat
        PayResp resp = new PayResp();
        resp.errCode = 0;
        // An errCode of 0 handed to the entry activity ends as a successful event for pay_type 0.
        activity.onResp(resp);
        Map<?, ?> done = finished();
        assertEquals(0, done.get("pay_type"));
        assertEquals(true, done.get("success"));
    }

    @Test
    public void startPaymentWithoutParamOrOfAnotherTypeIsNotAnswered() {
        HashMap<String, Object> noParam = new HashMap<>();
        noParam.put("pay_type", 1);
        // Without "param" the start gets no direct reply.
        assertNull(call("startPayment", noParam)[0]);
        // pay_type 2 is neither answered nor reported.
        assertNull(startPayment(2, "x")[0]);
        // An unknown method does not reach notImplemented either: the slot stays null.
        assertNull(call("unknown", null)[0]);
        shadowOf(Looper.getMainLooper()).idle();
        // After the looper runs, nothing at all was sent to Dart by the three calls.
        assertEquals(List.of(), view.getInvocations());
    }
}

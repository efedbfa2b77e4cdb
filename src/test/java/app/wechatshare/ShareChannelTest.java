/*
 * Follows a share request from Dart to WeChat. The test installs a "com.tencent.mm" package signed
 * with a value taken from the SDK's own class bytes, binds a FlutterView and registers the channel
 * manager. It then sends "share" with a ShareEnum ordinal and a JSON content string. It expects
 * one reply of true and a started intent whose extras rebuild a SendMessageToWX.Req with the text
 * and scene from the content.
 */
package app.wechatshare;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import app.core.common.AppHolder;
import app.flutter.channel.CommonMethodChannelManager;

import com.client.app.flutter.FlutterViewHolder;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.zenvivo.tellus.share.ShareEnum;

import io.flutter.plugin.common.MethodChannel;
import io.flutter.view.FlutterView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Flutter's "share" {type, content} reaches WeChat with the request built from content. */
@RunWith(RobolectricTestRunner.class)
// The SDK ships Java 7 classes without stack map frames: Robolectric instruments them, adding frames.
@Config(application = Application.class, instrumentedPackages = "com.tencent.mm.opensdk")
public class ShareChannelTest {
    @Test
    public void aTextShareFromFlutterReachesWeChat() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppHolder.init(app);
        // WeChat, signed with the certificate the SDK checks it against.
        Matcher cert = Pattern.compile("308202eb[0-9a-f]+").matcher(new String(
                IWXAPI.class.getResourceAsStream("WXApiImplComm.class").readAllBytes(), StandardCharsets.ISO_8859_1));
        cert.find();
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Signature(String) reads its argument as hex.
        weChat.signatures = new Signature[]{new Signature(cert.group())};
        shadowOf(app.getPackageManager()).installPackage(weChat);
        FlutterView view = new FlutterView(app, null, null);
        FlutterViewHolder.INSTANCE.bind(view);
        // The handlers are attached to the view bound just above.
        CommonMethodChannelManager.Companion.getInstance().register();

        HashMap<String, Object> args = new HashMap<>();
        // The share type travels as the enum's ordinal.
        args.put("type", ShareEnum.WX_TEXT.ordinal());
        // The content is a JSON string, not a map; scene 0 is expected to come back as
        // WXSceneSession.
        args.put("content", "{\"text\":\"hi\",\"description\":\"d\",\"scene\":0}");
        List<Object> answers = new ArrayList<>();
        view.callFromDart("CommonMethodChannel", "share", args, new MethodChannel.Result() {
            @Override public void success(Object result) { answers.add(result); }
            @Override public void error(String code, String message, Object details) { answers.add(code); }
            @Override public void notImplemented() { answers.add("notImplemented"); }
        });
        // Exactly one reply, success with true; an error or notImplemented would add its own entry
        // instead.
        assertEquals(List.of(true), answers);
        Intent sent = shadowOf(app).getNextStartedActivity();
        // The request is rebuilt from the extras of the started intent, so the check covers what
        // the intent carries.
        SendMessageToWX.Req req = new SendMessageToWX.Req(sent.getExtras());
        assertEquals("hi", ((WXTextObject) req.message.mediaObject).text);
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
    }
}

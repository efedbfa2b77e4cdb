/*
 * Checks that WeChatShareHelper and WeChatSharePopup turn a share type and its JSON into a
 * SendMessageToWX request sent to "com.tencent.mm". Each request is read back from the next
 * started activity's extras, so each share must be followed by exactly one sentRequest() call.
 * Without the package installed, a share ends in a toast and nothing is started. installWeChat()
 * must run before any share that is expected to reach the app. PngBitmap changes PNG quality under
 * Robolectric so that the pictures png() makes can be decoded.
 */
package app.wechatshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import app.core.common.AppHolder;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.zenvivo.tellus.share.ShareEnum;
import com.zenvivo.yt.tellus.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyBitmap;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Share requests built from the caller's JSON reach WeChat only when WeChat is installed. */
@RunWith(RobolectricTestRunner.class)
// The SDK ships Java 7 classes without stack map frames: Robolectric instruments them, adding frames.
@Config(application = Application.class, instrumentedPackages = "com.tencent.mm.opensdk",
        shadows = WeChatShareTest.PngBitmap.class)
public class WeChatShareTest {
    /** Android's PNG encoder ignores quality; Robolectric's turns quality 100 into no compression. */
    @Implements(value = Bitmap.class, isInAndroidSdk = false)
    public static class PngBitmap extends ShadowLegacyBitmap {
        @Implementation
        @Override
        protected boolean compress(Bitmap.CompressFormat format, int quality, OutputStream stream) {
            // For PNG, quality 0 goes to Robolectric's encoder; other formats keep the caller's
            // quality.
            return super.compress(format, format == Bitmap.CompressFormat.PNG ? 0 : quality, stream);
        }
    }

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppHolder.init(app);
    }

    /** Installs com.tencent.mm signed with the certificate the SDK checks WeChat against. */
    private void installWeChat() throws Exception {
        InputStream in = IWXAPI.class.getResourceAsStream("WXApiImplComm.class");
        Matcher m = Pattern.compile("308202eb[0-9a-f]+")
                .matcher(new String(in.readAllBytes(), StandardCharsets.ISO_8859_1));
        assertTrue(m.find());
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        info.signatures = new Signature[]{new Signature(m.group())};
        // The package must be installed before the share call, since the request is only sent when
        // WeChat is found.
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private SendMessageToWX.Req sentRequest() {
        // getNextStartedActivity removes the intent it returns, so each call reads the next share.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", intent.getComponent().getPackageName());
        // The request is rebuilt from the intent's extras, as the receiving app would read it.
        return new SendMessageToWX.Req(intent.getExtras());
    }

    private static String png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A 4x4 bitmap, Base64-encoded without line wraps and without a data-URI prefix.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    @Test
    public void withoutWeChatEachShareEndsInTheNotInstalledToast() {
        WeChatShareHelper.shareByType(ShareEnum.WX_TEXT.ordinal(), "{\"text\":\"t\",\"description\":\"d\",\"scene\":0}");
        assertEquals("未安装该应用，请安装后重试", ShadowToast.getTextOfLatestToast());
        // The share is not sent at all.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void eachShareTypeSendsTheRequestBuiltFromItsJson() throws Exception {
        installWeChat();
        WeChatShareHelper.shareByType(ShareEnum.WX_TEXT.ordinal(),
                "{\"text\":\"hello\",\"description\":\"d1\",\"scene\":1}");
        SendMessageToWX.Req req = sentRequest();
        assertEquals("hello", ((WXTextObject) req.message.mediaObject).text);
        assertEquals("d1", req.message.description);
        // Scene 1 maps to the timeline.
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);

        WeChatShareHelper.shareByType(ShareEnum.WX_WEB_URL.ordinal(),
                "{\"url\":\"https://a.example/p\",\"title\":\"T\",\"description\":\"D\",\"scene\":0}");
        req = sentRequest();
        assertEquals("https://a.example/p", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals("T", req.message.title);
        // The web page share carries a thumbnail; here it decodes to 150 pixels wide.
        Bitmap thumb = BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length);
        assertEquals(150, thumb.getWidth());

        WeChatShareHelper.shareByType(ShareEnum.WX_AUDIO.ordinal(),
                "{\"url\":\"https://a.example/m.mp3\",\"title\":\"M\",\"description\":\"D\",\"scene\":0}");
        assertEquals("https://a.example/m.mp3", ((WXMusicObject) sentRequest().message.mediaObject).musicUrl);

        WeChatShareHelper.shareByType(ShareEnum.WX_PICTURE.ordinal(), "{\"img\":\"" + png() + "\",\"scene\":0}");
        // The picture share writes the image to a file and sends its path; the file decodes to the
        // 4x4 source and is deleted afterwards.
        String path = ((WXImageObject) sentRequest().message.mediaObject).imagePath;
        assertEquals(4, BitmapFactory.decodeFile(path).getWidth());
        new java.io.File(path).delete();
        // The WebView entry point takes the image as a full data URI and writes the same picture.
        WeChatShareHelper.sharePictureFromWebView("{\"img\":\"data:image/png;base64," + png() + "\",\"scene\":0}");
        assertEquals(4, BitmapFactory.decodeFile(
                ((WXImageObject) sentRequest().message.mediaObject).imagePath).getHeight());

        WeChatShareHelper.shareByType(ShareEnum.WX_MINI_PROGRAM.ordinal(), new JSONObject()
                .put("appId", "gh_1").put("path", "pages/a").put("url", "https://a.example")
                .put("title", "P").put("description", "D").put("img", png()).put("scene", 1).toString());
        req = sentRequest();
        WXMiniProgramObject mini = (WXMiniProgramObject) req.message.mediaObject;
        // The SDK hands on the user name as an app's and the path as a page.
        assertEquals("gh_1@app", mini.userName);
        assertEquals("pages/a.html", mini.path);
        // The JSON gives scene 1, yet the mini program share is sent to the session.
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
    }

    @Test
    public void thePopupSharesToTheTappedSceneAndABadInputEndsInTheFailureToast() throws Exception {
        installWeChat();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WeChatSharePopup.show(activity, ShareEnum.WX_WEB_URL.ordinal(), new JSONObject()
                .put("title", "T").put("url", "https://a.example").put("description", "D"));
        // The popup opens as a Dialog, read back as the latest one shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.wechat_moment).performClick();
        // The moment button sends to the timeline, the WeChat button to the session, each with the
        // same web page JSON.
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, sentRequest().scene);
        dialog.findViewById(R.id.share_wechat).performClick();
        assertEquals(SendMessageToWX.Req.WXSceneSession, sentRequest().scene);
        dialog.findViewById(R.id.cancel).performClick();
        // Cancel closes the popup without sending.
        assertFalse(dialog.isShowing());

        // No "url": the web page share stops at its failure toast and nothing is sent.
        WeChatShareHelper.shareByType(ShareEnum.WX_WEB_URL.ordinal(), "{\"title\":\"T\",\"scene\":0}");
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}

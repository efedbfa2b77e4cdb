/*
 * Drives CommonWebViewActivity the ways the app reaches it: Flutter's "openWebView" call on the
 * CommonMethodChannel, or CommonWebViewActivity.launch through open(). A fresh FlutterView is
 * bound to FlutterViewHolder in each setUp and the channel manager is registered on it, so calls
 * from Dart reach the app and calls to Dart are recorded on that view. The tests cover how the
 * page loads, the title bar's back, share, delete and support buttons, the error view, the
 * "jsBradge" JavaScript interface, and the calls reported back to Dart. Share results are read
 * from the static WeChatSharePopup.view via sessionShare().
 */
package app.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import app.core.common.AppHolder;
import app.flutter.channel.CommonMethodChannelManager;
import app.player.ActivityTracker;
import app.wechatshare.SessionShareClickListener;
import app.wechatshare.WeChatSharePopup;

import com.client.app.flutter.FlutterViewHolder;
import com.zenvivo.common.jsbridge.BridgeWebView;
import com.zenvivo.tellus.flutter.config.WebViewSpecialEnum;
import com.zenvivo.tellus.framework.BaseActivity;
import com.zenvivo.tellus.module.webview.CommonWebViewActivity;
import com.zenvivo.tellus.share.ShareEnum;
import com.zenvivo.yt.tellus.R;

import io.flutter.plugin.common.MethodChannel;
import io.flutter.view.FlutterView;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The web page screen from Flutter's "openWebView", its title bar and the "jsBradge" bridge. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebViewJobsTest {
    /**
     * A channel reply that discards every answer; the tests check effects, not replies.
     */
    private static final MethodChannel.Result IGNORED = new MethodChannel.Result() {
        public void success(Object result) { }
        public void error(String code, String message, Object details) { }
        public void notImplemented() { }
    };
    private Application app;
    private FlutterView flutter;
    private ActivityController<CommonWebViewActivity> controller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // AppHolder gets the application before anything that may read it.
        AppHolder.init(app);
        // The activity list is static and would otherwise carry activities over from earlier
        // tests.
        ActivityTracker.activities.clear();
        flutter = new FlutterView(app, null, null);
        FlutterViewHolder.INSTANCE.bind(flutter);
        // Registration attaches the channel handlers to the view just bound, so callFromDart
        // reaches them.
        CommonMethodChannelManager.Companion.getInstance().register();
    }

    private CommonWebViewActivity open(String url, int fromTag, String rightText, HashMap<String, Object> param) {
        // launch() is given the application context and the test's values; the started intent is
        // taken back and used to build the activity.
        CommonWebViewActivity.Companion.launch(app, url, "Start", true, fromTag, rightText, param);
        controller = Robolectric.buildActivity(CommonWebViewActivity.class, shadowOf(app).getNextStartedActivity());
        return controller.setup().get();
    }

    private static BridgeWebView webView(Activity activity) {
        return activity.findViewById(R.id.webView);
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString();
    }

    @Test
    public void openWebViewShowsThePageAndBackWalksHistoryThenReportsTheExit() throws Exception {
        // The height is sent first because the expected user agent ends with it.
        flutter.callFromDart("CommonMethodChannel", "setStatusBarHeight", 24.0, IGNORED);
        HashMap<String, Object> args = new HashMap<>();
        args.put("fromTag", -1);
        // The URL goes over the channel Base64-encoded and without a scheme.
        args.put("url", Base64.encodeToString("localhost/a.html".getBytes(), Base64.NO_WRAP));
        args.put("title", "Start");
        args.put("rightText", "");
        flutter.callFromDart("CommonMethodChannel", "openWebView", args, IGNORED);
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The start comes from the application context, which Android allows only with
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        controller = Robolectric.buildActivity(CommonWebViewActivity.class, intent).setup();
        CommonWebViewActivity activity = controller.get();

        BridgeWebView webView = webView(activity);
        ShadowWebView shadow = shadowOf(webView);
        assertEquals("http://localhost/a.html", shadow.getLastLoadedUrl());
        assertEquals("Start", title(activity));
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertEquals("hexin_android_assistant/jtb userId/ platform/Android statusBarHeight/24.0",
                webView.getSettings().getUserAgentString());
        // The bridge object is added under the name "jsBradge", spelled as the page expects it.
        assertTrue(shadow.getJavascriptInterface("jsBradge") instanceof JsBridge);
        // An empty right text and no share parameters leave both right-hand buttons hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.ivRight).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tvRight).getVisibility());

        // The page's own title replaces the launch title.
        shadow.getWebChromeClient().onReceivedTitle(webView, "Page A");
        assertEquals("Page A", title(activity));

        // Three history entries give two steps back: one for the back key, one for the first
        // left-button click.
        shadow.pushEntryToHistory("http://localhost/a.html");
        shadow.pushEntryToHistory("http://localhost/b.html");
        shadow.pushEntryToHistory("http://localhost/c.html");
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        activity.findViewById(R.id.ivLeft).performClick();
        assertEquals(2, shadow.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.ivLeft).performClick();
        // With no history left, the next left-button click finishes the screen.
        assertTrue(activity.isFinishing());

        ShadowLooper.idleMainLooper();
        // The last call to Dart is the exit report, sent once the main looper has run.
        FlutterView.Invocation last = flutter.getInvocations().get(flutter.getInvocations().size() - 1);
        assertEquals("webViewGoBack", last.method);
        JSONObject exit = new JSONObject((String) last.arguments);
        // The report carries the URL as it was passed in, without the added scheme, and the launch
        // fromTag.
        assertEquals("localhost/a.html", exit.getString("url"));
        assertEquals(-1, exit.getInt("fromTag"));

        controller.pause().stop().destroy();
        assertTrue(shadow.wasDestroyCalled());
        // Destroying the activity destroys the WebView and removes the bridge interface.
        assertEquals(null, shadow.getJavascriptInterface("jsBradge"));
    }

    @Test
    public void aFailedLoadShowsTheErrorViewAndReloadRetries() {
        CommonWebViewActivity activity = open("http://localhost/a.html", -1, "", null);
        BridgeWebView webView = webView(activity);
        ShadowWebView shadow = shadowOf(webView);
        View error = activity.findViewById(R.id.llErrorContainer);

        // An error for another URL leaves the error view hidden; only a failure of the loaded URL
        // shows it.
        shadow.getWebViewClient().onReceivedError(webView, -2, "unreachable", "http://other.example/x.html");
        assertEquals(View.GONE, error.getVisibility());
        shadow.getWebViewClient().onReceivedError(webView, -2, "unreachable", "http://localhost/a.html");
        assertEquals(View.VISIBLE, error.getVisibility());

        // Reload hides the error view and reloads the page once.
        activity.findViewById(R.id.tvReload).performClick();
        assertEquals(1, shadow.getReloadInvocations());
        assertEquals(View.GONE, error.getVisibility());
    }

    @Test
    public void bridgeMethodsAnswerAsTheirCodeSays() throws Exception {
        // The height stored on the channel manager is the value the bridge later returns, here
        // 30.5.
        CommonMethodChannelManager.Companion.setStatusBarHeight(30.5);
        CommonWebViewActivity activity = open("http://localhost/a.html", -1, "", null);
        ShadowWebView shadow = shadowOf(webView(activity));
        JsBridge bridge = (JsBridge) shadow.getJavascriptInterface("jsBradge");
        assertEquals(30.5, bridge.hexinGetStatusBarHeight("{}"), 0);

        bridge.immersionStatusWhiteTheme();
        // The theme change runs on the main looper; afterwards the layout is full screen.
        ShadowLooper.idleMainLooper();
        assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) != 0);

        // A 4x4 PNG as a data URI serves as the picture for the save and share calls below.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        String dataUri = "data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
        String picture = new JSONObject().put("fileName", "p").put("data", dataUri).toString();
        // Without the write permission the first save only asks for it.
        bridge.savePicture(picture);
        ShadowLooper.idleMainLooper();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        bridge.savePicture(picture);
        ShadowLooper.idleMainLooper();
        // Once granted, the save ends in a toast call sent back into the page as a javascript:
        // URL.
        assertEquals("javascript:window.showToast('图片保存成功')", shadow.getLastLoadedUrl());
        // A data value without a comma fails to save and gets a different toast text.
        bridge.savePicture("{\"fileName\":\"p\",\"data\":\"no-comma\"}");
        ShadowLooper.idleMainLooper();
        assertEquals("javascript:window.showToast('图片保存失败')", shadow.getLastLoadedUrl());

        bridge.sharePictureToWeChat(new JSONObject().put("img", dataUri).put("scene", 0).toString());
        ShadowLooper.idleMainLooper();
        // With no WeChat installed, the share ends in the same toast that WeChatShareTest expects
        // for a missing app.
        assertEquals("未安装该应用，请安装后重试", ShadowToast.getTextOfLatestToast());

        // Type "1" opens the share popup for a web page built from url and content.
        bridge.hexinShare(new JSONObject().put("type", "1").put("title", "T").put("content", "C")
                .put("url", "http://localhost/s").toString());
        JSONObject web = sessionShare(ShareEnum.WX_WEB_URL);
        assertEquals("http://localhost/s", web.getString("url"));
        assertEquals("C", web.getString("description"));
        bridge.hexinShare(new JSONObject().put("type", "2").put("title", "T").put("bmpRes", dataUri).toString());
        // Type "2" hands on the Base64 part after the data URI's comma as the image.
        assertEquals(dataUri.split(",")[1], sessionShare(ShareEnum.WX_PICTURE).getString("img"));

        bridge.hexinGoBack("{}");
        // hexinGoBack finishes the screen directly.
        assertTrue(activity.isFinishing());
    }

    /** The JSON that the share popup's "WeChat session" button hands on, checked to be of this type. */
    private static JSONObject sessionShare(ShareEnum type) {
        // The popup's view is static, so this reads the popup opened most recently.
        SessionShareClickListener listener = (SessionShareClickListener)
                shadowOf((View) WeChatSharePopup.view.findViewById(R.id.share_wechat)).getOnClickListener();
        assertEquals(type.ordinal(), listener.type);
        return listener.shareJson;
    }

    @Test
    public void titleBarButtonsShareDeleteAndOpenSupport() throws Exception {
        HashMap<String, Object> param = new HashMap<>();
        param.put("shareTitle", "T");
        param.put("shareDec", "D");
        CommonWebViewActivity shared = open("http://localhost/news", -1, "", param);
        // With shareTitle and shareDec in the parameters, the right-hand image button opens the
        // web page share for the loaded URL.
        shared.findViewById(R.id.ivRight).performClick();
        JSONObject web = sessionShare(ShareEnum.WX_WEB_URL);
        assertEquals("T", web.get("title"));
        assertEquals("http://localhost/news", web.getString("url"));
        assertEquals("D", web.get("description"));

        // The message center tag with a right text shows the text button, which deletes the
        // message.
        CommonWebViewActivity message = open("http://localhost/msg", WebViewSpecialEnum.MessageCenter.ordinal(), "删除", null);
        message.findViewById(R.id.tvRight).performClick();
        assertTrue(message.isFinishing());
        ShadowLooper.idleMainLooper();
        // The view is new in this test and nothing before called Dart, so the delete is the first
        // call.
        FlutterView.Invocation delete = flutter.getInvocations().get(0);
        assertEquals("deleteMessageCenterMessageByRedirectURL", delete.method);
        // The message is named by its URL, Base64-encoded without line wraps.
        assertEquals(Base64.encodeToString("http://localhost/msg".getBytes(), Base64.NO_WRAP), delete.arguments);

        ActivityTracker.activities.clear();
        // A root screen is started first, so the last check can show that closing the failed page
        // leaves it alone.
        ActivityController<BaseActivity> root = Robolectric.buildActivity(BaseActivity.class);
        root.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        root.setup();
        param.clear();
        param.put("smartICSUrl", "http://localhost/ics");
        // The settings-failed page gets a support URL in its parameters.
        CommonWebViewActivity failed = open("http://localhost/fail", WebViewSpecialEnum.SettingFailedPage.ordinal(), "客服", param);
        View support = failed.findViewById(R.id.tvRight);
        support.performClick();
        // The support button loads the support URL in the same WebView and hides itself.
        assertEquals("http://localhost/ics", shadowOf(webView(failed)).getLastLoadedUrl());
        assertEquals(View.GONE, support.getVisibility());
        shadowOf(webView(failed)).pushEntryToHistory("http://localhost/fail");
        shadowOf(webView(failed)).pushEntryToHistory("http://localhost/ics");
        // One left-button click here both steps back once and finishes the screen.
        failed.findViewById(R.id.ivLeft).performClick();
        assertEquals(1, shadowOf(webView(failed)).getGoBackInvocations());
        assertTrue(failed.isFinishing());
        assertFalse(root.get().isFinishing());
    }

    @Test
    public void fullScreenPageHidesTheBarAndDownloadsGoToTheBrowser() {
        CommonWebViewActivity activity = open("localhost/game?flutterFullScreen=true", -1, "", null);
        assertEquals(View.GONE, activity.findViewById(R.id.rlTitleBar).getVisibility());
        assertEquals("http://localhost/game?flutterFullScreen=true", shadowOf(webView(activity)).getLastLoadedUrl());

        // Downloads do not stay in the WebView: an ACTION_VIEW intent with the file's URL is
        // started.
        shadowOf(webView(activity)).getDownloadListener()
                .onDownloadStart("http://localhost/f.apk", "ua", "", "application/octet-stream", 10);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("http://localhost/f.apk"), view.getData());
    }
}

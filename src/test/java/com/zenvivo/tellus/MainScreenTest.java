/*
 * Launches MainActivity with Robolectric and talks to it through the FlutterView that the screen
 * registers in FlutterViewHolder. Calls from Dart go in through callFromDart, and what the screen
 * sends to Dart is read back from the view's recorded invocations. Each helper that acts idles the
 * main looper afterwards, so posted work has run before assertions. tearDown withdraws any offered
 * ad and destroys the activity so the next test starts clean.
 */
package com.zenvivo.tellus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;

import app.net2.SplashDialog;
import app.splash.ad.SplashAdDialog;

import com.client.app.flutter.FlutterViewHolder;
import com.client.app.module.openad.OpenAdManager;
import com.zenvivo.tellus.module.openad.AdNodeEntity;
import com.zenvivo.yt.tellus.R;

import io.flutter.plugin.common.MethodChannel;
import io.flutter.view.FlutterView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** MainActivity as the launcher starts it, with the Dart side played through the FlutterView. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private FlutterView view;

    private void start(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        // Read after setup, once onCreate has registered the view.
        view = FlutterViewHolder.INSTANCE.getFlutterView();
        idle();
    }

    @After
    public void tearDown() {
        // offer(null) withdraws the ad that showAd offered, because the manager instance outlives
        // the test.
        OpenAdManager.getInstance().offer(null);
        controller.pause().stop().destroy();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Collects the arguments of every invocation with this method name, across all channels, in
     * the order they were sent.
     */
    private List<Object> sent(String method) {
        List<Object> arguments = new ArrayList<>();
        for (FlutterView.Invocation invocation : view.getInvocations()) {
            if (invocation.method.equals(method)) {
                arguments.add(invocation.arguments);
            }
        }
        return arguments;
    }

    /**
     * Records each reply as one entry: the success value itself, "error " plus the code, or
     * "notImplemented". A test can thus check both the answer and that exactly one was given.
     */
    private static final class Answer implements MethodChannel.Result {
        final List<Object> values = new ArrayList<>();

        @Override public void success(Object result) { values.add(result); }
        @Override public void error(String code, String message, Object details) { values.add("error " + code); }
        @Override public void notImplemented() { values.add("notImplemented"); }
    }

    private Answer call(String channel, String method, Object arguments) {
        Answer answer = new Answer();
        view.callFromDart(channel, method, arguments, answer);
        idle();
        return answer;
    }

    /**
     * Takes key, value, key, value and so on; keys must be strings and the count must be even.
     */
    private static HashMap<String, Object> map(Object... pairs) {
        HashMap<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    @Test
    public void startShowsTheSplashThenRoutesTheLaunchIntentAfterTheFirstFrame() {
        HashMap<String, Object> route = map("route", "/mine/settings", "param", "tab=1");
        // The route map travels in the FLUTTER_ROUTE extra and comes back unchanged as the only
        // redirectPage argument.
        start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("FLUTTER_ROUTE", route));

        SplashDialog splash = (SplashDialog) activity.getSupportFragmentManager().findFragmentByTag("splash");
        assertTrue(splash.getDialog().isShowing());
        assertEquals(List.of(route), sent("redirectPage"));
        // The first invocation on ParamsInitMethodChannel carries a JSON string whose first key is
        // deviceId.
        String params = (String) view.getInvocations().stream()
                .filter(i -> i.channel.equals("ParamsInitMethodChannel")).findFirst().get().arguments;
        assertTrue(params, params.startsWith("{\"deviceId\":\""));
        // the event reporter the screen loads keeps its worker thread
        assertEquals("UmsAgent", app.ums.UmsAgent.handler.getLooper().getThread().getName());
        // no ad is offered: the splash closes after its second
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A closed dialog may be dropped, so a null dialog counts as closed too.
        assertFalse(splash.getDialog() != null && splash.getDialog().isShowing());
    }

    @Test
    public void aPushMessageIsShownAndItsTapOpensTheScreenWithItsRoute() {
        start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        Application app = RuntimeEnvironment.getApplication();
        // a message arrives from JPush: the app shows it as a notification, whose tap reaches PushReceiver
        app.sendBroadcast(new Intent(cn.jpush.android.api.JPushInterface.ACTION_MESSAGE_RECEIVED)
                .setPackage(app.getPackageName()).addCategory(app.getPackageName())
                .putExtra(cn.jpush.android.api.JPushInterface.EXTRA_MESSAGE, "{\"id\":\"7\",\"title\":\"title\","
                        + "\"description\":\"text\",\"pushDataPackageInfo\":{\"m\":{\"route\":\"/web/detail?off=50%\",\"param\":\"id=3\"}}}"));
        idle();
        android.app.NotificationManager notifications = app.getSystemService(android.app.NotificationManager.class);
        try {
            // Notification 7 comes from the message's "id" field; sending its content intent plays
            // the user's tap.
            shadowOf(notifications).getNotification(7).contentIntent.send();
        } catch (android.app.PendingIntent.CanceledException e) {
            throw new AssertionError(e);
        }
        idle();
        // the receiver starts the screen, then starts it again with the route (the latest comes first)
        Intent withRoute = shadowOf(app).getNextStartedActivity();
        Intent plain = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), plain.getComponent().getClassName());
        // The routed intent is handed to the running screen by hand; the plain start before it
        // carries no route.
        activity.onNewIntent(withRoute);
        idle();
        // The route keeps its query string and % sign as sent, and param is delivered as a
        // separate entry.
        assertEquals(List.of(map("route", "/web/detail?off=50%", "param", "id=3")), sent("redirectPage"));
    }

    private SplashAdDialog showAd() {
        AdNodeEntity ad = new AdNodeEntity();
        ad.id = "ad-9";
        // adType "1" comes back as the jumpType of the click report.
        ad.adType = "1";
        ad.adJumpUrl = "https://speech.service.example/promo";
        OpenAdManager.getInstance().offer(ad);
        start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // One second of looper time lets the splash hand over to the ad dialog tagged "openad".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        SplashAdDialog dialog = (SplashAdDialog) activity.getSupportFragmentManager().findFragmentByTag("openad");
        assertNotNull(dialog);
        return dialog;
    }

    @Test
    public void theOpenAdReportsItsClick() {
        SplashAdDialog dialog = showAd();
        dialog.getView().findViewById(R.id.ivAd).performClick();
        idle();
        // Tapping the picture sends the jump URL and type, plus an ad event naming the ad's id,
        // without closing the ad.
        assertEquals(List.of(map("jumpUrl", "https://speech.service.example/promo", "jumpType", "1")), sent("onOpenAdClick"));
        assertEquals(List.of(map("eventId", "splash_click", "refId", "ad-9")), sent("sendAdEvent"));
        assertTrue(sent("openAdClose").isEmpty());
    }

    @Test
    public void theOpenAdClosesWhenSkippedOrWhenItsCountdownEnds() {
        SplashAdDialog dialog = showAd();
        android.view.View skip = dialog.getView().findViewById(R.id.skipView);
        // A down and an up touch on the skip view play a finger tap; it closes the ad with an
        // empty argument.
        skip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        skip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
        assertEquals(List.of(""), sent("openAdClose"));

        // Showing the ad again and letting four seconds pass runs its countdown out, which sends
        // the second openAdClose.
        MainActivity.invokeShowOpenAd(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(2, sent("openAdClose").size());
        assertTrue(sent("onOpenAdClick").isEmpty());
    }

    /** Asks through the channel, then lets the system answer the request the screen made. */
    private Answer ask(String channel, String method, Object arguments, int grant) {
        Answer answer = call(channel, method, arguments);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // grant -2 gives an empty results array, the form an interrupted request takes.
        int[] results = new int[grant == -2 ? 0 : request.requestedPermissions.length];
        java.util.Arrays.fill(results, grant);
        // as the system's dispatch does: the request is over, then its results are given
        org.robolectric.util.ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        idle();
        return answer;
    }

    @Test
    public void eachPermissionRequestIsAnsweredWhetherGrantedOrDenied() {
        start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        int granted = PackageManager.PERMISSION_GRANTED;
        int denied = PackageManager.PERMISSION_DENIED;
        String common = "CommonMethodChannel";
        // Granted requests answer 0, and denials answered as always-deny give 2.
        assertEquals(List.of(0), ask(common, "requestCalendarPermission", null, granted).values);
        // no rationale would be shown after these denials: each is answered alwaysDeny
        assertEquals(List.of(2), ask(common, "requestLocationPermission", null, denied).values);
        assertEquals(List.of(0), ask(common, "requestCameraPermission", null, granted).values);
        assertEquals(List.of(2), ask(common, "requestAccessContactPermisson", null, denied).values);
        assertEquals(List.of(2), ask(common, "requestContactWritePermisson", null, denied).values);
        // an interrupted request (no results) is answered as a denial
        assertEquals(List.of(1), ask(common, "requestContactWritePermisson", null, -2).values);
        // The voice channels answer a denied request with false rather than a numeric code.
        assertEquals(List.of(false), ask("VoiceSDKMethodChannel", "startDecibelExamine", map("duration", 1.0), denied).values);
        assertEquals(List.of(false), ask("VoiceSDKMethodChannel", "startCollectVoiceRecord", null, denied).values);
        assertEquals(List.of(false), ask("VoiceRecordSDKMethodChannel", "startVoiceRecord", null, denied).values);
    }

    @Test
    public void theKeyboardsChangeIsPosted() {
        start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        android.view.ViewTreeObserver observer = activity.getWindow().getDecorView().getViewTreeObserver();
        // The first pass sends nothing; only the two changes that follow are expected.
        observer.dispatchOnGlobalLayout();
        // the visible part of the window shrinks by far more than 200px: the keyboard came up
        RuntimeEnvironment.setQualifiers("+h200dp");
        observer.dispatchOnGlobalLayout();
        // Growing back to full height sends false.
        RuntimeEnvironment.setQualifiers("+h640dp");
        observer.dispatchOnGlobalLayout();
        idle();
        assertEquals(List.of(true, false), sent("softKeyBoardStatusChange"));
    }

    @Test
    public void theScreensOwnMethodsReachTheirHandlers() {
        start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        String common = "CommonMethodChannel";
        Application app = RuntimeEnvironment.getApplication();

        call(common, "choosePic", null);
        // choosePic starts the photo chooser's pick request.
        assertEquals(Intent.ACTION_PICK, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

        // dialTel with isDirect true asks for a permission and, once it is granted, starts
        // ACTION_CALL with the number unchanged, space included.
        Answer dial = ask(common, "dialTel", map("num", "100 86", "isDirect", true), PackageManager.PERMISSION_GRANTED);
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("100 86", call.getData().getSchemeSpecificPart());
        // The reply true arrives only when the screen resumes after the call.
        activity.onResume();
        assertEquals(List.of(true), dial.values);

        assertEquals(List.of(1), call(common, "joinQQGroup", map("key", "abc")).values);

        call(common, "gotoScore", null);
        assertEquals("market://details?id=com.zenvivo.tellus", shadowOf(activity).getNextStartedActivity().getDataString());
        call(common, "autoConfigClick", map("key", 0));
        // autoConfigClick with key 0 opens the app's details page in the system settings.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        // A real 4×4 PNG, base64-encoded as the Dart side sends it, gives the save an actual image
        // to decode.
        String data = android.util.Base64.encodeToString(png.toByteArray(), android.util.Base64.DEFAULT);
        Answer save = ask(common, "savePicToPhone", map("data", data, "fileName", "x.jpg"), PackageManager.PERMISSION_GRANTED);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The save requests WRITE_EXTERNAL_STORAGE first and answers exactly once after it is
        // granted.
        assertEquals(1, save.values.size());

        // backToDesktop answers true.
        assertEquals(List.of(true), call(common, "backToDesktop", null).values);
    }
}

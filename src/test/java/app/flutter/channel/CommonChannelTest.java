/*
 * Drives the CommonMethodChannel handler end to end. setUp binds a FlutterView into
 * FlutterViewHolder and registers the channel manager, and each test then plays the Dart side by
 * calling callFromDart on that view. Replies arrive in an Answer that records every success, error
 * and notImplemented in order, so a test can check for exactly one reply, for none, or for a late
 * one. Work posted to the main looper runs only when idle() drains it, and await() keeps draining
 * for picture jobs whose answer comes later. Device state comes from Robolectric shadows and from
 * the calendar provider borrowed from DeviceJobsTest.
 */
package app.flutter.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.camera2.CameraManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;

import app.device.AppTarget;
import app.device.DeviceJobsTest;
import app.device.FlashLight;
import app.url.UrlManager;

import cn.jpush.android.api.JPushInterface;

import com.client.app.flutter.FlutterViewHolder;
import com.evtanix.performancemonitor.CommonInfo;
import com.zenvivo.tellus.flutter.event.EventDownloadApk;
import com.zenvivo.tellus.module.force.DownLoadService;

import io.flutter.plugin.common.MethodChannel;
import io.flutter.view.FlutterView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowVibrator;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipFile;

/** "CommonMethodChannel" as the real application runs it, with the Dart side played through the FlutterView. */
@RunWith(RobolectricTestRunner.class)
public class CommonChannelTest {
    private Application app;
    private FlutterView view;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        view = new FlutterView(app, null, null);
        FlutterViewHolder.INSTANCE.bind(view);
        CommonMethodChannelManager.Companion.getInstance().register();
    }

    private static final class Answer implements MethodChannel.Result {
        /**
         * Every reply is kept, so a second answer to the same call shows up as a second entry.
         */
        final List<Object> values = new ArrayList<>();
        @Override public void success(Object result) { values.add(result); }
        @Override public void error(String code, String message, Object details) { values.add("error " + code); }
        @Override public void notImplemented() { values.add("notImplemented"); }
    }

    private static void idle() {
        // Robolectric's paused main looper runs posted tasks only when it is idled, so replies
        // posted to it appear only after this.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Answer call(String method, Object arguments) {
        Answer answer = new Answer();
        // The arguments are passed exactly as given, so a whole number arrives as an Integer and a
        // map arrives as a HashMap.
        view.callFromDart("CommonMethodChannel", method, arguments, answer);
        idle();
        return answer;
    }

    private Object one(String method, Object arguments) {
        List<Object> values = call(method, arguments).values;
        // Fails unless the call replied exactly once, whatever kind of reply it was.
        assertEquals(1, values.size());
        return values.get(0);
    }

    private static HashMap<String, Object> map(Object... pairs) {
        HashMap<String, Object> map = new HashMap<>();
        // Takes alternating keys and values. Keys must be Strings, and an odd count throws
        // ArrayIndexOutOfBoundsException when it reaches the last key.
        for (int i = 0; i < pairs.length; i += 2) map.put((String) pairs[i], pairs[i + 1]);
        return map;
    }

    @Test
    public void appAndDeviceInfo() {
        int target = AppTarget.INSTANCE.getTarget();
        // initTargetInfo and getDeviceInfo both report the same target as AppTarget, the second as
        // a string.
        assertEquals(map("type", target), one("initTargetInfo", null));
        assertEquals(map("appType", String.valueOf(target), "versionName", "1.5.3"), one("getDeviceInfo", null));
        HashMap<?, ?> config = (HashMap<?, ?>) one("getAppConfigInfo", null);
        assertEquals("1", config.get("gitVersion"));
        Settings.Secure.putString(app.getContentResolver(), "android_id", "3a7f0c9e5b21d864");
        String udid = (String) one("getUDID", null);
        // The UDID has 15 characters and comes back the same on the next call, so it stays stable
        // for one android_id.
        assertEquals(15, udid.length());
        assertEquals(udid, one("getUDID", null));

        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        assertEquals(true, one("isNetworkConnected", null));
        // The quick-login check answers true on the shadow's default network and turns false once
        // the active network is Wi-Fi.
        assertEquals(true, one("isCanCmccQuickLogin", null));
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(false, one("isCanCmccQuickLogin", null));
        // With no active network at all, isNetworkConnected answers false.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(false, one("isNetworkConnected", null));
        // the sign-in service isn't here: quickLogin is refused, quickLoginResult is acknowledged
        assertEquals("error unavailable", one("quickLogin", null));
        assertEquals(true, one("quickLoginResult", map("result", true, "msg", "ok")));
    }

    /** getPermissionStatus for each PermissionConfig ordinal. */
    private List<Object> statuses() {
        List<Object> values = new ArrayList<>();
        // Types 0 to 5 are asked in order, each must reply exactly once, and the replies are the
        // strings "0" or "1".
        for (int type = 0; type < 6; type++) values.add(one("getPermissionStatus", map("type", type)));
        return values;
    }

    @Test
    public void permissionStatusForEachTypeAndTheSettingsPage() {
        LocationManager location = app.getSystemService(LocationManager.class);
        // Both location providers and notifications are off and no runtime permission is granted,
        // so every type reads "0".
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        assertEquals(Arrays.asList("0", "0", "0", "0", "0", "0"), statuses());

        // Granting the contacts, calendar and camera permissions and enabling GPS and
        // notifications turns all six types to "1". GPS alone is enough here, because the network
        // provider stays off.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR, Manifest.permission.CAMERA);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(true);
        assertEquals(Arrays.asList("1", "1", "1", "1", "1", "1"), statuses());
        // an unknown type gets no reply
        assertTrue(call("getPermissionStatus", map("type", 9)).values.isEmpty());

        // Type 2 opens the app's notification settings with the package in EXTRA_APP_PACKAGE; type
        // 5 opens the app details page through a package: URI.
        call("redirectToPermissionSettings", map("type", 2));
        Intent notification = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, notification.getAction());
        assertEquals(app.getPackageName(), notification.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        call("redirectToPermissionSettings", map("type", 5));
        Intent details = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:" + app.getPackageName(), details.getDataString());
    }

    @Test
    public void oldUserInfoIsHandedOverOnceThenCleared() {
        // The cookie store is keyed by the host of INFO_BASE_URL, so the stored cookie is found
        // under that host.
        String host = Uri.parse(UrlManager.Companion.getInstance().getUrl("INFO_BASE_URL")).getHost();
        app.getSharedPreferences("SP_NAME_USER_INFO", 0).edit().putString("SP_KEY_USER_INFO", "{\"userId\":\"u42\"}").commit();
        app.getSharedPreferences("SP_NAME_COOKIE", 0).edit()
                .putString("SP_KEY_COOKIE", "{\"" + host + "\":[\"ths=abc\"]}").commit();
        // The first call hands over the stored user id and the ths cookie. The second call finds
        // the user id cleared but the cookie still there.
        assertEquals(map("oldUserId", "u42", "oldThsCookie", "ths=abc"), one("getOldUserInfo", null));
        assertEquals(map("oldUserId", "", "oldThsCookie", "ths=abc"), one("getOldUserInfo", null));
    }

    @Test
    public void deviceFeatures() throws Exception {
        // a whole number from Dart arrives as an Integer: not a Double, so the height is 0
        call("setStatusBarHeight", 24);
        assertEquals(0.0, CommonMethodChannelManager.Companion.getStatusBarHeight(), 0);
        assertEquals(true, one("sendBaiDuBuryPoint", map("eventId", "home_click", "eventLabel", "tab")));

        ShadowVibrator vibrator = shadowOf(app.getSystemService(Vibrator.class));
        assertEquals(true, one("vibrator", 300));
        assertEquals(300, vibrator.getMilliseconds());
        // With no duration given, the vibration falls back to 1000 ms.
        assertEquals(true, one("vibrator", null));
        assertEquals(1000, vibrator.getMilliseconds());

        CameraManager camera = app.getSystemService(CameraManager.class);
        shadowOf(camera).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        // Clearing sInstance drops any FlashLight left over from an earlier test in the same JVM.
        FlashLight.sInstance = null;
        assertEquals(true, one("changeFlashlight", true));
        assertTrue(shadowOf(camera).getTorchMode("0"));
        assertEquals(true, one("changeFlashlight", false));
        assertFalse(shadowOf(camera).getTorchMode("0"));

        // The event goes into the provider from DeviceJobsTest, whose query then counts the stored
        // events.
        Robolectric.setupContentProvider(DeviceJobsTest.CalendarProvider.class, "com.android.calendar");
        assertEquals(true, one("addEventToCalendar", map("content", "Call mum", "timeStamp", 1_000_000L)));
        Uri events = Uri.parse("content://com.android.calendar/events");
        try (Cursor rows = app.getContentResolver().query(events, null, null, null, null)) {
            assertEquals(1, rows.getCount());
        }

        assertEquals(true, one("sendSms", map("num", "10086", "content", "CXLL")));
        Intent sms = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:10086", sms.getDataString());
        assertEquals("CXLL", sms.getStringExtra("sms_body"));
        // An empty number is refused with false, and no activity is started.
        assertEquals(false, one("sendSms", map("num", "", "content", "CXLL")));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void locationIsAnsweredAtOnceOrWhenItComes() {
        // no permission: "" at once
        assertEquals("", one("getLocationData", null));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = app.getSystemService(LocationManager.class);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // With no last known fix, the request waits for an update instead of answering.
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);
        Answer waiting = call("getLocationData", null);
        assertTrue(waiting.values.isEmpty());
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(30.25);
        fix.setLongitude(120.5);
        shadowOf(manager).simulateLocation(fix);
        // The reply to the waiting call is delivered only once the looper is idled.
        idle();
        // The answer is the latitude and the longitude joined by a comma.
        assertEquals(Arrays.asList("30.25,120.5"), waiting.values);
        // now known: answered at once
        assertEquals("30.25,120.5", one("getLocationData", null));
    }

    @Test
    public void cacheFolders() throws Exception {
        // The folder is the named subfolder of the app's cache directory.
        String folder = (String) one("getFlutterDiskCacheFolder", "images");
        assertEquals(new File(app.getCacheDir(), "images").getPath(), folder);
        File cached = new File(folder, "a.png");
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), new byte[] {1});
        // Clearing sends no reply to Dart, but it deletes the files in the folder.
        assertTrue(call("clearFlutterDiskCache", "images").values.isEmpty());
        assertFalse(cached.exists());
        Files.write(new File(app.getCacheDir(), "b.tmp").toPath(), new byte[] {1});
        // cleanCahce empties the whole cache directory, including the images subfolder, not just
        // loose files.
        assertEquals(true, one("cleanCahce", null));
        assertEquals(0, app.getCacheDir().list().length);
        assertEquals(app.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath(),
                one("getApplicationDocumentsDirectory", null));
    }

    private File image(String name, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Every 7th column and every 5th row gets an opaque colour that varies with x and y, so
        // the picture is not one flat colour.
        for (int x = 0; x < width; x += 7) for (int y = 0; y < height; y += 5) bitmap.setPixel(x, y, 0xff000000 | (x * 131 + y * 7919));
        File file = new File(app.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        return file;
    }

    private Answer await(Answer answer) throws InterruptedException {
        // Polls at most 500 times, 20 ms apart (about 10 seconds), and idles the looper each time
        // so that a reply posted to it gets delivered.
        for (int tries = 0; answer.values.isEmpty(); tries++) {
            assertTrue("no answer", tries < 500);
            Thread.sleep(20);
            idle();
        }
        return answer;
    }

    @Test
    public void picturesAreCompressedAndZipped() throws Exception {
        File big = image("big.png", 1400, 1000);
        File saveDir = new File(app.getFilesDir(), "out");
        String path = (String) await(call("compressPic", map("compressPicPath", big.getPath(), "saveDir", saveDir.getPath()))).values.get(0);
        File small = new File(path);
        assertEquals(saveDir, small.getParentFile());
        // The output must be smaller than a tenth of the source file.
        assertTrue(small.length() < big.length() / 10);
        // downsampled to a longer side of at most 1280
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        // 1400 by 1000 is over the 1280 limit on the longer side, and halving both sides gives 700
        // by 500.
        assertEquals(700, bounds.outWidth);
        assertEquals(500, bounds.outHeight);

        ArrayList<String> images = new ArrayList<>(Arrays.asList(big.getPath(), image("two.png", 300, 200).getPath()));
        // Both pictures go into one zip, and the call is answered once.
        List<Object> zipped = await(call("compressImage", map("imageList", images))).values;
        assertEquals(1, zipped.size());
        String zip = (String) zipped.get(0);
        File pictures = app.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // The zip is written in zipTemp under the app's external Pictures folder, and the
        // compressed copies stay in picTemp beside it.
        assertEquals(new File(pictures, "zipTemp"), new File(zip).getParentFile());
        try (ZipFile file = new ZipFile(zip)) {
            assertEquals(2, file.size());
        }
        assertEquals(2, new File(pictures, "picTemp").list().length);
    }

    /** Native graphics: only a real decoder finds that a picture is not there. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void picturesThatFailAreAnsweredOnce() throws Exception {
        // two pictures that are gone: one error answer, not one per picture
        Answer failed = await(call("compressImage", map("imageList", new ArrayList<>(Arrays.asList("/gone/a.png", "/gone/b.png")))));
        // Waits and idles once more, so a late second answer would be caught by the size check.
        Thread.sleep(200);
        idle();
        assertEquals(1, failed.values.size());
        assertTrue(failed.values.toString(), failed.values.get(0).toString().startsWith("error "));
    }

    /** Plays MainActivity.onEventDownloadApk. */
    public static class MainActivityPart {
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventDownloadApk(EventDownloadApk event) {
            // A null or empty URL starts nothing.
            if (event.getDownloadUrl() == null || event.getDownloadUrl().isEmpty()) return;
            Application app = RuntimeEnvironment.getApplication();
            // The URL travels to DownLoadService as the download_url extra.
            app.startService(new Intent(app, DownLoadService.class).putExtra("download_url", event.getDownloadUrl()));
        }
    }

    @Test
    public void aDownloadedUpdateIsInstalled() {
        MainActivityPart mainActivity = new MainActivityPart();
        // The subscriber stays on the default EventBus only for this call and is removed in
        // finally, so it cannot receive events in later tests.
        EventBus.getDefault().register(mainActivity);
        try {
            // postAppDownloadUrl posts an EventDownloadApk, and MainActivityPart turns it into a
            // service start.
            assertEquals(true, one("postAppDownloadUrl", "http://update.example/apk/tellus-1.6.apk"));
        } finally {
            EventBus.getDefault().unregister(mainActivity);
        }
        Intent start = shadowOf(app).getNextStartedService();
        // Creating the service and sending it one start command enqueues the download and keeps
        // its id in downloadId.
        DownLoadService service = Robolectric.buildService(DownLoadService.class, start).create().startCommand(0, 1).get();
        DownloadManager downloads = app.getSystemService(DownloadManager.class);
        DownloadManager.Request request = shadowOf(downloads).getRequest(service.downloadId);
        assertEquals(Uri.parse("http://update.example/apk/tellus-1.6.apk"), shadowOf(request).getUri());
        assertEquals("application/vnd.android.package-archive", shadowOf(request).getMimeType());

        // another download's completion is not this one
        Intent complete = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // A completion for downloadId + 1 is ignored, and no install screen opens.
        app.sendBroadcast(complete.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, service.downloadId + 1));
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        app.sendBroadcast(complete.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, service.downloadId));
        idle();
        // The matching completion opens an ACTION_VIEW of the saved APK. Then the service stops
        // itself and its observer's executor is shut down.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getDataString(), install.getDataString().endsWith("/tellus-1.6.apk"));
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(service.mObserver.executor.isShutdown());
    }

    @Test
    public void pushUserAndFlutterErrors() throws Exception {
        // unRegisterPush sends no reply, but it stops push through JPushInterface.
        assertTrue(call("unRegisterPush", null).values.isEmpty());
        assertTrue(JPushInterface.isPushStopped(app));

        app.getSharedPreferences("FlutterSharedPreferences", 0).edit()
                .putString("flutter.f_userInfo", "{\"userId\":\"y7\"}").commit();
        call("notifyUserInfoChange", null);
        // After notifyUserInfoChange, the info string must hold the expected userID as a whole
        // line delimited by CRLF.
        assertTrue(CommonInfo.getInfoString().contains("\r\nuserID=b0\r\n"));

        // an empty report is not stored; a message is, as a record of its own
        File records = new File(CommonInfo.ROOT_PATH, "performancemonitor/exception");
        records.mkdirs();
        // The files already present are recorded, so that only the new record is examined.
        List<String> before = Arrays.asList(records.list());
        call("reportFlutterException", "");
        // An empty report adds no file.
        assertEquals(before.size(), records.list().length);
        call("reportFlutterException", "RangeError: index 3");
        List<String> added = new ArrayList<>(Arrays.asList(records.list()));
        added.removeAll(before);
        assertEquals(1, added.size());
        // The new record, read as UTF-8, holds the reported message text.
        assertTrue(new String(Files.readAllBytes(new File(records, added.get(0)).toPath()), "UTF-8").contains("RangeError: index 3"));
    }
}

/*
 * Starts the crash and performance monitor the way the app does, through PerfMonitorSetup or
 * PerformanceMonitor.start with an EntryParameter, and follows each job to its output. Its outputs
 * are record files under CommonInfo.ROOT_PATH/performancemonitor, posts taken from a local
 * MonitorServer, shared-preference counters and listener callbacks. The server lives for the whole
 * class. Each test first resets the static upload counters, the security crash count, the record
 * folders and the default uncaught handler, so it begins as a fresh process would. Background work
 * is awaited by polling with waitFor or by taking posts with a timeout.
 */
package com.evtanix.performancemonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.Process;
import android.util.Log;
import android.util.Printer;
import android.widget.TextView;

import analytics.log.ChainedLogSink;
import analytics.log.HaLog;
import analytics.log.Logger;
import app.core.common.AppHolder;
import app.monitor2.PerfMonitorSetup;
import example.monitor.MonitorServer;
import performance.fps.DirectorFpsForwarder;
import performance.fps.FpsCounter;

import com.evtanix.performancemonitor.anr.AnrInfo;
import com.evtanix.performancemonitor.anr.AnrMonitor;
import com.evtanix.performancemonitor.blockmonitor.BlockCanaryInternals;
import com.evtanix.performancemonitor.blockmonitor.BlockInfo;
import com.evtanix.performancemonitor.blockmonitor.BlockMonitor;
import com.evtanix.performancemonitor.exceptionmonitor.ExceptionHandler;
import com.evtanix.performancemonitor.fps.FpsMonitor;
import com.evtanix.performancemonitor.securitymode.AStrategy;
import com.evtanix.performancemonitor.securitymode.DialogActivity;
import com.evtanix.performancemonitor.securitymode.SecurityMode;
import com.evtanix.performancemonitor.securitymode.SecurityMonitor;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The crash and performance monitor's jobs, started as the app starts them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MonitorJobsTest {
    /**
     * Shared by every test: startServer starts it once before the class and stopServer closes it
     * after.
     */
    private static MonitorServer server;
    private Application app;
    /**
     * Saved before each test and put back after it, because the tests replace the process-wide
     * default handler.
     */
    private Thread.UncaughtExceptionHandler previousHandler;
    /** The runtime's own handler, which on a device ends the process. */
    private final List<Throwable> runtimeCrashes = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        server = MonitorServer.start();
        server.trustInThisJvm();
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    @Before
    public void newProcess() {
        app = RuntimeEnvironment.getApplication();
        AppHolder.init(app);
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Installed before any init, so the monitor's ExceptionHandler finds this lambda as the
        // default it replaces. The crashes it passes on land in runtimeCrashes, as
        // crashIsWrittenThenUploadedAtNextStart checks, instead of reaching the JVM's handler.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> runtimeCrashes.add(e));
        // What a new process starts with: no upload counted, no crash counted, no records left.
        SubmitHistoryInfo.sendCount.set(0);
        SubmitHistoryInfo.finishedThreadCount.set(0);
        // SecurityMode is touched only once SecurityMonitor has a context from an earlier init in
        // this JVM. Its crash count must restart at zero, because the repair levels are reached by
        // counting crashes.
        if (SecurityMonitor.mContext != null) {
            SecurityMode.getInstance().mExceptionTimes = 0;
        }
        if (!CommonInfo.ROOT_PATH.isEmpty()) {
            // Records left by an earlier test are removed, since the tests count the files in
            // these folders.
            deleteTree(new File(CommonInfo.ROOT_PATH, "performancemonitor"));
        }
    }

    @After
    public void restoreHandler() {
        Thread.setDefaultUncaughtExceptionHandler(previousHandler);
    }

    /**
     * Depth-first: children go before their folder, because File.delete does not remove a
     * non-empty directory. A plain file lists as null and is deleted directly.
     */
    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }

    private static File[] records(String dir) {
        File[] files = new File(CommonInfo.ROOT_PATH + "/performancemonitor/" + dir).listFiles();
        // A missing folder yields an empty array, so callers can compare the length with zero
        // before anything has been written.
        return files == null ? new File[0] : files;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to ten seconds.
        for (int tries = 0; !condition.getAsBoolean(); tries++) {
            // The condition is checked before each sleep, so one already true returns at once.
            // Otherwise the test fails after 500 false checks 20 ms apart.
            assertTrue("timed out", tries < 500);
            Thread.sleep(20);
        }
    }

    /** The next post of the monitor type given, past the others (crash reports go up too). */
    private static MonitorServer.Post nextPost(String monitorType) throws InterruptedException {
        MonitorServer.Post post;
        do {
            // A null from take means ten seconds passed with no post. That ends the loop and then
            // fails assertNotNull.
            post = server.take(10000);
        } while (post != null && !monitorType.equals(post.fields.get("monitorType")));
        assertNotNull(post);
        return post;
    }

    /**
     * The thread dies with the exception uncaught, so the default handler runs on it. Because that
     * happens before the thread ends, join also waits for the handler's file writes.
     */
    private static void crashOnThread(String message) throws InterruptedException {
        Thread thread = new Thread(() -> {
            throw new IllegalStateException(message);
        });
        thread.start();
        thread.join();
    }

    @Test
    public void crashIsWrittenThenUploadedAtNextStart() throws Exception {
        PerfMonitorSetup.INSTANCE.init();
        // The native handler can't load here; the Java one is installed all the same.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof ExceptionHandler);

        // The exception reaches runtimeCrashes after ExceptionHandler records it, so the next
        // steps can read its file.
        crashOnThread("boom");
        assertEquals("boom", runtimeCrashes.get(0).getMessage());
        File[] crashes = records("exception");
        assertEquals(1, crashes.length);
        String record = new String(Files.readAllBytes(crashes[0].toPath()), "UTF-8");
        // A record is text of CRLF-separated key=value lines: monitorType 1 marks a crash, and
        // monitorInfo holds JSON with the exception's type.
        assertTrue(record, record.contains("monitorType=1\r\nmonitorInfo={"));
        assertTrue(record.contains("\"exceptionType\":\"IllegalStateException\""));

        // A second init plays the next app start, which posts the stored record to the server.
        PerfMonitorSetup.INSTANCE.init();
        MonitorServer.Post post = server.take(10000);
        assertEquals("/interface/MonitorInfoReceive.php", post.path);
        assertEquals("1", post.fields.get("monitorType"));
        assertEquals("1.5.3", post.fields.get("versionName"));
        assertEquals("1", post.fields.get("svnVersion"));
        assertTrue(post.fields.get("monitorInfo").contains("boom"));
        // After the post the record file is deleted and the day's count in exception_upload
        // reaches 1; both happen in the background, hence the polling.
        waitFor(() -> records("exception").length == 0);
        waitFor(() -> app.getSharedPreferences("exception_upload", 0).getInt("upload_count_key_count", 0) == 1);
    }

    @Test
    public void uploadsStopAtTenADay() throws Exception {
        PerfMonitorSetup.INSTANCE.init();
        crashOnThread("first");
        crashOnThread("second");
        // Two records wait while the day's count stands at 9 under today's date, so only one
        // upload fits under the cap of ten.
        app.getSharedPreferences("exception_upload", 0).edit()
                .putString("upload_count_key_date", PerformanceUtil.getTodayDate())
                .putInt("upload_count_key_count", 9).commit();

        PerfMonitorSetup.INSTANCE.init();
        assertNotNull(server.take(10000));
        // A 500 ms silence is taken as proof that no second post was made.
        assertNull(server.take(500));
        // The one over the cap stays for another day.
        waitFor(() -> records("exception").length == 1);
        // The count stops at 10, the cap.
        waitFor(() -> app.getSharedPreferences("exception_upload", 0).getInt("upload_count_key_count", 0) == 10);

        // Cleared as newProcess clears it, so this third init runs as a new start would.
        SubmitHistoryInfo.finishedThreadCount.set(0);
        PerfMonitorSetup.INSTANCE.init();
        // With the day's ten sent, what is left is dropped unsent.
        assertNull(server.take(500));
        // The record left over is deleted without being posted, because today's ten are used up.
        assertEquals(0, records("exception").length);
    }

    @Test
    public void repeatedCrashesRunLevelOneThenLevelTwoRepair() throws Exception {
        PerfMonitorSetup.INSTANCE.init();
        File cached = new File(app.getCacheDir(), "page.cache");
        File kept = new File(app.getFilesDir(), "performancemonitor/kept.log");
        File userFile = new File(app.getFilesDir(), "user.dat");
        // a cache folder the app asked the repair to keep
        File keptCache = new File(app.getCacheDir(), "keep/k.dat");
        kept.getParentFile().mkdirs();
        keptCache.getParentFile().mkdirs();
        // All four files are created empty; only whether each survives matters.
        for (File file : new File[] {cached, kept, userFile, keptCache}) {
            new FileWriter(file).close();
        }
        ((AStrategy) SecurityMode.getInstance().mModeConfig.getLevelOneStrategy())
                .addWhitePath(List.of(keptCache.getParent()));

        // Whitelisting keep/ for the level-one strategy is why keptCache survives. Two crashes
        // reach level one, which wipes caches without starting any activity.
        crashOnThread("one");
        crashOnThread("two");
        // Level one: the caches go, silently.
        assertFalse(cached.exists());
        assertTrue(keptCache.exists());
        assertTrue(userFile.exists());
        assertNull(shadowOf(app).getNextStartedActivity());

        // The third crash reaches level two, which starts DialogActivity carrying the
        // files/performancemonitor folder as its first white path, and stores 3 in sp_security.
        crashOnThread("three");
        // Level two asks first.
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(DialogActivity.class.getName(), ask.getComponent().getClassName());
        assertEquals(new File(app.getFilesDir(), "performancemonitor").getPath(),
                ask.getStringArrayListExtra("white_path").get(0));
        assertEquals(3, app.getSharedPreferences("sp_security", 0).getInt("sp_exception_times", 0));

        // The OK button restarts the app through its launcher, so a MAIN/LAUNCHER activity is
        // registered for the package manager to resolve.
        ComponentName launcher = new ComponentName(app, "com.zenvivo.tellus.MainActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, ask).setup().get();
        // OK wipes the app's files except the white path, starts the launcher, kills the process
        // and calls System.exit(10), which clickEndingProcess turns into the string "exit 10".
        assertEquals("exit 10", clickEndingProcess(dialog.findViewById(R.id.ok)));
        assertFalse(userFile.exists());
        assertTrue(kept.exists());
        assertEquals(launcher, shadowOf(app).getNextStartedActivity().getComponent());
        assertTrue(org.robolectric.shadows.ShadowProcess.wasKilled(Process.myPid()));

        // The next start reports level one as not fixed; a quiet window reports level two fixed.
        PerfMonitorSetup.INSTANCE.init();
        // Other post types, such as crash uploads, are skipped until a type 6 post arrives.
        MonitorServer.Post notFixed = nextPost("6");
        String notFixedInfo = notFixed.fields.get("monitorInfo");
        // The first security report marks level one not fixed and carries the crash reports from
        // before the newest one.
        assertTrue(notFixedInfo, notFixedInfo.endsWith("\"fix\":false,\"level\":\"1\"}"));
        // the reports before the newest one: crashes one and two, not three
        assertTrue(notFixedInfo, notFixedInfo.contains("Exception: one") && notFixedInfo.contains("Exception: two")
                && !notFixedInfo.contains("Exception: three"));
        // Ten seconds of main-looper time pass with no crash; this quiet window makes level two
        // count as fixed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        MonitorServer.Post fixed = nextPost("6");
        assertTrue(fixed.fields.get("monitorInfo").endsWith("\"fix\":true,\"level\":\"2\"}"));
        waitFor(() -> records("security_exception").length == 0);
        // Once fixed, the security record is removed and the stored crash count goes back to zero.
        assertEquals(0, app.getSharedPreferences("sp_security", 0).getInt("sp_exception_times", 0));
    }

    /** Clicks a view whose handler ends the process; returns how System.exit was called. */
    private static String clickEndingProcess(android.view.View view) {
        // Allows every permission check but turns System.exit into a SecurityException carrying
        // the status, so the JVM survives the click.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            view.performClick();
            return "no exit";
        } catch (SecurityException e) {
            return e.getMessage();
        } finally {
            // Removed in finally whether or not exit was called, so the override never outlives
            // this click.
            System.setSecurityManager(null);
        }
    }

    @Test
    public void userIdGoesIntoReportsCaesarEncoded() {
        // The monitor reads the user id from the Flutter plugin's preferences, whose
        // flutter.f_userInfo key holds JSON.
        app.getSharedPreferences("FlutterSharedPreferences", 0).edit()
                .putString("flutter.f_userInfo", "{\"userId\":\"Zoe2024\"}").commit();
        PerfMonitorSetup.INSTANCE.init();
        // The asserted values show each letter and digit moving three places on, with wrap-around:
        // Z→C, o→r, e→h, 2→5, 0→3, 4→7, so Zoe2024 becomes Crh5357.
        assertTrue(CommonInfo.getInfoString().contains("\r\nuserID=Crh5357\r\nuserName=uname\r\n"));

        // What "notifyUserInfoChange" does when the user changes.
        app.getSharedPreferences("FlutterSharedPreferences", 0).edit()
                .putString("flutter.f_userInfo", "{\"userId\":\"y7\"}").commit();
        PerformanceMonitor.getPMContext().initUserInfo();
        // y→b and 7→0 show the wrap for both letters and digits.
        assertTrue(CommonInfo.getInfoString().contains("\r\nuserID=b0\r\n"));
    }

    @Test
    public void flutterExceptionIsStoredAsAReport() throws Exception {
        PerfMonitorSetup.INSTANCE.init();
        // What "reportFlutterException" does with the message Dart sends.
        CustomExceptionSave.saveCustomException("1700000000000", "RangeError: index 3 out of range");
        // The first argument names the file (1700000000000_exception.log) in the same folder as
        // the crash records, and the message becomes its exceptionStack.
        String record = new String(Files.readAllBytes(
                new File(records("exception")[0].getParent(), "1700000000000_exception.log").toPath()), "UTF-8");
        assertTrue(record.contains("monitorType=1\r\nmonitorInfo={"));
        assertTrue(record.contains("\"exceptionStack\":\"RangeError: index 3 out of range\""));
    }

    /**
     * The real sleep between the two lines is the run time the block monitor measures on the wall
     * clock.
     */
    private static void dispatch(Printer looperLog, long millis) throws InterruptedException {
        // What Looper.loop prints around each message it runs.
        looperLog.println(">>>>> Dispatching to Handler (android.os.Handler) {1} null: 0");
        Thread.sleep(millis);
        looperLog.println("<<<<< Finished to Handler (android.os.Handler) {1} null");
    }

    @Test
    public void blockSwitchRecordsLongMainThreadMessages() throws Exception {
        EntryParameter parameter = PerfMonitorSetup.INSTANCE.createEntryParameter();
        parameter.setBlockSwitch(true);
        ArrayBlockingQueue<BlockInfo> caught = new ArrayBlockingQueue<>(4);
        PerformanceMonitor.setBlockCatchListener(caught::add);
        PerformanceMonitor.start(parameter);
        // With the block switch on, start installs the monitor as the main looper's
        // message-logging printer, which is read here by reflection.
        Printer looperLog = ReflectionHelpers.getField(Looper.getMainLooper(), "mLogging");
        assertEquals(BlockCanaryInternals.getMonitor(), looperLog);

        // For a threshold of, say, 2000 ms, the sampler runs every 1000 ms and the two messages
        // below last 500 ms and 2100 ms.
        long threshold = BlockCanaryInternals.getMonitor().blockThresholdMillis;
        // the main thread's stack is sampled at half the threshold
        assertEquals(threshold / 2, BlockCanaryInternals.getInstance().stackSampler.interval);
        dispatch(looperLog, threshold / 4);
        dispatch(looperLog, threshold + 100);
        // Only the second is over the threshold.
        assertTrue(caught.poll(10, TimeUnit.SECONDS).blockTime >= threshold + 100);
        // A caught block is also written to a record and counted in block_limit in
        // performance_config.
        waitFor(() -> records("block").length == 1);
        assertEquals(1, app.getSharedPreferences("performance_config", 0).getInt("block_limit", 0));

        // Stopping clears the status and removes the printer from the main looper.
        BlockMonitor.stop();
        assertFalse(BlockMonitor.getBlockMonitorStatus());
        assertNull(ReflectionHelpers.getField(Looper.getMainLooper(), "mLogging"));
        PerformanceMonitor.setBlockCatchListener(null);
    }

    @Test
    public void anrSwitchReportsAStalledMainThread() throws Exception {
        EntryParameter parameter = PerfMonitorSetup.INSTANCE.createEntryParameter();
        parameter.setAnrSwitch(true);
        ArrayBlockingQueue<AnrInfo> caught = new ArrayBlockingQueue<>(4);
        PerformanceMonitor.setAnrCatchListener(caught::add);
        PerformanceMonitor.start(parameter);
        // The paused main looper runs nothing, so the watchdog's task goes unanswered.
        AnrInfo anr = caught.poll(15, TimeUnit.SECONDS);
        assertEquals("watchdog", anr.anrType);
        // The watchdog reports only after at least 5000 ms without an answer, which is why the
        // poll waits up to 15 s.
        assertTrue(anr.anrStack.contains("Application Not Responding for at least 5000 ms."));
        waitFor(() -> records("anr").length == 1);
        assertEquals(1, app.getSharedPreferences("performance_config", 0).getInt("anr_limit", 0));

        // Letting the main looper run the watchdog's posted task clears _tick and _reported.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, AnrMonitor.watchDog._tick);
        assertFalse(AnrMonitor.watchDog._reported);
        // The watchdog thread started by this test is interrupted before the next test begins.
        AnrMonitor.watchDog.interrupt();
        PerformanceMonitor.setAnrCatchListener(null);
    }

    @Test
    public void leakSwitchReportsADestroyedActivityStillReachable() throws Exception {
        EntryParameter parameter = PerfMonitorSetup.INSTANCE.createEntryParameter();
        parameter.setLeakSwitch(true);
        ArrayBlockingQueue<String> leaks = new ArrayBlockingQueue<>(4);
        PerformanceMonitor.setLeakCatchListener((className, line) -> leaks.add(className));
        PerformanceMonitor.start(parameter);

        // The controller keeps a strong reference to the activity, which is why it stays reachable
        // after destroy.
        ActivityController<Activity> held = Robolectric.buildActivity(Activity.class).setup();
        held.pause().stop().destroy();
        // Eleven seconds of looper time let the leak check run after the destroy.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(Activity.class.getName(), leaks.poll(10, TimeUnit.SECONDS));
        assertNotNull(held.get());
        PerformanceMonitor.setLeakCatchListener(null);

        // The next start sends the leak log to its own page.
        SubmitHistoryInfo.submitStackTraces(app, CommonInfo.ROOT_PATH + "/performancemonitor/leak/");
        // Leak records post to their own path as a data= field: JSON with className and leakTime,
        // followed by ^^^.
        MonitorServer.Post post = server.take(10000);
        assertEquals("/interface/LeakInfoReceive.php", post.path);
        assertTrue(post.body, post.body.startsWith("data={\"className\":\"android.app.Activity\",\"leakTime\":"));
        assertTrue(post.body.endsWith("}^^^"));
        // The leak record is deleted once its post is sent.
        waitFor(() -> records("leak").length == 0);
    }

    @Test
    public void fpsCounterFeedsTheDirectorsView() {
        FpsMonitor.Director director = new FpsMonitor.Director(app);
        FpsCounter counter = new FpsCounter();
        counter.addListener(new DirectorFpsForwarder(director));
        // Frames come as the clock moves (each frame posts the next, so they must not come at once).
        ShadowChoreographer.setPaused(true);
        counter.start();
        for (int frame = 0; frame < 100; frame++) {
            // 100 steps of 16 ms give about 1.6 s of frames, enough for at least three readings.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        counter.stop();
        List<Integer> readings = director.fpsContentView.fpsList;
        assertTrue(readings.size() >= 3);
        int last = readings.get(readings.size() - 1);
        assertTrue(String.valueOf(last), last >= 1 && last <= 60);
        // The director's view shows the newest reading followed by " fps".
        assertEquals(last + " fps", ((TextView) director.fpsContentView.findViewById(R.id.tv_fps)).getText().toString());
    }

    @Test
    public void analyticsLoggerWritesThroughItsSinks() {
        List<String> written = new ArrayList<>();
        // Logger.sink is a ChainedLogSink; hooking its next captures each message after the
        // Android sink has handled it.
        ChainedLogSink androidSink = (ChainedLogSink) Logger.sink;
        androidSink.next = (msg, level, tag, origin) -> written.add(msg);
        // Enabled only for these two calls. finally turns the logger off and unhooks the sink even
        // if a call throws.
        HaLog.logger.enabled = true;
        try {
            HaLog.debug("HaTest", "below the minimum level");
            HaLog.info("HaTest", "shown");
        } finally {
            HaLog.logger.enabled = false;
            androidSink.next = null;
        }
        // Only the info line passes the minimum level. Its text carries a timestamp,
        // INFO/null/tag, two numbers and a source position before the message.
        assertEquals(1, written.size());
        assertTrue(written.get(0), written.get(0).matches(
                "\\[\\d{4}-\\d\\d-\\d\\d [\\d:.]+ INFO/null/HaTest \\d+:\\d+ \\S+:-?\\d+\\] shown"));
        // ShadowLog shows that the same text went to android.util.Log at INFO.
        List<ShadowLog.LogItem> logged = ShadowLog.getLogsForTag("HaTest");
        assertEquals(1, logged.size());
        assertEquals(Log.INFO, logged.get(0).type);
        assertEquals(written.get(0), logged.get(0).msg);
    }
}

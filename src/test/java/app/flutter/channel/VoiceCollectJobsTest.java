/*
 * Drives the "VoiceSDKMethodChannel" collection jobs end to end under Robolectric. Each test calls
 * channel methods through the FlutterView as Dart would, answers EventRecord and
 * EventDecibelExamine as MainActivity would, and checks what reached the VoiceGatewayServer and
 * which callbacks Flutter got. A paced ShadowAudioRecord source feeds a counting byte pattern, so
 * an upload can be compared byte for byte. The SDK runs on real threads and real-time timers, so
 * waitFor() repeats idle() until a condition holds; idle() sleeps, moves the main looper on by the
 * wall time gone since lastIdle and hands queued service intents to AudioUploadService. setUp must
 * run first: it resets the client singleton, binds the view and registers the manager and
 * MainActivityPart.
 */
package app.flutter.channel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import app.core.common.AppHolder;

import com.client.app.flutter.FlutterViewHolder;
import com.zenvivo.tellus.flutter.event.EventDecibelExamine;
import com.zenvivo.tellus.flutter.event.EventRecord;
import com.zenvivo.voiceCollection.mylibrary.session.AudioUploadService;

import io.flutter.plugin.common.MethodChannel;
import io.flutter.view.FlutterView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;

import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import server.voice.VoiceGatewayServer;
import voice.collection.VoiceCollectionClient;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VoiceCollectJobsTest {
    /**
     * The channel of every call; has() counts only callbacks sent on it.
     */
    private static final String CHANNEL = "VoiceSDKMethodChannel";

    private Application app;
    private FlutterView view;
    private VoiceGatewayServer server;
    private ServiceController<AudioUploadService> service;
    /**
     * Registered on the default EventBus in setUp and unregistered in tearDown; it answers the
     * permission events that the start and decibel jobs wait on.
     */
    private final MainActivityPart mainActivity = new MainActivityPart();
    /**
     * Bytes the microphone source has written so far; volatile so the test thread sees counts
     * written by whichever thread reads the recorder.
     */
    private volatile int sampleCount;
    /**
     * System.nanoTime() of the last looper advance or channel call; idle() moves the main looper
     * clock on by exactly the real time since then, so SDK timers fire neither early nor late.
     */
    private long lastIdle;

    /** Plays MainActivity: asks RECORD_AUDIO and calls the manager back as its handlers do. */
    public static class MainActivityPart {
        /**
         * Reflects whatever the test last set with grantPermissions or denyPermissions on the
         * shadow application.
         */
        private boolean granted() {
            return RuntimeEnvironment.getApplication().checkSelfPermission(Manifest.permission.RECORD_AUDIO)
                    == PackageManager.PERMISSION_GRANTED;
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventRecord(EventRecord event) {
            // The permission is passed on either way, so a denied microphone reaches
            // finishCollect(false), and collectionWithoutMicrophoneOrServerFails expects the start
            // call to answer false.
            VoiceCollectChannelManager.Companion.getInstance().finishCollect(granted());
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventDecibelExamine(EventDecibelExamine event) {
            // Unlike onEventRecord, a refusal is not reported: startDecibelExamine is only called
            // when the microphone is granted.
            if (granted()) {
                VoiceCollectChannelManager.Companion.getInstance().startDecibelExamine();
            }
        }
    }

    static class Reply implements MethodChannel.Result {
        /**
         * Starts as "none" so answer() can tell a pending call from one answered with null or
         * false; volatile so the polling thread sees a value set on another thread.
         */
        volatile Object value = "none";

        @Override public void success(Object result) { value = result; }
        /**
         * An error becomes a string with its code, so an assertEquals against true or false fails
         * showing which error came back.
         */
        @Override public void error(String code, String message, Object details) { value = "error " + code; }
        @Override public void notImplemented() { value = "notImplemented"; }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppHolder.init(app);
        // Drops the client left by an earlier test, so VoiceCollectionClient.instance asserted on
        // later belongs to this test's registration.
        VoiceCollectionClient.instance = null;
        view = new FlutterView(app, null, null);
        FlutterViewHolder.INSTANCE.bind(view);
        VoiceCollectChannelManager.Companion.getInstance().register();
        EventBus.getDefault().register(mainActivity);
        // Accepts only app id "app-1" with key "key-1"; refusedTokenEndsInError relies on any
        // other key being refused.
        server = new VoiceGatewayServer(Collections.singletonMap("app-1", "key-1"));
        // Microphone: a steady count of bytes, paced like a real one.
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // sampleCount keeps counting across reads, so byte k of the whole stream is k %
                // 251: the byte after 250 is 0, byte 300 is 49. A lost, repeated or reordered
                // chunk whose size is not a multiple of 251 therefore breaks the upload check.
                for (int i = 0; i < size; i++) data[offset + i] = (byte) (sampleCount++ % 251);
                // 10 ms per read keeps the stream near real-time pace for the SDK's timers.
                sleep(10);
                return size;
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        EventBus.getDefault().unregister(mainActivity);
        // Only tests that went through register() built a service.
        if (service != null) service.destroy();
        server.close();
        // Removes this test's provider so the next test, or examine(), installs its own.
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void collectionRecordsUploadsAndReportsResult() {
        register("key-1");
        // Recording must be under way (voiceCloneStart sent, 31 seen by the server) before
        // stopping, so there is audio to upload.
        assertEquals(true, answer(call("startCollectVoiceRecord", null)));
        waitFor(() -> has("voiceCloneStart") && server.getReceived().contains(31));

        Map<String, Object> info = new HashMap<>();
        info.put("taskId", "t7");
        info.put("text", "今天天气很好");
        info.put("textId", "x3");
        // The stop answers within the call, so its value is read directly rather than through
        // answer().
        assertEquals(true, call("stopCollectVoiceRecord", info).value);
        waitFor(() -> has("voiceCloneResultCallBack"));

        VoiceGatewayServer.Upload upload = server.getUploads().get(0);
        assertEquals("t7", upload.taskId);
        assertEquals("今天天气很好", upload.text);
        assertEquals("x3", upload.textId);
        // All that was recorded, in order, up to the stop.
        assertTrue(upload.audio.length > 0);
        byte[] expected = new byte[upload.audio.length];
        for (int i = 0; i < expected.length; i++) expected[i] = (byte) (i % 251);
        assertArrayEquals(expected, upload.audio);
        // Matching sampleCount means nothing was read after what was uploaded: had the microphone
        // given 4800 bytes, the upload is exactly 4800 bytes and ends with 4799 % 251 = 30.
        assertEquals(sampleCount, upload.audio.length);
        assertFalse(has("voiceCloneOccurErrorCallBack"));
    }

    @Test
    public void cancelStopsRecordingAndGivesTheTokenBack() {
        register("key-1");
        call("startCollectVoiceRecord", null);
        waitFor(() -> server.getReceived().contains(31));

        // The cancel answers at once, and the recorder must already be stopped before any looper
        // turn.
        assertEquals(true, call("cancelCollectVoiceRecord", null).value);
        assertFalse(VoiceCollectionClient.instance.controller.audioInput.isRecording());
        waitFor(() -> server.getReceived().contains(34));
        // Half a second more lets a late 32 or a late upload arrive, so the absence checks below
        // mean something.
        idle(Duration.ofMillis(500));
        assertFalse(server.getReceived().contains(32));
        assertTrue(server.getUploads().isEmpty());
        assertFalse(has("voiceCloneResultCallBack"));
        assertFalse(has("voiceCloneOccurErrorCallBack"));
    }

    @Test
    public void aConnectionTheServerDropsEndsInError() throws Exception {
        register("key-1");
        call("startCollectVoiceRecord", null);
        waitFor(() -> server.getReceived().contains(31));

        // Closing the server mid-recording drops the live connection.
        server.close();
        waitFor(() -> has("voiceCloneOccurErrorCallBack"));
        assertEquals("网络连接不可用", errorMessage());
        assertFalse(VoiceCollectionClient.instance.controller.audioInput.isRecording());
    }

    @Test
    public void refusedTokenEndsInError() {
        register("not-the-key");
        call("startCollectVoiceRecord", null);
        waitFor(() -> has("voiceCloneOccurErrorCallBack"));

        assertEquals("申请令牌失败", errorMessage());
        assertFalse(VoiceCollectionClient.instance.controller.audioInput.isRecording());
        // The server never saw 31, which the other tests wait for after a successful start.
        assertFalse(server.getReceived().contains(31));
    }

    @Test
    public void collectionStartedBeforeTheServiceRunsStartsItOnce() {
        // This test never builds the service, so no queued intent is delivered; the empty loop
        // below only drains the registration's intent so that the next loop counts just those from
        // the start.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertEquals(true, call("registerVoiceCollectSDK", registration("key-1")).value);
        while (shadowOf(app).getNextStartedService() != null) {
            // the registration's own start
        }
        call("startCollectVoiceRecord", null);
        int starts = 0;
        while (shadowOf(app).getNextStartedService() != null) {
            starts++;
        }
        // Exactly one start intent, though the service has not run in between.
        assertEquals(1, starts);
        // No service was built here, so cancelling is what stops the recording before tearDown.
        call("cancelCollectVoiceRecord", null);
    }

    @Test
    public void collectionWithoutMicrophoneOrServerFails() throws Exception {
        // Registration with null arguments answers false.
        assertEquals(false, call("registerVoiceCollectSDK", null).value);
        register("key-1");
        // Denied after a successful registration, so the refusal comes only through
        // MainActivityPart's finishCollect(false).
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        assertEquals(false, answer(call("startCollectVoiceRecord", null)));
        assertFalse(VoiceCollectionClient.instance.controller.audioInput.isRecording());

        // With the server gone but the microphone granted, the start itself still answers true;
        // the failure comes later as the error callback.
        server.close();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertEquals(true, answer(call("startCollectVoiceRecord", null)));
        waitFor(() -> has("voiceCloneOccurErrorCallBack"));
        assertEquals("网络连接不可用", errorMessage());
        assertFalse(VoiceCollectionClient.instance.controller.audioInput.isRecording());
    }

    @Test
    public void decibelCheckPassesQuietAndFailsLoudRooms() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertEquals(true, examine(100, 0.5));
        assertEquals(false, examine(20000, 0.5));
        // over before its first sample: nothing was measured
        assertEquals(false, examine(100, 0.01));
    }

    /** Samples +amplitude, -amplitude, ...: 100 is about 40 dB, 20000 about 86 dB. */
    private Object examine(int amplitude, double duration) {
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // i steps through the 16-bit samples; (i & 2) flips the sign each sample, so i =
                // 0, 4, 8 give +amplitude and i = 2, 6 give -amplitude. With an odd size the last
                // byte is left unwritten.
                for (int i = 0; i + 1 < size; i += 2) {
                    short sample = (short) ((i & 2) == 0 ? amplitude : -amplitude);
                    // Low byte first: 100 is written as 0x64 0x00 and -100 as 0x9C 0xFF.
                    data[offset + i] = (byte) sample;
                    data[offset + i + 1] = (byte) (sample >> 8);
                }
                sleep(10);
                return size;
            }
        });
        Map<String, Object> args = new HashMap<>();
        args.put("duration", duration);
        // Against this interval of 0.1, the duration of 0.01 used in the third check is shorter
        // than one interval.
        args.put("interval", 0.1);
        return answer(call("startDecibelExamine", args));
    }

    /** The reply once it is given (MainActivity's part may run on a later turn of the looper). */
    private Object answer(Reply reply) {
        // Bounded by waitFor's limit, so a call never answered fails the test instead of hanging
        // it.
        waitFor(() -> !"none".equals(reply.value));
        return reply.value;
    }

    private Map<String, Object> registration(String appKey) {
        Map<String, Object> args = new HashMap<>();
        // Must match the id the server was built with; environment is always 0 here.
        args.put("appId", "app-1");
        args.put("appKey", appKey);
        args.put("environment", 0);
        return args;
    }

    private void register(String appKey) {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertEquals(true, call("registerVoiceCollectSDK", registration(appKey)).value);
        // The system creates the service that registration started.
        service = Robolectric.buildService(AudioUploadService.class).create();
    }

    private Reply call(String method, Object arguments) {
        Reply reply = new Reply();
        // Resetting lastIdle means the looper is not run for time that passed before this call.
        lastIdle = System.nanoTime();
        // On return the reply may still hold "none" if the answer is left to a later looper turn.
        view.callFromDart(CHANNEL, method, arguments, reply);
        return reply;
    }

    private boolean has(String method) {
        for (FlutterView.Invocation invocation : view.getInvocations()) {
            if (invocation.channel.equals(CHANNEL) && invocation.method.equals(method)) return true;
        }
        return false;
    }

    private String errorMessage() {
        // Takes the first error callback on any channel; null if none was sent.
        for (FlutterView.Invocation invocation : view.getInvocations()) {
            if (invocation.method.equals("voiceCloneOccurErrorCallBack")) {
                return (String) ((Map<?, ?>) invocation.arguments).get("errorMessage");
            }
        }
        return null;
    }

    /**
     * Waits, runs the main looper's clock on by the real time gone since the last turn (the SDK's
     * timers run in real time) and hands started services their intents, as the system would.
     */
    private void idle(Duration duration) {
        sleep(duration.toMillis());
        long now = System.nanoTime();
        // Moving the clock by real elapsed time keeps the looper in step with the SDK's real-time
        // timers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(now - lastIdle));
        lastIdle = now;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // Intents are consumed even when no service was built, so they are lost in that case.
            if (service != null) service.withIntent(intent).startCommand(0, 1);
        }
    }

    private void waitFor(BooleanSupplier condition) {
        // At most 200 rounds of at least 50 ms each, about ten seconds or more before the final
        // assertion fails.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            idle(Duration.ofMillis(50));
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // An interrupted wait fails the test.
            throw new AssertionError(e);
        }
    }
}

/*
 * Exercises the "VoiceRecordSDKMethodChannel" recognition jobs under Robolectric by calling
 * channel methods through the FlutterView and reading back the callbacks sent to Flutter. A
 * RecognitionServer answers the streamed audio, and a ShadowAudioRecord source hands out a
 * 25600-byte square tone, then blocks until the recorder stops. MainActivityPart answers
 * EventShortRecord with the current RECORD_AUDIO permission, and runStartedServices creates
 * CommunicationService and delivers each queued start. Replies are read straight from call(),
 * while asynchronous results are polled by await(), which idles the main looper every 20 ms. setUp
 * resets the SDK singletons; tearDown cancels any recognizer before destroying the service and
 * closing the server.
 */
package app.flutter.channel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioRecord;
import android.os.Looper;

import app.core.common.AppHolder;

import com.client.app.flutter.FlutterViewHolder;
import com.zenvivo.recognize.library.session.CommunicationService;
import com.zenvivo.tellus.flutter.event.EventShortRecord;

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

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import server.asr.RecognitionServer;
import speech.sdk.SpeechConfig;
import speech.sdk.SpeechRecognizer;

/**
 * The "VoiceRecordSDKMethodChannel" jobs, played from Dart's side against the recognition server
 * stand-in, with Robolectric's AudioRecord giving a 1.6 s tone and this test doing MainActivity's
 * and the system's parts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VoiceRecordChannelTest {
    /**
     * The channel every call goes through.
     */
    private static final String CHANNEL = "VoiceRecordSDKMethodChannel";
    /** Two recorder chunks of 12800 bytes: 16-bit samples of +-8000. */
    private static final int TONE_BYTES = 25600;

    private Application app;
    private FlutterView view;
    private RecognitionServer server;
    private ServiceController<CommunicationService> service;
    /** Bytes of the tone the microphone has given. */
    private volatile int given;
    private final MainActivityPart mainActivity = new MainActivityPart();

    /** MainActivity.onEventShortRecord: asks for RECORD_AUDIO, then handlePermissionGranted/Denied. */
    public static class MainActivityPart {
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventShortRecord(EventShortRecord event) {
            boolean granted = RuntimeEnvironment.getApplication()
                    .checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
            // The permission is passed on either way; when denied, the start call answers false,
            // as the last test expects.
            VoiceRecordMethodChannelManager.Companion.getInstance().replyPendingResult(granted);
        }
    }

    /** Dart's side of one call. */
    private static final class Reply implements MethodChannel.Result {
        /**
         * Stays null until success runs; call() reads it right after callFromDart, so an answer
         * given later looks like null.
         */
        Object value;

        @Override
        public void success(Object result) {
            value = result;
        }

        @Override
        public void error(String code, String message, Object details) {
            // An error or notImplemented answer throws, failing the test inside the call itself.
            throw new AssertionError(code + " " + message);
        }

        @Override
        public void notImplemented() {
            throw new AssertionError("not implemented");
        }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppHolder.init(app);
        // Granted by default; only the last test denies it, after registering.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // the SDK's singletons would still hold the previous test's application
        SpeechRecognizer.instance = null;
        SpeechConfig.mInstance = null;
        view = new FlutterView(app, null, null);
        FlutterViewHolder.INSTANCE.bind(view);
        VoiceRecordMethodChannelManager.Companion.getInstance().register();
        EventBus.getDefault().register(mainActivity);
        // asked for the source on each read
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                if (given == TONE_BYTES) {
                    // the tone is over: the read waits until the recorder stops
                    while (record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                        sleep(10);
                    }
                    return 0;
                }
                // Each read gives at most 1600 bytes and never goes past TONE_BYTES, so with large
                // reads the tone comes in 16 reads of 1600 bytes.
                int n = Math.min(Math.min(size, 1600), TONE_BYTES - given);
                for (int i = 0; i < n; i += 2) {
                    // (given + i) % 8 < 4 makes bytes 0 to 3 of every 8 carry +8000 and bytes 4 to
                    // 7 carry -8000, two samples up and two down, continuing across reads. +8000
                    // is 0x1F40, written low byte first as 0x40 0x1F, which the WAV check expects
                    // at the start of the data.
                    short sample = (short) ((given + i) % 8 < 4 ? 8000 : -8000);
                    data[offset + i] = (byte) sample;
                    data[offset + i + 1] = (byte) (sample >> 8);
                }
                given += n;
                sleep(10);
                return n;
            }
        });
        // Built with port 0; the tests register with server.getPort(). Only the app id
        // "speechApp01" with key "speechKey01" is accepted.
        server = new RecognitionServer(0, Collections.singletonMap("speechApp01", "speechKey01"));
    }

    @After
    public void tearDown() throws Exception {
        // Cancels a recognizer the test left behind before the service and server it may be using
        // are torn down.
        if (SpeechRecognizer.instance != null) {
            SpeechRecognizer.instance.cancel();
        }
        if (service != null) {
            service.destroy();
        }
        server.close();
        EventBus.getDefault().unregister(mainActivity);
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void recordingStreamsToTheServerAndFlutterGetsPartialFinalAndTheWav() throws Exception {
        // A file that is no recording, checked at the end to still exist.
        File other = new File(app.getFilesDir(), "keep.txt");
        Files.write(other.toPath(), new byte[] {1});
        register("speechKey01", server.getPort());
        startRecording();
        // the partial results grow while recording, until the server has the whole tone
        String answer = "收到语音" + TONE_BYTES + "字节，峰值8000";
        await("voiceRecognitionOntimeResult", answer);

        assertEquals(true, call("stopVoiceRecord", null));
        await("voiceRecognitionResult", answer);
        // the recording, sent whole, is no longer held open
        String recording = new File(app.getFilesDir(), "ivr_").getPath();
        // Polls for up to 2 s, since the file may still be open just after the final callback.
        for (long end = System.currentTimeMillis() + 2000; holdsOpen(recording) && System.currentTimeMillis() < end; ) {
            sleep(20);
        }
        assertFalse(holdsOpen(recording));

        String path = (String) call("getVoicePath", null);
        // The name must be "aivr_", digits, then ".wav".
        assertTrue(path, new File(path).getName().matches("aivr_\\d+\\.wav"));
        byte[] wav = Files.readAllBytes(new File(path).toPath());
        ByteBuffer header = ByteBuffer.wrap(wav, 0, 44).order(ByteOrder.LITTLE_ENDIAN);
        // A 44-byte header plus the 25600 data bytes: 25644 in all.
        assertEquals(44 + TONE_BYTES, wav.length);
        assertEquals("RIFF", new String(wav, 0, 4));
        // The RIFF size counts all but the first 8 bytes: 36 + 25600 = 25636.
        assertEquals(36 + TONE_BYTES, header.getInt(4));
        assertEquals("WAVEfmt ", new String(wav, 8, 8));
        // Format 1 (PCM), then 1 channel, 8000 Hz, a byte rate of 8000 × 1 × 2 = 16000 and 16 bits
        // per sample.
        assertEquals(1, header.getShort(20));
        assertEquals(1, header.getShort(22));
        assertEquals(8000, header.getInt(24));
        assertEquals(16000, header.getInt(28));
        assertEquals(16, header.getShort(34));
        assertEquals("data", new String(wav, 36, 4));
        assertEquals(TONE_BYTES, header.getInt(40));
        // The first two samples, +8000 each, as 0x1F40 low byte first.
        assertArrayEquals(new byte[] {0x40, 0x1f, 0x40, 0x1f}, Arrays.copyOfRange(wav, 44, 48));
        // starting a recording clears the old recordings only, not the rest of filesDir
        assertTrue(other.exists());
    }

    @Test
    public void cancelStopsTheRecorderAndClosesTheServerSession() throws Exception {
        register("speechKey01", server.getPort());
        startRecording();
        // Any partial result shows the session is streaming before it is cancelled.
        await("voiceRecognitionOntimeResult", null);

        assertEquals(true, call("cancelVoiceRecord", null));
        assertFalse(SpeechRecognizer.instance.engine.recording);
        assertFalse(SpeechRecognizer.instance.engine.recorder.recording);
        // Cancelling must also remove session 0 from the service's session manager.
        assertNull(CommunicationService.getInstance().sessionManager.getSession(0));
    }

    @Test
    public void aRefusedTokenEndsInThePermissionError() throws Exception {
        // Not in the server's key map, so the token is refused.
        register("otherKey", server.getPort());
        startRecording();
        assertEquals("权限验证未通过", errorMessage());
        assertFalse(SpeechRecognizer.instance.engine.recording);
    }

    @Test
    public void noServerEndsInTheConnectTimeoutAfterStop() throws Exception {
        // The port is kept, then the server closed, so nothing listens there.
        int port = server.getPort();
        server.close();
        register("speechKey01", port);
        // the SDK's recognize timeout (13 s) shortened
        SpeechConfig.getInstance().recognizeTimeout = 1;
        // startRecording still gets voiceRecognitionOnStartOfSpeech without a server.
        startRecording();
        assertEquals(true, call("stopVoiceRecord", null));
        // The timeout error comes only after the stop.
        assertEquals("网络请求超时，连接超时", errorMessage());
    }

    @Test
    public void aStartBeforeTheServiceRunsIsRetriedUntilItRuns() {
        assertEquals(true, call("registerVoiceRecordSDK", registration("speechKey01", server.getPort())));
        assertEquals(true, call("startVoiceRecord", null));
        // the system creates the service only after a few retries
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        runStartedServices();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        runStartedServices();
        await("voiceRecognitionOnStartOfSpeech", null);
    }

    @Test
    public void aBadPortOrARefusedMicrophoneAnswersFalseAndRecordsNothing() {
        // A port that is a string answers false.
        assertEquals(false, call("registerVoiceRecordSDK", registration("speechKey01", "port")));
        register("speechKey01", server.getPort());
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        assertEquals(false, call("startVoiceRecord", null));
        assertFalse(SpeechRecognizer.instance.engine.recording);
        // No service start was queued for the refused recording.
        assertNull(shadowOf(app).getNextStartedService());
        // With nothing recorded, the path is an empty string.
        assertEquals("", call("getVoicePath", null));
    }

    /**
     * port is an Object so that a value other than a number can be passed.
     */
    private Map<String, Object> registration(String appKey, Object port) {
        Map<String, Object> args = new HashMap<>();
        args.put("appId", "speechApp01");
        args.put("appKey", appKey);
        args.put("environment", 0);
        args.put("ip", "asr.example");
        args.put("port", port);
        return args;
    }

    private void register(String appKey, int port) {
        assertEquals(true, call("registerVoiceRecordSDK", registration(appKey, port)));
        // Creates the service from the start the registration queued.
        runStartedServices();
    }

    private void startRecording() {
        assertEquals(true, call("startVoiceRecord", null));
        runStartedServices();
        // Waits until the recording has begun.
        await("voiceRecognitionOnStartOfSpeech", null);
    }

    private Object call(String method, Object args) {
        Reply reply = new Reply();
        view.callFromDart(CHANNEL, method, args, reply);
        return reply.value;
    }

    /** The system's part: creates CommunicationService once and gives it each start. */
    private void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // Built and created once, with the first intent; every intent, the first included,
            // then goes to onStartCommand on that same service object.
            if (service == null) {
                service = Robolectric.buildService(CommunicationService.class, intent).create();
            }
            service.get().onStartCommand(intent, 0, 1);
        }
    }

    private String errorMessage() {
        return (String) ((Map<?, ?>) await("voiceRecognitionOccurError", null).arguments).get("errorMessage");
    }

    /**
     * The first call of this method (with this "result", unless null) sent to Dart, running the
     * main looper until it comes (20 s at most).
     */
    private FlutterView.Invocation await(String method, String result) {
        long end = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < end) {
            // Each turn runs all due main-looper work first, so callbacks posted to Flutter have
            // been sent before the scan; the scan covers invocations on any channel.
            shadowOf(Looper.getMainLooper()).idle();
            for (FlutterView.Invocation invocation : view.getInvocations()) {
                if (invocation.method.equals(method)
                        && (result == null || result.equals(((Map<?, ?>) invocation.arguments).get("result")))) {
                    return invocation;
                }
            }
            sleep(20);
        }
        // The failure lists every invocation sent, to show what came instead.
        throw new AssertionError(method + " was not sent; sent: " + view.getInvocations());
    }

    /** Whether this process holds open a file whose path starts with the given one (Linux's /proc). */
    private static boolean holdsOpen(String path) {
        // Each entry is a symbolic link to the path of a file this process holds open.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                if (Files.readSymbolicLink(fd.toPath()).toString().startsWith(path)) {
                    return true;
                }
            } catch (java.io.IOException gone) {
                // closed while listed
            }
        }
        return false;
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag and returns early rather than failing, unlike the sleep
            // in VoiceCollectJobsTest.
            Thread.currentThread().interrupt();
        }
    }
}

/*
 * Drives "AudioMethodChannel" (AudioPlayerManager over MediaPlayer) and "AudioTrackMethodChannel"
 * (AudioTrackPlayer over AudioTrack) from the Dart side and checks the callbacks sent back:
 * notifyPlayState, notifyPlayEvent and notifyCurrentDuration. setUp clears the manager singleton,
 * writes a WAV file and maps every opened file descriptor to one registered media info of 2000 ms,
 * so ShadowMediaPlayer can prepare any local file. The players queue their work on their own
 * handlers, so run() steps those loopers and the paused main looper in 10 ms slices, which lets
 * progress ticks be counted against the shadow clock. tearDown destroys both players so no handler
 * carries into the next test.
 */
package app.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import app.core.common.AppHolder;
import app.flutter.channel.AudioMethodChannelManager;
import app.flutter.channel.AudioTrackMethodChannelManager;
import app.player.task.AudioPlayerManager;
import app.player.task.AudioTrackPlayer;
import app.util.WavHeader;

import com.client.app.flutter.FlutterViewHolder;

import io.flutter.plugin.common.MethodChannel;
import io.flutter.view.FlutterView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The "AudioMethodChannel" and "AudioTrackMethodChannel" jobs, played from the Dart side. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlayersTest {
    private static final String AUDIO = "AudioMethodChannel";
    private Application app;
    private FlutterView view;
    /**
     * The absolute path is both the audioPath sent and the audioUrl expected back.
     */
    private String wav;

    /** Records the headers the player hands to MediaPlayer for a streamed source. */
    @Implements(MediaPlayer.class)
    public static class HeaderShadow extends ShadowMediaPlayer {
        /**
         * Static, because Robolectric creates the shadow instances itself; the test reads it after
         * play, and it holds whatever the last setDataSource with headers received.
         */
        static Map<String, String> headers;

        @Implementation
        @Override
        protected void setDataSource(Context context, Uri uri, Map<String, String> h) throws java.io.IOException {
            // Stored before super runs, so the headers are kept even if the shadow's own
            // setDataSource throws.
            headers = h;
            super.setDataSource(context, uri, h);
        }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppHolder.init(app);
        Field instance = AudioPlayerManager.class.getDeclaredField("instance");
        // The field is private, and being static it is set with a null target.
        instance.setAccessible(true);
        instance.set(null, null); // a new manager for this test's files dir
        view = new FlutterView(app, null, null);
        FlutterViewHolder.INSTANCE.bind(view);
        AudioMethodChannelManager.Companion.getInstance().register();
        AudioTrackMethodChannelManager.Companion.getInstance().register();
        // 2 s of 8 kHz 16-bit mono; every opened file descriptor is this WAV to the MediaPlayer shadow
        File file = new File(app.getFilesDir(), "a.wav");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // 8000 samples a second times 2 bytes times 2 s gives the 32000 data bytes the header
            // is built for.
            out.write(WavHeader.INSTANCE.buildHeader(32000));
            out.write(new byte[32000]);
        }
        wav = file.getAbsolutePath();
        // Every file-descriptor data source resolves to the key "wav", whatever file was opened.
        DataSource.setFileDescriptorTransform((fd, offset) -> "wav");
        // MediaInfo(2000, 0) gives a duration of 2000 ms and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("wav"), new ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    @After
    public void tearDown() {
        // Destroying both players here lets the next test's setUp start from new instances.
        call(AUDIO, "destroy", null);
        call("AudioTrackMethodChannel", "destroy", null);
    }

    private Object call(String channel, String method, Object args) {
        Object[] answer = new Object[1];
        view.callFromDart(channel, method, args, new MethodChannel.Result() {
            public void success(Object r) { answer[0] = r; }
            public void error(String c, String m, Object d) { answer[0] = c; }
            public void notImplemented() { answer[0] = "notImplemented"; }
        });
        // Only a reply given during callFromDart is returned; otherwise null.
        return answer[0];
    }

    private Object play(String method, Object... keyValues) {
        HashMap<String, Object> args = new HashMap<>();
        // Arguments come as alternating key and value; an odd count throws on the missing value.
        for (int i = 0; i < keyValues.length; i += 2) args.put((String) keyValues[i], keyValues[i + 1]);
        Object answer = call(AUDIO, method, args);
        // run(0) executes what the call queued without moving the clock.
        run(0);
        return answer;
    }

    /** Lets the players' worker threads and the main looper run for {@code ms} of the clock. */
    private void run(long ms) {
        // One pass per 10 ms step from 0 to ms: run(25) makes passes at 0, 10 and 20, each
        // advancing 10 ms, so it moves the clock 30 ms; run(500) makes 51 passes and advances
        // exactly 500 ms.
        for (long t = 0; t <= ms; t += 10) {
            // getOrCreate builds a manager if none exists, so this also works before the first
            // play.
            idleWorker(AudioPlayerManager.Companion.getOrCreate(), "handler");
            idleWorker(AudioTrackPlayer.Companion.getInstance(), "mHandler");
            // The last pass idles without advancing, so work due exactly at ms still runs.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(t < ms ? 10 : 0));
        }
    }

    /** Runs what is due on a player's worker thread (none after destroy). */
    private static void idleWorker(Object player, String handlerField) {
        try {
            // getDeclaredField looks only at the runtime class itself, so the handler field must
            // be declared there, not on a superclass.
            Field field = player.getClass().getDeclaredField(handlerField);
            field.setAccessible(true);
            Handler handler = (Handler) field.get(player);
            // Idles the worker's looper so its queued tasks run before the main looper moves on.
            if (handler != null) shadowOf(handler.getLooper()).idle();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private List<Object> sent(String method) {
        List<Object> out = new ArrayList<>();
        // Arguments of every invocation of the method, in the order sent.
        for (FlutterView.Invocation i : view.getInvocations()) if (i.method.equals(method)) out.add(i.arguments);
        return out;
    }

    private int position() {
        List<Object> progress = sent("notifyCurrentDuration");
        // The latest reported position; throws when no progress has been sent yet.
        return (Integer) ((Map<?, ?>) progress.get(progress.size() - 1)).get("currentDuration");
    }

    @Test
    public void playReportsStateDurationAndProgressOnceEachTickUntilTheEnd() {
        // play answers true at once; one state update and one duration event of 2000 follow.
        assertEquals(true, play("play", "audioPath", wav));
        assertEquals(List.of(0), sent("notifyPlayState"));
        assertEquals(List.of(2000), sent("notifyPlayEvent"));
        // The first progress update carries the path and the 2000 ms duration.
        Map<?, ?> first = (Map<?, ?>) sent("notifyCurrentDuration").get(0);
        assertEquals(wav, first.get("audioUrl"));
        assertEquals(2000, first.get("duration"));
        run(25);
        play("seekToDuration", "audioPath", wav, "duration", 500); // a start while playing
        int before = sent("notifyCurrentDuration").size();
        run(500);
        int ticks = sent("notifyCurrentDuration").size() - before;
        // 500 ms of 50 ms ticks is 10 updates; 9 to 11 allows for edges, while a second tick chain
        // started by the seek would give about 20.
        assertTrue("one 50 ms tick chain, got " + ticks, ticks >= 9 && ticks <= 11);
        // From the 500 ms seek, 500 + 1200 ms of running passes the 2000 ms end, so the player
        // completes.
        run(1200);
        List<Object> progress = sent("notifyCurrentDuration");
        Map<?, ?> last = (Map<?, ?>) progress.get(progress.size() - 1);
        assertEquals(2000, last.get("currentDuration")); // (d, d) on completion
        // The two starts each add state 0, and completion adds state 2.
        assertEquals(List.of(0, 0, 2), sent("notifyPlayState"));
    }

    @Test
    public void pauseResumeSeekForwardBackResetAndDestroyActOnThePlayer() {
        play("play", "audioPath", wav);
        run(300);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Playing requests audio focus with AUDIOFOCUS_GAIN, and pausing abandons it with the
        // manager itself as the listener.
        assertEquals(AudioManager.AUDIOFOCUS_GAIN, shadowOf(audio).getLastAudioFocusRequest().durationHint);
        play("pause");
        assertEquals(AudioPlayerManager.Companion.getOrCreate(), shadowOf(audio).getLastAbandonedAudioFocusListener());
        int paused = position();
        run(300);
        // The position stays the same through 300 ms of pause.
        assertEquals(paused, position());
        play("resume");
        run(100);
        assertTrue(position() > paused);
        play("seekToDuration", "audioPath", wav, "duration", 1000);
        run(20);
        // The tolerances grow from 30 to 50 to 60 ms as each check follows another 20 ms of
        // playing.
        assertTrue(Math.abs(position() - 1000) <= 30);
        play("fastForward", "audioPath", wav, "mill", 500);
        run(20);
        // 500 ms forward from about 1000 lands near 1500.
        assertTrue(Math.abs(position() - 1500) <= 50);
        play("seekBack", "audioPath", wav, "mill", 1000);
        run(20);
        // 1000 ms back from about 1500 lands near 500.
        assertTrue(Math.abs(position() - 500) <= 60);
        play("reset");
        play("destroy");
        assertEquals(List.of(0, 1, 0, 0, 0, 0, 2, 7, 2), sent("notifyPlayState"));
    }

    @Test
    public void theNextTrackStartsAtZeroNotAtAPausePosition() {
        play("play", "audioPath", wav);
        run(600);
        play("pause");
        play("resume");
        // 600 ms played plus 1500 more passes the 2000 ms end.
        run(1500); // to the end
        int before = sent("notifyCurrentDuration").size();
        play("play", "audioPath", wav);
        Map<?, ?> start = (Map<?, ?>) sent("notifyCurrentDuration").get(before);
        // Starting the same path again after completion must start under 50 ms, not at the earlier
        // pause point.
        assertTrue("started at " + start.get("currentDuration"), (Integer) start.get("currentDuration") < 50);
    }

    @Test
    public void aMissingFileReportsTheErrorState() {
        play("play", "audioPath", new File(app.getFilesDir(), "missing.wav").getAbsolutePath());
        // A path with no file gives only state 3, and no duration event is sent.
        assertEquals(List.of(3), sent("notifyPlayState"));
    }

    @Test
    @Config(shadows = HeaderShadow.class)
    public void aRemoteUrlCarriesTheSessionsCookies() {
        // The JSON string array under the "flutter." key is read and joined with "; ", so
        // ["sid=42","lang=zh"] becomes "sid=42; lang=zh".
        app.getSharedPreferences("FlutterSharedPreferences", 0).edit()
                .putString("flutter.f_host_cookie", "[\"sid=42\",\"lang=zh\"]").commit();
        String url = "https://audio.example/a.mp3";
        // Registers the URL's own media info so the shadow can prepare it with a duration of 3000,
        // which notifyPlayEvent reports.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(3000, 0));
        play("play", "audioPath", url);
        assertEquals(Map.of("cookie", "sid=42; lang=zh"), HeaderShadow.headers);
        assertEquals(List.of(3000), sent("notifyPlayEvent"));
    }

    @Test
    public void audioTrackPlaysWrittenPcmUntilResetAndDestroy() {
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        // Every byte the track writes is appended, so the buffer shows what reached the track and
        // in what order.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> written.write(data, 0, data.length));
        byte[] pcm = new byte[2500];
        // Bytes run 0 to 255 and repeat, so a lost, doubled or reordered chunk breaks the array
        // comparison.
        for (int i = 0; i < pcm.length; i++) pcm[i] = (byte) i;
        HashMap<String, Object> write = new HashMap<>();
        write.put("bytesEncode", Base64.encodeToString(pcm, Base64.DEFAULT));
        String track = "AudioTrackMethodChannel";
        assertEquals(true, call(track, "write", write)); // before play: no track, dropped
        call(track, "play", null);
        call(track, "write", write);
        run(0);
        assertArrayEquals(pcm, written.toByteArray()); // in chunks of the min buffer size
        call(track, "reset", null);
        call(track, "write", write); // stopped: dropped
        call(track, "destroy", null);
        call(track, "write", write); // destroyed: dropped
        call(track, "play", null); // a new track
        call(track, "write", write);
        run(0);
        // Only the two writes made after each play reached a track: 2 × 2500 = 5000 bytes.
        assertEquals(2 * pcm.length, written.size());
    }
}

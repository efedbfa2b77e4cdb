/*
 * Runs device helpers against Robolectric's framework shadows. The helpers are FileCopier wrapping
 * raw PCM in a WAV header, CalendarHelper writing a calendar, an event and a reminder through the
 * in-memory CalendarProvider below, FlashLight switching the camera torch, and the build's target
 * settings. setUp hands each test's application to AppHolder before anything runs. CalendarHelper
 * replies through Answer, which keeps only the latest result.
 */
package app.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.Uri;

import app.core.common.AppHolder;
import app.util.AppJudge;

import com.zenvivo.tellus.config.AppTargetConfig;

import io.flutter.plugin.common.MethodChannel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceJobsTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Code under test that looks the application up through AppHolder gets this test's
        // instance.
        AppHolder.init(app);
    }

    @Test
    public void pcmIsWrappedAsWavAndTheSourceRemoved() throws Exception {
        File pcm = new File(app.getFilesDir(), "ivr.pcm");
        byte[] samples = new byte[3000];
        // Byte i holds i modulo 256 because the cast wraps, so a shifted or truncated body shows
        // up in the byte-by-byte comparison.
        for (int i = 0; i < samples.length; i++) samples[i] = (byte) i;
        try (FileOutputStream out = new FileOutputStream(pcm)) {
            out.write(samples);
        }
        File wav = new File(app.getFilesDir(), "ivr.wav");
        assertEquals(wav.getAbsolutePath(), new FileCopier(app).copyFileWithLength(wav.getPath(), pcm.getPath()));

        byte[] all = Files.readAllBytes(wav.toPath());
        ByteBuffer header = ByteBuffer.wrap(all, 0, 44).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(all, 0, 4));
        // The RIFF size is the file length less 8: 44 header bytes plus 3000 data bytes minus 8
        // gives 3036.
        assertEquals(3036, header.getInt(4));
        assertEquals("WAVEfmt ", new String(all, 8, 8));
        // Offset 22 holds the channel count, so the file is mono.
        assertEquals(1, header.getShort(22));
        assertEquals(8000, header.getInt(24));
        // The byte rate is 8000 samples a second × 1 channel × 16 bits / 8 = 16000, which matches
        // the 16 bits per sample checked next.
        assertEquals(16000, header.getInt(28));
        assertEquals(16, header.getShort(34));
        assertEquals("data", new String(all, 36, 4));
        assertEquals(3000, header.getInt(40));
        byte[] body = new byte[3000];
        System.arraycopy(all, 44, body, 0, 3000);
        assertArrayEquals(samples, body);
        // The PCM source is deleted once the WAV file is written.
        assertFalse(pcm.exists());
    }

    /** A calendar store: rows per table, ids counted up. */
    public static class CalendarProvider extends ContentProvider {
        /**
         * Rows are kept per table, keyed by the URI's last path segment (for example events), and
         * a table appears on its first insert.
         */
        final Map<String, List<ContentValues>> tables = new HashMap<>();

        @Override public boolean onCreate() { return true; }

        /**
         * Ignores projection, selection and order, and returns one _id per stored row, numbered
         * from 1. An unknown table gives an empty cursor, which is how a caller sees that no
         * calendar exists yet.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"_id"});
            List<ContentValues> rows = tables.get(uri.getLastPathSegment());
            if (rows != null) for (int i = 0; i < rows.size(); i++) cursor.addRow(new Object[] {i + 1});
            return cursor;
        }

        /**
         * The new id is the table's row count after the add, so the first row of each table gets
         * 1. Query parameters are stripped from the returned URI.
         */
        @Override public Uri insert(Uri uri, ContentValues values) {
            List<ContentValues> rows = tables.computeIfAbsent(uri.getLastPathSegment(), k -> new ArrayList<>());
            rows.add(values);
            return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), rows.size());
        }

        @Override public String getType(Uri uri) { return null; }
        /**
         * delete and update change nothing and report zero rows.
         */
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    static class Answer implements MethodChannel.Result {
        /**
         * Starts as "none" so that a call that never replied can be told apart from any reply.
         * Errors become "error " followed by the code.
         */
        Object value = "none";
        @Override public void success(Object result) { value = result; }
        @Override public void error(String code, String message, Object details) { value = "error " + code; }
        @Override public void notImplemented() { value = "notImplemented"; }
    }

    @Test
    public void reminderCreatesTheLocalCalendarThenTheEventAndItsAlarm() {
        // Registered under the calendar authority, so the helper's content resolver calls land in
        // this provider.
        CalendarProvider provider = Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
        Answer answer = new Answer();
        CalendarHelper.addEventWithReminder(app, "Call mum", "at home", 1_000_000L, 2, answer);

        assertEquals(true, answer.value);
        assertEquals(1, provider.tables.get("calendars").size());
        ContentValues event = provider.tables.get("events").get(0);
        assertEquals("Call mum", event.getAsString("title"));
        // calendar_id 1 is the id the provider returned for the calendar the helper inserted just
        // before.
        assertEquals(1, (int) event.getAsInteger("calendar_id"));
        // dtend is 600000 ms, ten minutes, after the start time of 1000000.
        assertEquals(1_600_000L, (long) event.getAsLong("dtend"));
        ContentValues reminder = provider.tables.get("reminders").get(0);
        assertEquals(1L, (long) reminder.getAsLong("event_id"));
        // The argument 2 comes back as 2880 minutes, that is 2 × 24 × 60.
        assertEquals(2880, (int) reminder.getAsInteger("minutes"));
    }

    @Test
    public void flashlightTurnsTheTorchOnAndOff() throws Exception {
        CameraManager manager = (CameraManager) app.getSystemService(CameraManager.class);
        // Camera "0" has empty characteristics, and the torch state is read back from the shadow.
        shadowOf(manager).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        FlashLight light = FlashLight.getInstance();
        light.open();
        assertTrue(shadowOf(manager).getTorchMode("0"));
        light.close();
        assertFalse(shadowOf(manager).getTorchMode("0"));
    }

    @Test
    public void thisPackageIsTheAssistantVariant() {
        assertEquals(AppTargetConfig.assistant_android.ordinal(), AppTarget.INSTANCE.getTarget());
        assertFalse(AppJudge.INSTANCE.isHwqApp());
    }
}

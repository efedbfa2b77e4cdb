package app.screenshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore.Images.ImageColumns;
import android.provider.MediaStore.Images.Media;

import app.core.common.AppHolder;
import app.util.EventBusUtil;

import com.zenvivo.tellus.flutter.event.EventExternalStorage;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A new screenshot in MediaStore reaches the listener once, while the app is in front. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScreenshotObserverTest {
    /** MediaStore's image table: rows newest first, and a change notice for each new row. */
    public static class Images extends ContentProvider {
        final List<Object[]> rows = new ArrayList<>();

        @Override public boolean onCreate() { return true; }

        @Override
        public Uri insert(Uri uri, ContentValues v) {
            rows.add(0, new Object[]{v.get(ImageColumns.DATA), v.get(ImageColumns.DATE_TAKEN),
                    v.get(ImageColumns.WIDTH), v.get(ImageColumns.HEIGHT)});
            Uri row = ContentUris.withAppendedId(uri, rows.size());
            getContext().getContentResolver().notifyChange(row, null);
            return row;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] row : rows) cursor.addRow(row);
            return cursor;
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private Application app;
    private final List<String> screenshots = new ArrayList<>();
    private final List<EventExternalStorage> permissionAsks = new ArrayList<>();

    @Subscribe
    public void onEvent(EventExternalStorage event) {
        permissionAsks.add(event);
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppHolder.init(app);
        Robolectric.setupContentProvider(Images.class, "media");
        // The app is in front: its activity tops the first task and its process is foreground.
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, "MainActivity");
        shadowOf(am).setTasks(Collections.singletonList(task));
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = app.getPackageName();
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf(am).setProcesses(Collections.singletonList(process));
        ScreenshotObserverManager manager = ScreenshotObserverManager.newInstance();
        manager.registerObservers(app);
        manager.mListener = screenshots::add;
        EventBusUtil.registerIfAbsent(this);
    }

    @After
    public void tearDown() {
        EventBusUtil.unregisterIfPresent(this);
        ScreenshotObserverManager.release();
    }

    private void insert(String path) {
        ContentValues values = new ContentValues();
        values.put(ImageColumns.DATA, path);
        values.put(ImageColumns.DATE_TAKEN, System.currentTimeMillis());
        values.put(ImageColumns.WIDTH, 1080);
        values.put(ImageColumns.HEIGHT, 2340);
        app.getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, values);
    }

    @Test
    public void aNewScreenshotIsReportedOnce() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        insert("/sdcard/Pictures/Screenshots/Screenshot_1.png");
        app.getContentResolver().notifyChange(Media.EXTERNAL_CONTENT_URI, null);
        insert("/sdcard/DCIM/Camera/IMG_2.jpg");
        assertEquals(Collections.singletonList("/sdcard/Pictures/Screenshots/Screenshot_1.png"), screenshots);

        ScreenshotObserverManager.release();
        insert("/sdcard/Pictures/Screenshots/Screenshot_3.png");
        assertEquals(1, screenshots.size());
    }

    @Test
    public void withoutTheReadPermissionTheChangeAsksForIt_andTheGrantPathReportsIt() {
        insert("/sdcard/Pictures/Screenshots/截屏_1.png");
        assertTrue(screenshots.isEmpty());
        assertEquals(1, permissionAsks.size());
        EventExternalStorage ask = permissionAsks.get(0);
        assertEquals(Media.EXTERNAL_CONTENT_URI, ask.contentUri);

        // What MainActivity does once READ/WRITE_EXTERNAL_STORAGE are granted.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ScreenshotObserverManager.newInstance().onMediaChange(ask.contentUri, ask.seleChange);
        assertEquals(Collections.singletonList("/sdcard/Pictures/Screenshots/截屏_1.png"), screenshots);
    }
}

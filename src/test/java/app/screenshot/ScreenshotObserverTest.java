/*
 * Checks that MainActivity passes each new screenshot path in MediaStore's image table to Dart
 * exactly once, and only while it is alive and holds the read permission. Images serves the table:
 * each insert records a row and sends a change notice. MainActivity's observer is expected to
 * answer that notice by querying the rows and sending the path on the "CommonMethodChannel"
 * channel. setUp installs the provider and a foreground task and process before it builds the
 * activity. Each test inserts rows through insert() and compares what screenshots() collects from
 * the Flutter view's recorded invocations.
 */
package app.screenshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;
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

import com.client.app.flutter.FlutterViewHolder;
import com.zenvivo.tellus.MainActivity;

import io.flutter.view.FlutterView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A new screenshot in MediaStore reaches Dart once, through the listener that MainActivity sets. */
@RunWith(RobolectricTestRunner.class)
public class ScreenshotObserverTest {
    /** MediaStore's image table: rows newest first, and a change notice for each new row. */
    public static class Images extends ContentProvider {
        /**
         * Values in the order DATA, DATE_TAKEN, WIDTH, HEIGHT, newest at index 0; the provider
         * instance owns the list for the whole test.
         */
        final List<Object[]> rows = new ArrayList<>();

        @Override public boolean onCreate() { return true; }

        @Override
        public Uri insert(Uri uri, ContentValues v) {
            // Inserting at the front keeps the newest row first, so a reader taking the first row
            // sees the latest insert.
            rows.add(0, new Object[]{v.get(ImageColumns.DATA), v.get(ImageColumns.DATE_TAKEN),
                    v.get(ImageColumns.WIDTH), v.get(ImageColumns.HEIGHT)});
            // The id is the row count after the insert, so the first insert gets id 1, the second
            // id 2, and so on.
            Uri row = ContentUris.withAppendedId(uri, rows.size());
            // The notice is for the new row's URI, which lies under the table URI, so observers
            // registered on the table with descendants are told of it.
            getContext().getContentResolver().notifyChange(row, null);
            return row;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // MatrixCursor.addRow needs exactly one value per column, so the caller's projection
            // must name these four columns in this order; selection, its arguments and sort order
            // are ignored, and every query returns all rows newest first.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] row : rows) cursor.addRow(row);
            return cursor;
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private Application app;
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // "media" is MediaStore's authority, so the resolver sends Media.EXTERNAL_CONTENT_URI
        // calls to Images.
        Robolectric.setupContentProvider(Images.class, "media");
        // The app is in front: its activity tops the first task and its process is foreground.
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, MainActivity.class);
        shadowOf(am).setTasks(Collections.singletonList(task));
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = app.getPackageName();
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf(am).setProcesses(Collections.singletonList(process));
        // setup() takes the activity through create, start and resume; the provider and the
        // foreground state are already in place by then.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
    }

    @After
    public void tearDown() {
        // A test that has already destroyed the activity sets controller to null, so it is not
        // destroyed twice.
        if (controller != null) controller.pause().stop().destroy();
    }

    private void insert(String path) {
        ContentValues values = new ContentValues();
        values.put(ImageColumns.DATA, path);
        values.put(ImageColumns.DATE_TAKEN, System.currentTimeMillis());
        values.put(ImageColumns.WIDTH, 1080);
        values.put(ImageColumns.HEIGHT, 2340);
        app.getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, values);
        // Change notices reach observers through the main looper, so it is run until idle before
        // the caller checks for results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The paths that reached Dart as CommonMethodChannel onScreenshot calls. */
    private static List<Object> screenshots() {
        List<Object> paths = new ArrayList<>();
        // Each recorded call has a channel, method and arguments; only onScreenshot calls count,
        // and their arguments are collected in call order.
        for (FlutterView.Invocation call : FlutterViewHolder.INSTANCE.getFlutterView().getInvocations()) {
            if (call.channel.equals("CommonMethodChannel") && call.method.equals("onScreenshot")) {
                paths.add(call.arguments);
            }
        }
        return paths;
    }

    @Test
    public void eachNewScreenshotReachesDartOnce() {
        // The permission is granted before the first insert, so the observer can read each row as
        // it arrives.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        insert("/sdcard/Pictures/Screenshots/Screenshot_20240501.png");
        // A notice with no new row; since the expected list holds the first path once, the
        // repeated notice must not report it again.
        app.getContentResolver().notifyChange(Media.EXTERNAL_CONTENT_URI, null);
        // A camera photo outside the Screenshots folder, which must not be reported.
        insert("/sdcard/DCIM/Camera/IMG_2.jpg");
        insert("/sdcard/Pictures/Screenshots/截屏_0502.jpg");
        shadowOf(Looper.getMainLooper()).idle();
        List<Object> expected = List.of("/sdcard/Pictures/Screenshots/Screenshot_20240501.png",
                "/sdcard/Pictures/Screenshots/截屏_0502.jpg");
        // Two screenshot inserts and one camera insert produce the two screenshot paths in insert
        // order.
        assertEquals(expected, screenshots());

        // the screen is gone: its observers with it
        controller.pause().stop().destroy();
        // Nulling the controller stops tearDown from destroying the activity a second time.
        controller = null;
        insert("/sdcard/Pictures/Screenshots/Screenshot_3.png");
        // The list is unchanged after destroy, so no observer is left to report the third
        // screenshot.
        assertEquals(expected, screenshots());
    }

    @Test
    public void withoutTheReadPermissionTheScreenAsksForIt_andTheGrantReportsIt() {
        // No permission has been granted in this test, so the insert may not be reported.
        insert("/sdcard/Pictures/Screenshots/截屏_1.png");
        assertTrue(screenshots().isEmpty());
        // The activity is expected to have asked for the read permission itself; the request holds
        // the code and permissions it used.
        ShadowActivity.PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
        assertTrue(List.of(request.requestedPermissions).contains(Manifest.permission.READ_EXTERNAL_STORAGE));

        shadowOf(app).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // The result is handed to the activity with the request's own code and permissions, all
        // marked granted, as the platform would do after the user agrees.
        controller.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        shadowOf(Looper.getMainLooper()).idle();
        // After the grant the screenshot inserted before it is reported, so the activity reads the
        // stored rows once it has the permission.
        assertEquals(List.of("/sdcard/Pictures/Screenshots/截屏_1.png"), screenshots());
    }
}

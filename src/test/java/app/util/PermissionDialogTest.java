/*
 * Checks PermissionUtil.checkNeverAskAgain against a plain AppCompatActivity. With the camera
 * permission never granted and no rationale to show, the call returns true and shows
 * CommonDialogFragment with the given message, but only when that message is not empty. The
 * dialog's right button opens the app's settings page and closes the dialog. The left button only
 * hands the dialog's type to its resultListener and closes it. When a rationale is to be shown,
 * the call returns false and shows nothing.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.evtanix.personal.common.R;
import com.zenvivo.common.widget.dialog.CommonDialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** A permission denied for good offers the common dialog, whose right button opens the app's settings. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PermissionDialogTest {
    /**
     * The single permission that both tests check.
     */
    private static final String[] CAMERA = {Manifest.permission.CAMERA};
    private AppCompatActivity activity;

    @Before
    public void setUp() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before setup() because AppCompatActivity refuses to create itself
        // without an AppCompat theme.
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
        activity = controller.setup().get();
    }

    private CommonDialogFragment shownDialog() {
        // Fragment transactions run on the main looper, so it is idled before the fragment manager
        // is asked for the dialog; a null result means no dialog is showing.
        shadowOf(Looper.getMainLooper()).idle();
        return (CommonDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("");
    }

    @Test
    public void theRightButtonOpensTheAppsSettingsPage() {
        // No grant and no rationale count as denied for good, so the call returns true and queues
        // the dialog.
        assertTrue(PermissionUtil.INSTANCE.checkNeverAskAgain(activity, CAMERA, "请打开相机权限"));
        View view = shownDialog().requireView();
        // The message passed in is shown as the dialog's content, next to the two fixed button
        // labels.
        assertEquals("请打开相机权限", ((TextView) view.findViewById(R.id.tvDialogContent)).getText().toString());
        assertEquals("去授权", ((TextView) view.findViewById(R.id.btnConfirm)).getText().toString());
        assertEquals("取消", ((TextView) view.findViewById(R.id.btnCancel)).getText().toString());

        view.findViewById(R.id.btnConfirm).performClick();
        // The confirm click starts one activity, the app's details page in system settings, with
        // the package as a "package:" URI.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals("package:" + activity.getPackageName(), intent.getDataString());
        // The dialog is gone after the click.
        assertNull(shownDialog());
    }

    @Test
    public void theLeftButtonOnlyReportsAndCloses_andNoDialogWithoutMessageOrWhenARationaleShows() {
        PermissionUtil.INSTANCE.checkNeverAskAgain(activity, CAMERA, "m");
        CommonDialogFragment dialog = shownDialog();
        List<String> results = new ArrayList<>();
        // The listener is replaced after the dialog exists, so it records exactly what the cancel
        // button reports.
        dialog.resultListener = results::add;
        // The pinned colour id finds the app's dialog background.
        assertEquals(0x66000000, activity.getResources().getColor(R.color.dialogBG));
        dialog.requireView().findViewById(R.id.btnCancel).performClick();
        assertEquals(List.of(""), results); // the builder's fromType
        assertNull(shownDialog());
        // Cancel starts no activity, unlike the confirm button.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Denied for good but no message: true, no dialog.
        assertTrue(PermissionUtil.INSTANCE.checkNeverAskAgain(activity, CAMERA, ""));
        assertNull(shownDialog());
        // A rationale to show means not denied for good: false, no dialog.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        // With a rationale to show, the permission does not count as denied for good, and no
        // dialog is queued.
        assertFalse(PermissionUtil.INSTANCE.checkNeverAskAgain(activity, CAMERA, "m"));
        assertNull(shownDialog());
    }
}

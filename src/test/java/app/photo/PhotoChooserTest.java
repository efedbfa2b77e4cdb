/*
 * Checks that "choosePic" on "CommonMethodChannel" ends with a file path sent back to Dart, or ""
 * when the pick or crop is cancelled. The test subscribes itself to EventBus in MainActivity's
 * place, so the channel's EventChoosePic event starts choosePhoto on PhotoChooser or, with flyme
 * set, on NewPhotoChooser. The intent the chooser starts is taken from the host's shadow, and its
 * result is fed back through result(). writeOutput plays the gallery or crop screen by writing a
 * JPEG where the request's "output" extra points. Every reply lands in answers in order, so each
 * test asserts the whole sequence.
 */
package app.photo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import app.core.common.AppHolder;
import app.flutter.channel.CommonMethodChannelManager;
import app.net2.DeepLinkHandler;
import app.net2.PushMessageHandler;
import app.util.EventBusUtil;

import com.client.app.flutter.FlutterViewHolder;
import com.client.app.module.photo.chooser.NewPhotoChooser;
import com.zenvivo.tellus.flutter.event.EventChoosePic;
import com.zenvivo.tellus.framework.BaseActivity;

import io.flutter.plugin.common.MethodChannel;
import io.flutter.view.FlutterView;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Flutter's "choosePic" answers the chosen file's path, or "" when the pick or its crop is cancelled. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PhotoChooserTest {
    /**
     * The Uri returned as the picked gallery item in each result.
     */
    private static final Uri GALLERY_IMAGE = Uri.parse("content://media/external/images/media/7");
    /**
     * Replies in arrival order, including error codes and "notImplemented", so a reply of the
     * wrong kind shows up in the list comparison.
     */
    private final List<Object> answers = new ArrayList<>();
    private FlutterView view;
    private BaseActivity host;
    private ShadowActivity activity;
    private PhotoChooser chooser;
    private NewPhotoChooser flymeChooser;
    /**
     * Chooses the chooser in both the event handler and result(); a test must set it before its
     * first choosePic.
     */
    private boolean flyme;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        AppHolder.init(app);
        view = new FlutterView(app, null, null);
        FlutterViewHolder.INSTANCE.bind(view);
        CommonMethodChannelManager.Companion.getInstance().register();
        ActivityController<BaseActivity> controller = Robolectric.buildActivity(BaseActivity.class);
        // The theme is set on the activity before setup() runs onCreate, since it must be in place
        // before the views are created.
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
        host = controller.setup().get();
        activity = shadowOf(host);
        // MainActivity's initPicHandlers.
        chooser = new PhotoChooser(host, new PushMessageHandler());
        flymeChooser = new NewPhotoChooser(host, new DeepLinkHandler());
        // Lets this object's @Subscribe method receive EventChoosePic; tearDown unregisters it so
        // a later test's events never reach an old instance.
        EventBusUtil.registerIfAbsent(this);
    }

    @After
    public void tearDown() {
        EventBusUtil.unregisterIfPresent(this);
    }

    /** MainActivity's onEventChoosePic. */
    @Subscribe
    public void onEventChoosePic(EventChoosePic event) {
        if (flyme) flymeChooser.choosePhoto(); else chooser.choosePhoto();
    }

    /** MainActivity's onActivityResult. */
    private void result(ShadowActivity.IntentForResult request, int resultCode, Intent data) {
        // The request code is passed back from the captured request, so the chooser matches the
        // result to the request it made.
        if (flyme) flymeChooser.onActivityResult(request.requestCode, resultCode, data);
        else chooser.onActivityResult(request.requestCode, resultCode, data);
    }

    private ShadowActivity.IntentForResult choosePic() {
        // The reply may arrive only after a later activity result, so it is collected in answers
        // rather than returned.
        view.callFromDart("CommonMethodChannel", "choosePic", null, new MethodChannel.Result() {
            @Override public void success(Object result) { answers.add(result); }
            @Override public void error(String code, String message, Object details) { answers.add(code); }
            @Override public void notImplemented() { answers.add("notImplemented"); }
        });
        // The intent the chooser started for a result, or null when none was started.
        return activity.getNextStartedActivityForResult();
    }

    /** The gallery or the crop screen writes the image where the request asked. */
    private static String writeOutput(ShadowActivity.IntentForResult request) throws Exception {
        // "output" is the key of MediaStore.EXTRA_OUTPUT.
        Uri output = request.intent.getParcelableExtra("output");
        try (FileOutputStream out = new FileOutputStream(new File(output.getPath()))) {
            // A 600x600 bitmap compressed as JPEG at quality 90 gives the chooser a real image
            // file to find.
            Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The encoded path is returned; the plain chooser's answer equals it, while the flyme
        // chooser's answer equals its decoded form.
        return output.getEncodedPath();
    }

    @Test
    public void aPickAnswersTheChosenFilesPath() throws Exception {
        ShadowActivity.IntentForResult pick = choosePic();
        // The pick intent asks the gallery to crop by itself ("crop" is "true") and to write to
        // its output Uri.
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("true", pick.intent.getStringExtra("crop"));
        // The file exists before the result arrives, so the chooser answers its path and starts no
        // crop screen.
        String path = writeOutput(pick);
        result(pick, Activity.RESULT_OK, new Intent().setData(GALLERY_IMAGE));
        assertEquals(List.of(path), answers);
    }

    @Test
    public void withoutAPickedFileItCrops_andACancelledCropAnswersEmpty() throws Exception {
        ShadowActivity.IntentForResult pick = choosePic();
        // No file was written to the pick's output, so the chooser falls back to cropping the
        // returned Uri.
        result(pick, Activity.RESULT_OK, new Intent().setData(GALLERY_IMAGE));
        ShadowActivity.IntentForResult crop = activity.getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(GALLERY_IMAGE, crop.intent.getData());
        // A cancelled crop answers "", the first entry.
        result(crop, Activity.RESULT_CANCELED, null);

        result(choosePic(), Activity.RESULT_OK, new Intent().setData(GALLERY_IMAGE));
        crop = activity.getNextStartedActivityForResult();
        String path = writeOutput(crop);
        // The crop result carries no data: the path answered is the crop's output file, written
        // just before.
        result(crop, Activity.RESULT_OK, null);
        // A cancelled pick answers "" at once, with no crop started.
        result(choosePic(), Activity.RESULT_CANCELED, null);
        assertEquals(List.of("", path, ""), answers);
    }

    @Test
    public void onFlymeThePickIsCroppedAndTheCroppedPathAnswered() throws Exception {
        flyme = true;
        // On flyme the picked Uri always goes to a crop screen; no output file is written for the
        // pick.
        result(choosePic(), Activity.RESULT_OK, new Intent().setData(GALLERY_IMAGE));
        ShadowActivity.IntentForResult crop = activity.getNextStartedActivityForResult();
        String path = writeOutput(crop);
        result(crop, Activity.RESULT_OK, null);
        result(choosePic(), Activity.RESULT_CANCELED, null);
        // The flyme chooser answers the decoded path, then "" for the cancelled pick.
        assertEquals(List.of(Uri.decode(path), ""), answers);
    }
}

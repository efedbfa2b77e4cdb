/*
 * Drives the photo chooser against a Robolectric activity and records each PhotoCropCallback call
 * in order. choosePhoto starts a pick request, and a successful pick result starts a crop request
 * on the picked URI. The crop result is then answered through the callback.
 */
package com.client.app.module.photo.chooser;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import app.photo.PhotoCropCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/** Flyme's chooser: pick, then crop; every pick ends in exactly one callback call. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NewPhotoChooserTest {
    /**
     * Each callback call appends one entry: the cropped file's path on success and the literal
     * "error" on failure, so one assertion checks both order and count.
     */
    private final List<String> answers = new ArrayList<>();
    private ShadowActivity activity;
    private NewPhotoChooser chooser;

    @Before
    public void setUp() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        activity = shadowOf(host);
        chooser = new NewPhotoChooser(host, new PhotoCropCallback() {
            @Override public void onCropped(Uri cropUri) { answers.add(cropUri.getPath()); }
            @Override public void onCropError(String error) { answers.add("error"); }
        });
    }

    /** Picks a gallery image; returns the crop request that follows. */
    private ShadowActivity.IntentForResult pickImage() {
        chooser.choosePhoto();
        // getNextStartedActivityForResult consumes the request it returns, so each call sees only
        // what was started since the previous one.
        ShadowActivity.IntentForResult pick = activity.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Passing back the pick's own request code with an image URI as data is what moves the
        // chooser on to cropping that URI.
        chooser.onActivityResult(pick.requestCode, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        ShadowActivity.IntentForResult crop = activity.getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals("content://media/external/images/media/7", crop.intent.getDataString());
        return crop;
    }

    @Test
    public void aCropAnswersTheCroppedFile_aCancelAnError_otherRequestsNothing() {
        ShadowActivity.IntentForResult crop = pickImage();
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A successful crop answers with the path of the file named in EXTRA_OUTPUT.
        chooser.onActivityResult(crop.requestCode, Activity.RESULT_OK, null);
        // The final assertion holds exactly three entries, so this result for a request code the
        // test never took from the chooser adds nothing.
        chooser.onActivityResult(1, Activity.RESULT_CANCELED, null);
        // Cancelling the crop of a second pick answers "error".
        chooser.onActivityResult(pickImage().requestCode, Activity.RESULT_CANCELED, null);
        // Cancelling the pick itself, before any crop starts, also answers "error".
        chooser.choosePhoto();
        chooser.onActivityResult(activity.getNextStartedActivityForResult().requestCode, Activity.RESULT_CANCELED, null);
        assertEquals(List.of(output.getPath(), "error", "error"), answers);
    }
}

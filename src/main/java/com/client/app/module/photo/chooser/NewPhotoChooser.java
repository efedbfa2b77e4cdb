package com.client.app.module.photo.chooser;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import app.photo.PhotoCropCallback;

import java.io.File;

/**
 * The photo chooser for Flyme devices, whose gallery ignores crop extras on a pick: it picks a
 * gallery image first, then crops it to a square 600x600 JPEG in a separate step. The host
 * activity forwards its results to onActivityResult; every pick ends in one callback call.
 */
public final class NewPhotoChooser {
    public static final int PICK_REQUEST_CODE = 1000;
    public static final int CROP_REQUEST_CODE = 2000;

    public final Activity mActivity;
    public final PhotoCropCallback callback;
    public Uri cropUri;

    public NewPhotoChooser(Activity activity, PhotoCropCallback callback) {
        this.mActivity = activity;
        this.callback = callback;
    }

    public void choosePhoto() {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            mActivity.startActivityForResult(intent, PICK_REQUEST_CODE);
        } catch (Exception e) {
            callback.onCropError(String.valueOf(e));
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != PICK_REQUEST_CODE && requestCode != CROP_REQUEST_CODE) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            callback.onCropError("cancelled");
        } else if (requestCode == CROP_REQUEST_CODE) {
            callback.onCropped(cropUri);
        } else if (data == null || data.getData() == null) {
            callback.onCropError("no image");
        } else {
            startCrop(data.getData());
        }
    }

    private void startCrop(Uri uri) {
        cropUri = Uri.fromFile(new File(mActivity.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                System.currentTimeMillis() + ".jpg"));
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 600);
        intent.putExtra("outputY", 600);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        try {
            mActivity.startActivityForResult(intent, CROP_REQUEST_CODE);
        } catch (Exception e) {
            callback.onCropError(String.valueOf(e));
        }
    }
}

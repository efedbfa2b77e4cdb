/*
 * Lets the user pick a gallery image, asking the picker to crop it square to 600×600 JPEG and
 * write it into a new file under the app's external pictures directory, then reports that file's
 * path through PhotoChooseCallback. choosePhoto starts the pick, and the owning activity must
 * forward its results to onActivityResult, which opens and decodes the output file. If that file
 * cannot be opened after a successful pick, startCrop sends the picked image's URI to a separate
 * crop activity with its own output file, whose result returns through the same onActivityResult
 * under cropRequestCode. photoUri and cropUri carry the output locations between these calls.
 */
package app.photo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import app.util.LogUtil;
import app.util.StringUtils;
import app.flutter.channel.CommonMethodChannelManager;

import com.zenvivo.tellus.framework.BaseActivity;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public final class PhotoChooser {
    public final BaseActivity mActivity;
    public final PhotoChooseCallback callback;
    /**
     * Output file for the pick; choosePhoto sets it before the picker starts, and onActivityResult
     * reads from it.
     */
    public Uri photoUri;
    public Uri cropUri;
    /**
     * Fixed at 1000 and 2000 in the constructor; onActivityResult uses them to tell a pick result
     * from a crop result, so the activity must not use them for other requests.
     */
    public final int pickRequestCode;
    public final int cropRequestCode;

    public PhotoChooser(BaseActivity mActivity, PhotoChooseCallback mPhotoChooseCallBack) {
        Intrinsics.checkParameterIsNotNull(mActivity, "mActivity");
        Intrinsics.checkParameterIsNotNull(mPhotoChooseCallBack, "mPhotoChooseCallBack");
        this.mActivity = mActivity;
        this.callback = mPhotoChooseCallBack;
        this.pickRequestCode = 1000;
        this.cropRequestCode = 2000;
    }

    public final void choosePhoto() {
        try {
            // getExternalFilesDir can return null when external storage is unavailable; the next
            // line then throws, and the catch below handles it.
            File file = this.mActivity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            String filesPath = file.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg";

            LogUtil.info("xx_upload_pic", "PersonalDataActivity--choosePhoto: filesPath = " + filesPath);
            this.photoUri = Uri.fromFile(new File(filesPath));
            LogUtil.info("xx_upload_pic", "PersonalDataActivity--choosePhoto: fileUri = " + this.photoUri);
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 600);
            intent.putExtra("outputY", 600);
            intent.putExtra("scale", true);
            intent.putExtra("return-data", false);
            // The picker writes its cropped image to photoUri instead of returning bitmap data
            // (return-data is false), so the result has to be read back from that file.
            intent.putExtra("output", this.photoUri);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            intent.putExtra("noFaceDetection", true);
            this.mActivity.startActivityForResult(intent, this.pickRequestCode);
        } catch (Exception e) {
            LogUtil.info("xx", "PersonalDataActivity--choosePhoto: exception = " + e);
            // On any failure the Flutter side is completed with an empty path, and the callback is
            // not invoked.
            CommonMethodChannelManager.Companion.getInstance().completeChoosePic("");
        }

    }

    /**
     * Results whose request code is neither pickRequestCode nor cropRequestCode are ignored,
     * whatever their result code.
     */
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A non-OK result of a pick or a crop reports an error.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == this.pickRequestCode) {
                try {
                    // Opening and decoding the file checks that the picker actually wrote it; a
                    // missing file throws an IOException, which leads to the crop fallback. The
                    // decoded bitmap is discarded.
                    try (InputStream stream = this.mActivity.getContentResolver().openInputStream(this.photoUri)) {
                        BitmapFactory.decodeStream(stream);
                    }
                    // A null or empty encoded path returns without calling either callback method.
                    if (!StringUtils.isNotEmpty(this.photoUri != null ? this.photoUri.getEncodedPath() : null)) {
                        return ;
                    }

                    this.callback.onPhotoChosen(this.photoUri.getEncodedPath());
                } catch (IOException e) {
                    e.printStackTrace();
                    // The picker could not write the cropped file, so crop the picked image separately
                    this.startCrop(data != null ? data.getData() : null);
                }
            } else if (requestCode == this.cropRequestCode) {
                try {
                    // Same file check as for the pick, but a failure here reports an error instead
                    // of trying another step.
                    try (InputStream stream = this.mActivity.getContentResolver().openInputStream(this.cropUri)) {
                        BitmapFactory.decodeStream(stream);
                    }
                    if (!StringUtils.isNotEmpty(this.cropUri != null ? this.cropUri.getEncodedPath() : null)) {
                        return ;
                    }

                    this.callback.onPhotoChosen(this.cropUri.getEncodedPath());
                } catch (IOException e) {
                    this.callback.onPhotoError("filed");
                    e.printStackTrace();
                }
            }
        } else if (requestCode == this.pickRequestCode || requestCode == this.cropRequestCode) {
            this.callback.onPhotoError("filed");
        }

    }

    /**
     * Creates a new output file named by the current milliseconds, stores it in cropUri for the
     * crop result, and launches the system crop action with the same square 600×600 JPEG extras
     * that choosePhoto uses. Its result arrives under cropRequestCode.
     */
    public final void startCrop(Uri uri) {
        this.cropUri = Uri.fromFile(new File(this.mActivity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), System.currentTimeMillis() + ".jpg"));
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 600);
        intent.putExtra("outputY", 600);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra("output", this.cropUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        this.mActivity.startActivityForResult(intent, this.cropRequestCode);
    }
}

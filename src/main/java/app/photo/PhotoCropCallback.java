/*
 * Callback pair for a crop: the cropped image's URI, or an error string.
 */
package app.photo;

import android.net.Uri;

public interface PhotoCropCallback {
    void onCropped(Uri cropUri);
    void onCropError(String error);
}

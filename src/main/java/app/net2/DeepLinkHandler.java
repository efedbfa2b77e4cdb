/*
 * Returns a crop result to Flutter through completeChoosePic: the cropped file's path, or an empty
 * string when the crop fails, the Uri is null or it has no path.
 */
package app.net2;

import android.net.Uri;

import app.photo.PhotoCropCallback;
import app.flutter.channel.CommonMethodChannelManager;

public final class DeepLinkHandler implements PhotoCropCallback {

    @Override
    public void onCropped(Uri result) {
        CommonMethodChannelManager instance = CommonMethodChannelManager.Companion.getInstance();
        String str = "";
        if (result != null) {
            String path = result.getPath();
            if (path != null) {
                str = path;
            }
        }
        instance.completeChoosePic(str);
    }

    @Override
    public void onCropError(String message) {
        CommonMethodChannelManager.Companion.getInstance().completeChoosePic("");
    }
}

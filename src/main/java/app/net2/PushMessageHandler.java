/*
 * Passes a chosen photo's path straight to Flutter through completeChoosePic; a choose error sends
 * an empty string instead. The error message must be non-null but is not forwarded.
 */
package app.net2;

import app.photo.PhotoChooseCallback;
import app.flutter.channel.CommonMethodChannelManager;

import kotlin.jvm.internal.Intrinsics;

public final class PushMessageHandler implements PhotoChooseCallback {

    @Override
    public void onPhotoChosen(String path) {
        CommonMethodChannelManager.Companion.getInstance().completeChoosePic(path);
    }

    @Override
    public void onPhotoError(String message) {
        Intrinsics.checkParameterIsNotNull(message, "message");
        CommonMethodChannelManager.Companion.getInstance().completeChoosePic("");
    }
}

/*
 * Forwards soft-keyboard visibility to Flutter as softKeyBoardStatusChange, true when shown and
 * false when hidden; the height is not sent.
 */
package app.net2;

import app.util.KeyboardWatcher;
import app.flutter.channel.CommonMethodChannelManager;

public final class KeyboardStatusListener implements KeyboardWatcher.KeyboardListener {

    @Override
    public void onKeyboardShown(int height) {
        CommonMethodChannelManager.Companion.getInstance().postBooleanMethod("softKeyBoardStatusChange", true);
    }

    @Override
    public void onKeyboardHidden(int height) {
        CommonMethodChannelManager.Companion.getInstance().postBooleanMethod("softKeyBoardStatusChange", false);
    }
}

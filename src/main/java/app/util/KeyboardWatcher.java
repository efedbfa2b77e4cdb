/*
 * Holds the state for keyboard detection. The constructor attaches a KeyboardLayoutListener to the
 * activity's decor view; that listener reads rootView and listener and updates lastVisibleHeight
 * on each layout pass.
 */
package app.util;

import android.app.Activity;
import android.view.View;

public class KeyboardWatcher {
    public int lastVisibleHeight;
    public KeyboardListener listener;
    public View rootView;

    public KeyboardWatcher(Activity activity) {
        this.rootView = activity.getWindow().getDecorView();
        this.rootView.getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardLayoutListener(this));
    }

    public final void setListener(KeyboardListener keyboardListener) {
        this.listener = keyboardListener;
    }

    public static void register(Activity activity, KeyboardListener keyboardListener) {
        // No reference is returned. The watcher stays reachable through the listener registered on
        // the view tree observer.
        new KeyboardWatcher(activity).setListener(keyboardListener);
    }

    public interface KeyboardListener {
        void onKeyboardHidden(int heightChange);

        void onKeyboardShown(int heightChange);
    }
}

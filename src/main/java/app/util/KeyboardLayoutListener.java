package app.util;

import android.graphics.Rect;
import android.view.ViewTreeObserver;

public class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final KeyboardWatcher watcher;

    public KeyboardLayoutListener(KeyboardWatcher keyboardWatcher) {
        this.watcher = keyboardWatcher;
    }

    @Override
    public void onGlobalLayout() {
        // The first layout only records a baseline height. Later changes of 200px or less are
        // ignored and leave the baseline unchanged.
        Rect rect = new Rect();
        this.watcher.getRootView(this.watcher).getWindowVisibleDisplayFrame(rect);
        int i = rect.height();
        System.out.println(""+i);
        KeyboardWatcher keyboardWatcher = this.watcher;
        int i2 = keyboardWatcher.lastVisibleHeight;
        if (i2 == 0) {
            keyboardWatcher.lastVisibleHeight = i;
        } else if (keyboardWatcher.lastVisibleHeight != i) {
            // A change of more than 200px in the visible height counts as the keyboard opening or closing
            if (this.watcher.lastVisibleHeight - i > 200) {
                // Example: with a baseline of 2000 and a visible height of 1200, this reports a
                // shown change of 800, and 1200 becomes the baseline.
                if (this.watcher.getListener(this.watcher) != null) {
                    this.watcher.getListener(this.watcher).onKeyboardShown(this.watcher.lastVisibleHeight - i);
                }
                this.watcher.lastVisibleHeight = i;
            } else if (i - keyboardWatcher.lastVisibleHeight > 200) {
                if (this.watcher.getListener(this.watcher) != null) {
                    this.watcher.getListener(this.watcher).onKeyboardHidden(i - this.watcher.lastVisibleHeight);
                }
                this.watcher.lastVisibleHeight = i;
            }
        }
    }
}

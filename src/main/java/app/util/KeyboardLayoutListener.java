/*
 * Detects the soft keyboard opening and closing. On each global layout pass it compares the
 * window's visible height with the height stored in the shared KeyboardWatcher.
 */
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
        Rect rect = new Rect();
        this.watcher.rootView.getWindowVisibleDisplayFrame(rect);
        int visibleHeight = rect.height();
        System.out.println(""+visibleHeight);
        // A stored height of 0 means no baseline yet, so the first pass only records the current
        // height and fires no callback.
        if (this.watcher.lastVisibleHeight == 0) {
            this.watcher.lastVisibleHeight = visibleHeight;
        } else if (this.watcher.lastVisibleHeight != visibleHeight) {
            // A change of more than 200px in the visible height counts as the keyboard opening or closing
            if (this.watcher.lastVisibleHeight - visibleHeight > 200) {
                if (this.watcher.listener != null) {
                    this.watcher.listener.onKeyboardShown(this.watcher.lastVisibleHeight - visibleHeight);
                }
                // The baseline moves only on a change beyond 200px, so smaller shifts leave it
                // untouched. For example, going from 1920 to 1100 reports "shown" with 820, and
                // 1100 becomes the new baseline.
                this.watcher.lastVisibleHeight = visibleHeight;
            } else if (visibleHeight - this.watcher.lastVisibleHeight > 200) {
                if (this.watcher.listener != null) {
                    this.watcher.listener.onKeyboardHidden(visibleHeight - this.watcher.lastVisibleHeight);
                }
                this.watcher.lastVisibleHeight = visibleHeight;
            }
        }
    }
}

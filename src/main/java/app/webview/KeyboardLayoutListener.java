/*
 * Relays global layout events of the content view to a ViewportAdjuster.
 */
package app.webview;

import android.view.ViewTreeObserver;

public class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final ViewportAdjuster adjuster;

    public KeyboardLayoutListener(ViewportAdjuster adjuster) {
        this.adjuster = adjuster;
    }

    @Override
    public void onGlobalLayout() {
        // Only the first callback records the content height, which is the size restored later;
        // every callback then runs the adjustment.
        if (ViewportAdjuster.isFirstLayout(this.adjuster)) {
            ViewportAdjuster viewportAdjuster = this.adjuster;
            ViewportAdjuster.setOriginalHeight(viewportAdjuster, ViewportAdjuster.getContentView(viewportAdjuster).getHeight());
            ViewportAdjuster.setFirstLayout(this.adjuster, false);
        }
        ViewportAdjuster.onLayoutChanged(this.adjuster);
    }
}

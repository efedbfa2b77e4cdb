/*
 * Keeps the activity's content above the soft keyboard by resizing the content view to the
 * window's visible frame. attach creates an instance whose constructor registers a
 * KeyboardLayoutListener on the content view. That listener stores the first measured height and
 * then calls adjustContentHeight on every layout pass, reaching the fields through the static
 * accessors.
 */
package app.webview;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.widget.FrameLayout;

public class ViewportAdjuster {
    public Activity activity;
    public FrameLayout.LayoutParams contentParams;
    public View contentView;
    public boolean firstLayout = true;
    /**
     * This starts at 0, so the first pass with a nonzero visible height always sets a height.
     */
    public int lastVisibleHeight;
    public int originalHeight;
    public int statusBarHeight;

    public static void attach(Activity activity) {
        // The instance stays reachable only through the listener that its constructor registers.
        new ViewportAdjuster(activity);
    }

    public ViewportAdjuster(Activity activity) {
        // The platform status bar height in pixels is added back when shrinking on KitKat or
        // later.
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        this.statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);
        this.activity = activity;
        // The first child of android.R.id.content is the activity's own layout, so attach must run
        // after the activity has set its content.
        this.contentView = ((FrameLayout) activity.findViewById(android.R.id.content)).getChildAt(0);
        this.contentView.getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardLayoutListener(this));
        this.contentParams = (FrameLayout.LayoutParams) this.contentView.getLayoutParams();
    }

    public static boolean isFirstLayout(ViewportAdjuster adjuster) {
        return adjuster.firstLayout;
    }

    public static View getContentView(ViewportAdjuster adjuster) {
        return adjuster.contentView;
    }

    public static void onLayoutChanged(ViewportAdjuster adjuster) {
        adjuster.adjustContentHeight();
    }

    public static boolean setFirstLayout(ViewportAdjuster adjuster, boolean firstLayout) {
        adjuster.firstLayout = firstLayout;
        return firstLayout;
    }

    public static int setOriginalHeight(ViewportAdjuster adjuster, int originalHeight) {
        adjuster.originalHeight = originalHeight;
        return originalHeight;
    }

    // Shrinks the content to the visible area while the soft keyboard covers more than a quarter of the screen.
    public final void adjustContentHeight() {
        int newHeight;
        int usableHeight = getVisibleHeight();
        if (usableHeight != this.lastVisibleHeight) {
            int totalHeight = this.contentView.getRootView().getHeight();
            int heightDifference = totalHeight - usableHeight;
            // The keyboard counts as open when it hides more than a quarter of the root. For
            // example, a root of 2000 and a visible height of 1200 differ by 800, which is above
            // 500. With a 60 px status bar on KitKat or later, the height becomes 2000 - 800 + 60
            // = 1260.
            if (heightDifference > totalHeight / 4) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    newHeight = totalHeight - heightDifference + this.statusBarHeight;
                } else {
                    newHeight = totalHeight - heightDifference;
                }
                this.contentParams.height = newHeight;
            } else {
                this.contentParams.height = this.originalHeight;
            }
            this.contentView.requestLayout();
            // Because the visible height is stored here, the extra layout pass caused by
            // requestLayout leaves the size unchanged.
            this.lastVisibleHeight = usableHeight;
        }
    }

    public final int getVisibleHeight() {
        Rect r = new Rect();
        this.contentView.getWindowVisibleDisplayFrame(r);
        // Height of the window area that is still visible, which excludes the part the keyboard
        // covers.
        return r.bottom - r.top;
    }
}

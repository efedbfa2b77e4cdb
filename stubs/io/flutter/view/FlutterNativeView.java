// Stand-in for the Flutter engine's FlutterNativeView (the engine is a host program not served here).
package io.flutter.view;

import android.content.Context;

/** The engine side of a FlutterView. With no engine it only knows whether it has been destroyed. */
public class FlutterNativeView {
    private volatile boolean attached = true;

    public FlutterNativeView(Context context) {
    }

    public boolean isAttached() {
        return attached;
    }

    public void destroy() {
        attached = false;
    }
}

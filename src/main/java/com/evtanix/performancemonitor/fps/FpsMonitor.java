package com.evtanix.performancemonitor.fps;

import android.content.Context;

/**
 * The FPS meter: a counter's readings are shown by the {@link Director}'s view.
 */
public class FpsMonitor {
    /** Holds the view the readings go to. */
    public static class Director {
        public final FpsLineView fpsContentView;

        public Director(Context context) {
            fpsContentView = new FpsLineView(context);
        }
    }
}

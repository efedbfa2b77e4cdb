package com.evtanix.performancemonitor.blockmonitor;

import android.content.Context;
import android.os.Looper;

import com.evtanix.performancemonitor.PerformanceMonitor;

/**
 * Switches the main looper's message timing on and off: while started, the main Looper prints
 * each message's start and end to {@link LooperMonitor}.
 */
public final class BlockCanary {
    private static BlockCanary sInstance;
    private boolean mMonitorStarted = false;

    /** The one instance; the monitor reads its settings from the monitor context, not from here. */
    public static synchronized BlockCanary install(Context context) {
        if (sInstance == null) {
            sInstance = new BlockCanary();
        }
        return sInstance;
    }

    public void start() {
        if (mMonitorStarted) {
            return;
        }
        // The internals read their thresholds from the context when first built.
        BlockCanaryInternals.setContext(PerformanceMonitor.getPMContext());
        BlockCanaryInternals.getInstance();
        Looper.getMainLooper().setMessageLogging(BlockCanaryInternals.getMonitor());
        mMonitorStarted = true;
    }

    public void stop() {
        if (!mMonitorStarted) {
            return;
        }
        Looper.getMainLooper().setMessageLogging(null);
        BlockCanaryInternals.getMonitor().stopSamplers();
        mMonitorStarted = false;
    }

    public boolean getmMonitorStarted() {
        return mMonitorStarted;
    }
}

/*
 * Lazily creates two background HandlerThreads, one per getter, and hands out a Handler on each so
 * that posted work runs off the main thread.
 */
package com.evtanix.performancemonitor.blockmonitor;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * The monitor's two background threads: one for timed sampling, one for writing records.
 */
public final class HandlerThreadFactory {
    private static Handler timerThreadHandler;
    private static Handler writeLogThreadHandler;

    private static Handler newHandler(String name) {
        HandlerThread thread = new HandlerThread(name);
        // Started before getLooper, which waits until the thread has prepared its Looper.
        thread.start();
        return new Handler(thread.getLooper());
    }

    /**
     * Synchronized so that concurrent first calls create only one thread, and later calls return
     * the same Handler.
     */
    public static synchronized Handler getTimerThreadHandler() {
        if (timerThreadHandler == null) {
            timerThreadHandler = newHandler("monitor-timer");
        }
        return timerThreadHandler;
    }

    public static synchronized Handler getWriteLogThreadHandler() {
        if (writeLogThreadHandler == null) {
            writeLogThreadHandler = newHandler("monitor-write-log");
        }
        return writeLogThreadHandler;
    }
}

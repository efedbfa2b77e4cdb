package com.evtanix.performancemonitor.anr;

import android.os.Looper;

/**
 * An ANR as a throwable: the message gives how long the main thread stalled, the stack trace is
 * the main thread's at the moment it was caught.
 */
public class ANRError extends Error {
    public final long duration;

    private ANRError(String message, long duration) {
        super(message);
        this.duration = duration;
    }

    public static ANRError forMainThread(long duration) {
        ANRError error = new ANRError("Application Not Responding for at least " + duration + " ms.", duration);
        error.setStackTrace(Looper.getMainLooper().getThread().getStackTrace());
        return error;
    }

    @Override
    public synchronized Throwable fillInStackTrace() {
        // The watchdog's own stack says nothing; the main thread's is set instead.
        return this;
    }
}

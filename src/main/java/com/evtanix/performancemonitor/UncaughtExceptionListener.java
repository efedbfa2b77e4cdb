package com.evtanix.performancemonitor;

/**
 * Told of each uncaught exception before the monitor records it.
 */
public interface UncaughtExceptionListener {
    void uncaughtException(Thread thread, Throwable throwable);
}

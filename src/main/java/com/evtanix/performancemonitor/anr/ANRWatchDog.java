package com.evtanix.performancemonitor.anr;

import android.os.Handler;
import android.os.Looper;

import app.monitor.anr.InterruptionLogListener;
import app.monitor.anr.ThrowingAnrListener;
import app.monitor.anr.WatchDogResetTask;
import app.monitor.anr.ZeroAnrInterceptor;

/**
 * A thread that posts a reset task to the main thread, waits the timeout and, if the task has
 * not run by then, reports the main thread as not responding (once, until it runs again).
 */
public class ANRWatchDog extends Thread {
    public interface ANRListener {
        void onAppNotResponding(ANRError error);
    }

    public interface InterruptionListener {
        void onInterrupted(InterruptedException exception);
    }

    /** Given the stall so far, returns how much longer to wait before reporting; 0 reports now. */
    public interface ANRInterceptor {
        long intercept(long duration);
    }

    /** Milliseconds the main thread owes since the reset task was posted; 0 once it has run. */
    public volatile long _tick = 0;
    public volatile boolean _reported = false;

    private final int timeoutInterval;
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private final Runnable ticker = new WatchDogResetTask(this);
    private ANRListener anrListener = new ThrowingAnrListener();
    private final ANRInterceptor anrInterceptor = new ZeroAnrInterceptor();
    private final InterruptionListener interruptionListener = new InterruptionLogListener();

    public ANRWatchDog(int timeoutInterval) {
        super("|ANR-WatchDog|");
        this.timeoutInterval = timeoutInterval;
    }

    public ANRWatchDog setANRListener(ANRListener listener) {
        anrListener = listener;
        return this;
    }

    @Override
    public void run() {
        long interval = timeoutInterval;
        while (!isInterrupted()) {
            boolean answered = _tick == 0;
            _tick += interval;
            if (answered) {
                uiHandler.post(ticker);
            }
            try {
                Thread.sleep(interval);
            } catch (InterruptedException e) {
                interruptionListener.onInterrupted(e);
                return;
            }
            if (_tick != 0 && !_reported) {
                long more = anrInterceptor.intercept(_tick);
                if (more > 0) {
                    interval = more;
                    continue;
                }
                anrListener.onAppNotResponding(ANRError.forMainThread(_tick));
                interval = timeoutInterval;
                _reported = true;
            }
        }
    }
}

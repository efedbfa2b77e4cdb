package com.evtanix.performancemonitor.anr;

import android.app.ActivityManager;
import android.content.Context;
import android.os.FileObserver;
import android.os.Process;

import java.util.List;

import app.monitor.anr.AnrTraceFileObserver;

/**
 * Watches the system's ANR trace directory; when a trace is written, asks the system whether
 * this process is the one not responding.
 */
public class AnrFileObserver {
    public interface AnrTraceListener {
        void anrHappened(ActivityManager.ProcessErrorStateInfo info);
    }

    private final Context context;
    private final AnrTraceListener listener;
    private AnrTraceFileObserver observer;

    public AnrFileObserver(Context context, AnrTraceListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void startWatching() {
        observer = new AnrTraceFileObserver(this, "/data/anr/", FileObserver.CLOSE_WRITE);
        observer.startWatching();
    }

    /** Passes on this process's NOT_RESPONDING entries, if any. */
    public void filiterAnr() {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.ProcessErrorStateInfo> errors = manager.getProcessesInErrorState();
        if (errors == null) {
            return;
        }
        for (ActivityManager.ProcessErrorStateInfo info : errors) {
            if (info.condition == ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING && info.pid == Process.myPid()) {
                listener.anrHappened(info);
            }
        }
    }
}

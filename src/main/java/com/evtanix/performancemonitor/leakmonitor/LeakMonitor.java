/*
 * Starts leak watching once per process: it first uploads leak logs left in the leak directory,
 * then creates a dedicated thread and LeakWatcher, and hands every destroyed activity to that
 * watcher through lifecycle callbacks. Only onActivityDestroyed does any work.
 */
package com.evtanix.performancemonitor.leakmonitor;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import com.evtanix.performancemonitor.CommonInfo;
import com.evtanix.performancemonitor.PMLog;
import com.evtanix.performancemonitor.SubmitHistoryInfo;

/**
 * The leak monitor: each destroyed activity is watched by a {@link LeakWatcher} on its own
 * thread. Starts once per process, after uploading the leak log of earlier runs.
 */
public class LeakMonitor {
    public static LeakWatcher sLeakWatcher;
    private static boolean started = false;

    public static synchronized void start(Application application) {
        if (started) {
            return;
        }
        // Set before the work below, so a second call returns at once even if this one fails
        // partway.
        started = true;
        SubmitHistoryInfo.submitStackTraces(application, CommonInfo.ROOT_PATH + LeakWatcher.DIR_PATH);
        HandlerThread thread = new HandlerThread("monitor-leak");
        thread.start();
        // Assigned before the callbacks are registered, so the watcher exists when the first
        // destroy arrives; its checks are posted to this thread.
        sLeakWatcher = new LeakWatcher(new Handler(thread.getLooper()));
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityDestroyed(Activity activity) {
                // Runs on the main thread; watch only records a weak reference and, when idle,
                // posts the delayed check to the leak thread.
                sLeakWatcher.watch(activity);
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
        PMLog.i("LEAK_MONITOR", "LeakMonitor start");
    }

    /**
     * True once start has been called, whether or not that call finished.
     */
    public static boolean getLeakStatus() {
        return started;
    }
}

/*
 * Reacts to a watchdog ANR by bumping a persisted counter, then defers the actual handling to the
 * log-writing handler thread through AnrWatchDogEventTask, so the calling thread only updates the
 * counter and posts.
 */
package app.monitor.anr;

import android.os.Handler;

import com.evtanix.performancemonitor.PMLog;
import com.evtanix.performancemonitor.anr.ANRError;
import com.evtanix.performancemonitor.anr.ANRWatchDog;
import com.evtanix.performancemonitor.anr.AnrMonitor;
import com.evtanix.performancemonitor.blockmonitor.HandlerThreadFactory;
import com.evtanix.performancemonitor.utils.SPUtils;

public final class AnrWatchDogListener implements ANRWatchDog.ANRListener {

    @Override
    public void onAppNotResponding(ANRError error) {
        // Read-then-write of the anr_limit int in the performance_config preferences, defaulting
        // to 0, so the first ANR stores 1 and the third stores 3.
        int limit = SPUtils.getIntSPValue(AnrMonitor.mContext, "performance_config",
                "anr_limit", 0);
        SPUtils.saveIntSPValue(AnrMonitor.mContext, "performance_config", "anr_limit",
                limit + 1);
        PMLog.i("ANR_MONITOR", "AnrWatchDog onAppNotResponding");
        Handler handler = HandlerThreadFactory.getWriteLogThreadHandler();
        handler.post(new AnrWatchDogEventTask(this, error));
    }
}

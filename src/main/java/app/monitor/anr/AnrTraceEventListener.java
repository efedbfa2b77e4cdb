/*
 * Receives ANR notices from AnrFileObserver, logs them under the ANR_MONITOR tag, and hands the
 * ProcessErrorStateInfo on to the shared AnrMonitor.anrCanaryInternals for handling.
 */
package app.monitor.anr;

import android.app.ActivityManager;

import com.evtanix.performancemonitor.PMLog;
import com.evtanix.performancemonitor.anr.AnrFileObserver;
import com.evtanix.performancemonitor.anr.AnrMonitor;

public final class AnrTraceEventListener implements AnrFileObserver.AnrTraceListener {
    @Override
    public void anrHappened(ActivityManager.ProcessErrorStateInfo info) {
        PMLog.i("ANR_MONITOR", "AnrTrace anrHappened");
        AnrMonitor.anrCanaryInternals.handleAnrTraceEvent(info);
    }
}

/*
 * Both entry points flatten their source into one text, then share report, which fills an AnrInfo,
 * shows it to the listener and writes it on the calling thread.
 */
package com.evtanix.performancemonitor.anr;

import android.app.ActivityManager;

import com.evtanix.performancemonitor.AnrCatchListener;
import com.evtanix.performancemonitor.InfoWriter;
import com.evtanix.performancemonitor.PerformanceMonitor;
import com.evtanix.performancemonitor.utils.MonitorUtil;
import com.evtanix.performancemonitor.utils.NetWorkManager;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Turns an ANR caught by the watchdog or by the trace-file observer into a saved record.
 */
public class AnrCanaryInternals {
    public void handleAnrTraceEvent(ActivityManager.ProcessErrorStateInfo info) {
        report("trace", info.shortMsg + "\r\n" + info.longMsg + "\r\n" + info.stackTrace);
    }

    public void handleAnrWatchDogEvent(ANRError error) {
        // printStackTrace writes the message giving the stall length, then the main thread's stack
        // that ANRError set.
        StringWriter writer = new StringWriter();
        error.printStackTrace(new PrintWriter(writer));
        report("watchdog", writer.toString());
    }

    private void report(String type, String stack) {
        AnrInfo info = new AnrInfo();
        info.anrType = type;
        info.anrTime = MonitorUtil.getTimeString();
        info.anrStack = MonitorUtil.sunStringByLimit(new StringBuffer(stack));
        info.networkType = NetWorkManager.getNetWorkType(AnrMonitor.mContext);
        info.cbasInfo = PerformanceMonitor.getPMContext().provideCBASInfo();
        AnrCatchListener listener = PerformanceMonitor.getAnrCatchListener();
        // The listener is optional; when present it runs before the save, so it sees the record
        // but cannot stop it being written.
        if (listener != null) {
            listener.catchAnr(info);
        }
        InfoWriter.save(info);
    }
}

/*
 * Wraps one MonitorInfo as a Runnable, so that saving it through InfoWriter.save can be posted to
 * and run on another thread.
 */
package app.monitor;

import com.evtanix.performancemonitor.InfoWriter;
import com.evtanix.performancemonitor.MonitorInfo;

public final class MonitorInfoSaveTask implements Runnable {
    public final MonitorInfo monitorInfo;

    public MonitorInfoSaveTask(MonitorInfo monitorInfo) {
        this.monitorInfo = monitorInfo;

    }

    @Override
    public void run() {
        InfoWriter.save(monitorInfo);
    }
}

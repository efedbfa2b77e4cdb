/*
 * Carries one ANRError so that AnrMonitor.anrCanaryInternals.handleAnrWatchDogEvent runs for it on
 * whichever thread the task is posted to.
 */
package app.monitor.anr;

import com.evtanix.performancemonitor.anr.ANRError;
import com.evtanix.performancemonitor.anr.AnrMonitor;

public class AnrWatchDogEventTask implements Runnable {
    public final AnrWatchDogListener listener;
    public final ANRError error;

    public AnrWatchDogEventTask(AnrWatchDogListener listener, ANRError error) {
        this.listener = listener;
        this.error = error;
    }

    @Override
    public void run() {
        AnrMonitor.anrCanaryInternals.handleAnrWatchDogEvent(error);
    }
}

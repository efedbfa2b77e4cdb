/*
 * Logs a warning under the ANRWatchdog tag with the exception's message when the watchdog reports
 * an interruption, and does nothing else.
 */
package app.monitor.anr;

import android.util.Log;

import com.evtanix.performancemonitor.anr.ANRWatchDog;

public final class InterruptionLogListener implements ANRWatchDog.InterruptionListener {
    @Override
    public void onInterrupted(InterruptedException exception) {
        Log.w("ANRWatchdog", "Interrupted: " + exception.getMessage());
    }
}

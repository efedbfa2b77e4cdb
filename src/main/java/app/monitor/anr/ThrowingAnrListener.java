/*
 * Rethrows every ANRError it receives, so the ANR surfaces as an unchecked throwable on the thread
 * that notifies the listener.
 */
package app.monitor.anr;

import com.evtanix.performancemonitor.anr.ANRError;
import com.evtanix.performancemonitor.anr.ANRWatchDog;

public final class ThrowingAnrListener implements ANRWatchDog.ANRListener {
    @Override
    public void onAppNotResponding(ANRError error) {
        throw error;
    }
}

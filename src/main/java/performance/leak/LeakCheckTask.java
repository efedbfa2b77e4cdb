/*
 * Runs one leak-check pass on a watcher by polling its tracked objects and then checking them. It
 * posts itself again on the watcher's handler after CHECK_DELAY_MILLIS while leak monitoring is on
 * and keys remain.
 */
package performance.leak;

import com.evtanix.performancemonitor.leakmonitor.LeakMonitor;
import com.evtanix.performancemonitor.leakmonitor.LeakWatcher;

public class LeakCheckTask implements Runnable {
   public final LeakWatcher watcher;

   public LeakCheckTask(LeakWatcher watcher) {
      this.watcher = watcher;
   }

   @Override
   public void run() {
      watcher.pollAllObjects();
      watcher.check();
      // Once mKeys is empty or monitoring is off, the task is not posted again and the cycle ends.
      if (LeakMonitor.getLeakStatus() && watcher.mKeys.size() != 0) {
         watcher.mLeakHandler.postDelayed(this, LeakWatcher.CHECK_DELAY_MILLIS);
      }
   }
}

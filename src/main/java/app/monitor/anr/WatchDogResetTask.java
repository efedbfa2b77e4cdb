/*
 * When run, sets the given watchdog's _tick field to 0 and its _reported flag to false, on
 * whichever thread executes the task.
 */
package app.monitor.anr;

import com.evtanix.performancemonitor.anr.ANRWatchDog;

public class WatchDogResetTask implements Runnable {
    public final ANRWatchDog watchDog;

    public WatchDogResetTask(ANRWatchDog watchDog) {
        this.watchDog = watchDog;
    }

    @Override
    public void run() {
        watchDog._tick = 0;
        watchDog._reported = false;
    }
}

/*
 * Captures one block's start and end times so the block can be reported later on another thread;
 * running the task calls the LooperMonitor's blockListener.onBlockEvent with those two values.
 */
package app.monitor.block;

import com.evtanix.performancemonitor.blockmonitor.LooperMonitor;

public class BlockEventTask implements Runnable {

    public final LooperMonitor monitor;
    public final long startTime;
    public final long endTime;

    public BlockEventTask(LooperMonitor monitor, long startTime, long endTime) {
        this.monitor = monitor;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    @Override
    public void run() {
        monitor.blockListener.onBlockEvent(startTime, endTime);
    }
}

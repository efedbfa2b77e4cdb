/*
 * Base for work repeated on the shared timer handler thread. start posts a runnable that calls
 * onTick and reposts itself every interval milliseconds, until stop clears the running flag and
 * removes any pending post. A runnable set with setTask before start is used instead of a lazily
 * created PeriodicTaskRunnable.
 */
package app.monitor.block;

import com.evtanix.performancemonitor.blockmonitor.HandlerThreadFactory;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class PeriodicMonitorTask {

    public AtomicBoolean running = new AtomicBoolean(false);

    public Runnable task = null;

    public long interval = 100L;

    public PeriodicMonitorTask(long interval) {
        this.interval = interval;
    }

    public void setTask(Runnable task) {
        this.task = task;
    }

    public boolean isRunning() {
        return running.get();
    }

    public void start() {
        // A second start while running is ignored, so it never adds a parallel loop.
        if (running.get()) {
            return;
        }
        running.set(true);

        if (task == null) {
            task = new PeriodicTaskRunnable();
        }
        // Removing before posting leaves exactly one pending copy of the task on the handler.
        HandlerThreadFactory.getTimerThreadHandler().removeCallbacks(task);
        HandlerThreadFactory.getTimerThreadHandler().post(task);
    }

    public void stop() {
        if (!running.get()) {
            return;
        }

        running.set(false);
        HandlerThreadFactory.getTimerThreadHandler().removeCallbacks(task);
    }

    public abstract void onTick();


    class PeriodicTaskRunnable implements Runnable {

        public PeriodicTaskRunnable() {

        }

        @Override
        public void run() {
            onTick();
            // After stop the flag is false, so a tick already in progress finishes but does not
            // reschedule.
            if (running.get()) {
                HandlerThreadFactory.getTimerThreadHandler().postDelayed(task, interval);
            }
        }

    }
}

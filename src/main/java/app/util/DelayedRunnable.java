/*
 * When run, fires the timeout callback of the timer held by the given TimeoutTask.
 */
package app.util;

public class DelayedRunnable implements Runnable {
    public final TimeoutTask timeoutTask;

    public DelayedRunnable(TimeoutTask timeoutTask) {
        this.timeoutTask = timeoutTask;
    }

    @Override
    public void run() {
        this.timeoutTask.timer.getCallback().onTimeout();
    }
}

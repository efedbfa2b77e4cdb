/*
 * Runnable that PrepareAndStartTask posts after starting playback; it calls updateProgress on that
 * task's manager.
 */
package app.player.task;

public final class ResetNestedTask implements Runnable {
    public final PrepareAndStartTask task;

    @Override
    public final void run() {
        task.manager.updateProgress();
    }

    public ResetNestedTask(PrepareAndStartTask task) {
        this.task = task;
    }
}

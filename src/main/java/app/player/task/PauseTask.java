/*
 * Posted runnable that calls the manager's updateProgress with true on the thread that runs it.
 */
package app.player.task;

public final class PauseTask implements Runnable {
    public final AudioPlayerManager manager;

    @Override
    public final void run() {
        manager.updateProgress(true);
    }

    public PauseTask(AudioPlayerManager manager) {
        this.manager = manager;
    }
}

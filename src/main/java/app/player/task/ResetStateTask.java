package app.player.task;

/**
 * Reports the manager's progress and starts its 50 ms progress ticks.
 */
public final class ResetStateTask implements Runnable {
    public final AudioPlayerManager manager;

    @Override
    public final void run() {
        manager.updateProgress(false);
    }

    public ResetStateTask(AudioPlayerManager manager) {
        this.manager = manager;
    }
}

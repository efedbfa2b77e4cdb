package app.player.task;

/**
 * Stops the manager's playback and resets it when the task runs.
 */
public final class StopTask implements Runnable {
    public final AudioPlayerManager manager;

    @Override
    public final void run() {
        manager.stopAndReset();
    }

    public StopTask(AudioPlayerManager manager) {
        this.manager = manager;
    }
}

package app.player.task;

/**
 * Reports the manager's progress and starts its 50 ms progress ticks.
 */
public final class StartProgressTask implements Runnable {
    public final AudioPlayerManager manager;

    @Override
    public final void run() {
        manager.updateProgress(false);
    }

    public StartProgressTask(AudioPlayerManager manager) {
        this.manager = manager;
    }
}

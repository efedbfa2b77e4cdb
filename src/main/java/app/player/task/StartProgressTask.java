package app.player.task;

/**
 * Refreshes progress on the manager through its default-argument entry point.
 */
public final class StartProgressTask implements Runnable {
    public final AudioPlayerManager manager;

    @Override
    public final void run() {
        manager.updateProgress();
    }

    public StartProgressTask(AudioPlayerManager manager) {
        this.manager = manager;
    }
}

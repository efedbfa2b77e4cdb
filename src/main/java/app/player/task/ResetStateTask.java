package app.player.task;

/**
 * Refreshes progress on the manager through its default-argument entry point.
 */
public final class ResetStateTask implements Runnable {
    public final AudioPlayerManager manager;

    @Override
    public final void run() {
        AudioPlayerManager.updateProgressOfDefault(manager, false, 1, null);
    }

    public ResetStateTask(AudioPlayerManager manager) {
        this.manager = manager;
    }
}

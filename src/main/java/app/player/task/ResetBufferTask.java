package app.player.task;

/**
 * Reports the manager's progress and starts its 50 ms progress ticks.
 */
public final class ResetBufferTask implements Runnable {
    public final AudioPlayerManager manager;

    @Override
    public final void run() {
        manager.updateProgress(false);
    }

    public ResetBufferTask(AudioPlayerManager manager) {
        this.manager = manager;
    }
}

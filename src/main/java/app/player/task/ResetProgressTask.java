/*
 * Runnable that calls the manager's no-argument updateProgress when it runs.
 */
package app.player.task;

public final class ResetProgressTask implements Runnable {
    public final AudioPlayerManager manager;

    @Override
    public final void run() {
        manager.updateProgress();
    }

    public ResetProgressTask(AudioPlayerManager manager) {
        this.manager = manager;
    }
}

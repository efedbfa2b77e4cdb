/*
 * Runnable that defers the manager's stopAndReset to whichever thread executes it.
 */
package app.player.task;

public final class ReleaseTask implements Runnable {
    public final AudioPlayerManager manager;

    @Override
    public final void run() {
        manager.stopAndReset();
    }

    public ReleaseTask(AudioPlayerManager manager) {
        this.manager = manager;
    }
}

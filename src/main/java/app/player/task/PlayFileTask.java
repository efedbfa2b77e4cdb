/*
 * Runnable that keeps a manager and a file path so AudioPlayerManager.playOf(manager, path) runs
 * later, on whichever thread executes it.
 */
package app.player.task;

public final class PlayFileTask implements Runnable {
    public final AudioPlayerManager manager;
    public final String audioFilePath;

    @Override
    public final void run() {
        AudioPlayerManager.playOf(manager, audioFilePath);
    }

    public PlayFileTask(AudioPlayerManager manager, String audioFilePath) {
        this.manager = manager;
        this.audioFilePath = audioFilePath;
    }
}

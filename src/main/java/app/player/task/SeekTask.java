package app.player.task;

/**
 * Defers a seek on the manager; the stored duration and file path are passed through unchanged.
 */
public final class SeekTask implements Runnable {
    public final AudioPlayerManager manager;
    public final int duration;
    public final String filePath;

    @Override
    public final void run() {
        manager.seekTo(duration, filePath);
    }

    public SeekTask(AudioPlayerManager manager, int duration, String filePath) {
        this.manager = manager;
        this.duration = duration;
        this.filePath = filePath;
    }
}

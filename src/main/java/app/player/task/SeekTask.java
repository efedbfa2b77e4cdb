package app.player.task;

/**
 * Defers a seek on the manager; the stored position and file path are passed through unchanged.
 */
public final class SeekTask implements Runnable {
    public final AudioPlayerManager manager;
    public final int position;
    public final String filePath;

    @Override
    public final void run() {
        manager.seekTo(position, filePath);
    }

    public SeekTask(AudioPlayerManager manager, int position, String filePath) {
        this.manager = manager;
        this.position = position;
        this.filePath = filePath;
    }
}

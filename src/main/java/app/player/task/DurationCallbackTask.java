/*
 * Runnable that reports progress at full length to the manager's callback, passing the duration as
 * both arguments, for example onProgress(5000, 5000); it does nothing if no callback is set.
 */
package app.player.task;

public final class DurationCallbackTask implements Runnable {
    public final AudioPlayerManager manager;
    public final int duration;

    @Override
    public final void run() {
        AudioPlayerManager.PlaybackCallback callback = AudioPlayerManager.peekCallback(manager);
        if (callback != null) {
            callback.onProgress(duration, duration);
        }
    }

    public DurationCallbackTask(AudioPlayerManager manager, int duration) {
        this.manager = manager;
        this.duration = duration;
    }
}

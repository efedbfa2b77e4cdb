package app.flutter.channel;

/**
 * Tells Flutter the file player's new state ("notifyPlayState": 0 playing, 1 paused, 2 stopped,
 * 3 error, 7 destroyed). Posted to the main thread by AudioMethodChannelManager.
 */
public final class PlayStateTask implements Runnable {
    public final AudioMethodChannelManager manager;
    public final int state;

    @Override
    public final void run() {
        if (manager.getChannel() != null) {
            manager.getChannel().invokeMethod("notifyPlayState", state);
        }
    }

    public PlayStateTask(AudioMethodChannelManager manager, int state) {
        this.manager = manager;
        this.state = state;
    }
}

package app.flutter.channel;

/**
 * Tells Flutter a player event ("notifyPlayEvent"); the file player's one event is its duration
 * in ms, once the file is prepared. Posted to the main thread by AudioMethodChannelManager.
 */
public final class PlayEventTask implements Runnable {
    public final AudioMethodChannelManager manager;
    public final int event;

    @Override
    public final void run() {
        if (manager.getChannel() != null) {
            manager.getChannel().invokeMethod("notifyPlayEvent", event);
        }
    }

    public PlayEventTask(AudioMethodChannelManager manager, int event) {
        this.manager = manager;
        this.event = event;
    }
}

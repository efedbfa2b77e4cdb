package app.player.task;

import android.media.MediaPlayer;

import app.util.HandlerUtil;

/**
 * Starts playback: registers with focus tracking, starts any player, reapplies the stored speed,
 * sets state 0, notifies listeners.
 */
public final class PrepareAndStartTask implements Runnable {
    public final AudioPlayerManager manager;

    @Override
    public final void run() {
        AudioFocusHelper.INSTANCE.requestAudioFocus(manager);
        MediaPlayer player = AudioPlayerManager.getPlayer(manager);
        if (player != null) {
            player.start();
        }
        manager.setSpeed(AudioPlayerManager.getSpeed(manager));
        AudioPlayerManager.assignState(manager, 0);
        AudioPlayerManager.notifyStateOf(manager);
        // Posted rather than run inline, so the refresh happens after this task returns.
        HandlerUtil.post(new ResetNestedTask(this));
    }

    public PrepareAndStartTask(AudioPlayerManager manager) {
        this.manager = manager;
    }
}

/*
 * Runnable that applies a playback speed to the manager's MediaPlayer and records that speed in
 * the manager. It works only on API 23 or later, where PlaybackParams exists.
 */
package app.player.task;

import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;

public final class SetSpeedTask implements Runnable {
    public final AudioPlayerManager manager;
    public final float speed;

    @Override
    public final void run() {
        // On older API levels, when there is no player, or when the player is not playing, neither
        // the player nor the stored speed changes.
        if (Build.VERSION.SDK_INT >= 23 && AudioPlayerManager.getPlayer(manager) != null) {
            MediaPlayer player = AudioPlayerManager.getPlayer(manager);
            if (player == null) {
                throw new NullPointerException();
            }

            if (player.isPlaying()) {
                player = AudioPlayerManager.getPlayer(manager);
                if (player != null) {
                    MediaPlayer currentPlayer = AudioPlayerManager.getPlayer(manager);
                    PlaybackParams params;
                    if (currentPlayer != null) {
                        PlaybackParams playbackParams = currentPlayer.getPlaybackParams();
                        if (playbackParams != null) {
                            // setSpeed on the player's current params keeps their other settings,
                            // such as pitch, and returns the same params object.
                            params = playbackParams.setSpeed(speed);
                        } else {
                            params = null;
                        }
                    } else {
                        params = null;
                    }

                    player.setPlaybackParams(params);
                }

                // The speed is recorded only after it has been applied to a playing player, so the
                // stored value follows the last speed actually set during playback.
                AudioPlayerManager.assignSpeed(manager, speed);
            }

        }
    }

    public SetSpeedTask(AudioPlayerManager manager, float speed) {
        this.manager = manager;
        this.speed = speed;
    }
}

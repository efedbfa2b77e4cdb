/*
 * Runnable that stops the player's track, marks it finished, notifies the status callback, and
 * then abandons audio focus.
 */
package app.player.task;

import android.media.AudioTrack;

import com.zenvivo.tellus.framework.audio.AudioTrackStatus;

public final class AudioTrackStopTask implements Runnable {
    public final AudioTrackPlayer player;

    @Override
    public final void run() {
        AudioTrack track = AudioTrackPlayer.getAudioTrack(player);
        if (track != null) {
            // Unlike the play task, an exception from stop() is not caught here, so it would skip
            // the status update and the focus release.
            track.stop();
        }

        AudioTrackPlayer.setStatus(player, AudioTrackStatus.MEDIA_STATUS_FINISH);
        AudioTrackPlayer.StatusCallback callback = AudioTrackPlayer.getCallback(player);
        if (callback != null) {
            callback.onStatusChanged(AudioTrackPlayer.getStatus(player));
        }

        AudioFocusHelper.INSTANCE.abandonAudioFocus(player);
    }

    public AudioTrackStopTask(AudioTrackPlayer player) {
        this.player = player;
    }
}

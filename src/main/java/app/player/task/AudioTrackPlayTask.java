/*
 * Runnable that requests audio focus for an AudioTrackPlayer and starts its track, then marks the
 * player as playing and notifies its status callback.
 */
package app.player.task;

import android.media.AudioTrack;

import app.util.LogUtil;

import com.zenvivo.tellus.framework.audio.AudioTrackStatus;

public final class AudioTrackPlayTask implements Runnable {
    public final AudioTrackPlayer player;

    @Override
    public final void run() {
        AudioFocusHelper.INSTANCE.requestAudioFocus(player);

        try {
            AudioTrack track = AudioTrackPlayer.getAudioTrack(player);
            // If the player has no track or play() throws, the failure is only logged; the status
            // is still set to playing and the callback still fires.
            if (track != null) {
                track.play();
            }
        } catch (Exception e) {
            LogUtil.info("xx_flutter", "AudioTrackPlayerManager--play: e = " + e);
        }

        AudioTrackPlayer.setStatus(player, AudioTrackStatus.MEDIA_STATUS_PLAYING);
        AudioTrackPlayer.StatusCallback callback = AudioTrackPlayer.getCallback(player);
        if (callback != null) {
            callback.onStatusChanged(AudioTrackPlayer.getStatus(player));
        }

    }

    public AudioTrackPlayTask(AudioTrackPlayer player) {
        this.player = player;
    }
}

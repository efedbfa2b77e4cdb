/*
 * Runnable that streams a ByteBuffer's backing array into the player's AudioTrack in chunks the
 * size of the player's minimum buffer. Each pass checks whether the source is used up or the
 * track's play state is STOPPED, so a stop issued elsewhere ends the loop.
 */
package app.player.task;

import android.media.AudioTrack;

import app.util.LogUtil;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;

public final class AudioWriteTask implements Runnable {
    public final AudioTrackPlayer player;
    public final ByteBuffer buffer;

    @Override
    public final void run() {
        // The chunk array is allocated even when buffer is null; with a null buffer the task
        // writes nothing.
        byte[] audioData = new byte[AudioTrackPlayer.getMinBufferSize(player)];
        if (buffer != null) {
            try {
                // array() takes the whole backing array and ignores the buffer's position and
                // limit; it throws for a direct or read-only buffer, and the catch below logs
                // that.
                ByteArrayInputStream audio = new ByteArrayInputStream(buffer.array());

                do {
                    if (audio.available() <= 0) {
                        return;
                    }

                    // Stop feeding data once the track has been stopped
                    AudioTrack audioTrack = AudioTrackPlayer.getAudioTrack(player);
                    if (audioTrack != null && audioTrack.getPlayState() == AudioTrack.PLAYSTATE_STOPPED) {
                        return;
                    }

                    // read returns at most audioData.length bytes. For example, with a 4096-byte
                    // chunk and 10000 bytes of data, the writes are 4096, 4096 and 1808, and the
                    // next pass sees available() as 0 and returns.
                    int readByteCount = audio.read(audioData);
                    if (readByteCount == -1) {
                        LogUtil.info("xx_flutter", "AudioTrackPlayerManager--write: finish");
                        return;
                    }

                    AudioTrack audioTrack2 = AudioTrackPlayer.getAudioTrack(player);
                    if (audioTrack2 != null) {
                        // Only readByteCount bytes are written, so leftover bytes from an earlier,
                        // longer chunk are never sent.
                        audioTrack2.write(audioData, 0, readByteCount);
                    }
                } while(true);
            } catch (Exception e) {
                LogUtil.info("xx_flutter", "AudioTrackPlayerManager--write failed: e: " + e);
            }
        }

    }

    public AudioWriteTask(AudioTrackPlayer player, ByteBuffer buffer) {
        this.player = player;
        this.buffer = buffer;
    }
}

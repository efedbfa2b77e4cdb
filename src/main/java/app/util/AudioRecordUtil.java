/*
 * Probes the microphone by opening an 8 kHz mono 16-bit AudioRecord, starting it and reading one
 * buffer. It counts as available only when recording really starts and the read returns data.
 */
package app.util;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/** Below Android 6 there is no runtime permission: try the microphone to learn if it may be used. */
public final class AudioRecordUtil {
    public static boolean isRecordAvailable() {
        int size = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord record = null;
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, size);
            record.startRecording();
            // A recorder can be constructed yet fail to start, or return an error code from read,
            // so both are checked.
            return record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING
                    && record.read(new byte[size], 0, size) > 0;
        } catch (Exception e) {
            return false;
        } finally {
            // Released on every path once constructed, true result included, so the probe does not
            // keep the microphone.
            if (record != null) {
                record.release();
            }
        }
    }
}

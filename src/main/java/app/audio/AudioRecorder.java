package app.audio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * The room-noise meter: records the microphone (16 kHz, mono, 16-bit) in chunks and keeps the
 * level of the latest chunk in dB (mean power of the samples; silence 0, full scale about 90).
 */
public class AudioRecorder {
    private static final int SAMPLE_RATE = 16000;

    private int chunkSize = 3200;
    private AudioRecord audioRecord;
    private Thread thread;
    private volatile boolean recording;
    private volatile double volume;

    /** The meter needs nothing from the context; it takes the one its callers have. */
    public AudioRecorder(Context context) {
    }

    /** Bytes measured at a time; 3200 is 0.1 s. */
    public void setChunkSize(int chunkSize) {
        this.chunkSize = chunkSize;
    }

    /** Does nothing while recording; if the microphone can't be had, isRecording stays false. */
    public void startRecord() {
        if (recording) {
            return;
        }
        int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, chunkSize));
            audioRecord.startRecording();
            if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                audioRecord.release();
                audioRecord = null;
                return;
            }
        } catch (Exception e) {
            if (audioRecord != null) {
                audioRecord.release();
                audioRecord = null;
            }
            return;
        }
        volume = 0;
        recording = true;
        final AudioRecord record = audioRecord;
        final byte[] buffer = new byte[chunkSize];
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (recording) {
                    int size = record.read(buffer, 0, buffer.length);
                    if (size < 0) {
                        break;
                    }
                    if (size > 1) {
                        volume = decibels(buffer, size);
                    }
                }
            }
        }, "DecibelMeter");
        thread.start();
    }

    public void stopRecord() {
        if (!recording) {
            return;
        }
        recording = false;
        audioRecord.stop();
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        audioRecord.release();
        audioRecord = null;
        thread = null;
    }

    public boolean isRecording() {
        return recording;
    }

    /** The latest chunk's level in dB. */
    public double getVolume() {
        return volume;
    }

    private static double decibels(byte[] pcm, int size) {
        double sum = 0;
        int samples = size / 2;
        for (int i = 0; i < samples * 2; i += 2) {
            int sample = (short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8));
            sum += (double) sample * sample;
        }
        return 10 * Math.log10(1 + sum / samples);
    }
}

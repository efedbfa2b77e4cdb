/*
 * Captures 8 kHz mono 16-bit PCM from the microphone and writes it to a new file in the app's
 * files directory on a background thread. prepare names the file, snapshots the delete setting and
 * starts the hardware, and startRecording reports the outcome through listener.onStart or
 * listener.onError, so a listener must be set before prepare. The write thread runs writeLoop
 * while the volatile recording flag is set, and release clears that flag to end it. Each filled
 * block goes through the VAD and is appended only when the VAD allows it or VAD is off in the
 * config, while volume is updated after every read.
 */
package speech.recognize;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import speech.sdk.SpeechConfig;
import speech.util.Log2;

public class AudioRecorder {

    /**
     * Copied from the config in prepare; deleteFile deletes only when both this snapshot and the
     * current config setting are true.
     */
    public boolean deleteOnStop = true;
    /**
     * Minimum buffer for the same format startRecording uses; if it is an error code, the
     * AudioRecord constructor throws and the catch reports -2005.
     */
    public int bufferSize;
    public File outputFile;
    public Thread thread;

    public Context context;
    public AudioRecord audioRecord;

    /**
     * Volatile because release clears it on the caller's thread while the write thread polls it in
     * both loops of writeLoop.
     */
    public volatile boolean recording;

    /**
     * Written by the write thread after each read and reset to 0 by release.
     */
    public double volume;

    public RecordListener listener;
    public SpeechVad vad;

    public AudioRecorder(Context context, SpeechVad vad) {
        this.context = context;
        bufferSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        this.vad = vad;
    }

    public static void runWriteLoop(AudioRecorder audioRecorder) {
        audioRecorder.writeLoop();
    }

    public double getVolume() {
        return volume;
    }

    public File getOutputFile() {
        return outputFile;
    }

    /**
     * startRecording calls the listener on every path, so setListener must come first.
     */
    public void prepare() {
        outputFile = new File(context.getFilesDir(), createFileName());
        deleteOnStop = SpeechConfig.getInstance().isDeleteFile();
        startRecording();
    }

    public final String createFileName() {
        return "ivr_" + System.currentTimeMillis() + ".wav";
    }

    /**
     * Stops the hardware only while the recording flag is set, and releases any recorder, also one
     * that failed to start. It always clears the flag, which ends writeLoop, and resets volume to 0.
     */
    public void release() {
        if (audioRecord != null) {
            try {
                if (recording) {
                    audioRecord.stop();
                }
                audioRecord.release();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        recording = false;
        volume = 0;
        thread = null;
    }

    public final void startRecording() {
        try {
            // Same rate, channel and encoding as the bufferSize query, so the buffer fits this
            // format.
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            if (audioRecord.getState() == AudioRecord.STATE_UNINITIALIZED) {
                // Returns with recording still false, so no write thread is started.
                listener.onError(-2005, "初始化录音失败");
                return;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            listener.onError(-2005, "初始化录音失败");
            return;
        }

        try {
            audioRecord.startRecording();
        } catch (Exception ex) {
            // recording is still false here, so release skips stop and only frees the recorder.
            release();
            listener.onError(-2005, "初始化录音失败");
            return;
        }

        // On API levels above 23 a recorder that did not enter the recording state reports -2006;
        // on older levels the next check reports -2005 for the same state.
        if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING && Build.VERSION.SDK_INT > 23) {
            release();
            listener.onError(-2006, "开始录音出错");
            return;
        }

        if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            release();
            listener.onError(-2005, "初始化录音失败");
            return;
        }
        // Set before the thread starts so writeLoop's loop condition is already true.
        recording = true;
        startWriteThread();
        listener.onStart();
    }

    public final void startWriteThread() {
        thread = new Thread(new RecordRunnable(this));
        thread.start();
    }

    public final void writeLoop() {
        Log2.i("开始录音，文件路径：" + outputFile.getAbsolutePath());
        FileOutputStream fos = null;
        try {
            // 12800 bytes hold 6400 16-bit samples, which is 0.8 s of audio at 8000 Hz.
            byte[] buffer = new byte[12800];
            fos = new FileOutputStream(outputFile);
            while (recording) {
                int size = 0;
                // Fills one whole block; a negative read result or a cleared flag stops early and
                // leaves size at the bytes actually read.
                while (recording && size < 12800) {
                    int readSize = audioRecord.read(buffer, size, buffer.length - size);
                    if (readSize < 0) {
                        break;
                    }
                    // The copy starts at index 0 and holds only the new bytes, which is the layout
                    // computeVolume indexes from.
                    computeVolume(Arrays.copyOfRange(buffer, size, size + readSize), readSize);
                    size += readSize;
                }
                // A result of 20 lets the block be written; any other result drops it unless VAD
                // is disabled in the config.
                int ret = vad.detect(buffer);
                boolean shouldUpload = ret == 20;
                if (!SpeechConfig.getInstance().isEnableVad()) {
                    shouldUpload = true;
                }
                // size is 0 when recording stopped before any read in this pass, so nothing is
                // written.
                if (size > 0 && shouldUpload) {
                    Log2.i("写入文件");
                    fos.write(buffer, 0, size);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Logs whenever the file exists, but deletes only when the config flag and the deleteOnStop
     * snapshot both allow it.
     */
    public void deleteFile() {
        if (outputFile != null && outputFile.exists()) {
            Log2.i("删除录音文件，文件路径：" + outputFile.getAbsolutePath());
        }
        if (outputFile != null && outputFile.exists() && SpeechConfig.getInstance().isDeleteFile() && deleteOnStop) {
            outputFile.delete();
        }
    }

    /**
     * Reads little-endian 16-bit samples; values of 32768 and up are negative and are folded to
     * 65535 minus the value, so bytes 0x00,0x80 give 32767 and 0xFF,0xFF give 0. The sum is
     * divided by the byte count and by 2, plus 1, then 10·log10 is taken: one sample of 100 in 2
     * bytes gives 100/2/2+1 = 26, about 14.1. A length of 0 gives 0/0, so volume becomes NaN.
     */
    public final void computeVolume(byte[] audioData, int bufferReadResult) {
        double sum = 0;
        for (int i = 0; i < bufferReadResult; i += 2) {
            int v1 = audioData[i] & 0xFF;
            int v2 = audioData[i + 1] & 0xFF;
            int temp = v1 + (v2 << 8);
            if (temp >= 32768) {
                temp = 65535 - temp;
            }
            sum += Math.abs(temp);
        }
        // 声音分贝计算方法
        volume = 10 * Math.log10(sum / bufferReadResult / 2 + 1);
    }

    public void setListener(RecordListener listener) {
        this.listener = listener;
    }
}

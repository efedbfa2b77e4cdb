package voice.collection.session;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import voice.collection.util.Logger;

/**
 * Records the microphone (16 kHz, mono, 16-bit PCM) into a new file in the app's files dir, which
 * AudioSender streams to the server while it grows.
 */
public class AudioRecorder {
    private static final int SAMPLE_RATE = 16000;

    private final Context context;
    private RecorderListener listener;
    private File outputFile;
    private AudioRecord audioRecord;
    private Thread thread;
    private volatile boolean recording;

    public AudioRecorder(Context context) {
        this.context = context;
    }

    public boolean isRecording() {
        return recording;
    }

    public File getOutputFile() {
        return outputFile;
    }

    public void setListener(RecorderListener listener) {
        this.listener = listener;
    }

    /** Tells the listener onRecordReady, or onRecordError with -2005 (set-up) or -2006 (start). */
    public void start() {
        int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        outputFile = new File(context.getFilesDir(), "voice_" + System.currentTimeMillis() + ".pcm");
        FileOutputStream out;
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                fail(-2005, "初始化录音失败");
                return;
            }
            audioRecord.startRecording();
            if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                fail(-2006, "开始录音出错");
                return;
            }
            out = new FileOutputStream(outputFile);
        } catch (Exception e) {
            fail(-2005, "初始化录音失败");
            return;
        }
        recording = true;
        final FileOutputStream file = out;
        final int chunk = Math.max(bufferSize, 3200);
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                writeLoop(file, chunk);
            }
        }, "VoiceRecorder");
        thread.start();
        listener.onRecordReady();
    }

    /** Returns once the last chunk is in the file, so a reader then sees the whole recording. */
    public void stop() {
        if (!recording) {
            return;
        }
        recording = false;
        try {
            audioRecord.stop();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        audioRecord.release();
        audioRecord = null;
        thread = null;
    }

    private void fail(int code, String message) {
        if (audioRecord != null) {
            audioRecord.release();
            audioRecord = null;
        }
        listener.onRecordError(code, message);
    }

    private void writeLoop(FileOutputStream out, int chunk) {
        Logger.logInfo("开始录音，文件路径：" + outputFile.getAbsolutePath());
        byte[] buffer = new byte[chunk];
        try {
            while (recording) {
                int size = audioRecord.read(buffer, 0, buffer.length);
                if (size < 0) {
                    break;
                }
                out.write(buffer, 0, size);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}

package voice.collection.session;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

import voice.collection.UploadSender;
import voice.collection.util.Logger;

/**
 * Streams the recording file to the server while the recorder may still append to it; at its end,
 * once recording is over, tells the complete listener (which sends the end packet).
 */
public class AudioSender {

    /** Told once the whole file has been sent. */
    public interface OnSendCompleteListener {
        void onSendComplete();
    }

    private File file;
    private volatile boolean recording;
    private volatile OnSendCompleteListener completeListener;
    private volatile Thread thread;

    public void setFile(File file) {
        this.file = file;
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
    }

    public void setCompleteListener(OnSendCompleteListener listener) {
        this.completeListener = listener;
    }

    public void start() {
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                send();
            }
        }, "AudioSender");
        thread.start();
    }

    /** Ends the current send at its next step; it tells no listener. */
    public void stop() {
        thread = null;
        completeListener = null;
    }

    private void send() {
        Thread self = Thread.currentThread();
        if (file == null) {
            return;
        }
        Logger.logInfo("开始发送语音数据");
        byte[] buffer = new byte[6400];
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            while (thread == self) {
                // Read the flag first: data written before recording ended is then read below.
                boolean more = recording;
                int size = in.read(buffer);
                if (size > 0) {
                    UploadSender.sendAudio(Arrays.copyOf(buffer, size));
                } else if (more) {
                    Thread.sleep(200);
                } else {
                    OnSendCompleteListener listener = completeListener;
                    if (thread == self && listener != null) {
                        Logger.logInfo("语音数据发送完成");
                        listener.onSendComplete();
                    }
                    return;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}

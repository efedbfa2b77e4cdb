/*
 * Streams the recording file to the server on its own thread while AudioRecorder is still
 * appending to it. sendData reads up to 24576 bytes at a time, sleeps 500 ms whenever it reaches
 * the end while recording is set, and sends each chunk while running is set. Once it hits the end
 * with recording cleared it calls the callback and returns. Fields are volatile because the
 * session sets them on its thread while the send thread reads them.
 */
package speech.recognize;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import speech.sdk.session.SessionRequester;
import speech.util.Log2;

public class VoiceDataSender {

    public Thread thread;
    public volatile boolean running;
    public SendCallback callback;
    public File file;
    public volatile boolean recording;

    public static void runLoop(VoiceDataSender voiceDataSender) {
        voiceDataSender.sendData();
    }

    public void reset() {
        running = false;
        callback = null;
        thread = null;
    }

    public final void sendData() {
        if (file == null) {
            return;
        }
        Log2.i("开始发送语音数据");
        byte[] voiceDataBuffer = new byte[24576];
        // Mode "rw" creates the file if the recorder has not created it yet, so opening does not
        // fail on a missing file.
        try (RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rw")) {
            while (running) {
                // Each read continues from where the previous one stopped, so only bytes appended
                // since are read; -1 means the current end of the file.
                int readSize = randomAccessFile.read(voiceDataBuffer);
                // 录音未结束时等待新数据写入文件
                while (readSize == -1 && recording) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    readSize = randomAccessFile.read(voiceDataBuffer);
                }
                Log2.d("mIsRecording = " + recording);
                // Reached only once recording is over and no unread bytes remain.
                if (readSize == -1 && !recording) {
                    // Read once, as reset() may clear it from another thread.
                    SendCallback finished = callback;
                    if (finished != null) {
                        Log2.i("语音数据发送完成");
                        finished.onSendFinished();
                    }
                    return;
                }
                // The buffer is reused, so an exact copy is sent; a read of 1000 bytes sends a
                // 1000-byte array.
                byte[] readData = new byte[readSize];
                System.arraycopy(voiceDataBuffer, 0, readData, 0, readSize);
                // Rechecked because reset may clear running while the read or the wait was in
                // progress.
                if (running) {
                    SessionRequester.sendAudio(readData);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setFile(File file) {
        this.file = file;
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
        Log2.d("mIsRecording = " + recording);
    }

    /**
     * running is set before the thread starts so the loop in sendData runs; each call starts a new
     * thread.
     */
    public void start() {
        running = true;
        thread = new Thread(new SendRunnable(this));
        thread.start();
    }

    public void setCallback(SendCallback callback) {
        this.callback = callback;
    }

    interface SendCallback {
        void onSendFinished();
    }
}

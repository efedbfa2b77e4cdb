/*
 * Body of AudioRecorder's write thread; runs writeLoop until the recorder's recording flag is
 * cleared.
 */
package speech.recognize;

public class RecordRunnable implements Runnable {

    public final AudioRecorder owner;

    public RecordRunnable(AudioRecorder audioRecorder) {
        this.owner = audioRecorder;
    }

    @Override
    public void run() {
        AudioRecorder.runWriteLoop(owner);
    }
}

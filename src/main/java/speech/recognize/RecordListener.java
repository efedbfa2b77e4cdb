/*
 * Callbacks AudioRecorder uses to report whether the microphone started, or failed with a code and
 * message.
 */
package speech.recognize;

public interface RecordListener {

    void onStart();

    void onError(int error, String message);
}

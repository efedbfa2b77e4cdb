/*
 * Fires after key_speech_timeout seconds of recording; stops recording and posts what 2 with code
 * 23, so the listener gets onEndOfSpeech(23) instead of the 24 a user stop gives.
 */
package speech.recognize;

import java.util.TimerTask;

import speech.util.Log2;

public class RecordTimeoutTask extends TimerTask {

    public final RecognizeSession session;

    public RecordTimeoutTask(RecognizeSession recognizeSession) {
        this.session = recognizeSession;
    }

    @Override
    public void run() {
        Log2.d("录音超时");
        RecognizeSession.stopRecordingOf(session);
        RecognizeSession.postError(session, 2, 23, "结束录音");
    }
}

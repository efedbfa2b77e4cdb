/*
 * Runs when the recognize timeout started in stopRecording expires; it posts what 16, which
 * RecognizeHandler reports as error -2106 with the session's errorMessage as read at handling
 * time, then cancels the session and its recognize timer.
 */
package speech.recognize;

import java.util.TimerTask;

import speech.util.Log2;

public class NetworkTimeoutTask extends TimerTask {

    public final RecognizeSession session;

    public NetworkTimeoutTask(RecognizeSession recognizeSession) {
        this.session = recognizeSession;
    }

    @Override
    public void run() {
        Log2.d("网络请求超时");
        RecognizeSession.postMessage(session, 16, "网络请求超时");
        session.cancelRecording();
        RecognizeSession.cancelRecognizeTimeoutOf(session);
    }
}

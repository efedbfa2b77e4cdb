/*
 * Receives recognition callbacks from CommunicationService and forwards them to the session's
 * handler: partial text as what 1, the final result as what 0, and errors as what 8 after a full
 * cancel. A final result also stops the recognize timeout and closes the remote session with
 * authorization cleared, the same two steps cancelRecording uses, but leaves the recording file
 * and other timers alone.
 */
package speech.recognize;

import speech.callback.RecognizeErrorCallback;
import com.zenvivo.recognize.library.auth.AuthStatus;
import speech.sdk.result.RecognizeResult;
import speech.sdk.session.SessionRequester;
import speech.util.Log2;

public class ResultListener implements RecognizeErrorCallback {

    public final RecognizeSession session;

    public ResultListener(RecognizeSession recognizeSession) {
        this.session = recognizeSession;
    }

    @Override
    public void onPartialResult(String s) {
        Log2.e("当前识别结果：" + s);
        RecognizeSession.postMessage(session, 1, s);
    }

    @Override
    public void onFinalResult(RecognizeResult result) {
        Log2.e("识别结果：" + result);
        RecognizeSession.postMessage(session, 0, result);
        // 最终结果返回之后，取消识别超时计时器
        RecognizeSession.cancelRecognizeTimeoutOf(session);
        SessionRequester.closeSession(0);
        AuthStatus.setAuthorized(false);
    }

    @Override
    public void onError(int code, String message) {
        Log2.d("onHotWordError " + code + "   " + message);
        // Cancelling first means the listener sees the error with recording already false.
        session.cancelRecording();
        RecognizeSession.postError(session, 8, code, message);
    }
}

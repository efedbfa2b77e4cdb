/*
 * Delivers session events to the RecognizeListener on the looper it is given, which
 * RecognizeSession sets to the main looper. The what code picks the callback and the payload type:
 * ErrorInfo for 2, 4 and 8, String for 1 and 16, RecognizeResult for 0, and nothing used for 3.
 * Each branch checks the listener for null, so events arriving with no listener set are dropped,
 * and unknown codes are ignored.
 */
package speech.recognize;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import speech.sdk.result.ErrorInfo;
import speech.sdk.result.RecognizeResult;
import speech.util.Log2;

public class RecognizeHandler extends Handler {

    public final RecognizeSession session;

    public RecognizeHandler(RecognizeSession recognizeSession, Looper looper) {
        super(looper);
        this.session = recognizeSession;
    }

    @Override
    public void handleMessage(Message msg) {
        int what = msg.what;
        // Both codes end in onError; senders use 4 for rejections at start and failed
        // authorization and 8 for failures while a session runs.
        if (what == 4 || what == 8) {
            ErrorInfo errorInfo = (ErrorInfo) msg.obj;
            if (RecognizeSession.getListener(session) != null) {
                RecognizeSession.getListener(session).onError(errorInfo.getCode(), errorInfo.getMessage());
            }
        } else if (what == 16) {
            if (RecognizeSession.getListener(session) != null) {
                String message = (String) msg.obj;
                // Joins the message with a full-width comma and the session's current
                // errorMessage, which the token callbacks set to name the stage that timed out.
                RecognizeSession.getListener(session).onError(-2106, message + "，" + RecognizeSession.getErrorMessage(session));
            }
        } else if (what == 0) {
            RecognizeResult result = (RecognizeResult) msg.obj;
            if (RecognizeSession.getListener(session) != null) {
                RecognizeSession.getListener(session).onFinalResult(result);
            }
        } else if (what == 1) {
            String s = (String) msg.obj;
            if (RecognizeSession.getListener(session) != null) {
                RecognizeSession.getListener(session).onPartialResult(s);
            }
        } else if (what == 2) {
            Log2.i("录音已停止");
            ErrorInfo errorInfo = (ErrorInfo) msg.obj;
            if (RecognizeSession.getListener(session) != null) {
                // For what 2 the ErrorInfo code is the stop reason (23, 24 or the VAD result).
                RecognizeSession.getListener(session).onEndOfSpeech(errorInfo.getCode());
            }
        } else if (what == 3) {
            Log2.i("录音正常开始");
            if (RecognizeSession.getListener(session) != null) {
                RecognizeSession.getListener(session).onReady();
            }
        }
    }
}

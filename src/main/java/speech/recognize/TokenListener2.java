/*
 * Handles the decode token outcome. On a token, unless the session was canceled, it sets the
 * timeout text to the result stage and starts streaming via finishRecognition. Error -2101 is an
 * authorization failure, which cancels and reports through what 4; code 2 only logs that the
 * request is queued, and other codes are ignored.
 */
package speech.recognize;

import speech.callback.TokenCallback;
import speech.util.Log2;

public class TokenListener2 implements TokenCallback {

    public final RecognizeSession session;

    public TokenListener2(RecognizeSession recognizeSession) {
        session = recognizeSession;
    }

    @Override
    public void onTokenReceived(int ret) {
        Log2.e("获得解码令牌");
        if (RecognizeSession.canceled) {
            return;
        }
        RecognizeSession.setErrorMessage(session, "结果超时");
        Log2.d("sIsCanceled  " + RecognizeSession.canceled);
        RecognizeSession.finishRecognitionOf(session);
    }

    @Override
    public void onTokenError(int errorCode) {
        if (errorCode == -2101) {
            Log2.d("权限验证未通过");
            session.cancelRecording();
            RecognizeSession.postError(session, 4, errorCode, "权限验证未通过");
        } else if (errorCode == 2) {
            Log2.d("获取解码令牌排队中");
        }
    }
}

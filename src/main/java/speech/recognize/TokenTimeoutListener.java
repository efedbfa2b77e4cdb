/*
 * When CommunicationService reports a connection, sets the timeout text to the token stage so a
 * timeout before the token names it, then requests the token; disconnection is ignored.
 */
package speech.recognize;

import com.zenvivo.recognize.library.listener.RecognizeStateListener;
import speech.sdk.session.SessionRequester;

public class TokenTimeoutListener implements RecognizeStateListener {

    public final RecognizeSession session;

    public TokenTimeoutListener(RecognizeSession recognizeSession) {
        this.session = recognizeSession;
    }

    @Override
    public void onDisconnected() {

    }

    @Override
    public void onConnected() {
        // 解码令牌超时
        RecognizeSession.setErrorMessage(session, "令牌超时");
        SessionRequester.requestToken();
    }
}

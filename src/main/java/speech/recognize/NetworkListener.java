/*
 * Reacts to a network loss reported by the network status receiver: if the session is recording,
 * it cancels it fully and posts error -2001 with what 8, which RecognizeHandler delivers as
 * onError on the main thread. Connection events are ignored.
 */
package speech.recognize;

import net.valroza.callback.SessionCallback;
import speech.util.Log2;

public class NetworkListener implements SessionCallback {

    public final RecognizeSession session;

    public NetworkListener(RecognizeSession recognizeSession) {
        this.session = recognizeSession;
    }

    @Override
    public void onConnected() {

    }

    @Override
    public void onDisconnected() {
        // 只在录音中处理网络断开
        if (RecognizeSession.isRecording(session)) {
            Log2.d("网络连接不可用");
            session.cancelRecording();
            RecognizeSession.postError(session, 8, -2001, "网络连接不可用");
        }
    }
}

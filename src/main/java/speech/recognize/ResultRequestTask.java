/*
 * Periodic task scheduled by startResultTimer; each run asks the session requester for the current
 * result, which arrives through ResultListener.onPartialResult.
 */
package speech.recognize;

import java.util.TimerTask;

import speech.sdk.session.SessionRequester;
import speech.util.Log2;

public class ResultRequestTask extends TimerTask {

    public ResultRequestTask(RecognizeSession recognizeSession) {
    }

    @Override
    public void run() {
        Log2.d("startInstanceRequest 请求当前识别结果");
        SessionRequester.requestResult();
    }
}

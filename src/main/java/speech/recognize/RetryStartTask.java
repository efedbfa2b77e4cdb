/*
 * Runs on the session's handler every 270 ms until CommunicationService exists, then calls
 * startRecognition again; it stops rescheduling as soon as the static canceled flag is set.
 */
package speech.recognize;

import com.zenvivo.recognize.library.session.CommunicationService;

import speech.util.Log2;

public class RetryStartTask implements Runnable {

    public final RecognizeSession session;

    public RetryStartTask(RecognizeSession recognizeSession) {
        this.session = recognizeSession;
    }

    @Override
    public void run() {
        Log2.i("尝试重启");
        if (!RecognizeSession.canceled && CommunicationService.getInstance() != null) {
            Log2.i("尝试重启 startRecord");
            session.startRecognition();
        } else if (!RecognizeSession.canceled) {
            session.handler.postDelayed(this, 270);
        }
    }
}

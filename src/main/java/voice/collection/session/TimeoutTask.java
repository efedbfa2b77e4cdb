package voice.collection.session;

import java.util.TimerTask;

import voice.collection.util.Logger;

/** No answer from the server within the deadline after recording ended: the collection fails. */
public class TimeoutTask extends TimerTask {

    public final RecognizeController controller;

    public TimeoutTask(RecognizeController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        Logger.logDebug("网络请求超时");
        RecognizeController.notifyError(controller, 3, -2106, "网络请求超时");
        controller.cancel();
    }
}

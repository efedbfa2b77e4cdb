package voice.collection.session;

import app.voice.status.ConnectionListener;
import voice.collection.UploadSender;
import voice.collection.util.Logger;

/**
 * The voice server's connection: once connected it asks for a token; a failed connect (timeout or
 * refusal) ends the collection with -2001.
 */
public class SessionTokenListener implements ConnectionListener {

    public final RecognizeController controller;

    public SessionTokenListener(RecognizeController controller) {
        this.controller = controller;
    }

    @Override
    public void onConnected() {
        if (!RecognizeController.isCancelled(controller)) {
            UploadSender.requestToken();
        }
    }

    @Override
    public void onDisconnected() {
        if (!RecognizeController.isCancelled(controller)) {
            Logger.logDebug("网络连接不可用");
            RecognizeController.notifyError(controller, 3, -2001, "网络连接不可用");
            controller.cancel();
        }
    }
}

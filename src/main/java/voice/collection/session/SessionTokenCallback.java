package voice.collection.session;

import voice.collection.callback.TokenCallback;
import voice.collection.util.Logger;

/** A granted token starts the upload of the recording; a refused one ends the collection. */
public class SessionTokenCallback implements TokenCallback {

    public final RecognizeController controller;

    public SessionTokenCallback(RecognizeController controller) {
        this.controller = controller;
    }

    @Override
    public void onTokenSuccess(int code) {
        Logger.logError("获得上传令牌");
        if (RecognizeController.isCancelled(controller)) {
            return;
        }
        RecognizeController.startUpload(controller);
    }

    @Override
    public void onTokenError(int errorCode) {
        RecognizeController.notifyError(controller, 3, errorCode, "申请令牌失败");
        controller.cancel();
    }
}

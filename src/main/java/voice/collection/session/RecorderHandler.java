package voice.collection.session;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import voice.collection.VoiceListener;
import voice.collection.model.ErrorInfo;

/**
 * Hands the controller's messages to its listener: 2 recording began, 1 recording stopped, 0 the
 * server took the upload, 3 an error (obj is an ErrorInfo).
 */
public class RecorderHandler extends Handler {

    public final RecognizeController controller;

    public RecorderHandler(RecognizeController controller, Looper looper) {
        super(looper);
        this.controller = controller;
    }

    @Override
    public void handleMessage(Message msg) {
        VoiceListener listener = RecognizeController.getResultListener(controller);
        if (listener == null) {
            return;
        }
        switch (msg.what) {
            case 0:
                listener.onReady();
                break;
            case 1:
                listener.onEndOfSpeech();
                break;
            case 2:
                listener.onBeginOfSpeech();
                break;
            case 3:
                ErrorInfo error = (ErrorInfo) msg.obj;
                listener.onError(error.getErrorCode(), error.getErrorMessage());
                break;
            default:
                break;
        }
    }
}

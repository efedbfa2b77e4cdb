package voice.collection.session;

import android.content.Intent;

import com.zenvivo.voiceCollection.mylibrary.session.AudioUploadService;

import voice.collection.util.Logger;

/**
 * Posted when a collection started (its recorder already running) before the upload service
 * existed: every 270 ms until the service is there, then hooks the controller's callbacks to it
 * and has it connect, as startSession does. A cancel ends the retries.
 */
public class RetryUploadTask implements Runnable {

    public final RecognizeController controller;

    public RetryUploadTask(RecognizeController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        if (RecognizeController.isCancelled(controller)) {
            return;
        }
        AudioUploadService service = AudioUploadService.getInstance();
        if (service == null) {
            controller.handler.postDelayed(this, 270);
            return;
        }
        Logger.logInfo("尝试重启");
        service.setConnectionListener(controller.sessionCallback);
        service.setTokenCallback(controller.uploadCallback);
        service.setRecognitionCallback(controller.resultHandler);
        Intent intent = new Intent(controller.context, AudioUploadService.class);
        intent.putExtra("connect_recognize_key", "connect_recognize_flag");
        try {
            controller.context.startService(intent);
        } catch (Exception e) {
            service.initConnect();
        }
    }
}

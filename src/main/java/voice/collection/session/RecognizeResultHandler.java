package voice.collection.session;

import voice.collection.UploadSender;
import voice.collection.callback.RecognitionCallback;
import voice.collection.util.Logger;

/**
 * RecognitionResultHandler - 语音识别结果处理类
 *
 * 负责处理语音识别服务返回的成功结果和错误信息。
 *
 * 该类实现RecognitionCallback接口，
 * 当识别服务返回结果或错误时，会通过此类进行相应处理。
 */
public class RecognizeResultHandler implements RecognitionCallback {
    // 外部管理器引用，用于状态管理
    public final RecognizeController controller;

    /**
     * 构造函数
     * @param controller 外部传入的RecognizeController实例
     */
    public RecognizeResultHandler(RecognizeController controller) {
        this.controller = controller;
    }

    /**
     * 识别结果回调
     * 当语音识别服务返回识别结果时调用
     *
     * @param result 识别结果文本
     */
    @Override
    public void onResult(String result) {
        // On a cancelled session the timeout is stopped and session 0 closed here, and nothing is
        // passed on.
        if (RecognizeController.isCancelled(controller)) {
            Logger.logInfo("onResult mIsCancel");
            RecognizeController.stopTimeout(controller);
            UploadSender.closeSession(0);
            return;
        }

        // A result stops the 13-second timeout and closes session 0.
        RecognizeController.stopTimeout(controller);
        
        UploadSender.closeSession(0);
        
        // Only mode 1 passes the result on, as message 0 with empty text, to the main-thread
        // handler. Other modes post nothing.
        if (RecognizeController.getMode(controller) == 1) {
            RecognizeController.postMessage(controller, 0, "");
        }
    }

    /**
     * 识别错误回调
     * 当语音识别服务返回错误信息时调用
     *
     * @param errorCode 错误码
     * @param errorDesc 错误描述
     */
    @Override
    public void onError(final int errorCode, final String errorDesc) {
        // 将错误通知提交到主线程
        RecognizeController.notifyError(controller, 3, errorCode, errorDesc);

        // 释放token
        controller.cancel();

    }
}

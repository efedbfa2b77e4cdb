/*
 * Sends the end packet once the AudioSender finishes uploading, with the controller's
 * currentResult as its content.
 */
package voice.collection.session;

import voice.collection.UploadSender;
import voice.collection.model.VoiceCollectionInfo;
import voice.collection.util.Logger;

/**
 * SendCompleteHandler - 发送完成回调处理类
 *
 * 实现OnSendCompleteListener接口，用于响应发送完成事件。
 * 当音频数据发送完成后，通过外部传入的RecognizeController实例
 * 取得当前识别信息并发送结束数据包。
 */
public class SendCompleteHandler implements AudioSender.OnSendCompleteListener {

    public final RecognizeController controller;

    /**
     * 构造函数
     * @param controller 外部传入的RecognizeController实例
     */
    public SendCompleteHandler(RecognizeController controller) {
        this.controller = controller;
    }

    /**
     * 发送完成回调方法
     * 实现OnSendCompleteListener接口，在音频数据发送完成后调用
     */
    @Override
    public void onSendComplete() {
        // If no result was stored, an empty VoiceCollectionInfo with empty text is stored and sent
        // instead, so sendEndPacket never gets null.
        if (RecognizeController.getCurrentResult(controller) == null) {
            Logger.logError("onSendComplete mCurrInfo == null");
            RecognizeController.setCurrentResult(controller, new VoiceCollectionInfo());
            RecognizeController.getCurrentResult(controller).setText("");
        }
        UploadSender.sendEndPacket(RecognizeController.getCurrentResult(controller));
    }
}

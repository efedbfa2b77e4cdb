package speech.sdk;

import speech.sdk.result.RecognizeResult;

/**
 * 语音识别回调接口
 */
public interface RecognizeListener {

    /**
     * 语音识别已完成会话连接
     */
    void onReady();

    /**
     * 语音识别实时识别结果
     */
    void onPartialResult(String result);

    /**
     * 语音识别最终识别结果
     */
    void onFinalResult(RecognizeResult result);

    /**
     * 录音结束
     *
     * @param reason 结束原因：21/22 静音检测超时，23 录音超时，24 用户停止
     */
    void onEndOfSpeech(int reason);


    /**
     * 语音识别发生异常
     */
    void onError(int errCode, String errMsg);
}

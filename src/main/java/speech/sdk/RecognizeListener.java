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
     * MIC 采集音量变化
     *
     * @param db 分贝值
     */
    void onVolumeChanged(int db);


    /**
     * 语音识别发生异常
     */
    void onError(int errCode, String errMsg);
}

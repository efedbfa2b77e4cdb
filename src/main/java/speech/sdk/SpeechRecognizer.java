/*
 * Public entry point for recognition: a singleton that wraps one RecognizeSession and forwards
 * start, stop, cancel, listener and volume calls to it. The session is built from the context of
 * the first createSpeechRecognizer call, and later calls return that same instance whatever
 * context they pass.
 */
package speech.sdk;

import android.content.Context;

import speech.recognize.ListenerHandler;
import speech.recognize.RecognizeSession;

public class SpeechRecognizer {

    public ListenerHandler listenerHandler;

    public static SpeechRecognizer instance;

    public RecognizeSession engine;

    public SpeechRecognizer(Context context) {
        engine = new RecognizeSession(context);
        listenerHandler = new ListenerHandler();
    }

    /**
     * 获取单例对象 {@link SpeechRecognizer}, 并进行初始化;
     * 程序中请统一使用此方法获取语音识别对象;
     *
     * @param context 应用程序的Context
     */
    public static synchronized SpeechRecognizer createSpeechRecognizer(Context context) {
        // A null context throws even when an instance already exists, because this check runs
        // before the instance check.
        if (context == null) {
            throw new IllegalArgumentException("Context 参数不可以为空");
        }
        if (instance == null) {
            instance = new SpeechRecognizer(context);
        }

        return instance;
    }

    /**
     * 开始语音识别
     *
     */
    public void startListening() {
        engine.startRecognition();
    }

    /**
     * 停止语音识别
     */
    public void stopListening() {
        engine.stopRecognition();
    }

    /**
     * 设置语音监听
     */
    public void setListener(RecognizeListener mListener) {
        engine.setListener(mListener);
    }

    public void cancel() {
        engine.cancelRecording();
    }

    /**
     * Reports 0 when no session is set.
     */
    public double getVolume() {
        if (engine != null) {
            return engine.getVolume();
        }
        return 0;
    }
}

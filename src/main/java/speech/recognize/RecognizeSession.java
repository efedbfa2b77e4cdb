/*
 * Coordinates one recognition. startRecognition checks state and network, clears leftovers, wires
 * callbacks into CommunicationService and starts recording; if the service does not exist yet it
 * starts it and retries through RetryStartTask. When the token arrives, finishRecognition streams
 * the growing file through VoiceDataSender and polls partial results. Stopping by user, VAD or
 * record timeout ends the hardware and starts a recognize timeout that the final result cancels.
 * Events reach the listener as Message codes through RecognizeHandler on the main thread; the
 * three Timer pairs are started and cancelled under this object's lock.
 */
package speech.recognize;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zenvivo.recognize.library.jni.NativeNoiseSup;
import com.zenvivo.recognize.library.network.NetworkStatusReceiver;
import com.zenvivo.recognize.library.session.CommunicationService;

import java.util.Timer;
import java.util.TimerTask;

import speech.sdk.RecognizeListener;
import speech.sdk.SpeechConfig;
import speech.callback.RecognizeErrorCallback;
import speech.callback.TokenCallback;
import com.zenvivo.recognize.library.auth.AuthStatus;
import com.zenvivo.recognize.library.listener.RecognizeStateListener;
import net.valroza.callback.SessionCallback;
import speech.sdk.result.ErrorInfo;
import speech.sdk.session.SessionRequester;
import speech.util.Log2;
import app.util.NetworkUtil;

/**
 * 一次语音识别（从开始到结束）的所有逻辑交互。<br/>
 * 包括录音、VAD、识别、错误处理、网络监听。
 */
public class RecognizeSession implements RecordListener {

    /**
     * Static, so shared by every session: cancelRecording sets it, startRecognition clears it
     * after its own cancel, and the record timeout, token callback and retry task stop when it is
     * set.
     */
    public static boolean canceled;

    public Context context;
    public SpeechVad vad;
    public AudioRecorder recorder;
    public VoiceDataSender sender;
    public RecognizeListener listener;
    public Timer recordTimer;
    public Timer resultTimer;
    public Timer recognizeTimer;
    public TimerTask recordTimeoutTask;
    public TimerTask resultTask;
    public TimerTask recognizeTimeoutTask;
    public Handler handler;
    /**
     * Appended to the -2106 timeout error; token callbacks replace it with stage text and
     * cancelRecording restores this default.
     */
    public String errorMessage = "连接超时";
    public RecognizeStateListener tokenTimeoutListener = new TokenTimeoutListener(this);
    public TokenCallback tokenListener = new TokenListener2(this);
    public RecognizeErrorCallback resultListener = new ResultListener(this);
    public VoiceDataSender.SendCallback sendCallback = new SendFinishListener(this);
    public SpeechVad.VadListener endListener = new RecordEndListener(this);
    /**
     * Set by startRecording, cleared by stopRecording and cancelRecording; startRecognition
     * rejects a new start while it is true.
     */
    public boolean recording;
    public SessionCallback networkListener = new NetworkListener(this);
    public SpeechConfig config;

    public RecognizeSession(Context context) {
        this.context = context;

        vad = new SpeechVad();
        recorder = new AudioRecorder(context, vad);
        sender = new VoiceDataSender();
        handler = new RecognizeHandler(this, Looper.getMainLooper());
        config = SpeechConfig.getInstance();
        NetworkStatusReceiver.getInstance().addCallback(networkListener);
    }

    public static RecognizeListener getListener(RecognizeSession recognizeSession) {
        return recognizeSession.listener;
    }

    /**
     * The flag is set before prepare because prepare may call onError synchronously, which cancels
     * and clears it again; canceled is then set, so startRecordTimeout returns without creating a
     * timer.
     */
    public final void startRecording() {
        Log2.d("startRecording");
        recording = true;

        recorder.setListener(this);
        recorder.prepare();

        startVad();
        // 开始识别时需检查识别时长是否超时，发出时停止录音
        startRecordTimeout();
        // 停止识别超时检测
        cancelRecognizeTimeout();
    }

    public static String getErrorMessage(RecognizeSession recognizeSession) {
        return recognizeSession.errorMessage;
    }

    public static void stopRecordingOf(RecognizeSession recognizeSession) {
        recognizeSession.stopRecording();
    }

    public static void cancelRecognizeTimeoutOf(RecognizeSession recognizeSession) {
        recognizeSession.cancelRecognizeTimeout();
    }

    public static void finishRecognitionOf(RecognizeSession recognizeSession) {
        recognizeSession.finishRecognition();
    }

    public static AudioRecorder getRecorder(RecognizeSession recognizeSession) {
        return recognizeSession.recorder;
    }

    public static boolean isRecording(RecognizeSession recognizeSession) {
        return recognizeSession.recording;
    }

    /**
     * Runs when the decode token arrives; passing the current recording state lets the sender wait
     * for more file data while recording continues, or send what is there and finish if it has
     * already stopped.
     */
    public final void finishRecognition() {
        sender.setFile(recorder.getOutputFile());
        sender.setCallback(sendCallback);
        sender.setRecording(recording);
        sender.start();

        // Started after the sender; it schedules polling only while still recording.
        startResultTimer();
    }

    /**
     * When VAD does not start, recording ends only by stopRecognition or the record timeout.
     */
    public final void startVad() {
        Log2.i("VADCanUse -> " + NativeNoiseSup.canUse);
        if (NativeNoiseSup.canUse && config.isEnableVad()) {
            vad.setListener(endListener);
            vad.setRecording(recording);
            vad.start();
        }
    }

    public final synchronized void startRecordTimeout() {
        if (canceled) {
            return;
        }
        Log2.d("录音超时检测");
        recordTimer = new Timer();
        recordTimeoutTask = new RecordTimeoutTask(this);
        // The parameter is in seconds, so a value of 10 schedules the stop 10000 ms later.
        long delay = config.getParameter("key_speech_timeout") * 1000;
        recordTimer.schedule(recordTimeoutTask, delay);
    }

    /**
     * Both the task and its Timer are cancelled, ending the timer thread, and nulled so a later
     * start creates a new Timer, since a cancelled Timer cannot schedule again.
     */
    public final synchronized void cancelResultTimer() {
        if (resultTask != null) {
            Log2.d("停止请求当前识别结果");
            resultTask.cancel();
            resultTask = null;
        }
        if (resultTimer != null) {
            resultTimer.cancel();
            resultTimer = null;
        }
    }

    public final synchronized void cancelRecognizeTimeout() {
        if (recognizeTimeoutTask != null) {
            Log2.d("停止检测识别超时");
            recognizeTimeoutTask.cancel();
            recognizeTimeoutTask = null;
        }
        if (recognizeTimer != null) {
            recognizeTimer.cancel();
            recognizeTimer = null;
        }
    }

    /**
     * May run on a record timer thread; cancelling that timer from inside its own task is allowed.
     * Releasing the recorder ends writeLoop, and telling the sender recording is over lets it
     * finish once it reaches the end of the file.
     */
    public final void stopRecording() {
        Log2.d("stopRecording");
        vad.reset();
        recorder.release();
        sender.setRecording(false);
        vad.setRecording(false);
        // 每一小段录音结束后，为防止识别超时，开启识别超时检测定时器。若识别结果返回，移除该定时器
        cancelResultTimer();
        cancelRecordTimeout();
        startRecognizeTimeout();

        recording = false;
    }

    public final synchronized void cancelRecordTimeout() {
        if (recordTimeoutTask != null) {
            Log2.d("停止检测录音超时");
            recordTimeoutTask.cancel();
            recordTimeoutTask = null;
        }
        if (recordTimer != null) {
            recordTimer.cancel();
            recordTimer = null;
        }
    }

    public static String setErrorMessage(RecognizeSession recognizeSession, String errorMessage) {
        recognizeSession.errorMessage = errorMessage;
        return errorMessage;
    }

    /**
     * Full teardown used as a pre-clean by startRecognition and on every error path: resetting the
     * sender drops its callback so no end-of-speech is sent, all three timers stop, and the remote
     * session closes with authorization cleared.
     */
    public void cancelRecording() {
        Log2.d("取消了本次錄音");
        recorder.release();
        recorder.deleteFile();
        sender.reset();
        vad.reset();

        cancelResultTimer();
        cancelRecordTimeout();
        cancelRecognizeTimeout();

        SessionRequester.closeSession(0);
        AuthStatus.setAuthorized(false);
        recording = false;
        canceled = true;
        errorMessage = "连接超时";
    }

    /**
     * 获取当前录音音量
     *
     * @return 当前录音音量
     */
    public double getVolume() {
        return recorder.getVolume();
    }

    /**
     * 开始语音识别
     * <p>
     * 开始语音识别录音，录音过程中会调用{@link RecognizeListener#onPartialResult(String)}方法，语音识别结束后会调用{@link RecognizeListener#onFinalResult(RecognizeResult)}
     * 当录音出现异常时，会调用{@link RecognizeListener#onError(int, String)}方法。
     */
    public void startRecognition() {
        // A start while recording is rejected with -2003 through what 4 and leaves the running
        // session untouched.
        if (recording) {
            sendErrorMessage(4, -2003, "语音麦克风正忙");
            return;
        }

        if (!NetworkUtil.isNetworkConnected()) {
            sendErrorMessage(4, -2001, "网络连接不可用");
            return;
        }
        // Clears any previous session, then lowers the static flag so this attempt's timeouts,
        // token callback and retries are not skipped.
        cancelRecording();
        canceled = false;

        CommunicationService service = CommunicationService.getInstance();
        Log2.d("communicationService == null -> " + (service == null));
        if (service != null) {
            service.setStateListener(tokenTimeoutListener);
            service.setTokenCallback(tokenListener);
            service.setResultCallback(resultListener);
            Intent intent = new Intent(context, CommunicationService.class);
            intent.putExtra("connect_recognize_key", "connect_recognize_flag");
            // startService can throw, for example when the app may not start services; connecting
            // directly through initConnect is the fallback.
            try {
                context.startService(intent);
            } catch (Exception e) {
                e.printStackTrace();
                Log2.i("initConnect form Exception");
                service.initConnect();
            }
            startRecording();
        } else {
            Intent i = new Intent(context, CommunicationService.class);
            try {
                context.startService(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The service instance does not exist yet, so RetryStartTask checks again after 270 ms
            // and repeats until it exists or the session is canceled.
            handler.postDelayed(new RetryStartTask(this), 270);
        }
    }

    /**
     * 停止语音识别录音
     */
    public void stopRecognition() {
        if (!recording) {
            Log2.d("stopRecord return");
            return;
        }
        stopRecording();
        // Code 24 marks a user stop; the listener receives it through onEndOfSpeech, while the
        // record timeout uses 23.
        sendErrorMessage(2, 24, "结束录音");
    }

    /**
     * Polls for partial results every getResultInterval milliseconds, starting immediately. It does
     * nothing if the timeout is 0 or less or recording already stopped.
     */
    public final synchronized void startResultTimer() {
        if (config.getResultInterval() <= 0) {
            return;
        }
        final long PERIOD_MILLIS = config.getResultInterval();
        if (!recording) {
            return;
        }
        Log2.d("请求当前识别结果");
        resultTimer = new Timer();
        resultTask = new ResultRequestTask(this);
        resultTimer.scheduleAtFixedRate(resultTask, 0, PERIOD_MILLIS);
    }

    /**
     * Only one recognize timeout at a time; later calls keep the first deadline.
     * getRecognizeTimeout is in seconds, so 5 gives 5000 ms.
     */
    public final synchronized void startRecognizeTimeout() {
        if (recognizeTimer != null) {
            Log2.d("startRecognizeTask return");
            return;
        }
        Log2.d("识别超时检测");
        recognizeTimer = new Timer();
        recognizeTimeoutTask = new NetworkTimeoutTask(this);
        int timeoutMilli = config.getRecognizeTimeout() * 1000;
        recognizeTimer.schedule(recognizeTimeoutTask, timeoutMilli);
    }

    public static void postError(RecognizeSession recognizeSession, int what, int code, String message) {
        recognizeSession.sendErrorMessage(what, code, message);
    }

    /**
     * Wraps the code and text in ErrorInfo; what selects the RecognizeHandler branch, with 2
     * giving onEndOfSpeech and 4 or 8 giving onError.
     */
    public final void sendErrorMessage(int what, int code, String message) {
        ErrorInfo errorInfo = new ErrorInfo();
        errorInfo.setCode(code);
        errorInfo.setMessage(message);
        sendMessageToHandler(what, errorInfo);
    }

    public static void postMessage(RecognizeSession recognizeSession, int what, Object message) {
        recognizeSession.sendMessageToHandler(what, message);
    }

    @Override
    public void onStart() {
        // Code 3 becomes onReady on the main thread.
        sendMessageToHandler(3, "");
        // The recorder calls its listener only inside startRecording, which has finished here, and
        // startRecording sets it again before the next prepare.
        recorder.setListener(null);
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        Log2.d("onAudioError");
        // Cancels first, so the listener's onError arrives with recording already false and a new
        // startRecognition is accepted.
        cancelRecording();
        sendErrorMessage(8, errorCode, errorMsg);
        recorder.setListener(null);
    }

    /**
     * Message.obtain takes a pooled message; posting to the main-looper handler moves calls from
     * timer, recorder and sender threads to the main thread.
     */
    public final void sendMessageToHandler(int what, Object message) {
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = message;
        handler.sendMessage(msg);
    }

    public void setListener(RecognizeListener listener) {
        this.listener = listener;
    }
}

/*
 * Drives one recognition round. startSession checks the microphone and network, starts the
 * AudioRecorder, and hooks the connection, token and result callbacks into AudioUploadService
 * before asking it to connect. Results and errors reach the caller only as Handler messages on the
 * main looper, with an ErrorInfo as obj for errors. stopRecording arms a 13-second recognition
 * timeout, and cancel stops the upload worker, the recorder and both timers and releases the
 * upload token. The static helpers let the callback classes read and change this controller's
 * fields.
 */
package voice.collection.session;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zenvivo.voiceCollection.mylibrary.session.AudioUploadService;

import app.voice.status.ConnectionListener;
import voice.collection.UploadSender;
import voice.collection.VoiceListener;
import voice.collection.callback.RecognitionCallback;
import voice.collection.callback.TokenCallback;
import voice.collection.model.ErrorInfo;
import voice.collection.model.VoiceCollectionInfo;
import voice.collection.util.Logger;
import voice.collection.util.NetworkUtils;

import java.util.Timer;
import java.util.TimerTask;

// 语音识别会话管理器
public class RecognizeController implements RecorderListener {
    public int mode;
    public AudioRecorder audioInput;
    public VoiceCollectionInfo currentResult;
    public boolean cancelled;
    public Context context;
    public VoiceListener resultListener;
    /**
     * Bound to the main looper, so every sendMessage is handled on the main thread whichever
     * thread called it.
     */
    public Handler handler = new RecorderHandler(this, Looper.getMainLooper());
    public Timer requestTimer, timeoutTimer;
    public TimerTask requestTask, timeoutTask;
    public AudioSender worker;

    // 回调
    public ConnectionListener sessionCallback = new SessionTokenListener(this);
    public TokenCallback uploadCallback = new SessionTokenCallback(this);
    public RecognitionCallback resultHandler = new RecognizeResultHandler(this);
    public AudioSender.OnSendCompleteListener sendCompleteHandler = new SendCompleteHandler(this);

    // 构造函数
    public RecognizeController(Context context, AudioRecorder recorder) {
        this.context = context;
        this.audioInput = recorder;
        this.worker = new AudioSender();
    }

    /**
     * 停止录音并记录当前识别信息
     *
     * @param info 当前识别信息
     */
    public void stopRecording(VoiceCollectionInfo info) {
        // The timeout and message 1 are sent only if recording was still running, so a second stop
        // does neither.
        if (audioInput.isRecording()) {
            startTimeoutTimer();  //录音中结束时开启识别超时计时器
            sendMessage(1, "");
        }
        stopRequestTimer();
        audioInput.stop();
        // Kept for SendCompleteHandler, which puts it in the end packet.
        currentResult = info;

        // Also cleared by cancel.
        worker.setRecording(false);
    }

    public final synchronized void startTimeoutTimer() {
        // A timer already armed is kept, so repeated calls do not restart the 13 seconds;
        // stopTimeoutTimer nulls it to allow a new one.
        if (timeoutTimer != null) {
            Logger.logError("startRecognizeTask return");
            return;
        }
        // 13 * 1000 = 13000 ms.
        long timeout = 13*1000;
        Logger.logError("启动识别超时检测任务 timeout = " + timeout);

        timeoutTimer = new Timer();
        timeoutTask = new TimeoutTask(this);
        timeoutTimer.schedule(timeoutTask, timeout);
    }


    // 停止超时计时器
    public final synchronized void stopTimeoutTimer() {
        if (timeoutTask != null) {
            Logger.logError("停止检测识别超时");
            timeoutTask.cancel();
            timeoutTask = null;
        }
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
    }

    // 停止请求识别结果的计时器
    public final synchronized void stopRequestTimer() {
        if (requestTask != null) {
            Logger.logError("停止请求当前识别结果");
            requestTask.cancel();
            requestTask = null;
        }
        if (requestTimer != null) {
            requestTimer.cancel();
            requestTimer = null;
        }
    }

    public static VoiceListener getResultListener(RecognizeController instance) {
        return instance.resultListener;
    }

    public static boolean isCancelled(RecognizeController controller) {
        return controller.cancelled;
    }

    public static void stopTimeout(RecognizeController controller) {
        controller.stopTimeoutTimer();
    }

    public static void startUpload(RecognizeController controller) {
        controller.startUploadWorker();
    }

    public static int getMode(RecognizeController controller) {
        return controller.mode;
    }

    public static VoiceCollectionInfo getCurrentResult(RecognizeController controller) {
        return controller.currentResult;
    }

    public static VoiceCollectionInfo setCurrentResult(RecognizeController controller, VoiceCollectionInfo result) {
        controller.currentResult = result;
        return result;
    }

    public final void startUploadWorker() {
        // The sender gets the recorder's output file and its current recording flag, which
        // stopRecording and cancel later set to false.
        worker.setFile(audioInput.getOutputFile());
        worker.setCompleteListener(sendCompleteHandler);
        worker.setRecording(audioInput.isRecording());
        worker.start();
    }

    public static void postMessage(RecognizeController controller, int mode, Object obj) {
        controller.sendMessage(mode, obj);
    }

    public static void notifyError(RecognizeController controller, int mode, int errorCode, String errorDesc) {
        controller.postError(mode, errorCode, errorDesc);
    }

    // 开启语音识别会话
    public void startSession(int mode) {
        // 检查录音状态
        if (audioInput.isRecording()) {
            // A busy microphone gives error -2003 as message 3, and nothing else is started.
            postError(3, -2003, "语音麦克风正忙");
            return;
        }

        // 网络状态检查
        if (!NetworkUtils.isNetworkAvailable(context)) {
            postError(3, -2001, "网络连接不可用");
            return; // 网络不可用时提前退出
        }

        // 初始化状态
        cancelled = false;
        currentResult = null;
        // cancelled and currentResult are reset so RecognizeResultHandler and SendCompleteHandler
        // act on this round's values.
        this.mode = mode;

        // 准备并启动录音器
        audioInput.setListener(this);
        audioInput.start();
        // 服务连接逻辑
        AudioUploadService communicationService = AudioUploadService.getInstance();
        Logger.logError("communicationService == null -> " + (communicationService == null));

        // With no running service instance, the service is started and RetryUploadTask is posted
        // to run 270 ms later on the main looper; the callbacks below are not set on this path.
        if (communicationService == null) {
            Intent connIntent = new Intent(context, AudioUploadService.class);
            try {
                context.startService(connIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            handler.postDelayed(new RetryUploadTask(this), 270);
            return;
        }

        communicationService.setConnectionListener(sessionCallback);
        communicationService.setTokenCallback(uploadCallback);
        communicationService.setRecognitionCallback(resultHandler);

        // 启动服务
        Intent it = new Intent(context, AudioUploadService.class);
        it.putExtra("connect_recognize_key", "connect_recognize_flag");
        try {
            context.startService(it);
        } catch (Exception e) {
            // If startService throws, initConnect is called on the existing instance directly
            // instead.
            e.printStackTrace();
            Logger.logDebug("initConnect form Exception");
            communicationService.initConnect();
        }
    }


    // 取消识别并释放资源
    public void cancel() {
        worker.stop();
        audioInput.stop();
        // With cancelled set, a result arriving later is not passed on by RecognizeResultHandler,
        // which only stops the timeout and closes session 0.
        cancelled = true;
        worker.setRecording(false);
        stopTimeoutTimer();
        stopRequestTimer();

        UploadSender.releaseToken();
    }

    public final void sendMessage(int mode, Object obj) {
        // Message.obtain takes a Message from the shared pool, and obj carries either a string or
        // an ErrorInfo.
        Message msg = Message.obtain();
        msg.what = mode;
        msg.obj = obj;
        handler.sendMessage(msg);
    }

    public final void postError(int mode, int code, String desc) {
        ErrorInfo error = new ErrorInfo();
        error.setErrorCode(code);
        error.setErrorMessage(desc);
        sendMessage(mode, error);
    }

    // 公共接口方法
    public void setResultListener(VoiceListener listener) {
        this.resultListener = listener;
    }

    // 录音监听实现
    @Override
    public void onRecordReady() {
        sendMessage(2, "");
    }

    @Override
    public void onRecordError(int errorCode, String errorDesc) {
        postError(3, errorCode, errorDesc);
    }
}

/*
 * Bridges a Flutter voice-recording module to a speech recognition SDK over
 * "VoiceRecordSDKMethodChannel" and reports recognizer callbacks back over the same channel. The
 * expected order is register, then registerVoiceRecordSDK, then startVoiceRecord.
 * registerVoiceRecordSDK initializes the SDK, creates the recognizer and sets the server host and
 * port. startVoiceRecord clears old recordings, keeps Flutter's reply in pendingResult and posts
 * an EventShortRecord. replyPendingResult then starts listening on success and answers that reply.
 * onReady raises the speaking flag and a wake-lock event. A final result, end of speech or error
 * each undo both through resetSpeechState.
 */
package app.flutter.channel

import android.os.Handler
import android.os.Looper
import app.device.FileCopier
import com.client.app.flutter.FlutterViewHolder
import app.core.common.AppHolder
import app.util.AssetStreams
import app.util.EventBusUtil
import app.util.LogUtil
import com.zenvivo.tellus.flutter.event.EventShortRecord
import com.zenvivo.tellus.flutter.event.EventWakeLock
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import speech.sdk.RecognizeListener
import speech.sdk.SpeechConfig
import speech.sdk.SpeechRecognizer
import speech.sdk.SpeechSdk
import speech.sdk.result.RecognizeResult
import java.io.File

/**
 * 专门用于转发开发者 vui 的 flutter sdk 的 platform 层调用的平台 channel;
 * 使用单例模式
 */
class VoiceRecordMethodChannelManager : MethodChannel.MethodCallHandler, RecognizeListener {

    companion object {
        val instance: VoiceRecordMethodChannelManager by lazy { VoiceRecordMethodChannelManager() }
    }

    ///////////////////////////////////////////////////////////////////////////
    // properties
    ///////////////////////////////////////////////////////////////////////////

    private var channel: MethodChannel? = null
    private var speechRecognizer: SpeechRecognizer? = null // vui 语音识别 sdk
    private var pendingResult: MethodChannel.Result? = null // 延迟结果,用于等待 语音识别 sdk 是否真正开始录音
    /**
     * True from onReady until the first of onFinalResult, onEndOfSpeech or onError.
     */
    private var speaking = false
    /**
     * Bound to the main looper, so scheduleTimeout's posts run there and resetSpeechState can
     * cancel them all at once.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    ///////////////////////////////////////////////////////////////////////////
    // public methods
    ///////////////////////////////////////////////////////////////////////////

    fun register() {

        channel =
            MethodChannel(FlutterViewHolder.flutterView, "VoiceRecordSDKMethodChannel")
        channel?.setMethodCallHandler(instance)
    }
    ///////////////////////////////////////////////////////////////////////////
    // MethodChannel.MethodCallHandler MEMBER
    ///////////////////////////////////////////////////////////////////////////

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        LogUtil.info(
            "xx_flutter",
            "VoiceRecordMethodChannelManager--onMethodCall: call method = " + call.method
                    + " call arguments " + call.arguments + ", result = $result"
        )
        when (call.method) {
            "registerVoiceRecordSDK" -> {
                // Any failure while setting up is answered false.
                try {
                    // Null or non-map arguments make params null, and the !! below then throws and
                    // is answered false.
                    val params = call.arguments as? HashMap<*, *>
                    SpeechSdk.setLogEnabled(true)
                    // A missing key is not caught here: Kotlin's nullable toString turns it into
                    // the text "null", which reaches the SDK as is.
                    SpeechSdk.initialize(
                        AppHolder.getApplication(),
                        params!!["appId"].toString(),
                        params["appKey"].toString()
                    )
                    LogUtil.info(
                        "xx_flutter",
                        "VoiceRecordMethodChannelManager--onMethodCall: appId = " + params["appId"]
                    )
                    // The factory result is nullable; when null, the stop, cancel and
                    // startListening calls below become no-ops.
                    speechRecognizer = SpeechRecognizer.createSpeechRecognizer(AppHolder.getApplication())?.apply {
                        setListener(this@VoiceRecordMethodChannelManager)
                    }
                    SpeechConfig.getInstance().setDeleteFile(false)
                    SpeechConfig.getInstance().setEnableVad(false)
                    SpeechConfig.getInstance().setAppType("2111")
                    SpeechConfig.getInstance().setReprocess(true)
                    SpeechConfig.getInstance().setParameter("key_speech_timeout", 60)
                    SpeechConfig.getInstance().setServerHost(params["ip"].toString())
                    // A non-numeric port throws here and the call is answered false, yet the SDK
                    // is already initialized and all earlier settings are applied.
                    SpeechConfig.getInstance().setPort(params["port"].toString().toInt())
                } catch (e: Exception) {
                    result.success(false)
                    return
                }
                // Placed after the try, so true is sent only when every setup step completed.
                result.success(true)
            }
            "startVoiceRecord" -> {
                // The SDK's cache dir is the whole filesDir: only the recordings (*.wav) are cleared.
                File(SpeechConfig.getInstance().getCacheDir(AppHolder.getApplication()))
                    .listFiles { f -> f.name.endsWith(".wav") }?.forEach { AssetStreams.deleteFile(it.path) }
                // Overwrites any earlier waiting reply, which is then never answered.
                pendingResult = result // 等待 vui 语音识别 sdk 的 result
                // Listening does not start here; it starts only when replyPendingResult(true) is
                // called.
                EventBusUtil.post(EventShortRecord())
            }
            "stopVoiceRecord" -> {
                speechRecognizer?.stopListening()
                // Answered true even when no recognizer exists.
                result.success(true)
            }
            "cancelVoiceRecord" -> {
                speechRecognizer?.cancel()
                result.success(true)
            }
            "getVoicePath" -> {
                val recordingFilePath = SpeechConfig.getInstance().getCacheDir(AppHolder.getApplication());   //获取当前文件夹下目录
                val file = File(recordingFilePath)

                // With no directory or no .wav file, "" is answered. Only the first .wav listed
                // is used.
                if (file.isDirectory) {
                    val filelist = file.list()
                    for (i in filelist.indices) {
                        if (filelist[i].endsWith(".wav")) {
                            val dirString: String
                            // Adds a separator only when one is missing, e.g. "/data/files" plus
                            // "rec.wav" gives "/data/files/rec.wav".
                            if (!recordingFilePath.endsWith("/")) {
                                dirString = recordingFilePath + "/" // 当前目录
                            } else {
                                dirString = recordingFilePath
                            }
                            val wavFile = dirString + filelist[i] // 文件路径
                            // Same directory with an "a" prefix, e.g. "/data/files/arec.wav";
                            // Flutter receives this path, not the original.
                            val wavFileToPass = dirString + "a" + filelist[i] // 文件路径
                            FileCopier(AppHolder.getApplication())
                                .copyFileWithLength(wavFileToPass, wavFile)
                            result.success(wavFileToPass)
                            LogUtil.info(
                                "xx_flutter",
                                "VoiceRecordMethodChannelManager--onMethodCall: wavFile = $wavFileToPass"
                            )
                            // Returning here ensures only one reply is sent on result.
                            return
                        }
                    }
                }
                result.success("")
            }
            else -> {

            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // RecognizeListener MEMBER - VUI 语音识别回调
    ///////////////////////////////////////////////////////////////////////////

    override fun onReady() {
        LogUtil.info("xx_flutter", "VoiceRecordMethodChannelManager--onStartOfSpeech")
        channel?.invokeMethod("voiceRecognitionOnStartOfSpeech", HashMap<String, Any>())
        speaking = true
        EventBusUtil.post(EventWakeLock(true))
        // Starts the 100 ms polling chain that continues while speaking stays true.
        scheduleTimeout()
    }

    override fun onPartialResult(text: String?) {
        LogUtil.info("xx_flutter", "VoiceRecordMethodChannelManager--onCurrentResult: result = $text")
        channel?.invokeMethod("voiceRecognitionOntimeResult", HashMap<String, Any>().apply {
            // A null partial text is sent as an empty string.
            put("result", text ?: "")
        })
    }

    override fun onFinalResult(result: RecognizeResult?) {
        LogUtil.info("xx_flutter", "VoiceRecordMethodChannelManager--onResult: result = $result")
        channel?.invokeMethod("voiceRecognitionResult", HashMap<String, Any>().apply {
            put("result", result?.getResult() ?: "")
        })
        // When onEndOfSpeech follows, reset runs again, which only re-posts the wake-lock false
        // event.
        resetSpeechState()
    }

    override fun onEndOfSpeech(status: Int) {
        LogUtil.info("xx_flutter", "VoiceRecordMethodChannelManager--onEndOfSpeech: status = $status")
        if (status == 21 || status == 22 || status == 23) { // 超时
            channel?.invokeMethod("voiceRecognitionEndOfSpeechTimeout", HashMap<String, Any>())
        }
        // Statuses other than the three above send nothing to Flutter and only reset state.
        resetSpeechState()
    }

    override fun onError(code: Int, message: String?) {

        LogUtil.info("xx_flutter", "VoiceRecordMethodChannelManager--onError: msg = $message")
        channel?.invokeMethod("voiceRecognitionOccurError", HashMap<String, Any>().apply {
            put("errorMessage", message ?: "")
        })
        resetSpeechState()
    }

    ///////////////////////////////////////////////////////////////////////////
    // private methods
    ///////////////////////////////////////////////////////////////////////////

    private fun scheduleTimeout() {
        // re-posts itself every 100 ms while speech is in progress
        mainHandler.postDelayed({
            if (speaking) {
                scheduleTimeout()
            }
        }, 100)
    }

    private fun resetSpeechState() {
        EventBusUtil.post(EventWakeLock(false))
        speaking = false
        // A null token removes every pending callback and message, ending the scheduleTimeout
        // chain at once.
        mainHandler.removeCallbacksAndMessages(null)
    }

    fun replyPendingResult(success: Boolean) {

        if (success) {
            // Listening starts before the reply, so Flutter learns of success only once the
            // recognizer has been told to listen.
            speechRecognizer?.startListening()
        }
        // Does nothing when no reply is waiting, so a second call after the first is a no-op apart
        // from starting listening again.
        pendingResult?.success(success)
        pendingResult = null
    }

}

/*
 * Bridges a Flutter method channel to a voice collection SDK and to a microphone loudness check.
 * Flutter calls arrive in onMethodCall. The two start requests store their MethodChannel.Result
 * and post an event bus message, and the answer comes later through finishCollect,
 * reportAverageDecibel or refuseDecibelExamine. SDK listener callbacks are forwarded back to
 * Flutter over the same channel. The loudness check samples an AudioRecorder on the main looper
 * until collectTimer fires, then answers whether the average is at most 70.
 */
package app.flutter.channel

import android.os.Handler
import android.os.Looper
import app.core.common.AppHolder
import app.audio.AudioRecorder
import com.client.app.flutter.FlutterViewHolder
import app.util.EventBusUtil
import app.util.LogUtil
import app.util.TimeoutTimer
import com.zenvivo.tellus.flutter.event.EventDecibelExamine
import com.zenvivo.tellus.flutter.event.EventRecord
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.lang.ref.SoftReference
import voice.collection.VoiceCollectionClient
import voice.collection.VoiceCollectionSdk
import voice.collection.VoiceListener
import voice.collection.model.VoiceCollectionInfo
import voice.collection.util.Logger

class VoiceCollectChannelManager : MethodChannel.MethodCallHandler, VoiceListener, TimeoutTimer.TimeoutCallback {

    private var channel: MethodChannel? = null

    private var voiceSdk: VoiceCollectionClient? = null
    private var isSpeaking = false

    private var isRecording: Boolean = false
    /**
     * Pending answers for the latest startDecibelExamine and startCollectVoiceRecord calls; a
     * newer call replaces the older one without answering it.
     */
    private var decibelResult: MethodChannel.Result? = null
    private var collectResult: MethodChannel.Result? = null

    /**
     * Held softly so the recorder can be reclaimed under memory pressure; always read it through
     * getDecibelMeter, which rebuilds it when cleared.
     */
    private var decibelMeterRef = SoftReference(AudioRecorder(AppHolder.getApplication()))

    // 检测最大时长 默认2秒
    private var collectTimer = TimeoutTimer()
    private var durationSeconds: Double = 2.0

    // 隔段时间采样计子 默认0.1秒
    private var intervalSeconds: Double = 0.1

    private val mHandler = Handler(Looper.getMainLooper())
    /**
     * Kept apart from mHandler so that removeCallbacksAndMessages(null) in stopSampling leaves the
     * decibel loop alone, and onTimeout clearing mHandler leaves the speech loop alone.
     */
    private val speechHandler = Handler(Looper.getMainLooper())
    private val decibelList: ArrayList<Double> = ArrayList()

    companion object {

        private val managerLazy = lazy { VoiceCollectChannelManager() }

        val instance: VoiceCollectChannelManager
            get() = managerLazy.value
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        LogUtil.info(
            "xx_flutter",
            "VoiceSDKMethodChannelManager--onMethodCall: call method = ${call.method} call arguments ${call.arguments}, result = $result"
        )
        val method = call.method
        when (method) {
            /// 注册 VoiceSDK
            "registerVoiceCollectSDK" -> {
                try {
                    val argument = call.arguments as? HashMap<String, Any?>
                    val app = AppHolder.getApplication()
                    // When arguments are missing, the throw skips client setup and false is
                    // answered.
                    if (argument != null) {
                        // A missing appId or appKey is passed on through toString, so the SDK
                        // receives the text null rather than failing here.
                        VoiceCollectionSdk.init(app, argument["appId"].toString(), argument["appKey"].toString())
                        LogUtil.info("xx_flutter", "VoiceSDKMethodChannelManager--onMethodCall: appId = ${argument["appId"]}, appKey = ***")
                    } else {
                        // 启动必须提供正确的appId和appKey, 否则SDK无法初始化
                        throw NullPointerException()
                    }

                    voiceSdk = VoiceCollectionClient.getInstance(AppHolder.getApplication())
                    Logger.setEnabled(true)
                    voiceSdk?.setListener(this)
                } catch (e: Exception) {
                    // Flutter is told that the setup failed.
                    result.success(false)
                    return
                }
                result.success(true)
            }
            "startCollectVoiceRecord" -> { //开始采集语音录音
                // The answer waits for finishCollect; with true it stops the decibel recorder and
                // then starts the SDK.
                collectResult = result
                EventBusUtil.post(EventRecord())
            }
            "stopCollectVoiceRecord" -> { //停止采集语音录音
                val argument = call.arguments as? HashMap<String, Any?>
                val taskId = argument?.get("taskId").toString()
                val text = argument?.get("text").toString()
                // Each missing value becomes the text null: toString on a null yields that string,
                // and textId reaches the same string through null.toString().
                val textId = argument?.get("textId")?.toString() ?: null.toString()
                val voiceCollectionInfo = VoiceCollectionInfo(taskId = taskId, text = text, textId = textId)
                voiceSdk?.stop(voiceCollectionInfo)
                result.success(true)
            }
            "cancelCollectVoiceRecord" -> { //取消采集语音录音
                voiceSdk?.cancel()
                // Cancelling also ends the speech sampling loop, as onEndOfSpeech would.
                stopSampling()
                result.success(true)
            }
            "startDecibelExamine" -> {//开始采集分贝
                decibelResult = result
                val args = call.arguments as? HashMap<String, Any?>

                // Only Double values are taken; an absent map, a missing key or another type such
                // as an integer falls back to the default.
                args?.get("duration").let {
                    durationSeconds = (it as? Double) ?: 2.0
                }

                args?.get("interval").let {
                    intervalSeconds = (it as? Double) ?: 0.1
                }

                EventBusUtil.post(EventDecibelExamine())
            }
        }
    }

    /**
     * 声音识别初始化
     */
    fun register() {
        channel = MethodChannel(FlutterViewHolder.flutterView, "VoiceSDKMethodChannel")
        channel?.setMethodCallHandler(instance)
        collectTimer.setCallback(this)
    }

    /**
     * Answers the pending startCollectVoiceRecord request once; the stored result is then cleared,
     * so a second call answers nothing.
     */
    fun finishCollect(result: Boolean) {
        if (result) {
            getDecibelMeter()?.stopRecord()
            voiceSdk?.start()
        }
        collectResult?.success(result)
        collectResult = null
    }

    /**
     * 采集采样
     */
    private fun sampleDecibel() {
        if (getDecibelMeter()?.isRecording() == true) {
            // A null volume counts as 0, which lowers the average.
            val value: Double = getDecibelMeter()?.getVolume()?.toDouble() ?: 0.toDouble()
            decibelList.add(value)
        }
    }

    private fun reportAverageDecibel() {
        // With no samples nothing was measured: the room is not reported quiet.
        if (decibelList.size == 0) {
            decibelResult?.success(false)
            return
        }
        // Example: samples 60, 70 and 80 sum to 210 for an average of 70, and 70 <= 70 answers
        // true; one more sample of 80 gives 72.5 and false.
        var sum: Double = 0.toDouble()
        for (i: Int in decibelList.indices) {
            sum += decibelList[i]
        }
        val ave: Double = sum / decibelList.size
        LogUtil.info("xx_flutter", "VoiceSDKMethodChannelManager--dealDecibelExamine: ave = $ave")
        decibelResult?.success(ave <= 70)
    }

    /** Without the microphone the check can't run: the room is not reported quiet. */
    fun refuseDecibelExamine() {
        decibelResult?.success(false)
    }

    // 分贝录音
    private fun getDecibelMeter(): AudioRecorder? {
        // A rebuilt recorder has not been started, so sampleDecibel skips it until startRecord
        // runs again.
        if (decibelMeterRef.get() == null) {
            decibelMeterRef = SoftReference(AudioRecorder(AppHolder.getApplication()))
        }
        return decibelMeterRef.get()
    }

    /**
     * 定时采样
     */
    private fun scheduleSampling() {
        // The task reposts itself every 100 ms while isSpeaking holds; stopSampling ends it.
        speechHandler.postDelayed(ScheduleSamplingTask(this), 100)
    }

    private fun stopSampling() {
        isSpeaking = false
        speechHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Run by collectTimer once the examine duration has passed. isRecording is cleared and
     * mHandler emptied before reporting, so no sample is added after the average is taken.
     */
    override fun onTimeout() {
        getDecibelMeter()?.stopRecord()
        isRecording = false
        mHandler.removeCallbacksAndMessages(null)
        reportAverageDecibel()
    }

    /**
     * 开始检测
     */
    fun startDecibelExamine() {
        getDecibelMeter()?.setChunkSize(3200)
        getDecibelMeter()?.startRecord()
        // Samples from an earlier check are dropped so the average covers this run only.
        decibelList.clear()
        scheduleDecibelSample()
        isRecording = true
        // Example: a duration of 2.0 gives a 2000 ms timeout; with an interval of 0.1 each sample
        // waits 100 ms, so about 20 samples are averaged.
        collectTimer.startTimeout((durationSeconds * 1000).toLong())
    }

    /**
     * 定时采集分贝
     */
    private fun scheduleDecibelSample() {
        mHandler.postDelayed(ScheduleStopTask(this), (intervalSeconds * 1000).toLong())
    }

    override fun onBeginOfSpeech() {
        LogUtil.info("xx_flutter", "VoiceCollectionFragment--onStartOfSpeech")
        // Flutter gets an empty map as arguments; the sampling loop starts only after the SDK
        // reports speech.
        channel?.invokeMethod("voiceCloneStart", HashMap<String, Any>())
        isSpeaking = true
        scheduleSampling()
    }

    override fun onEndOfSpeech() {
        LogUtil.info("xx_flutter", "VoiceCollectionFragment--onEndOfSpeech")
        stopSampling()
    }

    override fun onReady() {
        LogUtil.info("xx_flutter", "VoiceCollectionFragment--onCollectSucceed")
        channel?.invokeMethod("voiceCloneResultCallBack", HashMap<String, Any>())
    }

    override fun onError(code: Int, msg: String?) {
        LogUtil.info("xx_flutter", "VoiceCollectionFragment--onError: code = $code msg = $msg")
        val params: MutableMap<String, Any> = HashMap()
        // A null message is sent as an empty string, since the map holds non-null values.
        params["errorMessage"] = msg ?: ""
        channel?.invokeMethod("voiceCloneOccurErrorCallBack", params)
        stopSampling()
    }

    class ScheduleStopTask(private val manager: VoiceCollectChannelManager) : Runnable {

        override fun run() {
            // 录音期间持续采样并安排下一次
            if (manager.isRecording) {
                manager.sampleDecibel()
                manager.scheduleDecibelSample()
            }
        }
    }

    class ScheduleSamplingTask(private val manager: VoiceCollectChannelManager) : Runnable {

        override fun run() {
            // Once isSpeaking is false, the loop stops by not reposting itself.
            if (!manager.isSpeaking) return

            manager.speechHandler.postDelayed(this, 100)
        }
    }
}

/*
 * Connects the Flutter method channel "AudioMethodChannel" to the shared AudioPlayerManager. Calls
 * that start or move playback (play, seekToDuration, fastForward, seekBack) first register this
 * object as playback callback under id 1L. Progress, state and duration events then come back to
 * it. Progress goes straight to Dart as "notifyCurrentDuration". State and duration events are
 * posted through HandlerUtil as PlayStateTask and PlayEventTask. register() must run before events
 * can reach Dart, and release() clears callback 1L and destroys the player.
 */
package app.flutter.channel

import app.util.HandlerUtil
import app.util.LogUtil
import com.client.app.flutter.FlutterViewHolder
import app.player.task.AudioPlayerManager
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class AudioMethodChannelManager : MethodChannel.MethodCallHandler, AudioPlayerManager.PlaybackCallback {

    /**
     * Stays null until register(), and the safe calls on it drop outgoing events before then.
     */
    var channel: MethodChannel? = null

    /**
     * audioUrl is the player's current path, or an empty string when that path is null, so the map
     * sent to Dart never holds null.
     */
    override fun onProgress(duration: Int, currentDuration: Int) {
        val map = HashMap<String, Any>()
        map["audioUrl"] = AudioPlayerManager.getOrCreate().currentFilePath ?: ""
        map["duration"] = duration
        map["currentDuration"] = currentDuration
        LogUtil.i(
            "xx_flutter",
            "AudioMethodChannelManager--notifyCurrentDuration: currentDuration = $currentDuration"
        )
        channel?.invokeMethod("notifyCurrentDuration", map)
    }

    /**
     * Not sent to the channel here: delivery is deferred by posting a PlayStateTask that holds
     * this manager and the state.
     */
    override fun onStateChanged(state: Int) {
        HandlerUtil.post(PlayStateTask(this, state))
    }

    /**
     * Dispatches by method name. Every call, including unknown names or arguments that are not a
     * HashMap, is answered with success(true).
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        LogUtil.i(
            "xx_flutter",
            "AudioMethodChannelManager--onMethodCall: call method = " + call.method + " call arguments " +
                    call.arguments + ", result = " + result
        )
        when (call.method) {
            "resume" -> AudioPlayerManager.getOrCreate().resume()
            "fastForward" -> {
                val arguments = call.arguments
                // Arguments that are not a HashMap are ignored, and no player call is made.
                if (arguments is HashMap<*, *>) {
                    val audioPath = arguments["audioPath"] as? String
                    // A missing or non-Int "mill" becomes 0 through as? and ?: 0, so the player is
                    // asked to skip by zero.
                    val mill = arguments["mill"] as? Int
                    // The same id 1L is used by every branch here and by release(), so there is
                    // only ever one callback slot for this manager.
                    AudioPlayerManager.getOrCreate().registerCallback(1L, this)
                    AudioPlayerManager.getOrCreate().fastForward(mill ?: 0, audioPath, 1L)
                }
            }
            "seekToDuration" -> {
                val arguments = call.arguments
                if (arguments is HashMap<*, *>) {
                    val audioPath = arguments["audioPath"] as? String
                    val duration = arguments["duration"] as? Int
                    AudioPlayerManager.getOrCreate().registerCallback(1L, this)
                    AudioPlayerManager.getOrCreate().playFromPosition(duration ?: 0, audioPath, 1L)
                }
            }
            "play" -> {
                val arguments = call.arguments
                if (arguments is HashMap<*, *>) {
                    val audioPath = arguments["audioPath"] as? String
                    AudioPlayerManager.getOrCreate().registerCallback(1L, this)
                    AudioPlayerManager.getOrCreate().playTrack(audioPath, 1L)
                }
            }
            "pause" -> AudioPlayerManager.getOrCreate().pause()
            "reset" -> AudioPlayerManager.getOrCreate().stop()
            "seekBack" -> {
                val arguments = call.arguments
                if (arguments is HashMap<*, *>) {
                    val audioPath = arguments["audioPath"] as? String
                    val mill = arguments["mill"] as? Int
                    AudioPlayerManager.getOrCreate().registerCallback(1L, this)
                    AudioPlayerManager.getOrCreate().rewind(mill ?: 0, audioPath, 1L)
                }
            }
            "destroy" -> AudioPlayerManager.getOrCreate().destroy()
        }
        // Replies true even when a branch did nothing.
        result.success(true)
    }

    fun register() {
        channel = MethodChannel(FlutterViewHolder.flutterView, "AudioMethodChannel")
        // Installs the lazy singleton as handler, which is not necessarily the receiver if another
        // instance calls register().
        channel?.setMethodCallHandler(instance)
    }

    fun release() {
        // Callback 1L is cleared with an empty follow-up action before the player is destroyed.
        AudioPlayerManager.getOrCreate().clearCallbackThen(1L) {}
        AudioPlayerManager.getOrCreate().destroy()
    }

    /**
     * Handled like onStateChanged, deferred as a PlayEventTask.
     */
    override fun onDurationReady(event: Int) {
        HandlerUtil.post(PlayEventTask(this, event))
    }

    companion object {
        /**
         * Created on first access and shared by both register() and the channel handler.
         */
        val instance: AudioMethodChannelManager by lazy { AudioMethodChannelManager() }
    }
}

/*
 * Connects the Flutter method channel "AudioTrackMethodChannel" to AudioTrackPlayer.instance, so
 * Dart can start, stop, feed and destroy the player. Nothing is sent back to Dart. Every call,
 * known or not, is answered with success(true) after dispatch.
 */
package app.flutter.channel

import android.util.Base64
import app.util.LogUtil
import com.client.app.flutter.FlutterViewHolder
import app.player.task.AudioTrackPlayer
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.nio.ByteBuffer

class AudioTrackMethodChannelManager : MethodChannel.MethodCallHandler {

    private var channel: MethodChannel? = null

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        LogUtil.i(
            "xx_flutter",
            "AudioTrackMethodChannelManager--onMethodCall: " + call.method + " call arguments " + call.arguments +
                    ", result = " + result
        )
        when (call.method) {
            "play" -> AudioTrackPlayer.instance.play()
            "reset" -> AudioTrackPlayer.instance.stop()
            "write" -> {
                val arguments = call.arguments
                // When the arguments are not a HashMap, the write is skipped.
                if (arguments is HashMap<*, *>) {
                    // The audio arrives as a Base64 string under "bytesEncode".
                    val bytes = Base64.decode(arguments["bytesEncode"] as? String, Base64.DEFAULT)
                    // The decoded bytes are wrapped in a ByteBuffer, not copied, and passed to the
                    // player.
                    AudioTrackPlayer.instance.write(ByteBuffer.wrap(bytes))
                }
            }
            "destroy" -> AudioTrackPlayer.instance.destroy()
        }
        result.success(true)
    }

    fun register() {
        channel = MethodChannel(FlutterViewHolder.flutterView, "AudioTrackMethodChannel")
        // The handler is the lazy singleton, created on first access.
        channel?.setMethodCallHandler(instance)
    }

    companion object {
        val instance: AudioTrackMethodChannelManager by lazy { AudioTrackMethodChannelManager() }
    }
}

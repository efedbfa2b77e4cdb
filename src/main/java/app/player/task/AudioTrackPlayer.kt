/*
 * Plays 16-bit PCM at 8000 Hz through one `AudioTrack` in stream mode, with playing, stopping and
 * writing queued as tasks on a worker HandlerThread. `initAudioTrack` sizes the track to the
 * minimum buffer and starts the thread; `play` does this on first use. The tasks reach the
 * volatile status and the track through the companion accessors.
 */
package app.player.task

import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import android.os.Handler
import android.os.HandlerThread
import com.zenvivo.tellus.framework.audio.AudioTrackStatus
import java.nio.ByteBuffer

class AudioTrackPlayer private constructor() : AudioManager.OnAudioFocusChangeListener {
    private val TAG = AudioTrackPlayer::class.java.simpleName
    private var mHandlerThread: HandlerThread? = null
    private var mHandler: Handler? = null

    private val sampleRate: Int = 8000
    private val channelConfig = AudioFormat.CHANNEL_IN_STEREO
    private val audioFormat: Int = AudioFormat.ENCODING_PCM_16BIT
    private var minBufferSize: Int = 0
    private var audioTrack: AudioTrack? = null
    private var mCallback: StatusCallback? = null

    @Volatile
    private var status: AudioTrackStatus =
        AudioTrackStatus.MEDIA_STATUS_DESTROY
    companion object {
        val instance by lazy {
            AudioTrackPlayer()
        }

        // The worker tasks' (Java) way to the player's state.
        @JvmStatic fun getAudioTrack(player: AudioTrackPlayer) = player.audioTrack
        @JvmStatic fun getMinBufferSize(player: AudioTrackPlayer) = player.minBufferSize
        @JvmStatic fun getCallback(player: AudioTrackPlayer) = player.mCallback
        @JvmStatic fun getStatus(player: AudioTrackPlayer) = player.status
        @JvmStatic fun setStatus(player: AudioTrackPlayer, status: AudioTrackStatus) {
            player.status = status
        }
    }

    interface StatusCallback {
        fun onStatusChanged(status: AudioTrackStatus)
    }

    /**
     * Nothing happens if a thread already exists.
     */
    private fun ensureHandlerThread() {
        if (mHandlerThread != null) return
        mHandlerThread = HandlerThread(TAG)
        mHandlerThread?.start()
        mHandler = Handler(mHandlerThread?.looper ?: throw NullPointerException())
    }

    fun initAudioTrack() {
        // The minimum buffer size for these settings also becomes the track's buffer size.
        minBufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, audioFormat)
        audioTrack = AudioTrack(
            AudioManager.STREAM_MUSIC, sampleRate, channelConfig, audioFormat,
            minBufferSize, AudioTrack.MODE_STREAM
        )
        ensureHandlerThread()
    }

    /**
     * The callback hears DESTROY before queued tasks are dropped and the looper quits.
     */
    fun destroy() {
        audioTrack?.release()
        audioTrack = null
        mHandlerThread = null
        status = AudioTrackStatus.MEDIA_STATUS_DESTROY
        mCallback?.onStatusChanged(status)
        mHandler?.removeCallbacksAndMessages(null)
        mHandler?.looper?.quit()
        mHandler = null
    }

    override fun onAudioFocusChange(focusChange: Int) {
        // Only a permanent loss of focus destroys the track.
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            destroy()
        }
    }

    fun play() {
        // After `destroy` the track is null, so `play` rebuilds both the track and the thread.
        if (audioTrack == null) {
            initAudioTrack()
        }
        mHandler?.post(AudioTrackPlayTask(this))
    }

    fun stop() {
        mHandler?.post(AudioTrackStopTask(this))
    }

    fun write(buffer: ByteBuffer) {
        synchronized(this){
        // Buffers are queued in call order on the worker thread, and nothing is posted once
        // `mHandler` is null.
        mHandler?.post(AudioWriteTask(this, buffer))
        }
    }
}

/*
 * A single shared MediaPlayer is driven through a worker HandlerThread. Public calls set
 * `currentKey` and post tasks to that thread, and the player's own listener callbacks move
 * `playState` forward. Callbacks are stored weakly per key, and only the one under `currentKey`
 * hears state, duration and progress. `pendingSeekPosition` carries a position across a pause, or
 * across a seek asked for while not playing, and the next start uses it up. `ensureWorkerThread`
 * must run before tasks are posted; `destroy` quits the thread, and the next load builds a new
 * one.
 */
package app.player.task

import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Handler
import android.os.HandlerThread
import androidx.collection.LongSparseArray
import app.core.common.AppHolder
import app.account.UserSession
import app.util.HandlerUtil
import app.util.LogUtil
import java.io.FileInputStream
import java.lang.ref.WeakReference

/**
 * The manager is its own prepared, completion, error, seek and focus listener, so every listener
 * set in `playFile` reports back into this instance.
 */
class AudioPlayerManager private constructor() : MediaPlayer.OnPreparedListener,
    MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
    MediaPlayer.OnSeekCompleteListener, AudioManager.OnAudioFocusChangeListener {
    private val TAG = AudioPlayerManager::class.java.simpleName
    private var workerThread: HandlerThread? = null
    private var handler: Handler? = null
    private var mediaPlayer: MediaPlayer? = null

    var currentFilePath: String? = null
        private set
    private var currentKey: Long = 0

    /**
     * Entries are keyed by the caller's key and held weakly, so a callback that has been collected
     * is skipped by `peekCallback` rather than kept alive.
     */
    private val callbacks: LongSparseArray<WeakReference<PlaybackCallback>> = LongSparseArray()
    private fun peekCallback(): PlaybackCallback? = callbacks.get(currentKey)?.get()

    /**
     * Resetting `lastReportedPosition` on every state report means the next progressive update
     * after any change reports any position above 0.
     */
    private fun notifyState() {
        peekCallback()?.onStateChanged(playState)
        lastReportedPosition = 0
    }

    /**
     * -1 means there is no pending seek.
     */
    private var pendingSeekPosition: Int = -1

    companion object {
        private var instance: AudioPlayerManager? = null
        /**
         * The second null check inside the lock stops two racing first calls from each building an
         * instance.
         */
        fun getOrCreate(): AudioPlayerManager {
            if (instance == null) {
                synchronized(AudioPlayerManager::class) {
                    if (instance == null) {
                        instance = AudioPlayerManager()
                    }
                }
            }
            return instance!!
        }

        // The worker tasks' (Java) way to the manager's private state and steps.
        @JvmStatic fun peekCallback(m: AudioPlayerManager) = m.peekCallback()
        @JvmStatic fun playOf(m: AudioPlayerManager, path: String?) = m.playFile(path)
        @JvmStatic fun getPlayer(m: AudioPlayerManager) = m.mediaPlayer
        @JvmStatic fun getSpeed(m: AudioPlayerManager) = m.speed
        @JvmStatic fun assignSpeed(m: AudioPlayerManager, v: Float) { m.speed = v }
        @JvmStatic fun assignState(m: AudioPlayerManager, state: Int) { m.playState = state }
        @JvmStatic fun notifyStateOf(m: AudioPlayerManager) = m.notifyState()
    }

    interface PlaybackCallback {
        fun onDurationReady(duration: Int)
        fun onProgress(duration: Int, currentPosition: Int)
        fun onStateChanged(state: Int)
    }

    // 0 playing, 1 paused, 2 stopped, 3 error, 7 destroyed
    @Volatile
    private var playState: Int = 2
    /**
     * This is read once, at construction, as the prefix that `playFile` tests paths against.
     */
    private val filesDirPath: String = AppHolder.getApplication().filesDir.absolutePath
    private var speed: Float = 1.0f
    private var lastReportedPosition = 0
    /**
     * A single tick object lets `removeCallbacks` in `updateProgress` find the instance that is
     * already posted.
     */
    private val progressTick = PauseTask(this)
    /**
     * Nothing happens while a thread exists. `destroy` sets `workerThread` to null so that a later
     * load starts a fresh thread.
     */
    private fun ensureWorkerThread() {
        if (workerThread != null) {
            return
        }
        workerThread = HandlerThread(TAG).also { it.start() }
        handler = Handler(workerThread?.looper ?: throw NullPointerException())
    }

    private fun playFile(path: String?) {
        try {
            // Resume branch: the same path is paused, so the prepared player is restarted in place
            // and any position saved by `pause` or `seekTo` is applied. No new prepare is done.
            if (playState == 1 && currentFilePath == path) {
                AudioFocusHelper.requestAudioFocus(this)
                mediaPlayer?.start()
                if (pendingSeekPosition != -1) {
                    mediaPlayer?.seekTo(pendingSeekPosition)
                    pendingSeekPosition = -1
                }
                setSpeed(speed)
                playState = 0
                notifyState()
                HandlerUtil.post(ResetProgressTask(this))
                return
            }

            // A player that already exists is reset and reused rather than rebuilt.
            if (mediaPlayer == null) {
                mediaPlayer = MediaPlayer()
            } else {
                mediaPlayer?.reset()
            }
            mediaPlayer?.setAudioStreamType(AudioManager.STREAM_MUSIC)
            mediaPlayer?.setOnPreparedListener(this)
            mediaPlayer?.setOnErrorListener(this)
            mediaPlayer?.setOnSeekCompleteListener(this)
            mediaPlayer?.setOnCompletionListener(this)
            // Files inside the app's own storage are opened directly, anything else is streamed
            when (path?.startsWith(filesDirPath) == true) {
                true -> {
                    FileInputStream(path).use { mediaPlayer?.setDataSource(it.fd) }
                }
                false -> {
                    val uri = Uri.parse(path)
                    // Streamed sources send the session cookie as a request header.
                    val header = hashMapOf("cookie" to UserSession.instance.getCookieHeader())
                    mediaPlayer?.setDataSource(AppHolder.getApplication(), uri, header)
                }
            }
            // This returns at once. Starting happens later in `onPrepared`. `currentFilePath`
            // changes only if every step up to here succeeded.
            mediaPlayer?.prepareAsync()
            currentFilePath = path
        } catch (e: Exception) {
            e.printStackTrace()
            LogUtil.info("xx", "AudioPlayerManager--playing: exception = $e")
            // A source that can't be opened (a missing file) is a player error: the listener hears 3.
            onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0)
        }
    }

    fun stopAndReset() {
        // A stopped or destroyed manager is left alone, so repeated calls don't send 2 again.
        when (playState) {
            2 -> return
            7 -> return
            else -> {
                release()
                playState = 2
                notifyState()
                currentFilePath = null
            }
        }
    }


    /**
     * Without an active, playing player the value is only stored. Each start path reapplies it
     * through setSpeed(speed).
     */
    fun setSpeed(v: Float) {
        try {
            if (mediaPlayer == null) {
                speed = v
                return
            }
            mediaPlayer?.let {
                if (!it.isPlaying) {
                    speed = v
                    return
                }
                // A player that is already playing gets the new rate through a task on the worker
                // thread.
                handler?.post(SetSpeedTask(this, v))
            }
        } catch (e: Exception) {
            LogUtil.error(TAG, e.toString())
        }
    }

    /**
     * The player is released and queued tasks are dropped before the looper quits. The current
     * callback then hears 7, followed by 2 from `clearCallbackThen`, which also removes it.
     */
    fun destroy() {
        if (playState == 7) return
        release()
        pendingSeekPosition = -1
        handler?.removeCallbacksAndMessages(null)
        handler?.looper?.quit()
        workerThread = null
        handler = null
        currentFilePath = null
        playState = 7
        notifyState()
        clearCallbackThen(currentKey) {}
    }

    /**
     * With `mustOnlyProgressive`, a position that doesn't grow is not reported. For example, with
     * last 1200 and current 1150 nothing is sent. The tick re-posts itself every 50 ms and stops
     * once `playState` leaves 0.
     */
    @JvmOverloads fun updateProgress(mustOnlyProgressive: Boolean = false) {
        try {
            if (mediaPlayer == null || playState != 0) return
            val currentPosition = mediaPlayer?.currentPosition ?: throw NullPointerException()
            if (mustOnlyProgressive) {
                if (currentPosition > this.lastReportedPosition) {
                    peekCallback()?.onProgress(
                        mediaPlayer?.duration ?: throw NullPointerException(), currentPosition
                    )
                    this.lastReportedPosition = currentPosition
                }
            } else {
                peekCallback()?.onProgress(
                    mediaPlayer?.duration ?: throw NullPointerException(), currentPosition
                )
            }
            // One tick chain: a start while a tick is pending replaces it rather than adding a second.
            HandlerUtil.removeCallbacks(progressTick)
            HandlerUtil.postDelayed(progressTick, 50L)
        } catch (e: Exception) {
            LogUtil.error(TAG, "updatingCurrentDuration error")
        }
    }


    /**
     * The callback hears 3, but `playState` is stored as 2. This means `stopAndReset` returns
     * early afterwards and `playFile` takes the fresh-prepare path.
     */
    override fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
        release()
        peekCallback()?.onStateChanged(3)
        lastReportedPosition = 0
        playState = 2
        return false
    }

    override fun onAudioFocusChange(focusChange: Int) {
        // Only a permanent loss of focus ends playback; transient losses are ignored.
        if (focusChange != AudioManager.AUDIOFOCUS_LOSS) return
        destroy()
    }

    override fun onPrepared(mp: MediaPlayer?) {
        AudioFocusHelper.requestAudioFocus(this)
        // With a pending position, the player seeks instead of starting, and `onSeekComplete` does
        // the start. Duration is reported on both paths.
        when (pendingSeekPosition) {
            -1 -> {
                mp?.start()
                setSpeed(speed)
                playState = 0
                notifyState()
                HandlerUtil.post(ResetProgressTask(this@AudioPlayerManager))
            }
            else -> {
                mp?.seekTo(pendingSeekPosition)
                pendingSeekPosition = -1
            }
        }
        peekCallback()?.onDurationReady(mp?.duration ?: throw NullPointerException())
    }

    override fun onCompletion(mp: MediaPlayer?) {
        try {
            // Tasks still queued for the finished track are dropped before the final duration
            // report is posted.
            handler?.removeCallbacksAndMessages(null)
            HandlerUtil.post(DurationCallbackTask(this, mp?.duration ?: throw NullPointerException()))
        } catch (e: Exception) {
            LogUtil.error(TAG, "onCompletion error!")
        }
        stopAndReset()
        currentFilePath = null
    }

    /**
     * This also runs after seeks made while playing, so it re-sends state 0 and resets progress
     * for those too.
     */
    override fun onSeekComplete(mp: MediaPlayer?) {
        mp?.start()
        setSpeed(speed)
        playState = 0
        notifyState()
        HandlerUtil.post(ResetProgressTask(this))
    }

    fun pause() {
        try {
            if (playState != 0) return
            handler?.removeCallbacksAndMessages(null)
            mediaPlayer?.pause()
            if (mediaPlayer == null) {
                AudioFocusHelper.abandonAudioFocus(this)
                playState = 1
                notifyState()
                return
            }
            // The paused position is saved so that the next start through `playFile`'s resume
            // branch seeks back to it.
            pendingSeekPosition = mediaPlayer!!.currentPosition
            AudioFocusHelper.abandonAudioFocus(this)
            playState = 1
            notifyState()
        } catch (e: Exception) {
            LogUtil.info("xx", "AudioPlayerManager--pause: e: $e")
        }
    }

    fun release() {
        try {
            AudioFocusHelper.abandonAudioFocus(this)
            // `stop()` is called only while playing or paused; otherwise the player is released
            // directly.
            if (mediaPlayer != null
                && (playState == 0
                        || playState == 1)
            ) mediaPlayer?.stop()
            mediaPlayer?.release()
            mediaPlayer = null
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Only a paused player can be resumed.
     */
    fun resume() {
        // The resume work is queued on the worker thread, and nothing is posted if `handler` is
        // null after `destroy`.
        if (playState != 1) return
        handler?.post(PrepareAndStartTask(this))
    }

    fun stop() {
        if (playState == 7) return
        // The pending seek is cleared at once, before the release is queued, so a later start
        // doesn't jump to the old position.
        pendingSeekPosition = -1
        handler?.post(ReleaseTask(this))
    }

    fun seekTo(position: Int, path: String?) {
        // While playing, the seek goes straight to the player. Otherwise the position is stored
        // and `playFile` runs on the caller's thread. A paused same-path player seeks in its
        // resume branch; any other case prepares anew and seeks in `onPrepared`.
        when (playState) {
            0 -> mediaPlayer?.seekTo(position)
            else -> {
                pendingSeekPosition = position
                playFile(path)
            }
        }
    }


    fun fastForward(offset: Int, path: String?, key: Long) {
        try {
            // A null player throws here and is only logged, so nothing plays. For example, at
            // 30000 with an offset of 15000, this calls `playFromPosition(45000, …)`.
            val currentPosition = mediaPlayer?.currentPosition ?: throw NullPointerException()
            playFromPosition(currentPosition + offset, path, key)
        } catch (e: Exception) {
            LogUtil.info("xx", "AudioPlayerManager--fastForward: exception = $e")
        }
    }

    fun rewind(offset: Int, path: String?, key: Long) {
        try {
            // For example, at 30000 with an offset of 10000, this calls `playFromPosition(20000,
            // …)`.
            val currentPosition = mediaPlayer?.currentPosition ?: throw NullPointerException()
            playFromPosition(currentPosition - offset, path, key)
        } catch (e: Exception) {
            LogUtil.info("xx", "AudioPlayerManager--fastForward: exception = $e")
        }
    }

    fun playFromPosition(position: Int, filePath: String?, key: Long) {
        val last = currentKey
        // The same key skips `clearCallbackThen`, which would otherwise remove the callback that
        // is about to be used.
        when (last) {
            key -> {
                startPlayAt(key, position, filePath)
            }
            else -> {
                // The new key becomes current inside the block before the old callback hears 2 and
                // is removed.
                clearCallbackThen(last) {
                    startPlayAt(key, position, filePath)
                }
            }
        }
    }

    fun playTrack(audioFilePath: String?, key: Long) {
        val last = currentKey
        when (last) {
            key -> {
                loadTrack(audioFilePath, key)
            }
            else -> {
                clearCallbackThen(last) {
                    loadTrack(audioFilePath, key)
                }
            }
        }
    }


    private fun loadTrack(path: String?, key: Long) {
        // The key is set before posting, so callbacks fired by the new load go to the new key.
        currentKey = key
        // A position left by pause() or an earlier seek is not this load's: it would start there.
        pendingSeekPosition = -1
        ensureWorkerThread()
        handler?.post(PlayFileTask(this, path))
    }

    private fun startPlayAt(key: Long, position: Int, path: String?) {
        currentKey = key
        ensureWorkerThread()
        // The seek and start are done by a task on the worker thread with the given position and
        // path.
        handler?.post(SeekTask(this, position, path))
    }

    internal fun registerCallback(key: Long, playbackCallback: PlaybackCallback?) {
        // A key keeps its first registration until `clearCallbackThen` removes it. A null callback
        // is not stored.
        if (callbacks.get(key) == null && playbackCallback != null) {
            callbacks.append(key, WeakReference(playbackCallback))
        }
    }

    internal fun clearCallbackThen(key: Long, callback: () -> Unit) {
        val reference = callbacks.get(key)
        // The old callback is captured before the block runs, then told 2 and removed afterwards.
        // The progress baseline is reset.
        val localCallback = reference?.get()
        callback()
        localCallback?.onStateChanged(2)
        callbacks.remove(key)
        lastReportedPosition = 0
    }
}

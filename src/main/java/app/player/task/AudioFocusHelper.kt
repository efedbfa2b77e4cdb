package app.player.task

import android.content.Context
import android.media.AudioManager
import app.core.common.AppHolder

/** Takes and gives back the music stream's audio focus for the two players. */
object AudioFocusHelper {
    private val audioManager: AudioManager
        get() = AppHolder.getApplication().getSystemService(Context.AUDIO_SERVICE) as AudioManager

    fun requestAudioFocus(listener: AudioManager.OnAudioFocusChangeListener): Int =
        audioManager.requestAudioFocus(listener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)

    fun abandonAudioFocus(listener: AudioManager.OnAudioFocusChangeListener): Int =
        audioManager.abandonAudioFocus(listener)
}

package com.zenvivo.tellus.framework.audio

/** What the PCM player (app.player.task.AudioTrackPlayer) is doing. */
enum class AudioTrackStatus {
    MEDIA_STATUS_PLAYING,
    MEDIA_STATUS_FINISH,
    MEDIA_STATUS_DESTROY
}

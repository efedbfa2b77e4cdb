package app.util

import java.nio.ByteBuffer
import java.nio.ByteOrder

/** The 44-byte RIFF header of the recorders' PCM: 8 kHz, mono, 16-bit. */
object WavHeader {
    private const val SAMPLE_RATE = 8000
    private const val CHANNELS = 1
    private const val BITS = 16

    fun buildHeader(dataLen: Long): ByteArray {
        val byteRate = SAMPLE_RATE * CHANNELS * BITS / 8
        return ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
            .put("RIFF".toByteArray()).putInt((dataLen + 36).toInt()).put("WAVE".toByteArray())
            .put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(CHANNELS.toShort())
            .putInt(SAMPLE_RATE).putInt(byteRate).putShort((CHANNELS * BITS / 8).toShort()).putShort(BITS.toShort())
            .put("data".toByteArray()).putInt(dataLen.toInt())
            .array()
    }
}

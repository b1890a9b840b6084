package com.brasavik.rcs.platform.media.audio

import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack

/**
 * Builds the AudioTrack that decoded AMR-WB samples are played on: mono 16-bit PCM at the codec's
 * sample rate, on the voice call stream.
 */
open class AudioTrackFactory {

    open fun create(codec: AmrWbCodec): AudioTrack {
        val bufferSize = AudioTrack.getMinBufferSize(codec.sampleRate,
                AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT)
        @Suppress("DEPRECATION")
        return AudioTrack(AudioManager.STREAM_VOICE_CALL, codec.sampleRate,
                AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
                bufferSize, AudioTrack.MODE_STREAM)
    }
}

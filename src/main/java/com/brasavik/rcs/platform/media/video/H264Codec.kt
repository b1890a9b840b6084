/*
 * Describes H.264 video codec settings. compare() matches only profile, clock rate and
 * packetization, ignoring frame rate, bitrate, size and payload, unlike the data-class equals.
 */
package com.brasavik.rcs.platform.media.video

import com.brasavik.rcs.platform.media.MediaCodec

data class H264Codec(
        val profile: H264Profile,
        var clockrate: Int,
        var framerate: Float,
        var bitrate: Int,
        var width: Int,
        var height: Int,
        var payload: Int = 0,
        val name: String = "H264",
        val packetization: Int = 1
) : MediaCodec {

    override fun getClockRate() = clockrate

    fun compare(other: H264Codec): Boolean {
        return (profile == other.profile
                && clockrate == other.clockrate
                && packetization == other.packetization)
    }
}

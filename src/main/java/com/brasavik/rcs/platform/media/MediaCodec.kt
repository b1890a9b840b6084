package com.brasavik.rcs.platform.media

/**
 * A codec that media is negotiated for and carried with over RTP (AMR-WB audio, H.264 video).
 */
interface MediaCodec {

    /**
     * RTP clock rate of the codec, in Hz
     */
    fun getClockRate(): Int
}

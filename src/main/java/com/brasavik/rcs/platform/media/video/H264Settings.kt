package com.brasavik.rcs.platform.media.video

/**
 * Fixed values of the H.264 video format as it is offered in SDP (RFC 6184).
 */
object H264Settings {
    const val CODEC_NAME = "H264"
    const val PAYLOAD = 96
    const val CLOCK_RATE = 90000
}

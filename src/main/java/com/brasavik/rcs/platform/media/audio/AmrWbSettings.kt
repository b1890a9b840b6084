package com.brasavik.rcs.platform.media.audio

/**
 * Fixed values of the AMR-WB audio format as it is offered in SDP (RFC 4867).
 */
object AmrWbSettings {
    const val CODEC_NAME = "AMR-WB"
    const val PAYLOAD = 97
    const val CLOCK_RATE = 16000
}

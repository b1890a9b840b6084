/*
 * Describes one AMR-WB codec setup as a mutable data class that carries the payload number, sample
 * rate and format options. It reports the sample rate as its MediaCodec clock rate and gives a
 * fixed codec name and MIME type; AudioDecoder uses the MIME type and sample rate to build its
 * decoder format.
 */
package com.brasavik.rcs.platform.media.audio

import com.brasavik.rcs.platform.media.MediaCodec

data class AmrWbCodec(
        var payload: Int = AmrWbSettings.PAYLOAD,
        var sampleRate: Int = AmrWbSettings.CLOCK_RATE,
        var octetAlignMode: Int = 0,
        var modeSet: Set<Int> = emptySet(),
        var modeChangePeriod: Int = 0,
        var modeChangeCapability: Int = 1,
        var modeChangeNeighbor: Boolean = false,
        var maxRed: Int = 0,
        var crc: Boolean = false,
        var robustSorting: Boolean = false,
        var interleaving: Int = 0
) : MediaCodec {

    fun encoding(): String {
        return AmrWbSettings.CODEC_NAME
    }

    /**
     * Checks every field except payload, so two setups that differ only in payload number still
     * match here, while the generated equals would report them as different.
     */
    fun compare(other: AmrWbCodec): Boolean {
        return sampleRate == other.sampleRate
                && octetAlignMode == other.octetAlignMode
                && modeSet == other.modeSet
                && modeChangePeriod == other.modeChangePeriod
                && modeChangeCapability == other.modeChangeCapability
                && modeChangeNeighbor == other.modeChangeNeighbor
                && maxRed == other.maxRed
                && crc == other.crc
                && robustSorting == other.robustSorting
                && interleaving == other.interleaving
    }

    override fun getClockRate(): Int {
        return sampleRate
    }

    fun mimeType(): String {
        return "audio/amr-wb"
    }
}

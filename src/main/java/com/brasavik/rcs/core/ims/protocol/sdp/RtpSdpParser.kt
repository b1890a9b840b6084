/*
 * Turns raw SDP bytes into the audio and video offers of the remote side. parse() builds the
 * parser and must run before getAudioMedia or getVideoMedia, because both read the lateinit
 * sdpParser. Each getter takes the first media section of its kind, or an empty placeholder, and
 * builds a format list from it. It then resolves RTP and RTCP endpoints through getConnectionInfo
 * and copies bandwidth lines through getBandwidths.
 */
package com.brasavik.rcs.core.ims.protocol.sdp

import com.brasavik.rcs.core.ims.protocol.sdp.lib.MediaDescription
import com.brasavik.rcs.core.ims.protocol.sdp.lib.SdpParser
import com.brasavik.rcs.core.ims.protocol.sdp.lib.Session
import com.brasavik.rcs.core.ims.protocol.sdp.lib.attributes.ExtMapVideoOrientation
import com.brasavik.rcs.core.ims.protocol.sdp.lib.attributes.FmtpAmrWb
import com.brasavik.rcs.core.ims.protocol.sdp.lib.attributes.Framerate
import com.brasavik.rcs.core.ims.protocol.sdp.lib.attributes.RtcpFb
import com.brasavik.rcs.core.ims.protocol.sdp.lib.fields.Bandwidth
import com.brasavik.rcs.core.ims.protocol.sdp.lib.fields.Media
import com.brasavik.rcs.platform.media.MediaProvider
import com.brasavik.rcs.platform.media.audio.AmrWbCodec
import com.brasavik.rcs.utils.logger.Logger
import java.util.Locale

/* Documentation

API to be able to parse the remote capabilities
provided by a connection offer.

 */
internal class RtpSdpParser(private val sdp: ByteArray) {
    private val logger = Logger.getLogger(this.javaClass.name)
    /**
     * Set only by parse(); a getter called before it throws.
     */
    private lateinit var sdpParser: SdpParser

    /**
     * Only AS, RR and RS lines are copied; other types are ignored, and a later line of the same
     * type overwrites an earlier one.
     */
    private fun getBandwidths(offer: MediaOffer, description: MediaDescription) {
        description.fields.filterIsInstance<Bandwidth>().forEach {
            when (it.type) {
                "AS" -> offer.bandwidthAs = it.value.toInt()
                "RR" -> offer.bandwidthRr = it.value.toInt()
                "RS" -> offer.bandwidthRs = it.value.toInt()
            }
        }
    }

    /**
     * RTCP defaults to the same address and the next port: a media port of 5000 gives an RTCP port
     * of 5001, unless an a=rtcp line overrides it.
     */
    private fun getConnectionInfo(session: Session, description: MediaDescription): Connection {
        // An empty string when the session has no connection line.
        val sessionAddress = session.connection?.address ?: ""
        val port = description.media.port
        // A media-level connection overrides the session-level one, even without an address
        val address = if (description.connection != null) description.connection?.address ?: "" else sessionAddress
        var rtcpPort = port + 1
        var rtcpAddress = address

        description.rtcp?.let {
            // An a=rtcp line without a host falls back to the media address.
            rtcpAddress = it.host?.takeIf { h -> h.isNotEmpty() } ?: address
            // The a=rtcp port always replaces the port + 1 default.
            rtcpPort = it.port
        }

        return Connection(host = address, port = port, rtcpHost = rtcpAddress, rtcpPort = rtcpPort)
    }

    fun getAudioMedia(): AudioOffer {
        // Without an audio section the placeholder yields no codecs, port 0 and RTCP port 1.
        val audio = sdpParser.session.medias.find { it.media.media == "audio" } ?: MediaDescription(Media("audio", 0, "", arrayListOf()))
        val list = arrayListOf<AmrWbCodec>()

        audio.formats.forEach { it ->
            val encoding = it.rtpMap.encoding.uppercase(Locale.getDefault())

            // Unsupported encodings are dropped and never reach the offer.
            if (MediaProvider.isFormatSupported(encoding)) {
                val payload = it.rtpMap.payload
                val sampleRate = it.rtpMap.clockRate
                // AMR-WB parameters apply only when the fmtp parses as FmtpAmrWb; crc,
                // mode-change-neighbor and robust-sorting become true only for the value 1.
                val codec = AmrWbCodec(payload, sampleRate)
                (it.fmtp as? FmtpAmrWb)?.let { fmtp ->
                    codec.crc = fmtp.crc == 1
                    codec.interleaving = fmtp.interleaving
                    codec.maxRed = fmtp.maxRed
                    codec.modeChangeCapability = fmtp.modeChangeCapability
                    codec.modeChangeNeighbor = fmtp.modeChangeNeighbor == 1
                    codec.modeChangePeriod = fmtp.modeChangePeriod
                    codec.octetAlignMode = fmtp.octetAlignMode
                    codec.robustSorting = fmtp.robustSorting == 1
                    codec.modeSet = fmtp.modeSet
                }

                list.add(codec)
            }
        }

        val connectionInfo = getConnectionInfo(sdpParser.session, audio)

        return AudioOffer(connectionInfo, list).also {
            // Bandwidth is filled in after the offer is built, so values missing from the SDP keep
            // the offer's defaults.
            getBandwidths(it, audio);
        }
    }

    fun getVideoMedia(): VideoOffer {
        val video = sdpParser.session.medias.find { it.media.media == "video" } ?: MediaDescription(Media("video", 0, "", arrayListOf()))
        val list = arrayListOf<VideoFormat>()

        // Video formats are not filtered by support; each one is kept with its own rtcp-fb
        // attributes.
        video.formats.forEach {
            val payload = it.rtpMap.payload
            val encoding = it.rtpMap.encoding
            val clockRate = it.rtpMap.clockRate
            val fmtp = it.fmtp
            val rtcpFbs = it.attributes.filterIsInstance<RtcpFb>()

            list.add(VideoFormat(payload, encoding, clockRate, fmtp, rtcpFbs))
        }

        logger.debug("Video Formats parsed: ${list.size}")

        val connectionInfo = getConnectionInfo(sdpParser.session, video)

        return VideoOffer(connectionInfo, list).also {
            // The frame rate is truncated to an Int and is 0 when absent; the orientation header
            // id is -1 when there is no extmap.
            it.frameRate = video.attributes.filterIsInstance<Framerate>().firstOrNull()?.framerate?.toInt() ?: 0
            it.videoOrientationId = video.attributes.filterIsInstance<ExtMapVideoOrientation>().firstOrNull()?.headerId ?: -1
            getBandwidths(it, video);
        }
    }

    fun parse() {
        // Each call replaces the previous parser.
        sdpParser = SdpParser(sdp)
        sdpParser.parse()
    }
}

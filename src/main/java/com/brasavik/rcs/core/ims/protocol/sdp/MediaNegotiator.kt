package com.brasavik.rcs.core.ims.protocol.sdp

import com.brasavik.rcs.core.ims.protocol.sdp.lib.attributes.FmtpH264
import com.brasavik.rcs.core.ims.protocol.sdp.lib.attributes.RtcpFb
import com.brasavik.rcs.platform.media.MediaCodec
import com.brasavik.rcs.platform.media.MediaProvider
import com.brasavik.rcs.platform.media.audio.AmrWbCodec
import com.brasavik.rcs.platform.media.video.H264Codec
import com.brasavik.rcs.platform.media.video.H264Factory
import com.brasavik.rcs.platform.media.video.H264Profile
import com.brasavik.rcs.utils.logger.Logger

class MediaNegotiator
constructor(
    sdpOffer: String,
    private val mediaProvider: MediaProvider,
    private val sdpFactory: SdpFactory = SdpFactory
) {

    // The offer is parsed once on construction; every negotiate call reads the same parsed media.
    private val parser: RtpSdpParser = RtpSdpParser(sdpOffer.toByteArray()).apply {
        parse()
    }
    private val logger = Logger.getLogger(MediaNegotiator::class.java.name)

    /**
     * Create the VideoOffer response
     *
     * The response carries the offered connection, video orientation and frame rate, but no formats.
     * Formats are added once a codec has been negotiated.
     *
     * @param offer Offered video media
     * @return VideoOffer
     */
    private fun createVideoResponse(offer: VideoOffer): VideoOffer =
            VideoOffer(offer.connection).apply {
                // Only positive values are copied; otherwise the field keeps VideoOffer's own
                // initial value.
                if (offer.videoOrientationId > 0) {
                    videoOrientationId = offer.videoOrientationId
                }
                if (offer.frameRate > 0) {
                    frameRate = offer.frameRate
                }
            }

    // Caps the offered value at the provider limit, e.g. 3000 offered with limit 2000 gives 2000.
    private fun getBandwidth(bandwidth: Int, limit: Int): Int = if (bandwidth > limit) limit else bandwidth

    private fun negotiateBandwidth(response: MediaOffer, offer: MediaOffer, codec: MediaCodec) {
        val limit = mediaProvider.provideBandwidthForCodec(codec)

        // Only bandwidths present in the offer (positive) are set in the response, each capped by
        // its own limit for the codec.
        if (offer.bandwidthAs > 0) {
            response.bandwidthAs = getBandwidth(offer.bandwidthAs, limit.asValue)
        }
        if (offer.bandwidthRs > 0) {
            response.bandwidthRs = getBandwidth(offer.bandwidthRs, limit.rsValue)
        }
        if (offer.bandwidthRr > 0) {
            response.bandwidthRr = getBandwidth(offer.bandwidthRr, limit.rrValue)
        }
    }

    /**
     * Negotiate H264 video codec
     *
     * @param offerCodec Offered codec
     * @return matching H264Codec or null if none is supported
     */
    private fun negotiateVideoCodec(offerCodec: H264Codec): H264Codec? {
        val codecs = mediaProvider.provideVideoCodecs()

        //Check if offered codec parameters is supported
        val proposedCodecs = ArrayList<H264Codec>()
        // The offered codec is tried first, then the provider's lower codecs in the order given;
        // the first one any available codec matches wins.
        proposedCodecs.add(offerCodec)
        proposedCodecs.addAll(mediaProvider.provideVideoCodecsBellow(offerCodec))

        proposedCodecs.forEach { proposedCodec ->
            // copy the offered payload
            proposedCodec.payload = offerCodec.payload
            codecs.forEach {
                if (it.compare(proposedCodec)) {
                    logger.debug("Found matching codec. Available: $it Proposed: $proposedCodec Offered: $offerCodec")
                    return proposedCodec
                }
            }
        }
        return null
    }

    /**
     * Negotiation of the offered audio media. Uses the first offered codec supported by the media
     * provider, or the provider's default audio codec.
     *
     * @return AudioOffer to send to the remote party
     */
    fun negotiateAudio(): AudioOffer {
        val offer = parser.getAudioMedia()
        // Offered codecs keep their order; the first one the provider supports is chosen,
        // otherwise the provider default, even if it was not offered.
        val codec: AmrWbCodec = offer.codecs
                .firstOrNull { offerCodec ->
                    mediaProvider.provideAudioCodecs().any { offerCodec.compare(it) }
                } ?: mediaProvider.provideAudioCodec()
        val response = AudioOffer(offer.connection, listOf(codec))
        negotiateBandwidth(response, offer, codec)
        return response
    }

    /**
     * Negotiation of the offered video media. Falls back to the H264 profile 1b format when no
     * offered format can be negotiated.
     *
     * @return VideoOffer to send to the remote party
     */
    fun negotiateVideo(): VideoOffer {
        val offer = parser.getVideoMedia()
        val response = createVideoResponse(offer)
        // Formats are tried in offer order; the first one that negotiates returns at once.
        for (format in offer.formats) {
            val encoding = format.encoding.uppercase()
            if (MediaProvider.isFormatSupported(encoding)) {
                val formatParams = format.fmtp
                // Only H264 fmtp attributes with a known level id can be turned into a codec.
                if (formatParams !is FmtpH264 || !H264Profile.contains(formatParams.levelId)) {
                        logger.debug("Ignoring format, invalid fmt. $formatParams")
                        continue
                }
                val offerCodec: H264Codec = H264Factory.createProfile(H264Profile.parse(formatParams.levelId)).apply {
                    payload = format.payload
                }
                val codec = negotiateVideoCodec(offerCodec)
                if (codec != null) {
                    // Only NACK PLI feedback attributes from the offer are carried into the
                    // answer.
                    response.formats.add(SdpFactory.createVideoFormat(codec, format.rtcpFbs
                            .filter { it.type == RtcpFb.Type.Nack }
                            .filter { it.param == RtcpFb.Param.Pli }
                    ))
                    logger.debug("video media negotiated. VideoOffer: $response")
                    // Limits come from the negotiated codec, which may be a lower profile than the
                    // offered one.
                    negotiateBandwidth(response, offer, codec)
                    return response
                }

            } else {
                logger.debug("Ignoring format, unsupported. $format")
            }
        }

        // With nothing negotiated the answer still carries one format, H264 profile 1b, and no
        // offered bandwidth is applied.
        if (response.formats.isEmpty()) {
            logger.debug("No matching codec found using default.")
            response.formats.add(SdpFactory.createVideoFormat(H264Factory.createProfile1b()))
        }

        logger.debug("video media negotiated failed. VideoOffer: $response")
        return response
    }

    companion object {
        /**
         * Create MediaNegotiator using the default media provider
         *
         * @return MediaNegotiator
         */
        @JvmStatic
        fun create(sdpOffer: String): MediaNegotiator = MediaNegotiator(sdpOffer, MediaProvider.create())
    }
}

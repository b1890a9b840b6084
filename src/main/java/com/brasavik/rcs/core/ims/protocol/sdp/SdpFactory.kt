package com.brasavik.rcs.core.ims.protocol.sdp

import com.brasavik.rcs.core.ims.protocol.sdp.lib.attributes.FmtpH264
import com.brasavik.rcs.core.ims.protocol.sdp.lib.attributes.RtcpFb
import com.brasavik.rcs.platform.media.MediaProvider
import com.brasavik.rcs.platform.media.audio.AmrWbCodec
import com.brasavik.rcs.platform.media.video.H264Codec
import com.brasavik.rcs.platform.media.video.H264Settings

/* Documentation

Factory that provides easy creation of the audio and video offers.

 */
object SdpFactory {

    /**
     * Create a unique Audio Offer specifying the connection and audio codec to be
     * send.
     */
    @JvmStatic
    fun createAudioOffer(connection: Connection, codec: AmrWbCodec): AudioOffer {
        // The offer always holds exactly this one codec, with bandwidths sized for it.
        return AudioOffer(connection, listOf(codec)).also {
            MediaProvider.create().provideBandwidthForCodec(codec).also { bandwidth ->
                it.bandwidthAs = bandwidth.asValue
                it.bandwidthRs = bandwidth.rsValue
                it.bandwidthRr = bandwidth.rrValue
            }
        }
    }

    @JvmStatic
    fun createVideoFormat(h264Codec: H264Codec, rtcpFbs: List<RtcpFb> = listOf()): VideoFormat {
        // The fmtp carries the codec's payload and its profile level id.
        val fmtp = FmtpH264(h264Codec.payload, h264Codec.profile.levelId)
        // The clock rate is always the fixed H.264 one, whatever the codec reports.
        return VideoFormat(h264Codec.payload, h264Codec.name, H264Settings.CLOCK_RATE, fmtp, rtcpFbs)
    }

    /**
     * Create a unique Video Offer specifying the connection, video codec and the VideoOrientation header Id (If applicable, -1 if not supported)
     */
    @JvmStatic
    @JvmOverloads
    fun createVideoOffer(connection: Connection, codec: H264Codec, rtcpFbs: List<RtcpFb> = listOf(RtcpFb(RtcpFb.Type.Nack, RtcpFb.Param.Pli, payload = codec.payload)), videoOrientationId: Int = 9): VideoOffer {
        return VideoOffer(connection, mutableListOf(createVideoFormat(codec, rtcpFbs))).also {
            MediaProvider.create().provideBandwidthForCodec(codec).also { bandwidth ->
                it.bandwidthAs = bandwidth.asValue
                it.bandwidthRs = bandwidth.rsValue
                it.bandwidthRr = bandwidth.rrValue
            }
            // A value of 0 or below is not written, leaving the offer's own videoOrientationId.
            if (videoOrientationId > 0) {
                it.videoOrientationId = videoOrientationId
            }
        }
    }
}

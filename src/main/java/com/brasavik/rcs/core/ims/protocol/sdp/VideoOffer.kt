package com.brasavik.rcs.core.ims.protocol.sdp

import com.brasavik.rcs.core.ims.protocol.rtp.Bandwidth
import com.brasavik.rcs.core.ims.protocol.rtp.RtcpFb
import com.brasavik.rcs.core.ims.protocol.rtp.SessionInfo
import com.brasavik.rcs.core.ims.protocol.sdp.lib.attributes.FmtpH264
import com.brasavik.rcs.platform.media.video.H264Factory
import com.brasavik.rcs.platform.media.video.H264Profile

/**
 * Video media offer
 *
 * @param connection default connection information
 * @param formats list of video media formats
 *
 * @property frameRate Frame Rate (fps)
 */

data class VideoOffer(
	var connection: Connection = Connection("", 0),
	val formats: MutableList<VideoFormat> = ArrayList()
) : MediaOffer() {
	/**
	 * Frame Rate (fps)
	 */
	var frameRate = 0

	/**
	 * Video Orientation
	 */
	var videoOrientationId = -1

	override fun extractRtpSessionInfo(): SessionInfo {
		val format = formats[0]

		// Without an H264 fmtp there is no profile-level-id, which means baseline level 1 (RFC 6184)
		val mediaCodec = (format.fmtp as? FmtpH264)?.let { H264Factory.createProfile(it.levelId) }
				?: H264Factory.createProfile(H264Profile.Level1)

		// Sets the real codec payload
		mediaCodec.payload = format.payload

		val rtcpFb: MutableList<RtcpFb> = mutableListOf()

		for (attrRtcp in format.rtcpFbs) {

			val type = when(attrRtcp.type) {
				com.brasavik.rcs.core.ims.protocol.sdp.lib.attributes.RtcpFb.Type.Ack -> RtcpFb.Type.Ack
				com.brasavik.rcs.core.ims.protocol.sdp.lib.attributes.RtcpFb.Type.Ccm -> RtcpFb.Type.Ccm
				else -> RtcpFb.Type.Nack
			}

			val param = if(attrRtcp.param != null) {
				when(attrRtcp.param) {
					com.brasavik.rcs.core.ims.protocol.sdp.lib.attributes.RtcpFb.Param.Fir-> RtcpFb.Param.Fir
					com.brasavik.rcs.core.ims.protocol.sdp.lib.attributes.RtcpFb.Param.Tmmbn  -> RtcpFb.Param.Tmmbn
					com.brasavik.rcs.core.ims.protocol.sdp.lib.attributes.RtcpFb.Param.Tmmbr  -> RtcpFb.Param.Tmmbr
					else -> RtcpFb.Param.Pli
				}
			} else {
				 RtcpFb.Param.Pli
			}

			rtcpFb += RtcpFb(type, param)

		}

		if(bandwidthAs > 0 && mediaCodec.bitrate > bandwidthAs * 1000) {
			// Set codec bitrate from the AS bandwidth
			mediaCodec.bitrate = (bandwidthAs -16)*1000
		}

		return SessionInfo(
			mediaFormat = format.payload,
			localRtpAddress = connection.host to connection.port,
			rtcpAddress = connection.rtcpHost to connection.rtcpPort ,
			mediaCodec = mediaCodec,
			bandwidth = Bandwidth(bandwidthAs, bandwidthRr, bandwidthRs),
			rtcpFb = rtcpFb,
			videoOrientationId = videoOrientationId
		)
	}
}

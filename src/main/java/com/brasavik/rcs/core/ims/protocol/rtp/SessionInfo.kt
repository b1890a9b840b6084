package com.brasavik.rcs.core.ims.protocol.rtp

import com.brasavik.rcs.platform.media.MediaCodec

/**
 * What an RTP stream needs once its media has been negotiated: the payload type and codec, where
 * the remote party receives RTP and RTCP, the local ports, the bandwidth and the RTCP feedback
 * agreed on, and the header id of the video orientation extension.
 *
 * The addresses come from the SDP media the stream sends to; the local ports are set when they are
 * booked.
 *
 * @param mediaFormat RTP payload type
 * @param localRtpAddress host and port that RTP is sent to
 * @param rtcpAddress host and port that RTCP is sent to
 * @param local local RTP and RTCP ports, null until booked
 */
class SessionInfo(
        mediaFormat: Int,
        localRtpAddress: Pair<String, Int>,
        rtcpAddress: Pair<String, Int>,
        var local: Pair<Int, Int>? = null,
        mediaCodec: MediaCodec,
        val bandwidth: Bandwidth,
        val rtcpFb: List<RtcpFb>? = null,
        val videoOrientationId: Int = -1
) {
    val payload: Int = mediaFormat
    val remote: Pair<String, Int> = localRtpAddress
    val remoteRtcp: Pair<String, Int> = rtcpAddress
    val codec: MediaCodec = mediaCodec

    override fun toString(): String =
            "SessionInfo{payload=$payload, remote=$remote, remoteRtcp=$remoteRtcp, local=$local, " +
                    "codec=$codec, bandwidth(AS=${bandwidth.asValue}, RR=${bandwidth.rrValue}, " +
                    "RS=${bandwidth.rsValue}), rtcpFb=${rtcpFb?.size ?: 0}, videoOrientationId=$videoOrientationId}"
}

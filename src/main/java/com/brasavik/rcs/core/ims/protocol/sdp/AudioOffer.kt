/*
 * Holds audio media from an SDP exchange, a connection and AMR-WB codecs, and builds RTP session
 * info from it.
 */
package com.brasavik.rcs.core.ims.protocol.sdp

import com.brasavik.rcs.core.ims.protocol.rtp.Bandwidth
import com.brasavik.rcs.core.ims.protocol.rtp.SessionInfo
import com.brasavik.rcs.platform.media.audio.AmrWbCodec

data class AudioOffer(
        var connection: Connection = Connection("", 0),
        val codecs: List<AmrWbCodec> = emptyList()) : MediaOffer() {

    override fun extractRtpSessionInfo(): SessionInfo {
        // Needs at least one codec: only the first is used, and the default empty list throws
        // here.
        val codec = codecs[0]
        return SessionInfo(codec.payload,
                connection.host to connection.port,
                connection.rtcpHost to connection.rtcpPort,
                null,
                codec,
                Bandwidth(bandwidthAs, bandwidthRr, bandwidthRs),
                null,
                0
        )
    }
}

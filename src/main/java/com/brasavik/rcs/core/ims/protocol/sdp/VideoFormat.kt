/*
 * Holds one video payload type's rtpmap values, its optional fmtp and its rtcp-fb entries, which
 * default to an empty list.
 */
package com.brasavik.rcs.core.ims.protocol.sdp

import com.brasavik.rcs.core.ims.protocol.sdp.lib.attributes.Fmtp
import com.brasavik.rcs.core.ims.protocol.sdp.lib.attributes.RtcpFb

data class VideoFormat(val payload: Int, val encoding: String, val clockRate: Int, val fmtp: Fmtp? = null, val rtcpFbs: List<RtcpFb> = listOf())

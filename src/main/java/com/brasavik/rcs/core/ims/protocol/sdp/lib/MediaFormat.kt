package com.brasavik.rcs.core.ims.protocol.sdp.lib

import com.brasavik.rcs.core.ims.protocol.sdp.lib.attributes.Attribute
import com.brasavik.rcs.core.ims.protocol.sdp.lib.attributes.Fmtp
import com.brasavik.rcs.core.ims.protocol.sdp.lib.attributes.RtpMap

/**
 * Media format
 *
 * @param rtpMap RTP map
 * @param fmtp Format parameters
 * @param attributes Codec attributes
 *
 */

data class MediaFormat(
	val rtpMap: RtpMap,
	var fmtp: Fmtp? = null,
	val attributes: MutableList<Attribute> = ArrayList()
)

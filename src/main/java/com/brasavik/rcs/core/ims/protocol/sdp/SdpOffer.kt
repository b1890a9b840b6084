/*
 * Pairs a host with an audio offer and a video offer, either of which may be null.
 */
package com.brasavik.rcs.core.ims.protocol.sdp

data class SdpOffer(val host: String, val audioOffer: AudioOffer? = null, val videoOffer: VideoOffer? = null)

package com.brasavik.rcs.platform.media.video

/**
 * Picks the video codec for the network in use, up to the highest level the device is allowed to
 * send and receive.
 *
 * @param highestProfile highest level that may be used
 */
class VideoProvider(private val highestProfile: H264Profile) {

    private fun capped(profile: H264Profile): H264Codec =
            H264Factory.createProfile(if (profile > highestProfile) highestProfile else profile)

    fun profileLowest(): H264Codec = H264Factory.createProfile1b()

    fun profile3g(): H264Codec = capped(H264Profile.Level12)

    fun profile3gPlus(): H264Codec = capped(H264Profile.Level13)

    fun profileWifi(): H264Codec = capped(H264Profile.Level31)

    /**
     * The codec's own level and every lower one, highest first, each capped at the highest level.
     */
    fun profilesBellow(codec: H264Codec): List<H264Codec> =
            H264Profile.values()
                    .filter { it <= codec.profile && it <= highestProfile }
                    .reversed()
                    .map { H264Factory.createProfile(it) }
}

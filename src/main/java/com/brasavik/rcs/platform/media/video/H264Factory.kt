package com.brasavik.rcs.platform.media.video

/**
 * Creates the H264 codec for a level: the picture size, frame rate and bit rate that the level
 * allows (H.264 Annex A limits for the baseline profile).
 */
object H264Factory {

    @JvmStatic
    fun createProfile(profile: H264Profile): H264Codec = when (profile) {
        H264Profile.Level1 -> H264Codec(profile, H264Settings.CLOCK_RATE, 15f, 64000, 176, 144)
        H264Profile.Level1b -> H264Codec(profile, H264Settings.CLOCK_RATE, 15f, 128000, 176, 144)
        H264Profile.Level11 -> H264Codec(profile, H264Settings.CLOCK_RATE, 10f, 192000, 320, 240)
        H264Profile.Level12 -> H264Codec(profile, H264Settings.CLOCK_RATE, 20f, 384000, 320, 240)
        H264Profile.Level13 -> H264Codec(profile, H264Settings.CLOCK_RATE, 30f, 768000, 352, 288)
        H264Profile.Level22 -> H264Codec(profile, H264Settings.CLOCK_RATE, 15f, 1500000, 640, 480)
        H264Profile.Level31 -> H264Codec(profile, H264Settings.CLOCK_RATE, 30f, 1984000, 1280, 720)
    }.apply { payload = H264Settings.PAYLOAD }

    /**
     * @param levelId profile-level-id of an SDP fmtp line
     * @throws IllegalArgumentException when the level is unknown
     */
    @JvmStatic
    fun createProfile(levelId: String): H264Codec = createProfile(H264Profile.parse(levelId))

    @JvmStatic
    fun createProfile1b(): H264Codec = createProfile(H264Profile.Level1b)
}

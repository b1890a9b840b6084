package com.brasavik.rcs.platform.media.video

/**
 * Gives the video provider of the platform. Once a call reports a high delay the high levels (2.2
 * and 3.1) are turned off for the codecs provided from then on.
 */
object VideoProviderFactory {

    @Volatile
    private var highProfileSupported = true

    @JvmStatic
    fun setIsHighProfileSupported(supported: Boolean) {
        highProfileSupported = supported
    }

    @JvmStatic
    val videoProvider: VideoProvider
        get() = VideoProvider(if (highProfileSupported) H264Profile.Level31 else H264Profile.Level13)
}

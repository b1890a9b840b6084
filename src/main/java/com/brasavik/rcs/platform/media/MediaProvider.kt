package com.brasavik.rcs.platform.media

import com.brasavik.rcs.core.ims.protocol.rtp.Bandwidth
import com.brasavik.rcs.platform.media.audio.AmrWbCodec
import com.brasavik.rcs.platform.media.audio.AmrWbSettings
import com.brasavik.rcs.platform.media.video.H264Codec
import com.brasavik.rcs.platform.media.video.H264Profile
import com.brasavik.rcs.platform.media.video.H264Settings
import com.brasavik.rcs.platform.media.video.VideoProvider
import com.brasavik.rcs.platform.media.video.VideoProviderFactory
import com.brasavik.rcs.platform.network.NetworkInfo

class MediaProvider(private val videoProvider: VideoProvider,
                    private val network: NetworkInfo) {

    /**
     * Equality covers all three fields, so the supported-format sets hold one entry per distinct
     * combination.
     */
    data class Format(val enconding: String, val payload: Int, val clockrate: Int)

    companion object {

        /**
         * Creates a new [MediaProvider] based for current platform
         *
         * @return MediaProvider
         */
        @JvmStatic
        fun create(): MediaProvider {
            return MediaProvider(VideoProviderFactory.videoProvider, NetworkInfo.INSTANCE)
        }

        /**
         * Retrieves what audio formats are supported
         *
         * @return Set of all supported audio formats
         */
        @JvmStatic
        fun getSupportedAudioFormats(): Set<Format> {
            // AMR-WB is the only audio format offered.
            return setOf(Format(AmrWbSettings.CODEC_NAME, AmrWbSettings.PAYLOAD, AmrWbSettings.CLOCK_RATE))
        }

        /**
         * Retrieves what video formats are supported
         *
         * @return Set of all supported video formats
         */
        @JvmStatic
        fun getSupportedVideoFormats(): Set<Format> {
            return setOf(Format(H264Settings.CODEC_NAME, H264Settings.PAYLOAD, H264Settings.CLOCK_RATE))
        }

        /**
         * Verifies if format is supported
         *
         * @param format Format name
         * @return True if is supported
         */
        @JvmStatic
        fun isFormatSupported(format: String): Boolean {
            // The name must match exactly, including case, against either the audio or the video
            // sets.
            val audioFormat = getSupportedAudioFormats().any { it.enconding == format }
            val videFormat = getSupportedVideoFormats().any { it.enconding == format }
            return audioFormat || videFormat
        }

    }

    /**
     * Provides what audio codec should be used
     *
     * @return Provided audio codec
     */
    fun provideAudioCodec(): AmrWbCodec {
        // A new codec instance is returned on every call.
        return AmrWbCodec()
    }

    /**
     * Provides all audio codecs supported
     *
     * @return List of all supported codecs
     */
    fun provideAudioCodecs(): List<AmrWbCodec> {
        return listOf(
                AmrWbCodec()
        )
    }

    /**
     * Provides bandwidth required for encoded media based on codec
     *
     * @return Bandwidth
     */
    fun provideBandwidthForCodec(codec: MediaCodec): Bandwidth {
        // Each codec gets a fixed figure. H.264 levels 2.2 and 3.1 share the same value.
        val b = when (codec) {
            is AmrWbCodec -> 43
            else -> {
                // Any codec that isn't AMR-WB is assumed to be H.264. Another type throws
                // ClassCastException here.
                when ((codec as H264Codec).profile) {
                    H264Profile.Level1 -> 80
                    H264Profile.Level1b -> 144
                    H264Profile.Level11 -> 208
                    H264Profile.Level12 -> 424
                    H264Profile.Level13 -> 1056
                    H264Profile.Level22, H264Profile.Level31 -> 2000
                }
            }
        }
        return Bandwidth.create(b)
    }

    /**
     * Provides what video codec should be used
     *
     * @return Provided video codec
     */
    fun provideVideoCodec(): H264Codec {
        // The first network check that passes wins, so the order matters. With no known network,
        // the lowest profile is used.
        return when {
            network.is3g() -> videoProvider.profile3g()
            network.is3gPlus() -> videoProvider.profile3gPlus()
            network.isWifi() -> videoProvider.profileWifi()
            else -> videoProvider.profileLowest()
        }
    }

    /**
     * Provides all video codecs that can be used
     *
     * @return List of all codecs
     */
    fun provideVideoCodecs(): List<H264Codec> {
        // The list is anchored to the codec chosen for the current network, so it changes when the
        // network changes.
        return provideVideoCodecsBellow(provideVideoCodec())
    }

    /**
     * Provides all video codecs that can be used bellow the provided
     *
     * @return List of all codecs
     */
    fun provideVideoCodecsBellow(codec: H264Codec): List<H264Codec> {
        return videoProvider.profilesBellow(codec)
    }
}

package com.brasavik.rcs.core.ims.protocol.rtp.media.video;

import android.support.annotation.RequiresApi;
import android.view.Surface;

import com.brasavik.rcs.core.ims.protocol.rtp.media.video.h264.H264MediaDepacketizer;
import com.brasavik.rcs.platform.media.video.H264Codec;

/**
 * A video player that pairs the H.264 depacketizer with the platform's MediaCodec decoder
 * rendering to the given surface.
 */
@RequiresApi(api = 21)
public class MediaCodecVideoPlayer extends VideoPlayer {

    private MediaCodecVideoPlayer(H264Codec videoCodec, Surface surface) {
        super("MediaCodecVideoPlayer", new H264MediaDepacketizer(), new MediaCodecDecoder(videoCodec, surface));
    }

    /**
     * Instances are created only through this factory.
     */
    public static VideoPlayer create(H264Codec videoCodec, Surface surface) {
        return new MediaCodecVideoPlayer(videoCodec, surface);
    }
}

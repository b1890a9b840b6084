/*
 * Assembles a video player that depacketizes incoming H.264 payloads and decodes them onto the
 * given Surface with OpenH264. The private constructor leaves create as the only way to build one.
 */
package com.brasavik.rcs.core.ims.protocol.rtp.media.video.h264;

import android.view.Surface;

import com.brasavik.rcs.core.ims.protocol.rtp.media.video.VideoPlayer;

public class OpenH264VideoPlayer extends VideoPlayer
{

    private OpenH264VideoPlayer(Surface surface, String cacheDir) {
        super("OpenH264VideoPlayer", new H264MediaDepacketizer(), new OpenH264CodecDecoder(surface, cacheDir));
    }

    public static VideoPlayer create(Surface surface, String cacheDir)
    {
        return new OpenH264VideoPlayer(surface, cacheDir);
    }
}

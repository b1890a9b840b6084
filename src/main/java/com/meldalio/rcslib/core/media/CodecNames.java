package com.meldalio.rcslib.core.media;

import android.media.MediaCodecInfo;

/**
 * Names of media codecs.
 */
public final class CodecNames {

    private CodecNames() {
    }

    /**
     * The codec's name, such as "OMX.google.h264.encoder"; null for no codec.
     */
    public static String getName(MediaCodecInfo codec) {
        return codec == null ? null : codec.getName();
    }
}

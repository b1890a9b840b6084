/*
 * Holds two switches that choose whether the MediaCodec encoder and decoder are used; both are off
 * by default. The flags are static, so every caller going through INSTANCE shares the same
 * process-wide values.
 */
package com.brasavik.rcs.core.ims.protocol.rtp.media.video;

public final class VideoEncoderDecoderSettings {
    public static final VideoEncoderDecoderSettings INSTANCE = new VideoEncoderDecoderSettings();

    private static boolean useMediaCodecEncoder = false;
    private static boolean useMediaCodecDecoder = false;

    private VideoEncoderDecoderSettings() {
    }

    public boolean getUseMediaCodecEncoder() {
        return useMediaCodecEncoder;
    }

    public boolean getUseMediaCodecDecoder() {
        return useMediaCodecDecoder;
    }

    public void setUseMediaCodecDecoder(boolean useMediaCodecDecoder) {
        VideoEncoderDecoderSettings.useMediaCodecDecoder = useMediaCodecDecoder;
    }

    public void setUseMediaCodecEncoder(boolean useMediaCodecEncoder) {
        VideoEncoderDecoderSettings.useMediaCodecEncoder = useMediaCodecEncoder;
    }
}

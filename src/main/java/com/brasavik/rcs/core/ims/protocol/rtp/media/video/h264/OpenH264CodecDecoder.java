/*
 * Feeds H.264 NAL units into a native OpenH264 decoder that renders straight onto an Android
 * Surface, so decode returns null on every path instead of decoded samples. SPS and PPS units are
 * cached, and once both are known they are joined and pushed to the decoder. Other units are
 * decoded against the surface, and the picture size they report is forwarded. Lasting errors make
 * it ask the VideoPlayerListener for a key frame. startDecoder must be called before decode, which
 * uses the decoder directly; release frees both the native decoder and the surface.
 */
package com.brasavik.rcs.core.ims.protocol.rtp.media.video.h264;

import android.view.Surface;

import com.brasavik.rcs.core.ims.protocol.rtp.media.CodedSample;
import com.brasavik.rcs.core.ims.protocol.rtp.media.DecodedSample;
import com.brasavik.rcs.core.ims.protocol.rtp.media.MediaListener;
import com.brasavik.rcs.core.ims.protocol.rtp.media.video.VideoDecoder;
import com.brasavik.rcs.core.ims.protocol.rtp.media.video.VideoPlayerListener;
import com.brasavik.rcs.platform.media.video.H264Codec;
import com.brasavik.rcs.utils.logger.Logger;
import com.meldalio.openh264.OpenH264Decoder;

class OpenH264CodecDecoder extends VideoDecoder {

    private static final Logger logger = Logger.getLogger(OpenH264CodecDecoder.class.getName());
    private final String cacheDir;
    private H264Codec videoCodec;
    private OpenH264Decoder decoder;
    private VideoPlayerListener listener;
    /**
     * Time in ms when the current run of decode errors began, or 0 after a successful decode or a
     * key frame request.
     */
    private long lastDecodeError;
    private byte[] pps;
    private byte[] sps;
    private Surface surface;

    OpenH264CodecDecoder(Surface surface, String cacheDir) {
        super();
        this.surface = surface;
        this.cacheDir = cacheDir;
    }

    @Override
    public DecodedSample decode(CodedSample codedSample) {
        if ((codedSample.data == null) || (codedSample.data.length == 0)) {
            logger.debug("Invalid or null frame data, ignoring...");
            return null;
        }

        NalUnitHeader header = NalUnitHeader.extract(codedSample.data);
        boolean isPps = header.isPps();
        boolean isSps = header.isSps();

        if (isSps) {
            sps = codedSample.data;
        }
        if (isPps) {
            pps = codedSample.data;
        }
        if (!isPps && !isSps) {
            // Non-parameter units must be H264CodedSample or this cast throws ClassCastException;
            // orientation is handled before the frame is decoded.
            handleFrameOrientation((H264CodedSample) codedSample);
            // The native call returns an int matrix: row 0 holds the error code, and on success
            // rows 1 and 2 hold the picture width and height.
            int[][] decoded = decoder.decodeWithSurface(codedSample.data, true);
            if (decoded != null && decoded.length > 0) {
                int decodeError = decoded[0][0];
                if (decodeError == 0 && decoded.length > 1) {
                    int width = decoded[1][0];
                    int height = decoded[2][0];
                    setImagesResolution(width, height);
                    lastDecodeError = 0;
                    return null;
                } else if (decodeError == OpenH264Decoder.DS_REF_LOST) {
                    if (listener == null) {
                        return null;
                    }
                } else if (lastDecodeError == 0) {
                    lastDecodeError = System.currentTimeMillis();
                    return null;
                } else if ((System.currentTimeMillis() - lastDecodeError) < 1000) {
                    return null;
                } else {
                    logger.error("More than a second of decoding errors, request a new IFrame");
                    lastDecodeError = 0;

                    if (listener == null) {
                        return null;
                    }
                }
                // Reached only for a lost reference or for errors lasting a second or more, and
                // only with a listener set.
                listener.onRequestInterFrame();
            }
        } else if (sps != null && pps != null) {
            // Builds SPS, the 4-byte 00 00 00 01 start code, then PPS, e.g. a 10-byte SPS and a
            // 4-byte PPS give an 18-byte buffer with the PPS at offset 14.
            byte[] spsPps = new byte[sps.length + 4 + pps.length];
            System.arraycopy(sps, 0, spsPps, 0, sps.length);
            spsPps[sps.length] = 0x0;
            spsPps[sps.length + 1] = 0x0;
            spsPps[sps.length + 2] = 0x0;
            spsPps[sps.length + 3] = 0x1;
            System.arraycopy(pps, 0, spsPps, sps.length + 4, pps.length);
            decoder.decode(spsPps);
        }
        return null;
    }

    @Override
    protected Logger getLogger() {
        return logger;
    }

    @Override
    public boolean isReady() {
        // Readiness depends only on having a surface, not on startDecoder having run.
        return surface != null;
    }

    @Override
    public void release() {
        if (decoder != null) {
            decoder.destroy();
            decoder = null;
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }

    @Override
    public void setListener(MediaListener listener) {
        // Any other listener type, and null, fails this test, so the previous listener stays in
        // place.
        if (!(listener instanceof VideoPlayerListener)) {
            logger.warn("Trying to set " + listener + " as new VideoPlayerListener, ignoring..");
            return;
        }
        this.listener = (VideoPlayerListener) listener;
    }

    @Override
    public void setSurface(Surface surface) {
        // A null surface is ignored; a non-null one is also attached to a decoder that already
        // exists.
        if (surface != null) {
            this.surface = surface;
            if (decoder != null) {
                decoder.setSurface(this.surface);
            }
        }
    }

    @Override
    public void setVideoCodec(H264Codec videoCodec) {
        this.videoCodec = videoCodec;
    }

    @Override
    public void startDecoder() {
        // Repeated calls do nothing while a decoder exists; the stored surface is attached right
        // after init.
        if (decoder == null) {
            decoder = new OpenH264Decoder();
            decoder.init(cacheDir);
            if (surface != null) {
                setSurface(this.surface);
            }
        }
    }

    @Override
    public void stopDecoder() {
    }
}

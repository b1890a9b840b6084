/*
 * Encodes camera frames to H.264 on a dedicated encoder thread. onPreviewFrame and the control
 * calls (IDR request, bitrate change, release) post messages to that thread's handler, so every
 * codec call after start runs on one thread in the order it was posted. For each frame the thread
 * copies the YUV planes into a codec input image, queues it with a monotonic timestamp, then
 * drains the ready output into H264Sample objects. The bitRate field is shared: the thread writes
 * it and callers read it. start must run before frames are posted; until then each frame is handed
 * back unused.
 */
package com.brasavik.rcs.core.ims.protocol.rtp.media.video;

import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.RequiresApi;

import com.brasavik.rcs.core.ims.protocol.rtp.media.video.h264.H264Sample;
import com.brasavik.rcs.platform.media.video.H264Codec;
import com.brasavik.rcs.utils.logger.Logger;

import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

/**
 * H.264 encoder over the platform's MediaCodec. Camera frames (planar YUV 4:2:0 laid out as YV12:
 * the Y plane, then V, then U, with the frame's strides) are copied into the codec's input images
 * on the encoder thread, and each encoded access unit is sent as one sample. The codec
 * configuration (SPS and PPS) is sent again before every key frame, so a receiver can start
 * decoding on any IDR frame it asked for.
 *
 * getInputImage(int) needs API 21.
 */
@RequiresApi(api = 21)
public class MediaCodecEncoder extends VideoMediaEncoder {

    private static final Logger logger = Logger.getLogger(MediaCodecEncoder.class.getName());

    private static final String MIME_TYPE = "video/avc";
    /**
     * Waits up to 10 ms (10000 microseconds) for a free input buffer; after that the frame is
     * dropped.
     */
    private static final int TIMEOUT_US = 10000;
    /**
     * Asks the codec for a key frame every 2 seconds on top of any requested IDR frames.
     */
    private static final int I_FRAME_INTERVAL_S = 2;
    /**
     * Each increase or decrease moves by 64 kbit/s and never goes below MIN_BITRATE. For example,
     * 100000 decreased gives max(64000, 36000) = 64000.
     */
    private static final int BITRATE_STEP = 64000;
    private static final int MIN_BITRATE = 64000;

    private MediaCodec encoder;
    private MediaCodecEncoderThread encoderThread;
    /**
     * Volatile because the encoder thread writes it in changeBitRate while other threads read it.
     */
    private volatile int bitRate;

    public MediaCodecEncoder(H264Codec videoCodec) {
        super(videoCodec);
    }

    /**
     * Creates and starts the codec for the given size. An existing codec is kept, so a new size
     * only takes effect after release() has cleared it.
     */
    private void initEncoder(int width, int height) {
        if (encoder != null) {
            return;
        }
        try {
            // The codec's negotiated bitrate is both the starting value and the ceiling that
            // increaseBitRate keeps to.
            bitRate = videoCodec.getBitrate();
            MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
            // The flexible format makes getInputImage return planes with their own row and pixel
            // strides, which copyPlane follows.
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
            format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
            // The frame rate is truncated to an int and is at least 1, so 0.5 fps is configured as
            // 1.
            format.setInteger(MediaFormat.KEY_FRAME_RATE, Math.max(1, (int) videoCodec.getFramerate()));
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, I_FRAME_INTERVAL_S);
            logger.debug("MediaDebug| Starting video encoder: %s Framerate:%.2f Bitrate:%d Size: %dx%d",
                    videoCodec.getProfile().getLevelId(), videoCodec.getFramerate(), bitRate, width, height);

            encoder = MediaCodec.createEncoderByType(MIME_TYPE);
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            encoder.start();
            // The recorded size lets changeResolution ignore requests for the size already in use.
            framesWidth = width;
            framesHeight = height;
        } catch (Exception e) {
            // Init failures release everything and are rethrown unchecked to the caller.
            notifyError(new RuntimeException(e));
        }
    }

    /**
     * Always throws after releasing, so the caller's following lines never run on this path; for
     * example, start never reaches its own start(width, height) with a null codec.
     */
    private void notifyError(RuntimeException e) {
        release();
        throw e;
    }

    /**
     * Synchronized with release, so a restart cannot interleave with a teardown of the thread and
     * codec.
     */
    private synchronized void start(int width, int height) {
        // The codec must exist before the thread is built, because the thread copies its
        // reference.
        initEncoder(width, height);
        encoderThread = new MediaCodecEncoderThread(this);
        encoderThread.start();
        isStarted = true;
    }

    private void sendMessage(int what, Object object) {
        // Before start or after release, control messages are dropped without notice.
        if (encoderThread == null || !encoderThread.isAlive()) {
            return;
        }
        Handler handler = encoderThread.getHandler();
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(what, object));
        }
    }

    @Override
    public void changeResolution(int width, int height) {
        // For example, at 640x480 a request for 640x480 returns at once, while 320x240 tears down
        // and restarts both the codec and the thread.
        if (!isStarted || width == framesWidth && height == framesHeight) {
            return;
        }
        if (videoCodec == null) {
            notifyError(new RuntimeException("Video codec not set, aborting..."));
        }
        // release() joins the encoder thread and releases the codec, so the new one starts clean.
        release();
        start(width, height);
    }

    @Override
    public void requestIdrFrame() {
        logger.debug("MediaDebug | Request IDR Frame");
        sendMessage(MediaCodecEncoderThread.MSG_REQUEST_IFRAME, null);
    }

    @Override
    public int getBitRate() {
        return bitRate;
    }

    @Override
    public void setBitRate(int bitRate) {
        logger.debug("MediaDebug | Change bitrate. Value: %d", bitRate);
        // bitRate itself changes only when the thread applies this message, so two quick increases
        // both step from the same old value.
        sendMessage(MediaCodecEncoderThread.MSG_CHANGE_BITRATE, Integer.valueOf(bitRate));
    }

    @Override
    public void increaseBitRate() {
        // For example, with a max of 512000 and a current 480000, the new rate is min(512000,
        // 544000) = 512000. At the max, no message is sent.
        int max = videoCodec.getBitrate();
        if (bitRate < max) {
            setBitRate(Math.min(max, bitRate + BITRATE_STEP));
        }
    }

    @Override
    public void decreaseBitRate() {
        if (bitRate > MIN_BITRATE) {
            setBitRate(Math.max(MIN_BITRATE, bitRate - BITRATE_STEP));
        }
    }

    @Override
    public void onPreviewFrame(FrameBuffer frameBuffer) {
        // The buffer goes back at once when no thread can take it.
        if (encoderThread == null || !encoderThread.isAlive() || encoderThread.getHandler() == null) {
            // The caller still owns the buffer, so it must be handed back here or the camera would
            // run short of buffers.
            onBufferProcessed(frameBuffer);
            return;
        }
        try {
            Handler handler = encoderThread.getHandler();
            // Once posted, the thread owns the buffer and returns it in encode's finally block.
            handler.sendMessage(handler.obtainMessage(MediaCodecEncoderThread.MSG_ON_FRAME_AVAILABLE, frameBuffer));
        } catch (Exception e) {
            onBufferProcessed(frameBuffer);
            logger.error("Error sending message to encoder thread.", e);
        }
    }

    @Override
    public void prepare() {
        // The codec is created on start, once the frame size is known
    }

    @Override
    public void setOrientation(VideoOrientation orientation) {
        // A new orientation is sent with a new IDR frame
        super.setOrientation(orientation);
        requestIdrFrame();
    }

    @Override
    public final void start() {
        if (videoCodec == null) {
            notifyError(new RuntimeException("Video codec not set, aborting..."));
        }
        start(videoCodec.getWidth(), videoCodec.getHeight());
    }

    /**
     * Stops the encoder thread after the frames already queued, then releases the codec.
     */
    @Override
    public final synchronized void release() {
        // Cleared first, so changeResolution ignores calls made during teardown.
        isStarted = false;
        if (encoderThread != null) {
            Handler handler = encoderThread.getHandler();
            if (handler != null) {
                // MSG_RELEASE is queued behind the frames already posted, so those are encoded
                // before the thread quits.
                handler.sendMessage(handler.obtainMessage(MediaCodecEncoderThread.MSG_RELEASE));
            } else {
                encoderThread.quit();
            }
            try {
                // The codec is stopped only after join returns, so the thread never touches a
                // released codec.
                encoderThread.join();
            } catch (InterruptedException e) {
                logger.warn("Encoder thread join() was interrupted", e);
            }
            encoderThread = null;
        }
        if (encoder != null) {
            try {
                // A stop failure is only logged, so that release() and the null reset still run.
                encoder.stop();
            } catch (Exception e) {
                logger.warn("Fail to stop video encoder", e);
            }
            encoder.release();
            encoder = null;
        }
    }

    private static class MediaCodecEncoderThread extends EncoderThread<MediaCodecEncoder> {
        static final int MSG_ON_FRAME_AVAILABLE = 1;
        static final int MSG_RELEASE = 2;
        static final int MSG_REQUEST_IFRAME = 3;
        static final int MSG_CHANGE_BITRATE = 4;

        private final MediaCodecEncoder owner;
        /**
         * Copied once at construction. A restarted codec needs a new thread, which start(int, int)
         * creates.
         */
        private final MediaCodec codec;
        /**
         * Reused for every dequeueOutputBuffer call; only this thread touches it.
         */
        private final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        /**
         * Last codec configuration (SPS and PPS), sent before each key frame
         */
        private byte[] codecConfig;

        MediaCodecEncoderThread(MediaCodecEncoder encoder) {
            super("MediaCodecEncoderThread", encoder);
            this.owner = encoder;
            this.codec = encoder.encoder;
        }

        @Override
        protected Handler createEncoderHandler() {
            return new MediaCodecEncoderHandler(this);
        }

        @Override
        protected void encode(FrameBuffer frameBuffer) {
            try {
                int inputIndex = codec.dequeueInputBuffer(TIMEOUT_US);
                if (inputIndex >= 0) {
                    Image image = codec.getInputImage(inputIndex);
                    // With no image, a zero-length buffer is queued so the dequeued input index
                    // still goes back to the codec.
                    int size = image != null ? copyFrame(frameBuffer, image) : 0;
                    codec.queueInputBuffer(inputIndex, 0, size,
                            TimeUnit.NANOSECONDS.toMicros(System.nanoTime()), 0);
                } else {
                    logger.debug("No encoder input buffer, frame dropped");
                }
                // Draining after each input sends output as soon as the codec has it, without
                // waiting for later frames.
                drainOutput();
            } catch (Exception e) {
                logger.warn("Fail to encode frame", e);
            } finally {
                // The buffer is returned whether or not encoding succeeded.
                onBufferProcessed(frameBuffer);
            }
        }

        /**
         * Copies a YV12 frame into the planes of the codec's input image
         *
         * @return Bytes of the frame
         */
        private static int copyFrame(FrameBuffer frame, Image image) {
            // Only the overlap of the frame and image sizes is copied.
            int width = Math.min(frame.width, image.getWidth());
            int height = Math.min(frame.height, image.getHeight());
            Image.Plane[] planes = image.getPlanes();
            // For example, at 640x480 with yStride 640 and uvStride 320, V starts at 307200 and U
            // at 307200 + 320*240 = 384000.
            int vOffset = frame.yStride * frame.height;
            int uOffset = vOffset + frame.uvStride * (frame.height / 2);
            copyPlane(frame.buffer, 0, frame.yStride, planes[0], width, height);
            // In flexible YUV images planes[1] is U and planes[2] is V, so U is copied from
            // uOffset first, although YV12 stores V before U.
            copyPlane(frame.buffer, uOffset, frame.uvStride, planes[1], width / 2, height / 2);
            copyPlane(frame.buffer, vOffset, frame.uvStride, planes[2], width / 2, height / 2);
            // For example, 640x480 gives 640*480*3/2 = 460800 bytes.
            return width * height * 3 / 2;
        }

        private static void copyPlane(byte[] source, int offset, int sourceStride, Image.Plane plane, int width, int height) {
            ByteBuffer target = plane.getBuffer();
            int rowStride = plane.getRowStride();
            int pixelStride = plane.getPixelStride();
            for (int row = 0; row < height; row++) {
                int from = offset + row * sourceStride;
                int to = row * rowStride;
                // Stops at the end of the source array when a frame buffer is shorter than its
                // strides imply.
                for (int column = 0; column < width && from + column < source.length; column++) {
                    int position = to + column * pixelStride;
                    // The absolute put leaves the buffer position unchanged; positions past the
                    // limit are skipped, because the last row of a plane can be shorter than a
                    // full row stride.
                    if (position < target.limit()) {
                        target.put(position, source[from + column]);
                    }
                }
            }
        }

        /**
         * Sends every encoded access unit ready, without waiting
         */
        private void drainOutput() {
            int outputIndex;
            // A zero timeout never blocks. A format change keeps the loop going, and any other
            // negative index ends it.
            while ((outputIndex = codec.dequeueOutputBuffer(bufferInfo, 0)) >= 0
                    || outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                if (outputIndex < 0) {
                    // continue re-checks the condition, which dequeues again.
                    continue;
                }
                ByteBuffer output = codec.getOutputBuffer(outputIndex);
                if (output != null && bufferInfo.size > 0) {
                    byte[] data = new byte[bufferInfo.size];
                    output.position(bufferInfo.offset);
                    output.get(data, 0, bufferInfo.size);
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        // Configuration data is never sent on its own; it is only placed in front
                        // of key frames.
                        codecConfig = data;
                    } else {
                        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0 && codecConfig != null) {
                            // For example, 30 bytes of SPS and PPS and a 5000-byte frame make a
                            // 5030-byte sample with the configuration first.
                            byte[] keyFrame = new byte[codecConfig.length + data.length];
                            System.arraycopy(codecConfig, 0, keyFrame, 0, codecConfig.length);
                            System.arraycopy(data, 0, keyFrame, codecConfig.length, data.length);
                            data = keyFrame;
                        }
                        addSample(new H264Sample(data, getOrientation()));
                    }
                }
                // Every dequeued buffer is released, empty ones included, or the codec would run
                // out of output buffers.
                codec.releaseOutputBuffer(outputIndex, false);
            }
        }

        void requestIdrFrame() {
            Bundle parameters = new Bundle();
            parameters.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
            // The value is ignored for this key; setting it asks the codec for a sync frame as
            // soon as possible.
            codec.setParameters(parameters);
        }

        void changeBitRate(int bitRate) {
            Bundle parameters = new Bundle();
            parameters.putInt(MediaCodec.PARAMETER_KEY_VIDEO_BITRATE, bitRate);
            codec.setParameters(parameters);
            // The shared field changes only after setParameters returns.
            owner.bitRate = bitRate;
        }

        private static class MediaCodecEncoderHandler extends EncoderHandler<MediaCodecEncoderThread> {

            MediaCodecEncoderHandler(MediaCodecEncoderThread thread) {
                super(thread);
            }

            @Override
            protected void handleEncoderMessage(MediaCodecEncoderThread thread, int what, Object object) {
                switch (what) {
                case MSG_ON_FRAME_AVAILABLE:
                    thread.encode((FrameBuffer) object);
                    break;
                case MSG_RELEASE:
                    thread.quit();
                    break;
                case MSG_REQUEST_IFRAME:
                    thread.requestIdrFrame();
                    break;
                case MSG_CHANGE_BITRATE:
                    thread.changeBitRate((Integer) object);
                    break;
                default:
                    // The senders use only the four codes above.
                    throw new RuntimeException("unknown message " + what);
                }
            }
        }
    }
}

/*
 * Encodes camera preview frames to H.264 with a native OpenH264 encoder driven from its own
 * handler thread. The outer class builds the encoder from the codec's level, frame rate and
 * bitrate, then starts an OpenH264EncoderThread that holds the same native encoder. Each later
 * command (frame, bitrate change, key frame request, orientation, release) is posted to that
 * thread's Handler, so encoding calls run on one thread. Encoded layers are wrapped as H264Sample
 * and passed on with addSample. A resolution change releases everything and starts again at the
 * new size.
 */
package com.brasavik.rcs.core.ims.protocol.rtp.media.video.h264;

import android.os.Handler;

import com.brasavik.rcs.core.ims.protocol.rtp.media.video.FrameBuffer;
import com.brasavik.rcs.core.ims.protocol.rtp.media.video.VideoMediaEncoder;
import com.brasavik.rcs.core.ims.protocol.rtp.media.video.VideoOrientation;
import com.brasavik.rcs.platform.media.video.H264Codec;
import com.brasavik.rcs.platform.media.video.H264Profile;
import com.brasavik.rcs.utils.logger.Logger;
import com.meldalio.openh264.OpenH264Encoder;

public class OpenH264CodecEncoder extends VideoMediaEncoder {

    private static final Logger logger = Logger.getLogger(OpenH264CodecEncoder.class.getName());
    /**
     * Created in initEncoder and destroyed and nulled in release; the thread keeps its own
     * reference, taken when it is constructed.
     */
    private OpenH264Encoder encoder;
    private EncoderThread encoderThread;

    public OpenH264CodecEncoder(H264Codec mediaCodec) {
        super(mediaCodec);
    }

    /**
     * Try to extract the profile/level from the supplied level-id param.
     * 
     * @param levelId the profile level-id
     * @return the profile level passed to the encoder
     */
    private int extractProfile(String levelId) {
        logger.debug("Extracting profile level-id from, " + levelId);
        // Maps the parsed level to the number passed to native init, e.g. Level31 gives 31;
        // unlisted or unparsable levels fall through to 9.
        if (H264Profile.contains(levelId)) {
            switch (H264Profile.parse(levelId)) {
            case Level1:
                return 10;
            case Level1b:
                return 9;
            case Level11:
                return 11;
            case Level12:
                return 12;
            case Level13:
                return 13;
            case Level22:
                return 22;
            case Level31:
                return 31;
            default:
                // Fallback below
                break;
            }
        }
        logger.warn("Failed profile extraction from level-id, " + levelId + ". Fallback to profile level 1b");
        return 9;
    }

    /**
     * Initialize the encoder.
     * 
     * @param width Image width
     * @param height Image height
     */
    private void initEncoder(int width, int height) {
        try {
            // An existing encoder is kept, so restarting at a new size needs release to null it
            // first.
            if (encoder != null) {
                return;
            }

            encoder = new OpenH264Encoder();

            logger.debug("MediaDebug| Starting video encoder: %s Framerate:%.2f Bitrate:%d Size: %dx%s",
                    videoCodec.getProfile().getLevelId(), videoCodec.getFramerate(), videoCodec.getBitrate(),
                    width, height);

            // The frame rate is truncated to an int, e.g. 14.99 becomes 14.
            encoder.init(width, height, extractProfile(videoCodec.getProfile().getLevelId()),
                    (int) videoCodec.getFramerate(), videoCodec.getBitrate());

            framesWidth = width;
            framesHeight = height;
        } catch (Exception e) {
            // Any init failure releases the encoder and thread and rethrows as a RuntimeException
            // to the caller of start.
            notifyError(new RuntimeException(e));
        }
    }

    /**
     * Release resources and exit.
     * 
     * @param e Exception to be thrown after resource release.
     */
    private void notifyError(RuntimeException e) {
        // Releases the thread and native encoder first, then throws e; callers never continue past
        // this call.
        release();
        throw e;
    }

    /**
     * Start encoder thread.
     * 
     * @param width Image width
     * @param height Image height
     */
    private synchronized void start(int width, int height) {
        initEncoder(width, height);
        // The encoder must exist before the thread is built, because the thread copies the
        // reference in its constructor.
        encoderThread = new OpenH264EncoderThread(this);
        encoderThread.start();
        isStarted = true;
    }

    @Override
    public void changeResolution(int width, int height) {
        // && binds tighter than ||, so this returns when not started, or when both width and
        // height are unchanged.
        if (!isStarted || width == framesWidth && height == framesHeight) {
            return;
        }

        if (videoCodec == null) {
            notifyError(new RuntimeException("Video codec not set, aborting..."));
        }

        // release joins the thread and nulls the encoder before it returns, so the wait loop below
        // normally ends at once.
        release();

        // Block until encoder is stopped
        while (encoder != null) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                logger.warn("Fail to sleep");
            }
        }

        // Restarts with the same codec settings at the new size.
        start(width, height);
    }

    @Override
    public void decreaseBitRate() {
        // Commands sent before start or after the thread has ended are dropped.
        if (encoderThread == null || !encoderThread.isAlive()) {
            return;
        }

        final Handler handler = encoderThread.getHandler();
        if (handler != null) {
            logger.debug("MediaDebug | Decrease bitrate");
            handler.sendMessage(handler.obtainMessage(OpenH264EncoderThread.MSG_CHANGE_DEC_BITRATE));
        }
    }

    @Override
    public int getBitRate() {
        // Valid only while the encoder exists, between start and release.
        return encoder.getBitRate();
    }

    @Override
    public void increaseBitRate() {
        if (encoderThread == null || !encoderThread.isAlive()) {
            return;
        }

        final Handler handler = encoderThread.getHandler();
        if (handler != null) {
            logger.debug("MediaDebug | Increase bitrate");
            handler.sendMessage(handler.obtainMessage(OpenH264EncoderThread.MSG_CHANGE_INC_BITRATE));
        }
    }

    @Override
    public void onPreviewFrame(FrameBuffer frameBuffer) {
        if (encoderThread == null || !encoderThread.isAlive()) {
            // With no running thread the frame is handed back through onBufferProcessed without
            // being encoded.
            onBufferProcessed(frameBuffer);
            return;
        }

        try {
            if (encoderThread != null) {
                final Handler handler = encoderThread.getHandler();
                if (handler != null) {
                    // The frame is encoded later on the encoder thread, which calls
                    // onBufferProcessed when done.
                    handler.sendMessage(handler.obtainMessage(OpenH264EncoderThread.MSG_ON_FRAME_AVAILABLE,
                            frameBuffer));
                }
            }
        } catch (Exception e) {
            // If posting fails, the buffer is still handed back so the caller gets it again.
            onBufferProcessed(frameBuffer);
            logger.error("Error sending message to encoder thread.", e);
        }
    }

    @Override
    public void prepare() {
        // Nothing to do
    }

    /**
     * Stop encoder.
     */
    @Override
    public final synchronized void release() {
        // Cleared first so that changeResolution ignores calls made during teardown.
        isStarted = false;
        if (encoderThread != null) {
            final Handler handler = encoderThread.getHandler();
            if (handler != null) {
                // MSG_RELEASE is queued behind frames already posted, so those are handled before
                // the thread quits; without a handler the thread is told to quit directly.
                handler.sendMessage(handler.obtainMessage(OpenH264EncoderThread.MSG_RELEASE));
            } else {
                encoderThread.quit();
            }

            try {
                // Waiting for the thread to end keeps any encode call from running while the
                // encoder is destroyed below.
                encoderThread.join();
            } catch (InterruptedException e) {
                logger.warn("Encoder thread join() was interrupted", e);
            }
        }

        if (encoder != null) {
            encoder.destroy();
            encoder = null;
        }
    }

    @Override
    public void requestIdrFrame() {
        if (encoderThread == null || !encoderThread.isAlive()) {
            return;
        }

        final Handler handler = encoderThread.getHandler();
        if (handler != null) {
            logger.debug("MediaDebug | Request IDR Frame");
            handler.sendMessage(handler.obtainMessage(OpenH264EncoderThread.MSG_REQUEST_IFRAME));
        }
    }

    @Override
    public void setBitRate(int bitRate) {
        if (encoderThread == null || !encoderThread.isAlive()) {
            return;
        }

        Handler handler = encoderThread.getHandler();

        if (handler != null) {
            logger.debug("MediaDebug | Change bitrate. Value: %d", bitRate);
            // The bitrate is boxed into the message object and unboxed by the handler.
            handler.sendMessage(handler.obtainMessage(OpenH264EncoderThread.MSG_CHANGE_BITRATE, Integer.valueOf(bitRate)));
        }
    }

    @Override
    public void setOrientation(VideoOrientation orientation) {
        // The orientation is stored even when no thread runs; getOrientation supplies it when
        // later frames are packaged.
        super.setOrientation(orientation);
        if (encoderThread == null || !encoderThread.isAlive()) {
            return;
        }

        final Handler handler = encoderThread.getHandler();
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(OpenH264EncoderThread.MSG_NEW_VIDEO_ORIENTATION));
        }
    }

    @Override
    public final void start() {
        // Sanity check
        if (videoCodec == null) {
            // notifyError always throws, so the call below runs only with a codec set.
            notifyError(new RuntimeException("Video codec not set, aborting..."));
        }

        start(videoCodec.getWidth(), videoCodec.getHeight());
    }

    /**
     * Owns the native encoder calls once started; the message codes below are dispatched by
     * OpenH264EncoderHandler.
     */
    private static class OpenH264EncoderThread extends EncoderThread {

        static final int MSG_CHANGE_BITRATE = 7;
        static final int MSG_CHANGE_DEC_BITRATE = 6;
        static final int MSG_CHANGE_INC_BITRATE = 5;
        static final int MSG_NEW_VIDEO_ORIENTATION = 3;
        static final int MSG_ON_FRAME_AVAILABLE = 1;
        static final int MSG_RELEASE = 2;
        static final int MSG_REQUEST_IFRAME = 4;
        private OpenH264Encoder encoder;
        /**
         * Counts encoded frames; together with start (the time of the first frame) it feeds the
         * FPS log in releaseEncoder.
         */
        private int framesProcessed;
        private long start;

        OpenH264EncoderThread(OpenH264CodecEncoder videoEncoder) {
            super("OpenH264EncoderThread", videoEncoder);

            @SuppressWarnings("hiding")
            OpenH264Encoder encoder = videoEncoder.encoder;
            this.encoder = encoder;
        }

        private void changeBitRate(int bitRate) {
            encoder.setBitRate(bitRate);
        }

        private void releaseEncoder() {
            // Elapsed time in seconds
            long delay = (System.currentTimeMillis() - start) / 1000;
            logger.debug("MediaDebug| Encoder released FPS: %f", (float) framesProcessed / delay);
            // Stopping this thread lets the join in release return.
            quit();
        }

        @Override
        protected Handler createEncoderHandler() {
            return new OpenH264EncoderHandler(this);
        }

        void decreaseBitRate() {
            encoder.decreaseBitRate();
        }

        @Override
        protected void encode(FrameBuffer frameBuffer) {
            // Frames are handed back unencoded when the thread is not alive.
            if (!isAlive()) {
                logger.debug("Encoder not started, ignoring...");
                onBufferProcessed(frameBuffer);
                return;
            }

            try {
                if (framesProcessed == 0) {
                    start = System.currentTimeMillis();
                }
                framesProcessed++;

                // The native result is a byte matrix: row 0 holds the status, row 2 the layer
                // count, and rows 3 onward the encoded layers.
                byte[][] encodedFrame = encoder.encodeWithStride(frameBuffer.width, frameBuffer.height,
                        frameBuffer.yStride, frameBuffer.uvStride, frameBuffer.buffer);
                if ((encodedFrame != null) && encodedFrame.length > 0 && encodedFrame[0][0] == 0 && encodedFrame.length > 1) {
                    int layers = encodedFrame[2][0];
                    // One layer gives one sample; more layers give exactly three samples from rows
                    // 3 to 5, and only the last one carries the orientation.
                    if (layers == 1) {
                        addSample(new H264Sample(encodedFrame[3]));
                    } else if (layers > 1) {
                        addSample(new H264Sample(encodedFrame[3]),
                                new H264Sample(encodedFrame[4]),
                                new H264Sample(encodedFrame[5], getOrientation()));
                    }
                }
            } catch (Exception e) {
                // A failed frame is logged and dropped; finally hands the buffer back in every
                // case.
                logger.warn("Fail to encode frame", e);
            } finally {
                onBufferProcessed(frameBuffer);
            }
        }

        void increaseBitRate() {
            encoder.increaseBitRate();
        }

        void requestIdrFrame() {
            encoder.requestIdrFrame();
        }

        void setVideoOrientation() {
            // An orientation change is applied with a new IDR frame
            requestIdrFrame();
        }

        private static class OpenH264EncoderHandler extends EncoderHandler<OpenH264EncoderThread> {

            OpenH264EncoderHandler(OpenH264EncoderThread thread) {
                super(thread);
            }

            @Override
            protected void handleEncoderMessage(OpenH264EncoderThread thread,
                    int what, Object object) {
                // Runs on the encoder thread and maps each message code to one thread method.
                switch (what) {
                case MSG_ON_FRAME_AVAILABLE:
                    thread.encode((FrameBuffer) object);
                    break;
                case MSG_RELEASE:
                    thread.releaseEncoder();
                    break;
                case MSG_NEW_VIDEO_ORIENTATION:
                    thread.setVideoOrientation();
                    break;
                case MSG_REQUEST_IFRAME:
                    thread.requestIdrFrame();
                    break;
                case MSG_CHANGE_INC_BITRATE:
                    thread.increaseBitRate();
                    break;
                case MSG_CHANGE_DEC_BITRATE:
                    thread.decreaseBitRate();
                    break;
                case MSG_CHANGE_BITRATE:
                    // Unboxes the Integer posted by setBitRate.
                    thread.changeBitRate((Integer) object);
                    break;
                default:
                    // An unknown code throws on the encoder thread.
                    throw new RuntimeException("unknown message " + what);
                }
            }
        }
    }
}

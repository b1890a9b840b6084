/*
 * Base for video encoders that take camera preview frames and send encoded samples through the
 * MediaSender. Subclasses work on an EncoderThread whose handler is created once its looper is
 * prepared, with EncoderHandler routing messages to that thread. Encoded output goes through
 * addSample, which stamps RTP timestamps, and finished frame buffers return through
 * onBufferProcessed to the registered listener. Weak references back to the owners let messages
 * and callbacks stop once an owner is collected.
 */
package com.brasavik.rcs.core.ims.protocol.rtp.media.video;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.annotation.CallSuper;

import com.brasavik.rcs.core.ims.protocol.rtp.media.MediaEncoder;
import com.brasavik.rcs.core.ims.protocol.rtp.media.MediaSample;
import com.brasavik.rcs.core.ims.protocol.rtp.media.MediaSender;
import com.brasavik.rcs.platform.media.video.H264Codec;

import java.lang.ref.WeakReference;

public abstract class VideoMediaEncoder extends MediaEncoder implements CameraPreviewCallback {

    /**
     * RTP clock rate for video, in ticks per second; each frame advances the timestamp by this
     * divided by the frame rate.
     */
    private static final int CLOCK_FREQUENCY = 90000;

    protected H264Codec videoCodec;
    protected OnProcessedBufferListener onProcessedBufferListener;

    protected int framesWidth;
    protected int framesHeight;
    protected VideoOrientation videoOrientation;
    protected boolean isStarted;

    /**
     * Constructor.
     *
     * @param videoCodec The video codec
     */
    public VideoMediaEncoder(H264Codec videoCodec) {
        super();
        // Default until setOrientation is called: front camera with ROTATE_90_CCW, which
        // EncoderThread.getOrientation hands to subclasses.
        this.videoOrientation = new VideoOrientation(CameraOptions.FRONT, Orientation.ROTATE_90_CCW);
        this.videoCodec = videoCodec;
    }

    public final void setOnProcessedBufferListener(OnProcessedBufferListener onProcessedBufferListener) {
        this.onProcessedBufferListener = onProcessedBufferListener;
    }

    protected final void onBufferProcessed(FrameBuffer buffer) {
        if (onProcessedBufferListener != null)
            onProcessedBufferListener.onProcessedBuffer(buffer);
    }

    @CallSuper
    public void setVideoCodec(H264Codec videoCodec) {
        this.videoCodec = videoCodec;
    }

    @CallSuper
    public void setOrientation(VideoOrientation videoOrientation) {
        this.videoOrientation = videoOrientation;
    }

    public abstract void changeResolution(int width, int height);

    public abstract void requestIdrFrame();

    public abstract int getBitRate();

    public abstract void setBitRate(int bitRate);

    public abstract void increaseBitRate();

    public abstract void decreaseBitRate();


    public abstract static class EncoderHandler<T extends EncoderThread> extends Handler {
        private WeakReference<T> mWeakEncoderThread;

        public EncoderHandler(T encoderThread) {
            mWeakEncoderThread = new WeakReference<T>(encoderThread);
        }

        protected abstract void handleEncoderMessage(T encoderThread, int what, Object obj);

        @Override
        public final void handleMessage(Message msg) {
            int what = msg.what;
            // A null referent means the thread was collected, so the message is dropped.
            T encoderThread = mWeakEncoderThread.get();

            if (encoderThread == null)
                return;

            handleEncoderMessage(encoderThread, what, msg.obj);
        }
    }

    public static abstract class EncoderThread<E extends VideoMediaEncoder> extends HandlerThread {

        private WeakReference<VideoMediaEncoder> extractorWeekRef;
        private Handler handler;
        private int rtpTimestamp;
        private MediaSender mediaSender;
        private int rtpTimestampInc;

        public EncoderThread(String name, VideoMediaEncoder extractor) {
            super(name);
            this.extractorWeekRef = new WeakReference<VideoMediaEncoder>(extractor);
            // The sender is read once here, so the encoder's mediaSender must already be set
            // before the thread is built.
            this.mediaSender = extractor.mediaSender;
            // Ticks per frame: at 15 fps this is 90000 / 15 = 6000, and at 30 fps it is 3000.
            this.rtpTimestampInc = (int) (((float) CLOCK_FREQUENCY) / extractor.videoCodec.getFramerate());
        }

        public final Handler getHandler() {
            // Null until the looper is prepared after start(), so callers must not post before
            // then.
            return handler;
        }

        @Override
        protected final void onLooperPrepared() {
            handler = createEncoderHandler();
        }

        protected abstract Handler createEncoderHandler();

        protected abstract void encode(FrameBuffer frameBuffer);

        protected final void addSample(MediaSample... samplesArray) {
            // All samples from one call share one timestamp and the counter advances once
            // afterwards, so each call must carry exactly one frame. An empty array still advances
            // it, and int overflow wraps as 32-bit RTP timestamps do.
            if (samplesArray != null) {
                for (MediaSample sample : samplesArray) {
                    sample.timestamp = rtpTimestamp;
                    mediaSender.send(sample);
                }

                rtpTimestamp += rtpTimestampInc;
            }
        }

        protected final void onBufferProcessed(FrameBuffer frameBuffer) {
            VideoMediaEncoder videoMediaEncoder = extractorWeekRef.get();
            if (videoMediaEncoder != null)
                videoMediaEncoder.onBufferProcessed(frameBuffer);
        }

        protected final VideoOrientation getOrientation() {
            VideoMediaEncoder videoMediaEncoder = extractorWeekRef.get();
            return videoMediaEncoder != null ? videoMediaEncoder.videoOrientation : null;
        }
    }

    public interface OnProcessedBufferListener {
        void onProcessedBuffer(FrameBuffer frameBuffer);
    }
}

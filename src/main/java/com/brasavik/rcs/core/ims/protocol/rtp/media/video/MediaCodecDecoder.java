/*
 * Decodes H.264 NAL units onto a Surface with Android's MediaCodec, running the codec on a
 * DecoderThread. decode() offers each coded sample to a bounded queue and returns the head of the
 * decoded queue or null; the thread polls the coded queue, holds samples back until SPS, PPS and
 * an IDR slice have arrived in that order, feeds each with a start code and renders output buffers
 * to the surface. The thread blocks until setSurface has marked the decoder ready, then creates
 * the codec if none exists. Changing the surface or the video codec stops the thread, waits for it
 * to end, and starts a new one; the gating flags are reset whenever the codec is released.
 */
package com.brasavik.rcs.core.ims.protocol.rtp.media.video;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.Surface;

import com.brasavik.rcs.core.ims.protocol.rtp.media.CodedSample;
import com.brasavik.rcs.core.ims.protocol.rtp.media.DecodedSample;
import com.brasavik.rcs.core.ims.protocol.rtp.media.MediaListener;
import com.brasavik.rcs.core.ims.protocol.rtp.media.video.h264.H264CodedSample;
import com.brasavik.rcs.core.ims.protocol.rtp.media.video.h264.H264DecodedSample;
import com.brasavik.rcs.core.ims.protocol.rtp.media.video.h264.NalUnitType;
import com.brasavik.rcs.platform.media.video.H264Codec;
import com.brasavik.rcs.utils.logger.Logger;

import java.nio.ByteBuffer;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RequiresApi(api = 21)
public class MediaCodecDecoder extends VideoDecoder {
    private static final String MIME_TYPE = "video/avc";
    /**
     * Wait in microseconds, 50 ms, for a free input buffer or a ready output buffer on each loop.
     */
    private static final int TIMEOUT_US = 50000;
    /**
     * Once 1000 ms have passed since the first packet with no IDR slice decoded, the listener is
     * asked for a key frame.
     */
    private static final int REQUEST_IDR_TIMEOUT_MS = 1000;

    // The logger
    private static final Logger logger = Logger.getLogger(MediaCodecDecoder.class.getName());

    private MediaCodec mediaCodec;
    private Surface surface;
    /**
     * Capacity 10: offer() returns false on a full queue, so further samples are dropped until the
     * thread catches up.
     */
    private Queue<H264CodedSample> codedSamples = new LinkedBlockingQueue<H264CodedSample>(10);
    private Queue<H264DecodedSample> decodedSamples = new LinkedBlockingQueue<H264DecodedSample>(10);
    private DecoderThread thread;
    private VideoPlayerListener listener;
    private H264Codec videoCodec;
    private MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

    /**
     * Zero means no packet seen since the codec was last released; this starts the IDR request
     * timer.
     */
    private long timeFirstPacketReceived;
    private boolean spsReceived;
    private boolean ppsReceived;
    private boolean firstIFrameReceived;
    /**
     * Set by release() so the decoder thread releases the codec itself when it leaves its loop.
     */
    private boolean toBeReleased;

    /**
     * The decoder thread waits on lock until setSurface sets ready.
     */
    private final Object lock = new Object();
    private volatile boolean ready = false;

    /**
     * With no codec yet, setSurface only stores the surface and marks the decoder ready.
     */
    MediaCodecDecoder(H264Codec videoCodec, Surface surface) {
        this.videoCodec = videoCodec;
        setSurface(surface);
    }

    /**
     * Invoked by the {@link DecoderThread}
     */
    private void onDecoderThreadStarting() {
        if (mediaCodec == null) {
            initMediaCodec();
        }
    }

    /**
     * Invoked by the {@link DecoderThread}
     */
    private void onDecoderThreadQuitting() {
        // Release the media codec from the decoder thread if requested
        if (toBeReleased) {
            releaseMediaCodec();
        }
    }

    /**
     * Width and height come from the current H264Codec. On failure release() quits the thread, so
     * its loop ends at once and the quitting hook releases any codec already created, then the
     * listener gets onError.
     */
    private void initMediaCodec() {
        try {
            logger.info("Init video decoder. " + videoCodec);
            final MediaFormat mediaFormat = MediaFormat
                .createVideoFormat(MIME_TYPE, videoCodec.getWidth(), videoCodec.getHeight());

            mediaCodec = MediaCodec.createDecoderByType(MIME_TYPE);
            if (surface == null) {
                throw new RuntimeException("Surface cannot be null when start decoding!");
            }
            mediaCodec.configure(mediaFormat, surface, null, 0);
            mediaCodec.start();
        } catch (Exception e) {
            logger.error("Fail to initialize VideoExtractor", e);
            release();
            if (listener != null) {
                listener.onError();
            }
        }
    }

    /**
     * Resetting the flags makes a new codec wait again for SPS, PPS and IDR, and restarts the IDR
     * request timer at the next decode().
     */
    private void releaseMediaCodec() {
        timeFirstPacketReceived = 0;
        firstIFrameReceived = false;
        spsReceived = false;
        ppsReceived = false;

        if (mediaCodec != null) {
            mediaCodec.release();
            mediaCodec = null;
        }
    }

    /**
     * Handle {@link MediaListener} for the Decoder
     */
    @Override
    public void setListener(MediaListener listener) {
        // Any other listener type is ignored and the previous listener stays in place.
        if (listener instanceof VideoPlayerListener) {
            this.listener = (VideoPlayerListener) listener;
        } else {
            logger.warn("Trying to set " + listener + " as new VideoPlayerListener, ignoring..");
        }
    }

    @Override public boolean isReady() {
        return surface != null;
    }

    /**
     * A null surface leaves the state unchanged, so a thread already waiting keeps waiting.
     */
    @Override public void setSurface(Surface surface) {
        if (surface == null) {
            logger.warn("Invalid surface. Decoder not ready");
            return;
        }

        this.surface = surface;

        // First try to switch to the new output surface before restarting the decoder.
        if (mediaCodec != null) {
            // The old thread must have ended before the codec is flushed or released, since it
            // uses mediaCodec without locking.
            stopDecoderAndWait();
            boolean needsReset = true;
            // setOutputSurface needs API 23; below that, or if it throws, the codec is dropped and
            // the new thread builds one on the new surface.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    mediaCodec.flush();
                    mediaCodec.setOutputSurface(this.surface);
                    needsReset = false;
                } catch (Exception e) {
                    logger.warn("Error when trying to set a new output surface, restarting media codec", e);
                }
            }
            if (needsReset) {
                releaseMediaCodec();
            }
            startDecoder();
        }

        // Wakes a thread blocked in waitUntilReady.
        synchronized (lock) {
            ready = true;
            lock.notifyAll();
        }
    }

    /**
     * Overwrite the current video codec for this decoder
     *
     * @param videoCodec new video codec
     */
    @Override
    public void setVideoCodec(H264Codec videoCodec) {
        this.videoCodec = videoCodec;

        // Restarts only when a thread is running with a codec; otherwise the new size is used the
        // next time initMediaCodec runs.
        if (thread != null && thread.started) {
            if (mediaCodec != null) {
                stopDecoderAndWait();
                releaseMediaCodec();
                startDecoder();
            }
        }
    }

    /**
     * Decode the {@link CodedSample} into a {@link DecodedSample}
     *
     * @param sample Coded sample
     * @return Decoded sample
     */
    @Override
    public DecodedSample decode(CodedSample sample) {
        // Before startDecoder the sample is discarded.
        if (thread == null) return null;

        if (timeFirstPacketReceived == 0) {
            timeFirstPacketReceived = System.currentTimeMillis();
        }

        // The sample must be an H264CodedSample or the cast throws.
        codedSamples.offer((H264CodedSample) sample);
        return decodedSamples.poll();
    }

    /**
     * Stops the decoder and releases the codec resources.
     */
    @Override
    public void release() {
        // The codec is not released here but by the decoder thread when its loop ends.
        toBeReleased = true;
        stopDecoder();
    }

    @Override protected Logger getLogger() {
        return logger;
    }

    private class DecoderThread extends Thread {
        /**
         * Volatile so quit() from another thread ends the loop.
         */
        volatile boolean started = true;

        public void quit() {
            this.started = false;
        }

        @Override public void run() {
            waitUntilReady();
            onDecoderThreadStarting();

            while (started) {
                try {
                    // poll() returns null on an empty queue; canDecodeSample then rejects it and
                    // the thread sleeps 100 ms.
                    H264CodedSample sample = codedSamples.poll();
                    handleFrameOrientation(sample);

                    if (canDecodeSample(sample)) {
                        if (sample.nalType == NalUnitType.SEQUENCE_PARAMETER_SET) {
                            spsReceived = true;
                        }
                        if (sample.nalType == NalUnitType.PICTURE_PARAMETER_SET) {
                            ppsReceived = true;
                        }
                        if (sample.nalType == NalUnitType.CODE_SLICE_IDR_PICTURE) {
                            firstIFrameReceived = true;
                        }

                        // The sample is already off the queue, so if no input buffer frees within
                        // 50 ms it is never fed.
                        int inputBufferIndex = mediaCodec.dequeueInputBuffer(TIMEOUT_US);
                        if (inputBufferIndex >= 0) {
                            ByteBuffer inputBuffer = mediaCodec.getInputBuffer(inputBufferIndex);
                            if (inputBuffer != null) {
                                // Each NAL gets a four-byte Annex B start code, so the queued size
                                // is position(): a 100-byte NAL queues 104 bytes.
                                inputBuffer.put(new byte[] { 0, 0, 0, 1 });
                                inputBuffer.put(sample.data);

                                int flag = 0;
                                // SPS and PPS are marked as codec configuration data rather than
                                // frames.
                                if (sample.nalType == NalUnitType.SEQUENCE_PARAMETER_SET
                                    || sample.nalType == NalUnitType.PICTURE_PARAMETER_SET) {
                                    flag = MediaCodec.BUFFER_FLAG_CODEC_CONFIG;
                                }
                                mediaCodec.queueInputBuffer(inputBufferIndex, 0, inputBuffer.position(),
                                        TimeUnit.NANOSECONDS.toMicros(System.nanoTime()), flag);
                            }
                        }

                        // One output buffer at most is drained per input sample.
                        int outputBufferIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, TIMEOUT_US);
                        if (outputBufferIndex >= 0) {
                            try {
                                MediaFormat outputFormat = mediaCodec.getOutputFormat(outputBufferIndex);
                                // Output dimensions are read per buffer; if that fails the last
                                // known resolution is kept.
                                setImagesResolution(outputFormat.getInteger(MediaFormat.KEY_WIDTH),
                                    outputFormat.getInteger(MediaFormat.KEY_HEIGHT));
                            } catch (Exception e) {
                                logger.warn("Issues trying to retrieve image dimensions, using last ones instead.", e);
                            }

                            // Renders to the surface only for non-empty output while the thread
                            // still runs; otherwise the buffer is returned unrendered.
                            mediaCodec.releaseOutputBuffer(outputBufferIndex, bufferInfo.size > 0 && started);
                        }
                    } else {
                        // Example: first packet at time T, only non-IDR slices after it; at T+1100
                        // ms the listener is asked, and again on each later rejected sample, about
                        // every 100 ms.
                        if (!firstIFrameReceived && timeFirstPacketReceived > 0
                            && listener != null
                            && System.currentTimeMillis() - timeFirstPacketReceived >
                            REQUEST_IDR_TIMEOUT_MS) {
                            listener.onRequestInterFrame();
                        }

                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            logger.error("Error when trying to sleep", e);
                        }
                    }
                } catch (Exception e) {
                    // Any exception ends the thread and releases the codec.
                    logger.error("Error while decoding. aborting.", e);
                    // The codec is released here, so the quitting hook finds it null.
                    started = false;
                    releaseMediaCodec();
                    if (listener != null) {
                        listener.onError();
                    }
                }
            }

            onDecoderThreadQuitting();
        }
    }

    /**
     * Start the decoder
     */
    @Override
    public void startDecoder() {
        // A new thread is created on every call without checking for a running one.
        thread = new DecoderThread();
        thread.start();
    }

    /**
     * Stop the decoder
     */
    @Override
    public void stopDecoder() {
        // Only signals the thread; it may still be inside a dequeue for up to two 50 ms timeouts.
        if (thread != null && thread.started) {
            thread.quit();
            thread = null;
        }
    }

    private void stopDecoderAndWait() {
        DecoderThread previous = thread;
        stopDecoder();
        // Skipping the join when called on the decoder thread itself avoids it waiting on its own
        // end.
        if (previous != null && previous != Thread.currentThread()) {
            try {
                previous.join();
            } catch (InterruptedException e) {
                // Restores the interrupt flag for the caller.
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Gating order: SPS always passes; PPS only after an SPS; IDR only after both; other NAL types
     * only after the first IDR. So a PPS arriving first is dropped, and once an IDR is through
     * every sample passes.
     */
    private boolean canDecodeSample(H264CodedSample sample) {
        if (sample == null) {
            return false;
        }

        if (sample.nalType == NalUnitType.SEQUENCE_PARAMETER_SET) {
            return true;
        }

        if (sample.nalType == NalUnitType.PICTURE_PARAMETER_SET && spsReceived) {
            return true;
        }

        if (sample.nalType == NalUnitType.CODE_SLICE_IDR_PICTURE && spsReceived && ppsReceived) {
            return true;
        }

        if (firstIFrameReceived) {
            return true;
        }

        return false;
    }

    /**
     * Interrupts are swallowed, so the thread leaves only when ready is true; quit() before then
     * does not end it.
     */
    private void waitUntilReady() {
        synchronized (lock) {
            while (!ready) {
                try {
                    lock.wait();
                } catch (InterruptedException ex) {
                    // Ignore
                }
            }
        }
    }
}

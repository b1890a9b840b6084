/*
 * Decodes AMR-WB samples into raw samples through an Android MediaCodec decoder, feeding one input
 * sample per decode call. start must run first: it builds a mono format from the codec's MIME type
 * and sample rate, configures and starts the decoder, then picks a BuffersManager for the API
 * level. decode queues the sample and then polls the output once, so a returned frame may belong
 * to an earlier input. release frees the decoder.
 */
package com.brasavik.rcs.platform.media.audio

import android.media.MediaCodec
import android.media.MediaFormat
import android.os.Build
import android.support.annotation.RequiresApi
import com.brasavik.rcs.platform.media.EncodedSample
import com.brasavik.rcs.platform.media.RawSample
import com.brasavik.rcs.utils.logger.Logger
import java.nio.ByteBuffer

class AudioDecoder(
        private val audioCodec: AmrWbCodec) {

    /**
     * Reused across decode calls; dequeueOutputBuffer fills in the size of the ready output, and
     * decode uses that size for the copy.
     */
    private val bufferInfo: MediaCodec.BufferInfo = MediaCodec.BufferInfo()
    private lateinit var mediaCodec: MediaCodec
    private lateinit var buffersManager : BuffersManager
    /**
     * Set in start, then replaced whenever the decoder reports INFO_OUTPUT_FORMAT_CHANGED.
     */
    private var mediaFormat: MediaFormat? = null
    /**
     * Becomes true only once start completes; until then decode drops every sample.
     */
    private var isStarted = false

    /**
     * Returns null if not started, for samples of 10 bytes or less, or when no decoded output is
     * ready yet.
     */
    fun decode(sample: EncodedSample): RawSample? {
        if (!isStarted) {
            logger.debug("Audio decoder not started, ignoring sample")
            return null
        }

        // The size of the sample tells if it is a SID "Silence Insertion Descriptor" sample,
        // a SID is smaller in size compared to a sample with payload
        if (sample.data.size > 10) {
            // The timeout is in microseconds. If no input slot frees up in that time, the sample
            // is dropped, but output is still polled below.
            var inputBufferIndex = mediaCodec.dequeueInputBuffer(2000L)
            if (inputBufferIndex >= 0) {
                val inputBuffer = buffersManager.getInputBuffer(inputBufferIndex)
                inputBuffer?.clear()
                inputBuffer?.put(sample.data, 0, sample.data.size)
                val type = if (sample.data.size <= 10) {
                    MediaCodec.BUFFER_FLAG_CODEC_CONFIG
                } else {
                    0
                };
                mediaCodec.queueInputBuffer(inputBufferIndex, 0, sample.data.size, sample.timestamp, type)
            }

            // Makes one poll with a 1000 microsecond wait; a negative status such as
            // INFO_TRY_AGAIN_LATER means no output is ready and leads to null.
            var outputBufferIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, 1000L);
            if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                mediaFormat = mediaCodec.outputFormat
            } else if (outputBufferIndex >= 0) {
                val encodedData = buffersManager.getOutputBuffer(outputBufferIndex)
                // Copies exactly bufferInfo.size bytes, so a reported size of 640 yields a
                // 640-byte RawSample before the buffer goes back to the codec.
                val outputSample = ByteArray(bufferInfo.size)
                encodedData?.get(outputSample, 0, bufferInfo.size)
                encodedData?.clear()

                // The buffer is returned without rendering because no surface was configured; the
                // copy above stays usable.
                mediaCodec.releaseOutputBuffer(outputBufferIndex, false);
                return RawSample(outputSample)
            }
            // Reached for a format change or any other negative status, so the pre-Lollipop
            // manager can refresh its cached output array.
            buffersManager.onOutputBufferIndex(outputBufferIndex)
        }
        return null;
    }

    fun release() {
        mediaCodec.release()
    }

    fun start() {
        // This local copy lets the catch block release a decoder that was created but then failed
        // to configure or start.
        var codec: MediaCodec? = null
        try {
            val mime = audioCodec.mimeType().lowercase()
            mediaFormat = MediaFormat.createAudioFormat(mime, audioCodec.sampleRate, DEFAULT_NUMBER_OF_CHANNELS)
            mediaCodec = MediaCodec.createDecoderByType(mime)
            codec = mediaCodec
            mediaCodec.configure(mediaFormat, null, null, 0)
            mediaCodec.start()
            buffersManager = BuffersManager.create(mediaCodec)
            isStarted = true;
        } catch (e: Exception) {
            logger.error("Fail to start audio decoder", e)
            codec?.release()
            // After this throw isStarted stays false, so any later decode call returns null.
            throw RuntimeException("Error starting AudioPlayer")
        }
    }

    /**
     * Hides how buffers are reached: from API 21 they are looked up per index, while earlier
     * versions read them from arrays cached at creation.
     */
    private abstract class BuffersManager(val mediaCodec: MediaCodec) {
        companion object {
            fun create(mediaCodec: MediaCodec): BuffersManager {
                return if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    LollipopBufferManager(mediaCodec)
                } else {
                    PreLollipopBufferManager(mediaCodec)
                }
            }
        }

        abstract fun getInputBuffer(index: Int): ByteBuffer?

        abstract fun getOutputBuffer(index: Int): ByteBuffer?

        abstract fun onOutputBufferIndex(index: Int)
    }

    @RequiresApi(21)
    private class LollipopBufferManager(
            mediaCodec: MediaCodec
    ) : BuffersManager(mediaCodec) {

        override fun getInputBuffer(index: Int): ByteBuffer? {
            return mediaCodec.getInputBuffer(index)
        }

        override fun getOutputBuffer(index: Int): ByteBuffer? {
            return mediaCodec.getOutputBuffer(index)
        }

        override fun onOutputBufferIndex(index: Int) {
            // nothing to do
        }
    }

    private class PreLollipopBufferManager(
            mediaCodec: MediaCodec
    ) : BuffersManager(mediaCodec) {
        /**
         * Read once, right after mediaCodec.start in AudioDecoder.start; only the output array is
         * refreshed later, on INFO_OUTPUT_BUFFERS_CHANGED.
         */
        private var codecInputBuffers: Array<ByteBuffer> = mediaCodec.inputBuffers
        private var codecOutputBuffers: Array<ByteBuffer> = mediaCodec.outputBuffers

        override fun getInputBuffer(index: Int): ByteBuffer? {
            return codecInputBuffers[index]
        }

        override fun getOutputBuffer(index: Int): ByteBuffer? {
            return codecOutputBuffers[index]
        }

        override fun onOutputBufferIndex(index: Int) {
            if (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                codecOutputBuffers = mediaCodec.outputBuffers
            }
        }
    }

    companion object {
        private val logger = Logger.getLogger(AudioDecoder::class.java.name)
        private const val DEFAULT_NUMBER_OF_CHANNELS = 1;
    }
}

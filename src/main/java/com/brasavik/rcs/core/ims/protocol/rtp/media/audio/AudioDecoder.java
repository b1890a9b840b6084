/*
 * Wraps an Android MediaCodec decoder for the configured audio MIME type and sample rate, turning
 * one coded sample per call into at most one block of PCM. startDecoder must run before decode;
 * until then decode returns null. decode queues the input, then polls the codec once for output.
 * When the codec reports a change instead of data, decode refreshes the cached output buffers or
 * format.
 */
package com.brasavik.rcs.core.ims.protocol.rtp.media.audio;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.brasavik.rcs.core.ims.protocol.rtp.media.CodedSample;
import com.brasavik.rcs.core.ims.protocol.rtp.media.DecodedSample;
import com.brasavik.rcs.core.ims.protocol.rtp.media.MediaDecoder;
import com.brasavik.rcs.core.ims.protocol.rtp.media.MediaListener;
import com.brasavik.rcs.platform.media.audio.AmrWbCodec;
import com.brasavik.rcs.utils.logger.Logger;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Audio Decoder based on MediaCodec interface
 *
 */
public class AudioDecoder implements MediaDecoder {

	/**
	 * Mono; passed as the channel count to createAudioFormat.
	 */
	private static final int DEFAULT_NUMBER_OF_CHANNELS = 1;

	private static final Logger logger = Logger.getLogger(AudioDecoder.class.getName());

	private MediaFormat mMediaFormat;

	private String mMimeType;

	private int mSampleRate;

	private MediaCodec mMediaCodec;

	private ByteBuffer[] mCodecInputBuffers;

	private ByteBuffer[] mCodecOutputBuffers;

	/**
	 * Reused across decode calls; the codec fills in the size for each dequeued output buffer.
	 */
	private MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
	
	/**
	 * Decoder listener
	 *
	 */
	@Override
	public void setListener(MediaListener listener) {
	}
	
	/**
	 * Constructor
	 *
	 * @param audioCodec the audio codec configuration
	 */
	public AudioDecoder(AmrWbCodec audioCodec) {
		// Lowercased before MediaFormat and MediaCodec use it.
		mMimeType = audioCodec.mimeType().toLowerCase();
		mSampleRate = audioCodec.getSampleRate();
	}

	/**
	 * Starts the decoder mediacodec
	 */
	@Override
	public void startDecoder() {
		try {
			mMediaFormat = MediaFormat.createAudioFormat(mMimeType, mSampleRate, DEFAULT_NUMBER_OF_CHANNELS);
			mMediaCodec = MediaCodec.createDecoderByType(mMimeType);
			mMediaCodec.configure(mMediaFormat, null, null, 0);
			mMediaCodec.start();
			// The buffer arrays are cached here and indexed by the indices that the dequeue calls
			// return.
			mCodecInputBuffers = mMediaCodec.getInputBuffers();
			mCodecOutputBuffers = mMediaCodec.getOutputBuffers();
		} catch (Exception e) {
			// Any setup failure is logged with its cause, then surfaced as a RuntimeException.
			logger.error("Fail to start audio player", e);
			throw new RuntimeException("Error starting AudioPlayer");
		}
	}

	/**
	 * Decode Sample
	 */
	@Override
	public DecodedSample decode(CodedSample sample) {
		// Samples of 10 bytes or less are dropped. Decode also returns null after release().
		if ((sample == null) || (mMediaCodec == null) || sample.data.length <= 10) {
			return null;
		}
		// Waits up to 2000 microseconds for an input slot; if none is free, this sample is not
		// queued.
		int inIndex = mMediaCodec.dequeueInputBuffer(2000);
		if (inIndex >= 0) {
			ByteBuffer buffer = mCodecInputBuffers[inIndex];
			((Buffer) buffer).clear();
			buffer.put(sample.data, 0, sample.data.length);
			int flag = sample.data.length <= 10 ? MediaCodec.BUFFER_FLAG_CODEC_CONFIG : 0;
			// The sample timestamp becomes the presentation time.
			mMediaCodec.queueInputBuffer(inIndex, 0, sample.data.length, sample.timestamp, flag);
		}

		// Polls output once, for up to 1000 microseconds, so output can lag input; a timeout or a
		// change code ends in a null return.
		int outIndex = mMediaCodec.dequeueOutputBuffer(mBufferInfo, 1000);
		if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
			mMediaFormat = mMediaCodec.getOutputFormat();
		} else if (outIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
			mCodecOutputBuffers = mMediaCodec.getOutputBuffers();
		} else if (outIndex >= 0) {
			ByteBuffer buffer = mCodecOutputBuffers[outIndex];
			byte[] data = new byte[mBufferInfo.size];
			buffer.get(data, 0, mBufferInfo.size);
			((Buffer) buffer).clear();
			// The decoded sample carries the timestamp of the sample passed in this call.
			DecodedAudioSample decodedSample = new DecodedAudioSample(sample.timestamp, data, mBufferInfo.size);
			// The buffer goes back to the codec only after its bytes have been copied out.
			mMediaCodec.releaseOutputBuffer(outIndex, false);
			return decodedSample;
		}

		return null;
	}

	/**
	 * Release data
	 */
	@Override
	public void release() {
		if (mMediaCodec != null)
			mMediaCodec.release();
		mMediaCodec = null;
	}


	/**
	 * Set incoming video properties listener
	 */
	@Override
	public void setIncomingVideoPropertiesChanged(MediaDecoder.IncomingVideoPropertiesChanged listener) {
		// This method is not supported for audio decoder
	}

}

/*
 * Captures microphone audio with AudioRecord and encodes it to AMR-WB with a MediaCodec encoder on
 * a dedicated capture thread. prepare must run first: it sizes and opens the recorder, tries to
 * attach echo cancelling and noise suppression, and configures the encoder. start then begins
 * recording and launches the thread. The thread feeds raw PCM into the codec and forwards each
 * encoded output as a MediaSample through sendSample, with timestamps rising by 320 per output.
 * release stops the loop, waits for the thread and frees the recorder, codec and effects through
 * clearResources, which the thread also calls on failure.
 */
package com.brasavik.rcs.core.ims.protocol.rtp.media.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.NoiseSuppressor;

import com.brasavik.rcs.core.ims.protocol.rtp.media.MediaEncoder;
import com.brasavik.rcs.core.ims.protocol.rtp.media.MediaSample;
import com.brasavik.rcs.utils.logger.Logger;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Audio encoder based on MediaCodec
 *
 */
public class MediaCodecAudioEncoder extends MediaEncoder {

	/**
	 * Added to timeStamp after each encoded output, independent of the sampleRate passed to the
	 * constructor.
	 */
	private static int DEFAULT_TIMESTAMP_INCREMENT = 320; // 20*16000/1000

	private static Logger logger = Logger.getLogger(MediaCodecAudioEncoder.class.getName());

	private static int DEFAULT_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
	
	/**
	 * Set as KEY_BIT_RATE on the encoder format, in bits per second.
	 */
	private static int DEFAULT_BIT_RATE = 18250;

	/**
	 * Audio record APIs
	 */
	private AudioRecord audioRecord;


	/**
	 * Number of channels
	 */
	private int channelsCount = 1;

	/**
	 * MediaCodec APIs
	 */
	private MediaCodec mediaCodec;

	/**
	 * MediaCodec input buffers
	 */
	private ByteBuffer[] inputBuffers;

	/**
	 * MediaCodec output buffers
	 */
	private ByteBuffer[] outputBuffers;

	/**
	 * Minimum buffer size
	 */
	private int minBufferSize;

	/**
	 * Mime type
	 */
	private String mimeType;

	/**
	 * Sample rate
	 */
	private int sampleRate;

	/**
	 * Timestamp
	 */
	private long timeStamp;

	/**
	 * Thread to get captured frames
	 */
	private CaptureThread captureThread;
	
	/**
	 * Acoustic Echo cancelation
	 */
	private AcousticEchoCanceler echoCanceler;
	
	/**
	 * Noise Suppressor
	 */
	private NoiseSuppressor noiseSuppressor;


	/**
	 * Constructor
	 * 
	 * @param sampleRate
	 */
	public MediaCodecAudioEncoder(int sampleRate) {
		this.sampleRate = sampleRate;
		// The MIME type is fixed to AMR-WB whatever the sample rate.
		mimeType="audio/amr-wb";
	}


	/**
	 * Add AEC
	 * 
	 * @return true if the echo canceler was created and enabled
	 */
	private boolean addAcousticEchoCanceler() {
		
		// Returns false if the effect is unavailable, cannot be created or cannot be enabled; in
		// the last case echoCanceler stays set, and clearResources still releases it.
		if (AcousticEchoCanceler.isAvailable()) {
			echoCanceler = AcousticEchoCanceler.create(audioRecord.getAudioSessionId());
			if (echoCanceler == null) {
				logger.warn("Failed to create AcousticEchoCanceler");
				return false;
			}
			int r = echoCanceler.setEnabled(true);
			if (r != AudioEffect.SUCCESS) {
				logger.warn("Failed to enable AcousticEchoCanceler: " + r);
				return false;
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Add noise suppressor
	 * 
	 * @return true if the noise suppressor was created and enabled
	 */
	private boolean addNoiseSuppresor() {
		
		// Same pattern as the echo canceler, attached to the same recorder session.
		if (NoiseSuppressor.isAvailable()) {
			noiseSuppressor = NoiseSuppressor.create(audioRecord.getAudioSessionId());
			if (noiseSuppressor == null) {
				logger.warn("Failed to create NoiseSuppressor");
				return false;
			}
			int r = noiseSuppressor.setEnabled(true);
			if (r != AudioEffect.SUCCESS) {
				logger.warn("Failed to enable NoiseSuppressor: " + r);
				return false;
			}
			return true;
		}
		return false;
	}
	/**
	 * Clear resources
	 */
	private synchronized void clearResources() {
		// Synchronized because both release and the capture thread (on error) can call it; each
		// resource is nulled after release, so a second call skips it.
		try {
			if (audioRecord != null) {
				audioRecord.stop();
				audioRecord.release();
				audioRecord = null;
			}

			if (mediaCodec != null) {
				mediaCodec.stop();
				mediaCodec.release();
				mediaCodec = null;
			}
			
			if (echoCanceler != null) {
				echoCanceler.release();
				echoCanceler = null;
			}
			
			if (noiseSuppressor != null) {
				noiseSuppressor.release();
				noiseSuppressor = null;
			}
		} catch (Exception e) {
			logger.error("Fail to clear audio record resources", e);
		}
	}

	/**
	 * Get channel type
	 * 
	 * @return the input channel configuration
	 */
	private int getChannelType() {
		// With channelsCount at 1 this gives CHANNEL_IN_MONO; prepare calls it for both
		// getMinBufferSize and the AudioRecord, so the two agree.
		int channelType = AudioFormat.CHANNEL_IN_MONO;
		if (channelsCount != 1) {
			channelType = AudioFormat.CHANNEL_IN_STEREO;
		}
		return channelType;
	}
	
	/**
	 * Prepare
	 */
	@Override
	@SuppressWarnings("deprecation")
	public void prepare() {
		try {
			minBufferSize = AudioRecord.getMinBufferSize(sampleRate, getChannelType(), DEFAULT_FORMAT);
			// getMinBufferSize reports errors as negative values, so a negative result stops
			// prepare here.
			if (minBufferSize < 0) {
				throw new RuntimeException("Unable to initialize audio recorder. Could not get min buffer size");
			}
			audioRecord = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION,
					sampleRate,
					getChannelType(),
					DEFAULT_FORMAT,
					minBufferSize);

			// A recorder that failed to initialize is released at once; the catch below then
			// clears anything else.
			if (audioRecord.getState() == AudioRecord.STATE_UNINITIALIZED) {
				audioRecord.release();
				audioRecord = null;
				throw new RuntimeException("Fail to initialize AudioRecord");
			}
			// A failure to add an effect only logs a warning, and capture proceeds without the
			// effect.
			if (addAcousticEchoCanceler()) {
				logger.info("Successfully added AcousticEchoCanceler to AudioRecord with session id: " + audioRecord.getAudioSessionId());
			} else {
				logger.warn("Failed to add AcousticEchoCanceler to AudioRecord with session id: " + audioRecord.getAudioSessionId());
			}
			if (addNoiseSuppresor()) {
				logger.info("Successfully added NoiseSuppressor to AudioRecord with session id: " + audioRecord.getAudioSessionId());
			} else {
				logger.warn("Failed to add NoiseSuppressor to AudioRecord with session id: " + audioRecord.getAudioSessionId());
			}
			MediaFormat mediaFormat = MediaFormat.createAudioFormat(mimeType, sampleRate, channelsCount);
			mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, DEFAULT_BIT_RATE);
			mediaCodec = MediaCodec.createEncoderByType(mimeType);
			mediaCodec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
			mediaCodec.start();
			inputBuffers = mediaCodec.getInputBuffers();
			outputBuffers = mediaCodec.getOutputBuffers();

		} catch(Exception e) {
			logger.error("Fail to prepare audio extractor", e);
			// Frees whatever was created so far before rethrowing.
			clearResources();
			throw new RuntimeException("Fail to prepare audio extrator");
		}
	}

	/**
	 * Release resources
	 */
	@Override
	public void release() {
		logger.debug("Stopping audio recorder");
		// Clears the loop flag and waits for the thread to end before freeing resources.
		if (captureThread != null) {
			captureThread.stopCapture();
			// Joining from the capture thread itself would wait forever, so that case skips the
			// join.
			if (Thread.currentThread() != captureThread) {
				try {
					captureThread.join();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		}
		clearResources();
	}

	/**
	 * Capture Thread
	 */
	private class CaptureThread extends Thread {

		/**
		 * Volatile because release writes it from another thread while run reads it on each pass.
		 */
		private volatile boolean mRunning = true;

		private CaptureThread() {
			super("AudioCaptureThread");
		}

		private void stopCapture() {
			mRunning = false;
		}

		@Override
		public void run() {
			MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
			while (mRunning) {
				int inputBufferIndex;
				try {
					// Waits up to 10 ms for an input buffer; if none is free, this pass only
					// drains output.
					inputBufferIndex = mediaCodec.dequeueInputBuffer(10000);
					if (inputBufferIndex >= 0) {
						ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
						((Buffer) inputBuffer).clear();

						// Reads at most minBufferSize bytes of PCM straight into the codec buffer;
						// a read of zero or less queues nothing.
						int size = audioRecord.read(inputBuffer, minBufferSize);
						if (size > 0) {
							((Buffer) inputBuffer).position(size);
							// The input presentation time is always 0; output timestamps come from
							// timeStamp instead.
							mediaCodec.queueInputBuffer(inputBufferIndex, 0, size, 0, 0);
						}
					}
				
					// Output is drained once per pass with the same 10 ms wait, so each pass
					// handles one input and at most one output.
					int outputBufferIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, 10000);
					if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
						outputBuffers = mediaCodec.getOutputBuffers();
					}
					if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
						MediaFormat outputFormat = mediaCodec.getOutputFormat();
						logger.debug ("Output format changed %s " + outputFormat);
					} else if (outputBufferIndex >= 0) {
						ByteBuffer buffer = outputBuffers[outputBufferIndex];
						final byte[] sample = new byte[bufferInfo.size];
						buffer.get(sample);
						((Buffer) buffer).clear();
						sendSample(new MediaSample(sample, timeStamp));
						// The first sample is stamped 0, then 320, 640 and so on.
						timeStamp += DEFAULT_TIMESTAMP_INCREMENT;
						mediaCodec.releaseOutputBuffer(outputBufferIndex, false);
					}
				} catch (Exception e) {
					// Any codec or recorder error ends the loop and frees the resources from this
					// thread.
					logger.warn("Error in capture thread. Aborting...");
					mRunning = false;
					clearResources();
				}
				
			}
		}
	}

	@Override
	public void start() {
		// Requires a successful prepare, since audioRecord is created there; recording begins
		// before the thread starts reading.
		audioRecord.startRecording();
		captureThread = new CaptureThread();
		captureThread.start();
	}
}

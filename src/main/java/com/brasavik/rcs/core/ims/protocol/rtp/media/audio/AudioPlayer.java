/*
 * Plays received AMR-WB audio. The constructor hands an AmrDepacktizer and an AudioDecoder to the
 * MediaPlayer base, and createPlayerThread builds a streaming AudioTrack on the voice-call stream.
 * The thread decodes each sample, holds it until its playout time, and writes it to the track if
 * the delay check allows. Decode time, played frames and decode failures are reported to
 * StreamStatistics.
 */
package com.brasavik.rcs.core.ims.protocol.rtp.media.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.brasavik.rcs.core.ims.protocol.rtp.media.CodedSample;
import com.brasavik.rcs.core.ims.protocol.rtp.media.DecodedSample;
import com.brasavik.rcs.core.ims.protocol.rtp.media.MediaDecoder;
import com.brasavik.rcs.core.ims.protocol.rtp.media.MediaListener;
import com.brasavik.rcs.core.ims.protocol.rtp.media.MediaPlayer;
import com.brasavik.rcs.core.ims.protocol.rtp.media.StreamStatistics;
import com.brasavik.rcs.platform.media.audio.AmrWbCodec;

/**
 * Audio Player
 *
 */
public class AudioPlayer extends MediaPlayer {

	/**
	 * The same channel and encoding go to getMinBufferSize and to the AudioTrack, so the buffer
	 * size matches the track format.
	 */
	private static int CHANNEL_TYPE = AudioFormat.CHANNEL_OUT_MONO;
	private static int DEFAULT_FORMAT = AudioFormat.ENCODING_PCM_16BIT;

	/**
	 * AudioCodec configuration
	 */
	private AmrWbCodec audioCodec;

	/**
	 * AudioPlayer constructor
	 *
	 * @param audioCodec the audioCodec configuration
	 */
	public AudioPlayer(AmrWbCodec audioCodec) {
		super("AudioPlayer", new AmrDepacktizer(), new AudioDecoder(audioCodec));
		this.audioCodec = audioCodec;
	}

	/**
	 * Create player thread
	 */
	@Override
	protected PlayerThread createPlayerThread(StreamStatistics statistics, MediaDecoder decoder, MediaListener listener) {
		// The track buffer is exactly the platform minimum for this rate with mono 16-bit PCM.
		int minBufferSize = AudioTrack.getMinBufferSize(audioCodec.getSampleRate(), CHANNEL_TYPE, DEFAULT_FORMAT);
		AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_VOICE_CALL, audioCodec.getSampleRate(), CHANNEL_TYPE, DEFAULT_FORMAT,
				minBufferSize, AudioTrack.MODE_STREAM);
		return new AudioPlayerThread(statistics, decoder, listener, audioTrack);
	}

	/**
	 * Audio Player thread
	 *
	 */
	private static class AudioPlayerThread extends PlayerThread {

		private AudioTrack audioTrack;

		AudioPlayerThread(StreamStatistics statistics, MediaDecoder decoder, MediaListener listener, AudioTrack audioTrackPlayer) {
			super("AudioPlayerHandleThread", statistics, decoder, listener);
			audioTrack = audioTrackPlayer;
		}

		/**
		 * Play audio media
		 *
		 * @param decodedFrame the decoded audio sample
		 */
		private void play(DecodedSample decodedFrame) {
			if (decodedFrame == null)
				return;
			// Assumes the decoder returns a DecodedAudioSample, as AudioDecoder does; any other
			// type throws ClassCastException.
			DecodedAudioSample decodedSample = (DecodedAudioSample) decodedFrame;
			byte[] frameData = decodedSample.frameData;
			audioTrack.write(frameData, 0, decodedSample.frameLength);
		}

		@Override
		protected void decodeSample(CodedSample sample) {
			// Brackets the decode call so statistics can time it for this timestamp.
			statistics.startDecoding();
			DecodedSample decodedSample = decoder.decode(sample);
			statistics.endDecoding(sample.timestamp);
			if (decodedSample != null) {
				// Sleep if we playout before time
				long delay = decodedSample.playoutTime - System.currentTimeMillis();
				if (delay > 0) {
					try {
						Thread.sleep(delay);
					} catch (InterruptedException e) {
						// An interrupted sleep is only logged; the frame still goes on to the
						// delay check.
						AudioPlayer.logger.warn("Fail to sleep before play audio");
					}
				}

				// Play only if frame delay is not more than 300ms
				if (statistics.frameDelay(decodedSample.timestamp) <= 300)
					play(decodedSample);

				// Counted as played even when the delay check skipped playback.
				statistics.framePlayed(decodedSample.timestamp);
			} else {
				// A null here also covers decode calls that produced no output yet.
				statistics.decodeError();
			}
		}

		@Override
		protected void onRelease() {
			if (audioTrack != null) {
				audioTrack.stop();
				audioTrack.release();
			}
		}

		@Override
		public synchronized void start(){
			// The thread starts and the track plays only if the track initialized; otherwise the
			// listener, if set, gets onError and no thread runs.
			if ((audioTrack != null) && (audioTrack.getState() == AudioTrack.STATE_INITIALIZED)) {
				super.start();
				audioTrack.play();
			} else if (listener != null) {
				listener.onError();
			}
		}

	}
}

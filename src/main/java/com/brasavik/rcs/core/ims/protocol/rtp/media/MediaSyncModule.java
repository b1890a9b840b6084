package com.brasavik.rcs.core.ims.protocol.rtp.media;

import com.brasavik.rcs.utils.logger.Logger;

import local.rtp.util.NtpUtils;

/**
 * Gives each incoming sample a playout time of now plus its stream's extra delay, delaying audio
 * or video so the two line up using the RTCP NTP times.
 */
public class MediaSyncModule {
	private static class MediaStats {
		long lastArrivalTime;
		long lastTimestamp;
		int currentDelay;
	}

	protected static Logger logger = Logger.getLogger(MediaSyncModule.class.getName());
	private MediaPlayer audioPlayer;
	private MediaPlayer videoPlayer;
	private MediaStats audioStats = new MediaStats();
	private MediaStats videoStats = new MediaStats();
	private long videoNtpTime;
	private long audioNtpTime;
	private int relativeDelay;

	/**
	 * In case audio is lagging behind video audio packets should be earlier in order to wait and meet the video. In case video is lagging behind audio video
	 * packets should be earlier in order to wait and meet the audio.
	 */
	private int extraAudioDelay;
	private int extraVideoDelay;
	private static final int TARGET_DELAY = 0;
	/**
	 * Delay values are in ms, since they are added to System.currentTimeMillis().
	 */
	private static final int MAX_CHANGE = 80;
	private static final int MIN_AUDIO_VIDEO_DELAY = 100;
	private static final int MAX_DELTA_DELAY = 10000;

	private void calculateDelays() {
		// Both streams must have received at least one sample before any adjustment.
		if (videoStats.lastArrivalTime == 0L || audioStats.lastArrivalTime == 0L) {
			// we don't know the delays yet...
			return;
		}
		int audioDelay = audioStats.currentDelay + extraAudioDelay;
		int videoDelay = videoStats.currentDelay + extraVideoDelay;
		// e.g. both extra delays 0 and relativeDelay 300 give delta 300; change becomes min(150,
		// 80) = 80, so extraAudioDelay grows to 80.
		int delta = videoDelay - audioDelay + relativeDelay;
		// Gaps under 100 leave the current delays unchanged.
		if (Math.abs(delta) < MIN_AUDIO_VIDEO_DELAY) {
			return;
		}
		// Half the gap, capped to ±80 per sample, so the delay moves gradually over many samples.
		int change = Math.max(Math.min(delta / 2, MAX_CHANGE), -MAX_CHANGE);
		
		if (change > 0) {
			// video is behind audio, adjust the audio delay
			extraAudioDelay = (extraAudioDelay + change) > Math.abs(delta) ? extraAudioDelay - change : extraAudioDelay + change;
			// Only one stream carries an extra delay at a time; the other resets to 0.
			extraVideoDelay = 0;
		} else {
			// audio is behind video, adjust the video delay
			extraVideoDelay = extraVideoDelay - change > Math.abs(delta) ? extraVideoDelay + change : extraVideoDelay - change;
			extraAudioDelay = 0;
		}
		// Make sure that the delays are non-negative and at most MAX_DELTA_DELAY each.
		extraVideoDelay = Math.max(extraVideoDelay, 0);
		extraVideoDelay = Math.min(extraVideoDelay, MAX_DELTA_DELAY);
		extraAudioDelay = Math.max(extraAudioDelay, 0);
		extraAudioDelay = Math.min(extraAudioDelay, MAX_DELTA_DELAY);
	}

	private void calculateRelativeDelay() {
		if (videoStats.lastArrivalTime == 0L || audioStats.lastArrivalTime == 0L) {
			// we don't know the delays yet...
			return;
		}
		long diffArrivalTime = videoStats.lastArrivalTime - audioStats.lastArrivalTime;
		long diffNtpTime = videoNtpTime - audioNtpTime;
		// Arrival gap minus sender NTP gap, e.g. arrival gap 500 and NTP gap 200 give 300.
		relativeDelay = (int) (diffArrivalTime - diffNtpTime);
		// Outside ±MAX_DELTA_DELAY the offset is zeroed, which disables syncing.
		if (relativeDelay > MAX_DELTA_DELAY || relativeDelay < -MAX_DELTA_DELAY) {
			// in this case we won't sync 
			relativeDelay = 0;
		}
	}

	private void sync() {
		if (audioStats == null || videoStats == null) {
			return;
		}
		calculateRelativeDelay();
		calculateDelays();
	}

	public void queueAudio(CodedSample sample) {
		if (audioPlayer != null) {
			audioStats.lastArrivalTime = System.currentTimeMillis();
			audioStats.lastTimestamp = sample.timestamp;
			sync();
			// Set after sync() so the sample uses the delay just updated.
			sample.playoutTime = System.currentTimeMillis() + extraAudioDelay;
			audioPlayer.add(sample);
		}
	}

	public void queueVideo(CodedSample sample) {
		if (videoPlayer != null) {
			videoStats.lastArrivalTime = System.currentTimeMillis();
			videoStats.lastTimestamp = sample.timestamp;
			sync();
			sample.playoutTime = System.currentTimeMillis() + extraVideoDelay;
			videoPlayer.add(sample);
		}
	}

	public void setAudioPlayer(MediaPlayer audioPlayer) {
		this.audioPlayer = audioPlayer;
	}

	public void setVideoPlayer(MediaPlayer videoPlayer) {
		this.videoPlayer = videoPlayer;
	}

	public synchronized void updateAudioRtcp(long ntpTimestamp) {
		// Only the latest sender report per stream is kept.
		audioNtpTime = NtpUtils.convertTimestamp(ntpTimestamp);
	}

	public synchronized void updateVideoRtcp(long ntpTimestamp) {
		videoNtpTime = NtpUtils.convertTimestamp(ntpTimestamp);
	}
}

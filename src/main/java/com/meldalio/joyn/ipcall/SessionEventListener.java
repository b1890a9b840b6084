/*
 * Turns CallSession callbacks into changes on the owning IpCallSession and forwards them to its
 * IpCallListener when one is set. It reads and writes the owner's package-private fields directly:
 * the play state, inCall, the port bookers and callListener. Aborted and remotely terminated
 * sessions end through endCall. Errors and cancellations first send their own listener callback
 * and then use resetState, so onCallTerminated is not also sent. The hold, resume, resize and some
 * video callbacks only log.
 */
package com.meldalio.joyn.ipcall;

import kotlin.Pair;

import com.brasavik.rcs.core.ims.protocol.rtp.SessionInfo;
import com.meldalio.rcslib.core.api.ipcall.SessionListener;
import com.meldalio.rcslib.core.files.EarlyMediaPlayer;

import org.greenrobot.eventbus.EventBus;
import timber.log.Timber;

final class SessionEventListener implements SessionListener {

	final IpCallSession owner;

	SessionEventListener(final IpCallSession owner) {
		this.owner = owner;
	}

	@Override
	public void onSessionStarted() {
		Timber.d("Session started...");
		// Stops the ringtone or early media before the call is announced. For an accepted incoming
		// call, this is where inCall becomes true.
		this.owner.playbackController.stop();
		this.owner.inCall = true;
		EventBus.getDefault().post(new CallStartedEvent());
		if (this.owner.callListener != null) {
			this.owner.callListener.onCallStarted();
		}
	}

	@Override
	public void onRemoveVideoAborted(final int errorcode) {
		Timber.d("handleRemoveVideoAborted, reason = %s", errorcode);
	}

	@Override
	public void onAddVideoPrepared(SessionInfo sessionInfo) {
		Timber.d("Session started...");
		final IpCallSession ipCallSession = this.owner;
		if (ipCallSession.callListener != null) {
			// The reserved video port is released before its numbers are passed on, so the new
			// video stream can bind them itself.
			ipCallSession.videoPortBooker.releasePort();
			sessionInfo.setLocal(new Pair<>(ipCallSession.videoPortBooker.getRtpPort(), ipCallSession.videoPortBooker.getRtcpPort()));
			ipCallSession.callListener.onVideoAdded(sessionInfo);
		}
	}

	@Override
	public void onSessionPrepared(SessionInfo audioInfo, SessionInfo videoInfo) {
		Timber.d("Session started...");
		final IpCallSession ipCallSession = this.owner;
		// Without a listener nothing is released here, and the ports stay booked until resetState.
		if (ipCallSession.callListener != null) {
			// Both pairs are read after release. The values booked at offer time are what the
			// streams receive and bind.
			ipCallSession.audioPortBooker.releasePort();
			ipCallSession.videoPortBooker.releasePort();

			// Avoid handing out the same port for audio and video
			if (ipCallSession.audioPortBooker.getRtpPort() == ipCallSession.videoPortBooker.getRtpPort()) {
				ipCallSession.videoPortBooker.reservePort();
				ipCallSession.videoPortBooker.releasePort();
			}

			audioInfo.setLocal(new Pair<>(ipCallSession.audioPortBooker.getRtpPort(), ipCallSession.audioPortBooker.getRtcpPort()));
			// videoInfo is null for an audio-only session, and then only audio gets local ports.
			if (videoInfo != null) {
				videoInfo.setLocal(new Pair<>(ipCallSession.videoPortBooker.getRtpPort(), ipCallSession.videoPortBooker.getRtcpPort()));
			}

			ipCallSession.callListener.onStreamsReady(audioInfo, videoInfo);
		}
	}

	@Override
	public void onSessionAborted() {
		Timber.d("Session aborted...");
		this.owner.endCall();
	}

	@Override
	public void onSessionError(final int sessionErrorcode) {
		Timber.d("IP call error. Error: %s", sessionErrorcode);
		this.owner.playbackController.stop();
		if (this.owner.callListener != null) {
			this.owner.callListener.onCallError(sessionErrorcode);
		}
		// resetState is used instead of endCall, so the listener gets only onCallError and no
		// terminate callback.
		this.owner.resetState();
	}

	@Override
	public void onSessionEarlyMedia(SessionInfo earlyMediaInfo) {
		Timber.d("handleSessionEarlyMedia...");
		// Early media reuses the audio port pair. The new player replaces the local ringtone for
		// later play() and stop() calls.
		earlyMediaInfo.setLocal(new Pair<>(this.owner.audioPortBooker.getRtpPort(), this.owner.audioPortBooker.getRtcpPort()));
		this.owner.playbackController.setPlaybackSession(new EarlyMediaPlayer(earlyMediaInfo));
	}

	@Override
	public void onSessionTerminatedByRemote() {
		Timber.d("Session terminated by remote...");
		this.owner.endCall();
	}

	@Override
	public void onSessionCanceled() {
		Timber.d("Session canceled by remote or timeout...");
		this.owner.playbackController.stop();
		if (this.owner.callListener != null) {
			this.owner.callListener.onCallCanceled();
		}
		// The same pattern as errors: onCallCanceled is the only listener callback, then the state
		// is cleared.
		this.owner.resetState();
	}

	@Override
	public void onAddVideoInvitation() {
		Timber.d("Session handle add video...");
		if (this.owner.callListener != null) {
			this.owner.callListener.onRemoteVideoRequested();
		}
	}

	@Override
	public void onRemoveVideoInvitation() {
		Timber.d("Session handle remove video...");
		if (this.owner.callListener != null) {
			this.owner.callListener.onRemoteVideoRemoved();
		}
	}

	@Override
	public void onIncomingVideoAccepted() {
		Timber.d("Session handle add video accepted...");
		if (this.owner.callListener != null) {
			this.owner.callListener.onRemoteVideoAdded();
		}
	}

	@Override
	public void onOutgoingVideoAccepted() {
		Timber.d("Local request to add video accepted by remote...");
		if (this.owner.callListener != null) {
			this.owner.callListener.onVideoAccepted();
		}
	}

	@Override
	public void onRemoveVideoAccepted() {
		Timber.d("Session handle remove video accepted...");
	}

	@Override
	public void onAddVideoAborted() {
		Timber.d("Session handle add video aborted...");
		if (this.owner.callListener != null) {
			this.owner.callListener.onVideoRejected();
		}
	}

	@Override
	public void onCallHoldInvitation() {
		Timber.d("handleCallHold...");
	}

	@Override
	public void onCallResumeInvitation() {
		Timber.d("handleCallResume...");
	}

	@Override
	public void onCallHoldAccepted() {
		Timber.d("handleCallHoldAccepted...");
	}

	@Override
	public void onCallResumeAccepted() {
		Timber.d("handleCallResumeAccepted...");
	}

	@Override
	public void onCallHoldAborted() {
		Timber.d("handleCallHoldAborted...");
	}

	@Override
	public void onCallResumeAborted() {
		Timber.d("handleCallResumeAborted...");
	}

	@Override
	public void onVideoResized() {
		Timber.d("handleVideoResized...");
	}

	@Override
	public void onRinging() {
		// The remote side is ringing. Playback picks early media if it arrived, otherwise the
		// local calling tone.
		this.owner.playbackController.play();
	}
}

package com.meldalio.joyn.ipcall;

import b.g_2;

import com.brasavik.rcs.core.ims.protocol.rtp.SessionInfo;
import com.meldalio.rcslib.core.api.ipcall.SessionListener;
import com.meldalio.rcslib.core.files.EarlyMediaPlayer;

import org.greenrobot.eventbus.EventBus;

/**
 * Maps session events to IpCallSession state and its CallListener. Events with no listener are
 * only logged.
 */
final class SessionEventListener implements SessionListener {

	final IpCallSession owner;

	SessionEventListener(final IpCallSession owner) {
		this.owner = owner;
	}

	@Override
	public void onSessionStarted() {
		f.a.a_2.b("Session started...");
		this.owner.playbackController.stop();
		this.owner.inCall = true;
		EventBus.a().d(new CallStartedEvent());
		if (this.owner.callListener != null) {
			this.owner.callListener.onCallStarted();
		}
	}

	@Override
	public void onRemoveVideoAborted(final int errorcode) {
		f.a.a_2.b("handleRemoveVideoAborted, reason = %s", errorcode);
	}

	@Override
	public void onSessionStarted(SessionInfo sessionInfo) {
		f.a.a_2.b("Session started...");
		// The video port reservation is released, and the same RTP/RTCP pair is then set as the
		// local address.
		final IpCallSession ipCallSession = this.owner;
		if (ipCallSession.callListener != null) {
			ipCallSession.videoPortBooker.releasePort();
			sessionInfo.setLocal(new g_2<>(ipCallSession.videoPortBooker.getRtpPort(), ipCallSession.videoPortBooker.getRtcpPort()));
			ipCallSession.callListener.onSessionStarted(sessionInfo);
		}
	}

	@Override
	public void onSessionStarted(SessionInfo audioInfo, SessionInfo videoInfo) {
		f.a.a_2.b("Session started...");
		final IpCallSession ipCallSession = this.owner;
		if (ipCallSession.callListener != null) {
			ipCallSession.audioPortBooker.releasePort();
			ipCallSession.videoPortBooker.releasePort();

			// Avoid handing out the same port for audio and video
			if (ipCallSession.audioPortBooker.getRtpPort() == ipCallSession.videoPortBooker.getRtpPort()) {
				ipCallSession.videoPortBooker.reservePort();
				ipCallSession.videoPortBooker.releasePort();
			}

			audioInfo.setLocal(new g_2<>(ipCallSession.audioPortBooker.getRtpPort(), ipCallSession.audioPortBooker.getRtcpPort()));
			videoInfo.setLocal(new g_2<>(ipCallSession.videoPortBooker.getRtpPort(), ipCallSession.videoPortBooker.getRtcpPort()));

			ipCallSession.callListener.onSessionStarted(audioInfo, videoInfo);
		}
	}

	@Override
	public void onSessionAborted() {
		// endCall also releases ports and sends CallEndedEvent.
		f.a.a_2.b("Session aborted...");
		this.owner.endCall();
	}

	@Override
	public void onSessionError(final int sessionErrorcode) {
		f.a.a_2.b("IP call error. Error: %s", sessionErrorcode);
		this.owner.playbackController.stop();
		if (this.owner.callListener != null) {
			this.owner.callListener.onCallError(sessionErrorcode);
		}
		this.owner.resetState();
	}

	@Override
	public void onSessionEarlyMedia(SessionInfo earlyMediaInfo) {
		f.a.a_2.b("handleSessionEarlyMedia...");
		earlyMediaInfo.setLocal(new g_2<>(this.owner.audioPortBooker.getRtpPort(), this.owner.audioPortBooker.getRtcpPort()));
		this.owner.playbackController.setPlaybackSession(new EarlyMediaPlayer(earlyMediaInfo));
	}

	@Override
	public void onSessionTerminatedByRemote() {
		f.a.a_2.b("Session terminated by remote...");
		this.owner.endCall();
	}

	@Override
	public void onSessionCanceled() {
		f.a.a_2.b("Session canceled by remote or timeout...");
		this.owner.playbackController.stop();
		if (this.owner.callListener != null) {
			this.owner.callListener.onCallCanceled();
		}
		this.owner.resetState();
	}

	@Override
	public void onAddVideo() {
		f.a.a_2.b("Session handle add video...");
		if (this.owner.callListener != null) {
			this.owner.callListener.onAddVideoRequested();
		}
	}

	@Override
	public void onRemoveVideo() {
		f.a.a_2.b("Session handle remove video...");
		if (this.owner.callListener != null) {
			this.owner.callListener.onVideoRemoved();
		}
	}

	@Override
	public void onAddVideoAccepted() {
		f.a.a_2.b("Session handle add video accepted...");
		if (this.owner.callListener != null) {
			this.owner.callListener.onAddVideoAccepted();
		}
	}

	@Override
	public void onLocalAddVideoAccepted() {
		f.a.a_2.b("Local request to add video accepted by remote...");
		if (this.owner.callListener != null) {
			this.owner.callListener.onAddVideoAcceptedByRemote();
		}
	}

	@Override
	public void onRemoveVideoAccepted() {
		f.a.a_2.b("Session handle remove video accepted...");
	}

	@Override
	public void onAddVideoAborted() {
		f.a.a_2.b("Session handle add video aborted...");
		if (this.owner.callListener != null) {
			this.owner.callListener.onAddVideoAborted();
		}
	}

	@Override
	public void onCallHold() {
		f.a.a_2.b("handleCallHold...");
	}

	@Override
	public void onCallResume() {
		f.a.a_2.b("handleCallResume...");
	}

	@Override
	public void onCallHoldAccepted() {
		f.a.a_2.b("handleCallHoldAccepted...");
	}

	@Override
	public void onCallResumeAccepted() {
		f.a.a_2.b("handleCallResumeAccepted...");
	}

	@Override
	public void onCallHoldAborted() {
		f.a.a_2.b("handleCallHoldAborted...");
	}

	@Override
	public void onCallResumeAborted() {
		f.a.a_2.b("handleCallResumeAborted...");
	}

	@Override
	public void onVideoResized() {
		f.a.a_2.b("handleVideoResized...");
	}

	@Override
	public void onRemoteRinging() {
		// Plays early media if received, else the local calling tone with its 60,000 ms timeout.
		this.owner.playbackController.play();
	}
}

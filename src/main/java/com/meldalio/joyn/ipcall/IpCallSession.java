/*
 * Keeps the state of the single current IP call and drives it through its life. Outgoing calls
 * reserve RTP ports and create a session through IpCallFactory. Incoming invitations arrive over
 * EventBus, start ringing and open the answer screen, and acceptIncoming later completes them.
 * SessionEventListener, CancelCallTask and RejectCallTask all read and write the package-private
 * fields here. Every ending path goes through endCall or resetState, which release ports, clear
 * the handle and listener, and post CallEndedEvent. EventBus delivery only works between onStart
 * and onStop.
 */
package com.meldalio.joyn.ipcall;

import android.content.Context;
import android.os.AsyncTask;

import com.brasavik.rcs.core.ims.protocol.rtp.RtpPortBooker;
import com.meldalio.joyn.calls.incall.IncomingCallEvent;
import com.meldalio.joyn.calls.incall.OutgoingCallEvent;
import com.meldalio.joyn.common.CallHelper;
import com.meldalio.rcslib.core.BaseEventBusSubscriber;
import com.meldalio.rcslib.core.api.ipcall.CallSession;
import com.meldalio.rcslib.core.api.ipcall.IpCallFactory;
import com.meldalio.rcslib.core.api.ipcall.IpCallOfferSettings;
import com.meldalio.rcslib.core.api.ipcall.SessionListener;
import com.meldalio.rcslib.core.event.ipcall.IPCallInvitationEvent;
import com.meldalio.rcslib.core.files.EarlyMediaPlayer;
import com.meldalio.rcslib.core.telephony.PhoneNumber;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import timber.log.Timber;

/**
 * Holds one call at a time. Starting, accepting and incoming handling all check inCall first.
 */
public final class IpCallSession extends BaseEventBusSubscriber {

	private boolean started = false;
	private boolean registered = false;

	/**
	 * Null when no call is active. RejectCallTask overwrites it, and resetState clears it.
	 */
	CallSession sessionHandle;

	private final IpCallFactory sessionFactory;

	private Context context;

	/**
	 * One booker per media type. Ports are reserved when a call is offered or accepted, and
	 * released in resetState and in SessionEventListener.
	 */
	final RtpPortBooker audioPortBooker = new RtpPortBooker();
	final RtpPortBooker videoPortBooker = new RtpPortBooker();

	/**
	 * Outgoing calls set this as soon as the session is created. For incoming calls it only
	 * becomes true in onSessionStarted, so it stays false while ringing.
	 */
	boolean inCall;

	IpCallListener callListener;
	PlaybackController playbackController;

	/**
	 * A single listener instance is attached to every new session handle.
	 */
	private SessionListener sessionListener = new SessionEventListener(this);

	public IpCallSession(final Context context, final IpCallFactory sessionFactory) {
		this.context = context;
		this.sessionFactory = sessionFactory;
		this.playbackController = new PlaybackController(new RingtoneHelper(context));
	}

	/**
	 * Returns true only when the session was found and ringing started. Otherwise the invitation
	 * is rejected asynchronously and the handle is cleared.
	 */
	private boolean handleIncomingCall(String sessionId) {
		if (inCall) {
			Timber.d("Already in an IpCall, reject incoming call...");
			rejectIncoming(sessionId);
			return false;
		}

		try {
			this.sessionHandle = IpCallFactory.getSession(sessionId);
			this.sessionHandle.addEventListener(sessionListener);
		} catch (Exception e) {
			Timber.i(e, "Error handling incoming IpCall");
			this.sessionHandle = null;
			rejectIncoming(sessionId);
			return false;
		}

		this.playbackController.startRinging();
		return true;
	}

	/**
	 * The listener is notified before resetState, because resetState nulls callListener and a
	 * later call would have no one to tell.
	 */
	final void endCall() {
		this.playbackController.stop();
		if (this.callListener != null) {
			this.callListener.onCallTerminated();
		}
		resetState();
	}

	/**
	 * Posts CallEndedEvent every time it runs, even when no call was active, for example after
	 * rejecting an invitation.
	 */
	final void resetState() {
		if (this.sessionHandle != null) {
			try {
				this.sessionHandle.removeEventListener();
			} catch (Exception e) {
				Timber.w("Fail to remove IP Call listener");
			}
		}
		this.audioPortBooker.releasePort();
		this.videoPortBooker.releasePort();
		this.sessionHandle = null;
		this.callListener = null;
		// Dropping the early-media player makes the next stop() or play() fall back to the local
		// ringtone helper.
		this.playbackController.setPlaybackSession(null);
		this.inCall = false;

		EventBus.getDefault().post(new CallEndedEvent());
	}

	private IpCallOfferSettings createAudioPortInfo() {
		final RtpPortBooker audioPorts = this.audioPortBooker;
		// Ports must be reserved before getRtpPort and getRtcpPort are read for the offer.
		audioPorts.reservePort();
		return new IpCallOfferSettings(audioPorts.getRtpPort(), audioPorts.getRtcpPort());
	}

	private IpCallOfferSettings createVideoPortInfo() {
		final RtpPortBooker videoPorts = this.videoPortBooker;
		videoPorts.reservePort();
		return new IpCallOfferSettings(videoPorts.getRtpPort(), videoPorts.getRtcpPort());
	}

	@Override
	public void onStart() {
		// The guard keeps a second onStart from registering again. EventBus throws if a subscriber
		// is registered twice.
		if (!started) {
			super.onStart();
			this.started = true;
			this.registered = true;
			EventBus.getDefault().register(this);
		}
	}

	public void setCallListener(final IpCallListener callListener) {
		this.callListener = callListener;
	}

	public void startAudioCall(final PhoneNumber phoneNumber, IpCallListener callListener) {
		if (!inCall) {
			try {
				sessionHandle = IpCallFactory.createAudioCall(phoneNumber, createAudioPortInfo());
				sessionHandle.addEventListener(sessionListener);
				this.callListener = callListener;
				this.inCall = true;
				// On any exception, endCall stops playback and releases reserved ports.
				// callListener is assigned only after createAudioCall succeeds, so a failure there
				// is not reported to the new listener.
				EventBus.getDefault().post(new CallStartedEvent());
			} catch (Exception e) {
				endCall();
			}
		}
	}

	public void rejectIncoming(String sessionId) {
		AsyncTask.THREAD_POOL_EXECUTOR.execute(new RejectCallTask(this, sessionId));
	}

	@Override
	public void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
		this.started = false;
		this.registered = false;
	}

	public void acceptIncoming(final IpCallListener callListener) {
		// Ringing is stopped first, even when the accept is then skipped because a call is already
		// active.
		this.playbackController.stop();
		if (!inCall) {
			Timber.v("Accepting incoming IpCall");
			try {
				// A handle exists only if handleIncomingCall succeeded. Without one, acceptance
				// silently does nothing.
				if (sessionHandle != null) {
					sessionHandle.accept(createAudioPortInfo(), createVideoPortInfo());
					this.callListener = callListener;
				}
			} catch (Exception e) {
				Timber.i(e,"Error answering incoming IpCall");
				endCall();
			}
		}
	}

	public void startVideoCall(final PhoneNumber phoneNumber, IpCallListener callListener) {
		if (!inCall) {
			// Assigned before the session is created so onSessionIdReceived can be called, and so
			// endCall reports a failure to this listener.
			this.callListener = callListener;
			try {
				sessionHandle = IpCallFactory.createVideoCall(phoneNumber, createAudioPortInfo(), createVideoPortInfo());
				sessionHandle.addEventListener(sessionListener);
				this.callListener.onSessionIdReceived(sessionHandle.getSessionId());
				this.inCall = true;
				EventBus.getDefault().post(new CallStartedEvent());
			} catch (Exception e) {
				endCall();
			}
		}
	}

	public void cancelCall() {
		// Cancellation runs on the shared AsyncTask pool, so session I/O stays off the caller's
		// thread.
		AsyncTask.THREAD_POOL_EXECUTOR.execute(new CancelCallTask(this));
	}

	public boolean isInCall() {
		return this.inCall;
	}

	final class PlaybackController {

		private RingtoneHelper ringtoneHelper;

		private EarlyMediaPlayer playbackSession;

		PlaybackController(final RingtoneHelper ringtoneHelper) {
			this.ringtoneHelper = ringtoneHelper;
		}

		/**
		 * Called when the remote side is ringing. Early media from the network is played if it
		 * arrived; otherwise the local calling tone plays.
		 */
		public void play() {
			if (this.playbackSession != null) {
				this.playbackSession.start();
			} else {
				this.ringtoneHelper.playCalling();
			}
		}

		public void setPlaybackSession(final EarlyMediaPlayer playbackSession) {
			this.playbackSession = playbackSession;
		}

		void startRinging() {
			ringtoneHelper.startRing();
		}

		public void stop() {
			if (this.playbackSession != null) {
				this.playbackSession.stop();
			} else {
				this.ringtoneHelper.stopSound();
			}
		}
	}

	//region Event Handlers
	@Subscribe
	public void onEventReceived(IncomingCallEvent event) {
		// A new IncomingCallEvent during an IP call ends the IP call.
		if (inCall) {
			Timber.d("New CS call detected! Ending the current IP call.");
			cancelCall();
		}
	}

	@Subscribe
	public void onEventReceived(OutgoingCallEvent event) {
		if (inCall) {
			Timber.d("Starting new CS call! Ending the current IP call.");
			cancelCall();
		}
	}

	@Subscribe
	public void onEventReceived(final IPCallInvitationEvent event) {
		Timber.v("Received new IP Call invitation from %s", event.number);

		// When CallHelper reports a call in progress, the invitation is rejected without ringing
		// or opening any screen.
		if(CallHelper.isCallInProgress(context)) {
			rejectIncoming(event.sessionId);
		} else {
			if (handleIncomingCall(event.sessionId)) {
				// Opens VideoCallActivity with the number, session id and video type, so that
				// screen can later call acceptIncoming.
				context.startActivity(IpCallIntents.createAnswerCallIntent(context, event.number, event.sessionId, event.videoType));
			}
		}
	}
	//endregion
}

/*
 * Shares a drawing over an MSRP media session. Outgoing actions (drawings, undo, close) are held
 * until a media-session handshake authorizes them. They are then batched on a single-thread
 * executor, serialized with increasing sequence numbers and sent as chunks. Incoming data is
 * filtered by MIME type, parsed, de-duplicated by sequence number and fed to the handshake, and it
 * reaches listeners only once authorized. Sessions can chain to a parent through getParentSession:
 * the handshake and close status live on the topmost session, and abort, close and BYE are passed
 * upward. A transfer error either reopens the media session or starts a timed retry, which reports
 * media failure after two resend attempts.
 */
package com.brasavik.rcs.core.ims.service.ec.callshare;

import android.graphics.PointF;
import android.net.Uri;
import android.os.SystemClock;
import android.support.annotation.NonNull;

import com.brasavik.rcs.core.ims.network.sip.SipUtils;
import com.brasavik.rcs.core.ims.protocol.msrp.MsrpManager;
import com.brasavik.rcs.core.ims.protocol.msrp.MsrpSession;
import com.brasavik.rcs.core.ims.protocol.sip.SipRequest;
import com.brasavik.rcs.core.ims.protocol.sip.SipResponse;
import com.brasavik.rcs.core.ims.service.ImsSessionBasedServiceError;
import com.brasavik.rcs.core.ims.service.ec.EnrichedCallingService;
import com.brasavik.rcs.core.ims.service.ec.callshare.actions.Action;
import com.brasavik.rcs.core.ims.service.ec.callshare.actions.Actions;
import com.brasavik.rcs.core.ims.service.ec.callshare.actions.ActionsParser;
import com.brasavik.rcs.core.ims.service.ec.callshare.actions.ActionsSerializer;
import com.brasavik.rcs.core.ims.service.ec.callshare.actions.ActionsVersion;
import com.brasavik.rcs.core.ims.service.ec.callshare.actions.Drawing;
import com.brasavik.rcs.core.ims.service.ec.callshare.actions.Point;
import com.brasavik.rcs.core.ims.service.ec.callshare.actions.Points;
import com.brasavik.rcs.core.ims.service.ec.callshare.actions.Version;
import com.brasavik.rcs.platform.AndroidFactory;
import com.brasavik.rcs.provider.ec.EnrichedCallLog;
import com.brasavik.rcs.provider.eventlogs.EventLogData;
import com.brasavik.rcs.provider.sharing.RichCall;
import com.brasavik.rcs.utils.IdGenerator;
import com.brasavik.rcs.utils.MimeManager;
import com.brasavik.rcs.utils.PeriodicRefresher;
import com.brasavik.rcs.utils.StringUtils;

import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class CallShareDrawingSession extends CallShareSession<CallShareDrawingSessionListener> implements MediaSessionHandshake.HandshakeListener {
	/**
	 * Close status values. updateCloseStatus only changes a session that is still
	 * SHARE_NOT_CLOSED, so the first close reason recorded wins.
	 */
	private static final int SHARE_NOT_CLOSED = 0;
	private static final int SHARE_CLOSED_BY_USER = 1;
	private static final int SHARE_CLOSED_BY_REMOTE = 2;

	private MediaSessionHandshake mediaSessionHandshake;

	/**
	 * Filled by caller threads and drained by the executor task, hence a concurrent queue. Actions
	 * stay here until a send succeeds, so a retry resends them.
	 */
	Queue<Action> processingActionsQueue = new ConcurrentLinkedQueue<Action>();
	/**
	 * Actions requested before authorization, in call order. They are flushed and cleared in
	 * handshakeInitiationCompleted.
	 */
	private Queue<Action> unauthorizedActionsQueue = new LinkedList<Action>();
	/**
	 * One worker thread keeps payloads going out in the order their tasks were queued.
	 */
	private ExecutorService sendActionExecutor = Executors.newSingleThreadExecutor();
	private int closeStatus = SHARE_NOT_CLOSED;
	/**
	 * Starts at 1 because received payloads with a sequence number below 1 are rejected.
	 */
	private long actionSeqNumber = 1;
	/**
	 * Sequence numbers already accepted, used to drop duplicates. The list only grows for the life
	 * of the session.
	 */
	private List<Long> receivedActionsIds = new CopyOnWriteArrayList<Long>();
	private Version shareVersion;

	/**
	 * Set by the send task to the message id of the payload carrying a close or a version, so that
	 * transfer reports can be matched to them.
	 */
	String closeMsgId;
	String versionMsgId;
	private RetrySendActions retrySendActions;

	public CallShareDrawingSession(EnrichedCallingService imsService, String callid, EnrichedCallLog.LogEntry logEntry, @NonNull String localContact, @NonNull String connectedParticipant, int version) {
		super(imsService, callid, logEntry, localContact, connectedParticipant);
		shareVersion = new Version(version);
	}

	/**
	 * Only a root session, one without a parent, may reconnect.
	 */
	public final boolean isReconnectAllowed() {
		return getParentSession() == null;
	}

	/**
	 * Post-increment: the first call returns 1, the next 2, and so on.
	 */
	public long getNextActionSequenceNumber() {
		return actionSeqNumber++;
	}

	protected CallShareDrawingSession getParentSession() {
		return null;
	}

	protected abstract ActionsVersion getActionsVersion();
	protected MediaSessionHandshake createMediaSessionHandshake() {
		return new MediaSessionHandshake.CprMediaSessionHandshake(this, this);
	}

	/**
	 * Walks up to the topmost ancestor and lazily creates the handshake there, so every session in
	 * a chain shares one handshake instance.
	 */
	private MediaSessionHandshake getMediaSessionHandshake() {
		CallShareDrawingSession parent = this;

		while (parent.getParentSession() != null) {
			parent = parent.getParentSession();
		}

		if (parent.mediaSessionHandshake == null) {
			parent.mediaSessionHandshake = parent.createMediaSessionHandshake();
		}

		return parent.mediaSessionHandshake;
	}

	/**
	 * Walks from this session up to the root and sets the status on each session not yet closed.
	 * Example: if a child is already CLOSED_BY_USER and its parent is unclosed, calling this with
	 * CLOSED_BY_REMOTE leaves the child as is and marks only the parent.
	 */
	private void updateCloseStatus(int closeStatus) {
		CallShareDrawingSession parent = this;

		while (true) {
			if (parent.closeStatus == SHARE_NOT_CLOSED) {
				parent.closeStatus = closeStatus;
			}
	
			if (parent.getParentSession() == null) {
				break;
			}

			parent = parent.getParentSession();
		}
	}


	@Override
	public String getDirection() {
		return "sendrecv";
	}

	@Override
	public void handle200OK(SipResponse resp) {
		super.handle200OK(resp);

		invitationStatus = 1;
	}

	protected abstract void handleMediaSessionFailed();

	@Override
	protected void handleSessionAborted(int reason) {
		// Update rich call history
		RichCall.getInstance().setStatus(getSessionID(), EventLogData.STATUS_CANCELED);

		super.handleSessionAborted(reason);
	}

	@Override
	protected void handleTerminatedByRemote() {
		// Update rich call history
		RichCall.getInstance().setStatus(getSessionID(), EventLogData.STATUS_TERMINATED);

		super.handleTerminatedByRemote();
	}

	@Override
	public void handshakeFailed() {
		logger.debug("Share session handshake has failed!");

		ImsSessionBasedServiceError error = new ImsSessionBasedServiceError(ImsSessionBasedServiceError.SESSION_INITIATION_FAILED);

		// Update rich call history
		RichCall.getInstance().setStatus(getSessionID(), EventLogData.STATUS_FAILED);

		// Listeners hear the error before the session is aborted.
		for (CallShareDrawingSessionListener listener : getListeners()) {
			listener.handleSessionError(error);
		}

		abortSession(TERMINATION_BY_SYSTEM);
	}

	@Override
	public void handshakeInitiationCompleted(Version authorizedVersion) {
		if (logger.isActivated()) {
			logger.debug("Share session handshake initiation was completed!");
		}

		// The authorized version replaces the local one only when its id is lower. For example,
		// local 3 and authorized 2 gives 2, while authorized 4 keeps 3.
		if (authorizedVersion.getId() < shareVersion.getId()) {
			logger.debug("New share version received. Updating share version from %d to %d", shareVersion, authorizedVersion);

			shareVersion = authorizedVersion;
		}

		if (!unauthorizedActionsQueue.isEmpty()) {
			logger.debug("Found %d pending actions (unauthorized) to be send.", unauthorizedActionsQueue.size());

			// Queued actions go out in arrival order as a single call, and the queue is cleared
			// afterwards.
			sendMediaSessionActions(unauthorizedActionsQueue.toArray(new Action[unauthorizedActionsQueue.size()]));

			unauthorizedActionsQueue.clear();
		}
	}

	@Override
	public void handshakeTerminationCompleted() {
		logger.debug("Share session handshake termination was completed!");

		// Set final state after negotiations complete
		closeSession(0);
	}

	/**
	 * Always answered by the root session. It returns true only when the root is not closed, its
	 * invitation was accepted and the call with the remote number is connected. abortSession and
	 * receiveBye use this to close just the media instead of ending the dialog.
	 */
	public boolean isShareClosePending() {
		if (getParentSession() != null) {
			return getParentSession().isShareClosePending();
		}

		if ((closeStatus == SHARE_CLOSED_BY_REMOTE) ||
				(closeStatus == SHARE_CLOSED_BY_USER)) {

			logger.debug("Drawing session {%s} already closed (%d)", this, closeStatus);
			return false;
		}

		if (!isInvitationAccepted()) {
			logger.debug("Drawing session {%s} not accepted", this);
			return false;
		}

		if (!getImsService().getImsModule().getCallManager().isCallConnectedWith(SipUtils.extractNumberFromUri(getRemoteContact()))) {
			logger.debug("Drawing session {%s} remote not in-call", this);
			return false;
		}

		return true;
	}

	protected abstract String getSessionMessageMimeType();

	@Override
	protected boolean isMsrpFailureReportRequired() {
		return true;
	}

	@Override
	public void msrpDataReceived(String msgId, byte[] data, String mime) {
		super.msrpDataReceived(msgId, data, mime);

		// The superclass call comes first, so even empty data is logged as received.
		if ((data == null) || (data.length == 0)) {
			// Skip empty data
			logger.debug("By-pass received empty data");
			return;
		}

		if (!MimeManager.contains(mime, getSessionMessageMimeType())) {
			if (logger.isActivated()) {
				logger.debug("Not supported content " + mime + " in shared sketch session");
			}
			return;
		}

		try {
			logger.debug("Share data received.");

			// Parse the content
			Actions actions = new ActionsParser().parse(new String(data), getActionsVersion());

			logger.debug("Actions received with sequence number %d", actions.getSeqNumber());

			// Rejects a sequence number below 1 or one seen before. If payload 3 arrives twice,
			// the second copy is dropped here.
			if ((actions.getSeqNumber() < 1) || receivedActionsIds.contains(actions.getSeqNumber())) {
				logger.warn("Received invalid or duplicated action: " + actions);
				return;
			}

			// The id is recorded before processing, so a payload that later throws is still
			// treated as seen.
			receivedActionsIds.add(actions.getSeqNumber());

			// A remote close is recorded on the whole parent chain before the handshake sees it.
			if (actions.hasClose()) {
				updateCloseStatus(SHARE_CLOSED_BY_REMOTE);
			}

			// The whole actions sequence will be processed in the handshake actions processor 
			getMediaSessionHandshake().processActions(actions);

			// When the handshake is not authorized, the method returns before notifying listeners,
			// whether or not a handshake is in progress.
			if (!getMediaSessionHandshake().isAuthorized()) {
				if (getMediaSessionHandshake().isHandshaking()) {
					// Messages will be broadcasted after the handshake process will be completed
					logger.debug("Actions received not broadcasted to listeners. Waiting for media session handshake!");
				}
				return;
			}

			for (CallShareDrawingSessionListener listener : getListeners()) {
				listener.handleSessionActionsReceived(actions);
			}
		} catch (Exception e) {
			if (logger.isActivated()) {
				logger.debug("Error processing data received: " + e.getMessage());
			}
		}
	}

	@Override
	public void msrpDataTransfered(String msgId) {
		super.msrpDataTransfered(msgId);

		// Compared with the ids recorded by the send task. If one payload carried both a close and
		// a version, only the close is reported.
		if (msgId != null && msgId.equals(closeMsgId)) {
			getMediaSessionHandshake().handleCloseSent();
		} else if (msgId != null && msgId.equals(versionMsgId)) {
			getMediaSessionHandshake().handleVersionSent();
		}

		// Any completed transfer cancels the pending retry and discards it, so the next error
		// starts a fresh retry with zero attempts.
		if (retrySendActions != null) {
			retrySendActions.stopTimer();
			retrySendActions = null;
		}
	}

	@Override
	public void msrpTransferError(String msgId, String error, MsrpSession.TypeMsrpChunk typeMsrpChunk) {
		// Discard if session has been interrupted
		if (isSessionInterrupted() || isInterrupted()) {
			return;
		}

		// Discard event if session is terminated
		if (getDialogPath().isSessionTerminated()) {
			return;
		}

		logger.warn("Data transfer error %s", error);

		// Request capabilities to the remote
		getImsService().getImsModule().getCapabilityService().requestContactCapabilities(getDialogPath().getRemoteParty());

		// This override does not close the session as the superclass does. A closed media
		// connection is reopened, and if that fails the subclass is told through
		// handleMediaSessionFailed.
		if (!isMediaSessionOpened()) {
			try {
				startMediaSession();
			} catch (Exception e) {
				logger.warn("Not possible open media connection after transfer error %s", error);
				handleMediaSessionFailed();
			}
		} else if (msgId != null) {
			// With the media open, a retry is tried first. The close failure is reported to the
			// handshake only when no retry timer is running and the failed message was the close.
			if (processSendActionsRetry()) {
				logger.warn("Triggered new send actions retry.");
			} else if (msgId.equals(closeMsgId)) {
				getMediaSessionHandshake().handleClosureFailure();
			}
		}
	}

	@Override
	public void openMsrpSession(MsrpManager msrpMgr, int ... msrpCommands) throws IOException {
		super.openMsrpSession(msrpMgr, msrpCommands);

		logger.debug("Media session opened!");

		// The handshake starts only after the MSRP session is open, using the current share
		// version.
		getMediaSessionHandshake().start(shareVersion);
	}

	public void saveSnapshot(String filename) {
		if (callLogEntry != null) {
			// The MIME type is derived from the file name's extension, then recorded in rich call
			// data and in the call's shared contents.
			String mime = MimeManager.getMimeType(MimeManager.getFileExtension(filename));
			RichCall.getInstance().updateCallData(getSessionID(), filename, mime);
			long dataId = RichCall.getInstance().getDataId(getSessionID());

			Uri uri = EnrichedCallLog.CallSharedContents.addNewShare(AndroidFactory.getApplicationContext(), callLogEntry, dataId, mime);
			logger.debug("On share content transferred: %s", uri);
		} else {
			logger.debug("On share content transferred: No call log found.");
		}
	}

	/**
	 * Send action messages, queued until the media session handshake is authorized.
	 *
	 * @param actions Actions to be sent.
	 */
	protected final void sendActions(Action ... actions) {
		if ((actions == null) || (actions.length == 0)) {
			return;
		}

		// Before authorization, actions are only queued; handshakeInitiationCompleted sends them
		// later.
		if (!getMediaSessionHandshake().isAuthorized()) {
			unauthorizedActionsQueue.addAll(Arrays.asList(actions));

			return;
		}

		sendMediaSessionActions(actions);
	}


	/**
	 * Send a media session close action.
	 */
	final void sendClose() {
		// The handshake is stopped first, and the close goes straight to the media send path, so
		// it does not wait in the unauthorized queue.
		getMediaSessionHandshake().stop();

		logger.debug("Sending <close>.");
		sendMediaSessionActions(new Action(Action.Type.Close));
	}

	public final void sendDrawing(float width, int color, boolean erase, PointF ... waypoints) {
		Points points = new Points();
		// Each PointF is copied into a Point in order. With no waypoints, a drawing with an empty
		// point list is still sent.
		for (PointF pointF : waypoints) {
			points.add(new Point(pointF.x, pointF.y));
		}

		Drawing drawing = new Drawing(width, color);

		drawing.setErase(erase);

		drawing.setPoints(points);

		sendActions(drawing);
	}

	/**
	 * A call with no arguments, as made by the retry, resends whatever is still in
	 * processingActionsQueue.
	 */
	void sendMediaSessionActions(Action ... actions) {
		// Quit if session has been interrupted
		if (isSessionInterrupted() ||
			isInterrupted()) {
			return;
		}

		// Quit if session is terminated
		if (getDialogPath().isSessionTerminated()) {
			return;
		}

		// A snapshot of the queue, used only to detect an already queued close.
		Actions pendingActions = new Actions(processingActionsQueue.toArray(new Action[processingActionsQueue.size()]));
		if ((actions != null) && (actions.length > 0)) {
			// Once a close is queued, later actions are dropped until the close has been sent and
			// removed.
			if (pendingActions.hasClose()) {
				// No other actions can be processed after Close
				logger.warn("The new actions will be discarded. Close action already requested.");
			} else {
				processingActionsQueue.addAll(Arrays.asList(actions));
			}
		}

		// After closeMediaSession shuts the executor down, actions can still be queued, but no
		// task is scheduled.
		if ((sendActionExecutor.isShutdown()) || (sendActionExecutor.isTerminated())) {
			return;
		}

		final Runnable sendTask = new Runnable() {
			@Override
			public void run() {
				// The task sends whatever is queued when it runs. If A and then B are queued
				// before the first task runs, it sends [A, B] as one payload with sequence number
				// n. The second task then finds the queue empty and returns without using a
				// sequence number.
				Action[] actions = processingActionsQueue.toArray(new Action[processingActionsQueue.size()]);
				if (actions.length == 0) {
					return;
				}

				String msgId = IdGenerator.generateMessageID();
				Actions payload = new Actions(actions);
				payload.setSeqNumber(getNextActionSequenceNumber());

				logger.debug("Send actions with sequence number %d", payload.getSeqNumber());

				if (payload.hasClose()) {
					closeMsgId = msgId;
				}

				if (payload.getVersion() != null) {
					versionMsgId = msgId;
				}

				try {
					// The payload is serialized and sent as UTF-8 bytes.
					sendDataChunks(msgId, ActionsSerializer.serialize(payload, getActionsVersion()).getBytes(StringUtils.UTF8), getSessionMessageMimeType(), MsrpSession.TypeMsrpChunk.Unknown);

					// Removes only the actions that were sent, so actions queued during the send
					// stay for the next task. On failure nothing is removed, which lets a retry
					// resend them.
					processingActionsQueue.removeAll(Arrays.asList(actions));
				} catch (Exception e) {
					logger.error("Send share drawing actions has failed", e);

					// A send exception is handled like an MSRP error for the same message id.
					msrpTransferError(msgId, e.getMessage(), MsrpSession.TypeMsrpChunk.Unknown);
				}
			}
		};

		try {
			sendActionExecutor.execute(sendTask);
		} catch (Exception e) {
			logger.error("Send action executor could not execute the task", e);
		}
	}

	public final void sendUndo() {
		Action undo = new Action(Action.Type.Undo);
		sendActions(undo);
	}

	/**
	 * Creates and starts the retry only once, until a completed transfer clears it. Returns
	 * whether its timer is running.
	 */
	protected boolean processSendActionsRetry() {
		if (retrySendActions == null) {
			retrySendActions = new RetrySendActions();
			retrySendActions.start();
		}

		return retrySendActions.isTimerStarted();
	}

	private class RetrySendActions extends PeriodicRefresher {
		private static final int RETRY_PERIOD = 5;
		private static final int MAX_RETRY_ATTEMPTS = 2;

		private long startTimestamp;
		private int timeout = RETRY_PERIOD;
		private int attempt = 0;

		@Override
		public void periodicProcessing() {
			// Elapsed whole seconds plus one. Started 4.2 s ago gives 4 + 1 = 5, which is not
			// below 5, so an attempt is made. At 2.5 s it gives 3, and the timer restarts for the
			// remaining 2.
			int elapsed = Long.valueOf((SystemClock.elapsedRealtime() - startTimestamp)/1000).intValue() + 1;
			int remaining = timeout - elapsed;

			getLogger().debug("Check retry send actions period: elapsed=%d, remaining=%d", elapsed, remaining);

			if (elapsed < timeout) {
				restartTimer(remaining, 1.0);
				return;
			}

			// On the first and second expiry the queue is resent and the timer restarted. On the
			// third expiry the timer stops and media failure is reported.
			if (++attempt <= MAX_RETRY_ATTEMPTS) {
				getLogger().debug("New retry send actions attempt: [%d/%d]", attempt, MAX_RETRY_ATTEMPTS);

				sendMediaSessionActions();

				// Restarting resets the timestamp, so every attempt waits a full RETRY_PERIOD.
				start();

				return;
			}

			getLogger().debug("Reached max retry attempts for send actions.");

			stopTimer();

			handleMediaSessionFailed();
		}

		public void start() {
			// Once attempt exceeds the maximum, no further timer is started.
			if (attempt > MAX_RETRY_ATTEMPTS) {
				// Maximum attempts reached
				return;
			}

			startTimestamp = SystemClock.elapsedRealtime();

			startTimer(timeout);
		}
	}

	@Override
	public void closeMediaSession() {
		super.closeMediaSession();

		// Runs after the superclass closes MSRP. It drops pending send tasks and stops later
		// scheduling.
		sendActionExecutor.shutdownNow();
	}

	@Override
	public void abortSession(int reason) {
		// A user abort sends a close and marks the chain closed, without calling
		// super.abortSession. Final teardown happens through closeSession in
		// handshakeTerminationCompleted.
		if (reason == TERMINATION_BY_USER) {
			logger.debug("Abort drawing session by user decision.");

			sendClose();

			updateCloseStatus(SHARE_CLOSED_BY_USER);
		} else {
			// If the share is still open, only the session is interrupted and its media closed;
			// the dialog is not terminated here.
			if (isShareClosePending()) {
				logger.debug("Abort drawing session on unclosed share.");

				interruptSession();

				closeMediaSession();
			} else {
				// Otherwise the session aborts normally, and the abort is then passed up to the
				// parent.
				super.abortSession(reason);

				// Abort parent session
				if (getParentSession() != null) {
					logger.debug("Request abort parent session.");

					getParentSession().abortSession(reason);
				}
			}
		}
	}

	@Override
	public void closeSession(int error) {
		super.closeSession(error);

		// Close parent session
		if (getParentSession() != null) {
			logger.debug("Request close parent session.");

			// The parent is always closed with 0, whatever error this session received.
			getParentSession().closeSession(0);
		}
	}

	@Override
	public void receiveBye(SipRequest bye) {
		// On an open share, the BYE closes the media and marks the dialog terminated by the
		// remote, without superclass handling or forwarding to the parent.
		if (isShareClosePending()) {
			logger.info("Receive a BYE message from the remote on unclosed session.");

			closeMediaSession();

			getDialogPath().sessionTerminated();

			sessionTerminatedByRemote = true;

			getSessionTimerManager().stop();
		} else {
			super.receiveBye(bye);

			// Signal BYE on parent session
			if (getParentSession() != null) {
				logger.debug("Notify BYE on parent session.");

				getParentSession().receiveBye(bye);
			}
		}
	}
}

/*
 * Manages enriched-calling sessions of three kinds: call composer sessions, which need no call
 * with the contact to be connected; shared sketch and shared map sessions, which need one; and
 * call unanswered sessions, which follow an unanswered call. Each kind has a standard and a
 * pre-crane variant. The initiate methods gate outgoing sessions on settings, contact
 * capabilities, call state and the call log, throwing CoreException on failure. The receive
 * methods apply matching checks to incoming SIP requests and reject with 486. The lastCallLogId
 * field links those checks to one call log row. It is set by start and addNewCall, read through
 * getLastCallLogEntry, and cleared once an unanswered session is created.
 */
package com.brasavik.rcs.core.ims.service.ec;

import android.content.ContentUris;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.brasavik.rcs.core.CoreException;
import com.brasavik.rcs.core.content.MmContent;
import com.brasavik.rcs.core.ims.ImsModule;
import com.brasavik.rcs.core.ims.network.sip.SipMessageFactory;
import com.brasavik.rcs.core.ims.network.sip.SipUtils;
import com.brasavik.rcs.core.ims.protocol.cpim.CpimUtils;
import com.brasavik.rcs.core.ims.protocol.imdn.ImdnDocument;
import com.brasavik.rcs.core.ims.protocol.sip.SipRequest;
import com.brasavik.rcs.core.ims.protocol.sip.SipResponse;
import com.brasavik.rcs.core.ims.service.ImsService;
import com.brasavik.rcs.core.ims.service.ImsServiceSession;
import com.brasavik.rcs.core.ims.service.capability.Capabilities;
import com.brasavik.rcs.core.ims.service.ec.callcomposer.CallComposerSession;
import com.brasavik.rcs.core.ims.service.ec.callcomposer.IOriginatorCallComposerSession;
import com.brasavik.rcs.core.ims.service.ec.callcomposer.OriginatingCallComposerSession;
import com.brasavik.rcs.core.ims.service.ec.callcomposer.PreCraneCallComposerSession;
import com.brasavik.rcs.core.ims.service.ec.callcomposer.PreCraneOriginatingCallComposerSession;
import com.brasavik.rcs.core.ims.service.ec.callcomposer.PreCraneTerminatingCallComposerSession;
import com.brasavik.rcs.core.ims.service.ec.callcomposer.TerminatingCallComposerSession;
import com.brasavik.rcs.core.ims.service.ec.callshare.map.OriginatingReconnectSharedMapSession;
import com.brasavik.rcs.core.ims.service.ec.callshare.map.OriginatingSharedMapSession;
import com.brasavik.rcs.core.ims.service.ec.callshare.map.PreCraneOriginatingSharedMapSession;
import com.brasavik.rcs.core.ims.service.ec.callshare.map.PreCraneTerminatingSharedMapSession;
import com.brasavik.rcs.core.ims.service.ec.callshare.map.SharedMapSession;
import com.brasavik.rcs.core.ims.service.ec.callshare.map.TerminatingReconnectSharedMapSession;
import com.brasavik.rcs.core.ims.service.ec.callshare.map.TerminatingSharedMapSession;
import com.brasavik.rcs.core.ims.service.ec.callshare.sketch.OriginatingReconnectSharedSketchSession;
import com.brasavik.rcs.core.ims.service.ec.callshare.sketch.OriginatingSharedSketchSession;
import com.brasavik.rcs.core.ims.service.ec.callshare.sketch.PreCraneOriginatingSharedSketchSession;
import com.brasavik.rcs.core.ims.service.ec.callshare.sketch.PreCraneTerminatingSharedSketchSession;
import com.brasavik.rcs.core.ims.service.ec.callshare.sketch.SharedSketchSession;
import com.brasavik.rcs.core.ims.service.ec.callshare.sketch.TerminatingReconnectSharedSketchSession;
import com.brasavik.rcs.core.ims.service.ec.callshare.sketch.TerminatingSharedSketchSession;
import com.brasavik.rcs.core.ims.service.ec.callunanswered.CallUnansweredSession;
import com.brasavik.rcs.core.ims.service.ec.callunanswered.OriginatingCallUnansweredSession;
import com.brasavik.rcs.core.ims.service.ec.callunanswered.PreCraneCallUnansweredSession;
import com.brasavik.rcs.core.ims.service.ec.callunanswered.PreCraneOriginatingCallUnansweredSession;
import com.brasavik.rcs.core.ims.service.ec.callunanswered.PreCraneTerminatingCallUnansweredSession;
import com.brasavik.rcs.core.ims.service.ec.callunanswered.TerminatingCallUnansweredSession;
import com.brasavik.rcs.core.ims.service.ec.imdn.ImdnManager;
import com.brasavik.rcs.core.ims.service.im.chat.ChatUtils;
import com.brasavik.rcs.core.ims.service.ipcall.IPCallStreamingSession;
import com.brasavik.rcs.platform.AndroidFactory;
import com.brasavik.rcs.provider.eab.ContactsManager;
import com.brasavik.rcs.provider.ec.EnrichedCallLog;
import com.brasavik.rcs.provider.settings.RcsSettings;
import com.brasavik.rcs.utils.IdGenerator;
import com.brasavik.rcs.utils.MimeManager;
import com.brasavik.rcs.utils.PhoneUtils;
import com.brasavik.rcs.utils.logger.Logger;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

/**
 * Enriched Calling service
 * 
 */
public class EnrichedCallingService extends ImsService {

	private Logger logger = Logger.getLogger(getClass().getName());

	/**
	 * IMDN manager
	 */
	private ImdnManager imdnMgr = null;

	/**
	 * Grace period to consider a call as recent (5 minutes).
	 */
	private static final long RECENT_CALL_GRACE_PERIOD = 5 * 60000;

	/**
	 * Row id of the call log entry for the current or latest call. It is null or non-positive when
	 * no call is tracked. Only getLastCallLogEntry turns it into an entry, and only for positive
	 * ids. addNewCall and start set it; removeLastCallReference clears it.
	 */
	private Long lastCallLogId;

	/**
	 * Constructor
	 *
	 * @param parent IMS module
	 * @throws CoreException
	 */
	public EnrichedCallingService(ImsModule parent) throws CoreException {
		super(parent, true);
	}

	/**
	 * Check the core service
	 */
	@Override
	public void check() {
	}

	/**
	 * Creates and starts a new ImdnManager on every start. If a call is already connected when the
	 * service starts, it restores lastCallLogId from the call log so that in-call sessions can
	 * validate against that call.
	 */
	@Override
	public synchronized void start() {
		// Start is idempotent: a second call returns before another ImdnManager is created.
		if (isServiceStarted()) {
			// Already started
			return;
		}
		setServiceStarted(true);

		// A fresh manager is built here because stop terminates and interrupts the previous one.
		// getImdnManager returns null until the first start.
		imdnMgr = new ImdnManager(this);
		imdnMgr.start();
		// Check if there's an ongoing call
		if (isCallEstablished(null)) {
			// Get the last call entry (the ongoing call)
			String remoteParty = getImsModule().getCallManager().getRemoteParty();

			// The CS call manager may not know the remote party, for example when the call is an
			// IP call. The IP call service is only used when it has exactly one session. With zero
			// or several sessions the party stays empty, and no call log id is restored.
			if (TextUtils.isEmpty(remoteParty)) {
				// Try to get the remote party id from the IP call
				Vector<IPCallStreamingSession> ipCallSessions = getImsModule().getIPCallService()
						.getIPCallSessions();
				if (ipCallSessions.size() == 1) {
					remoteParty = ipCallSessions.get(0).getRemoteContact();
				}
			}

			if (!TextUtils.isEmpty(remoteParty)) {
				logger.debug("There's an ongoing call with %s while service was started.", remoteParty);

				// Looks up the most recent call log row with that party. If there is none,
				// lastCallLogId keeps whatever value it already had, which is null on a first
				// start.
				EnrichedCallLog.LogEntry lastCallEntry = EnrichedCallLog.Calls.getLastCallWith(AndroidFactory.getApplicationContext(),
						remoteParty);
				if (lastCallEntry != null) {
					lastCallLogId = lastCallEntry.getId();
					logger.debug("Restore ongoing call %s with %s", lastCallLogId, remoteParty);
				}
			} else {
				logger.debug("There's an ongoing call while service was started.");
			}
		} else {
			logger.debug("Service started");
		}
	}

	/**
	 * Undoes start: clears the started flag and shuts down the IMDN manager. It returns at once if
	 * the service is not running.
	 */
	@Override
	public synchronized void stop() {
		if (!isServiceStarted()) {
			// Already stopped
			return;
		}
		setServiceStarted(false);

		// terminate is called before interrupt. Both act on the same manager instance that start
		// created.
		imdnMgr.terminate();
		imdnMgr.interrupt();
	}

	/**
	 * Aborts every call unanswered session, pre-crane and standard, regardless of contact. Each is
	 * ended with TERMINATION_BY_SYSTEM.
	 */
	public void abortAllPostCallSessions() {
		logger.debug("Abort all post-call pending sessions");

		for (PreCraneCallUnansweredSession session : getPreCraneCallUnansweredSessions()) {
			logger.debug("Abort pending call unanswered session {%s}", session);
			session.abortSession(ImsServiceSession.TERMINATION_BY_SYSTEM);
		}

		for (CallUnansweredSession session : getCallUnansweredSessions()) {
			logger.debug("Abort pending call unanswered session {%s}", session);
			session.abortSession(ImsServiceSession.TERMINATION_BY_SYSTEM);
		}
	}

	/**
	 * Only originating composer sessions with this contact are aborted. Terminating composer
	 * sessions with the same contact are left running.
	 */
	public void abortAllPreCallSessionsWith(String remoteContact) {
		logger.debug("Abort all pre-call pending sessions");

		for (PreCraneCallComposerSession session : getPreCraneCallComposerSessionsWith(remoteContact)) {

			if (session instanceof PreCraneOriginatingCallComposerSession) {
				logger.debug("Abort call composer session {%s}", session);
				session.abortSession(ImsServiceSession.TERMINATION_BY_SYSTEM);
			}
		}

		for (CallComposerSession session : getCallComposerSessionsWith(remoteContact)) {

			if (session instanceof OriginatingCallComposerSession) {
				logger.debug("Abort call composer session {%s}", session);
				session.abortSession(ImsServiceSession.TERMINATION_BY_SYSTEM);
			}
		}
	}

	/**
	 * Aborts both shared sketch and shared map sessions with the given contact, in that order,
	 * whatever state each session is in.
	 */
	public void abortAllInCallSessionsWith(String remoteContact) {
		logger.debug("Abort all in-call pending sessions with: %s", remoteContact);

		abortAllCallSharedSketchSessionsWith(remoteContact);
		abortAllCallSharedMapSessionsWith(remoteContact);
	}

	/**
	 * Unlike abortAllPreCallSessionsWith, this aborts every composer session, originating and
	 * terminating, for all contacts.
	 */
	private void abortAllPreCallSessions() {
		logger.debug("Abort all pre-call pending sessions");

		for (PreCraneCallComposerSession session : getPreCraneCallComposerSessions()) {
			logger.debug("Abort pending call composer session {%s}", session);
			session.abortSession(ImsServiceSession.TERMINATION_BY_SYSTEM);
		}

		for (CallComposerSession session : getCallComposerSessions()) {
			logger.debug("Abort pending call composer session {%s}", session);
			session.abortSession(ImsServiceSession.TERMINATION_BY_SYSTEM);
		}
	}

	private void abortAllCallSharedSketchSessionsWith(String remoteContact) {
		logger.debug("Abort all call shared sketch pending sessions");

		for (SharedSketchSession session : getCallSharedSketchSessionsWith(remoteContact)) {
			logger.debug("Abort pending call shared sketch session {%s}", session);
			session.abortSession(ImsServiceSession.TERMINATION_BY_SYSTEM);
		}
	}

	private void abortAllCallSharedSketchSessions() {
		logger.debug("Abort all call shared sketch pending sessions");

		for (SharedSketchSession session : getCallSharedSketchSessions()) {
			logger.debug("Abort pending call shared sketch session {%s}", session);
			session.abortSession(ImsServiceSession.TERMINATION_BY_SYSTEM);
		}
	}

	private void abortAllCallSharedMapSessionsWith(String remoteContact) {
		logger.debug("Abort all call shared map pending sessions");

		for (SharedMapSession session : getCallSharedMapSessionsWith(remoteContact)) {
			logger.debug("Abort pending call shared map session {%s}", session);
			session.abortSession(ImsServiceSession.TERMINATION_BY_SYSTEM);
		}
	}

	/**
	 * True only when a tracked call log entry exists and its number is similar to theirContact by
	 * PhoneUtils.phoneNumbersSimilar. With no tracked id, getLastCallLogEntry returns null, so the
	 * result is false.
	 */
	public boolean isLastCallLogEntryValid(String theirContact) {
		EnrichedCallLog.LogEntry lastCallEntry = getLastCallLogEntry();
		if (lastCallEntry != null && PhoneUtils.phoneNumbersSimilar(theirContact, lastCallEntry.getNumber())) {
			logger.debug("Last call log entry { log: %s }", lastCallEntry);
			return true;
		} else {
			logger.debug("Last call log entry is invalid { contact: %s, log: %s }", theirContact, lastCallEntry);
			return false;
		}
	}

	private void abortAllCallSharedMapSessions() {
		for (SharedMapSession session : getCallSharedMapSessions()) {
			logger.debug("Abort pending call shared map session {%s}", session);
			session.abortSession(ImsServiceSession.TERMINATION_BY_SYSTEM);
		}
	}

	/**
	 * Runs the three contact-independent abort passes in order: composer, then sketch and map,
	 * then unanswered sessions.
	 */
	public void abortAllSessions() {
		logger.debug("Abort all pending sessions");
		abortAllPreCallSessions();
		abortAllInCallSessions();
		abortAllPostCallSessions();
	}

	private void abortAllInCallSessions() {
		logger.debug("Abort all in-call pending sessions");
		abortAllCallSharedSketchSessions();
		abortAllCallSharedMapSessions();
	}

	/**
	 * Checks the call composer setting, then the contact's capabilities (missing capabilities
	 * count as unsupported), then requires that no call with the number is connected. Only then
	 * does it build the originating session.
	 */
	public CallComposerSession initiateCallComposerSession(String number) throws CoreException {
		logger.info("Initiate a call composer session with contact %s", number);

		if (!RcsSettings.getInstance().isCallComposerSupported()) {
			logger.debug("Couldn't initiate EC Call Composer session. Call composer not allowed.");
			throw new CoreException("Call composer not allowed.");
		}

		Capabilities contactCapabilities = ContactsManager.getInstance().getContactCapabilities(number);
		if (contactCapabilities == null || !contactCapabilities.isCallComposerSupported()) {
			logger.debug("Couldn't initiate EC Call Composer session. Service not supported.");
			throw new CoreException("Composer service not supported.");
		}

		// A composer session is refused while a CS or IP call with this number is connected. The
		// in-call sketch and map paths require the opposite.
		if (isCallEstablished(number)) { 
			logger.debug("There is a call (CS call or IP call) established: cancel the initiation");
			throw new CoreException("Call established");
		}

		// The session is returned without being started. The shared sketch and map initiators call
		// startSession themselves before returning.
		return new OriginatingCallComposerSession(this, number);
	}

	/**
	 * Shared sketch needs the sketch setting, the contact's sketch capability, a connected call
	 * with the number and a matching call log entry. Any failed check throws CoreException before
	 * any session is touched.
	 */
	public OriginatingSharedSketchSession initiateCallSharedSketchSession(String number) throws CoreException {
		logger.info("Initiate a call shared sketch session with contact %s", number);

		if (!RcsSettings.getInstance().isCallSharedSketchSupported()) {
			logger.debug("Couldn't initiate EC Shared Sketch session. Call shared sketch not allowed.");
			throw new CoreException("Call shared sketch not allowed.");
		}

		Capabilities contactCapabilities = ContactsManager.getInstance().getContactCapabilities(number);
		if (contactCapabilities == null || !contactCapabilities.isCallSharedSketchSupported()) {
			logger.debug("Couldn't initiate EC Call Shared Sketch session. Service not supported.");
			throw new CoreException("Call shared sketch service not supported.");
		}

		// Throws unless a call with the number is connected and the tracked call log entry matches
		// the number. This means the getLastCallLogEntry call below returns a non-null entry.
		checkCallAndLogState(number);

		// Abort sessions waiting to be closed
		for (SharedSketchSession session : getCallSharedSketchSessionsWith(number)) {
			// Existing sketch sessions with this contact that are waiting to close are ended as
			// user-terminated before the new session starts. Other sessions with the contact are
			// kept.
			if (session.isShareClosePending()) {
				session.abortSession(ImsServiceSession.TERMINATION_BY_USER);
			}
		}

		// The new session receives the tracked call log entry that checkCallAndLogState just
		// validated against this number.
		OriginatingSharedSketchSession session = new OriginatingSharedSketchSession(this, number, getLastCallLogEntry());
		session.startSession();
		return session;
	}

	/**
	 * Shared precondition for in-call sessions: first a connected call with the number, then a
	 * valid last call log entry. The message of the CoreException tells which check failed.
	 */
	private void checkCallAndLogState(String number) throws CoreException {
		if (!isCallEstablished(number)) { 
			throw new CoreException("Call not established");
		}

		if (!isLastCallLogEntryValid(number)) { 
			throw new CoreException("Invalid call log entry");
		}
	}

	/**
	 * Same sequence as the sketch initiator, using the shared map setting and capability.
	 * Close-pending map sessions with the number are aborted before the new session starts.
	 */
	public OriginatingSharedMapSession initiateCallSharedMapSession(String number) throws CoreException {
		logger.info("Initiate a call shared map session with contact %s", number);

		if (!RcsSettings.getInstance().isCallSharedMapSupported()) {
			logger.debug("Couldn't initiate EC Shared Map session. Call shared map not allowed.");
			throw new CoreException("Call shared map not allowed.");
		}

		Capabilities contactCapabilities = ContactsManager.getInstance().getContactCapabilities(number);
		if (contactCapabilities == null || !contactCapabilities.isCallSharedMapSupported()) {
			logger.debug("Couldn't initiate EC Call Shared Map session. Service not supported.");
			throw new CoreException("Call shared map service not supported.");
		}

		checkCallAndLogState(number);

		// Abort sessions waiting to be closed
		for (SharedMapSession session : getCallSharedMapSessionsWith(number)) {
			if (session.isShareClosePending()) {
				session.abortSession(ImsServiceSession.TERMINATION_BY_USER);
			}
		}

		OriginatingSharedMapSession session = new OriginatingSharedMapSession(this, number, getLastCallLogEntry());
		session.startSession();
		return session;
	}

	/**
	 * Accepts an unanswered-call message only when post call is enabled, the contact supports it,
	 * and no call with the contact is connected. The tracked call must also be an outgoing
	 * unanswered call to the same number.
	 */
	public CallUnansweredSession initiateCallUnanswered(String contact, MmContent content) throws CoreException {
		logger.info("Initiate a call unanswered session with contact %s", contact);

		if (!RcsSettings.getInstance().isPostCallSupported()) {
			logger.debug("Couldn't initiate EC Call Unanswered session. Post call not allowed.");
			throw new CoreException("Post call not allowed.");
		}

		Capabilities contactCapabilities = ContactsManager.getInstance().getContactCapabilities(contact);
		if (contactCapabilities == null || !contactCapabilities.isCallUnansweredSupported()) {
			logger.debug("Couldn't initiate EC Call Unanswered session. Service not supported.");
			throw new CoreException("Unanswered service not supported.");
		}

		if (isCallEstablished(contact)) {
			logger.debug("There is a call (CS call or IP call) established: cancel the initiation");
			throw new CoreException("Call established");
		}

		EnrichedCallLog.LogEntry lastCallEntry = getLastCallLogEntry();

		// All four conditions must hold. For example, a tracked incoming missed call from the same
		// number fails isOutgoing and throws.
		if (lastCallEntry == null 
				|| !PhoneUtils.phoneNumbersSimilar(contact, lastCallEntry.getNumber())	
				|| !lastCallEntry.isOutgoing()
				|| !lastCallEntry.isUnanswered()) {
			logger.debug("Invalid latest call (post-call): cancel the initiation: { contact: " + contact + ", log entry: " + lastCallEntry + " }");
			throw new CoreException("Invalid latest call (post-call)");
		}

		// Plain text passes directly. A supported audio type also needs HTTP file transfer on both
		// the contact's side and in local settings. Any other MIME type throws.
		if (!MimeManager.isTextPlainType(content.getEncoding())) {
			if (CallUnansweredSession.isAudioTypeSupported(content.getEncoding())) {
				boolean fthttp = contactCapabilities.isFileTransferHttpSupported() && RcsSettings.getInstance().isFileTransferHttpEnabled();
				if (!fthttp) {
					throw new CoreException(
							"Unable to send call unanswered voice message. Operation not supported through this session!");
				}
			} else {
				throw new CoreException(
						"Unable to send call unanswered voice message. File mime-type not supported!");
			}
		}

		OriginatingCallUnansweredSession session = new OriginatingCallUnansweredSession(this, contact, lastCallEntry, content);

		// The reference is cleared after the session is built. A later call to this method without
		// a new addNewCall then finds no entry and throws.
		removeLastCallReference();

		return session;
	}

	/**
	 * Takes the number from the asserted identity of the request. It then applies the same two
	 * checks as checkCallAndLogState, but returns a boolean instead of throwing.
	 */
	private boolean isCallAndLogValid(SipRequest request) {
		String remoteContact = SipUtils.extractNumberFromUri(SipUtils.getAssertedIdentity(request));
		return isCallEstablished(remoteContact) && isLastCallLogEntryValid(remoteContact);
	}

	/**
	 * Checks for a connected CS or IP call, with the given contact when one is given.
	 *
	 * @param remoteParty the contact phone number, or empty for any call.
	 * @return result.
	 */
	private boolean isCallEstablished(String remoteParty) {
		// A non-empty party limits the check to calls with that number. Null or empty checks for
		// any connected call, as start does.
		if (!TextUtils.isEmpty(remoteParty)) {
			return getImsModule().getCallManager().isCallConnectedWith(remoteParty)
					|| getImsModule().getIPCallService().isCallConnectedWith(remoteParty);
		}

		return getImsModule().getCallManager().isCallConnected()
				|| getImsModule().getIPCallService().isCallConnected();
	}

	/**
	 * Accepts an incoming unanswered-call session only when a missed call from the referred
	 * contact is logged within the last five minutes. Otherwise it rejects with 486.
	 */
	public void receiveCallUnansweredInvitation(SipRequest request) {
		logger.info("Receive a call unanswered session invitation");

		// The contact comes from the referred identity, not the asserted identity that the other
		// receive methods use.
		String contact = SipUtils.extractNumberFromUri(ChatUtils.getReferredIdentity(request));

		EnrichedCallLog.LogEntry lastCallEntry = getLastMissedCallLogEntry(contact);

		// The entry date is compared in milliseconds against now minus 300000. A missed call
		// logged 200000 ms ago is accepted; one logged 400000 ms ago is rejected.
		if (lastCallEntry != null && lastCallEntry.getDate() >= (System.currentTimeMillis() - RECENT_CALL_GRACE_PERIOD)) {

			TerminatingCallUnansweredSession session = new TerminatingCallUnansweredSession(this, request, lastCallEntry);

			// The listener is told about the session before startSession runs. The lastCallLogId
			// reference is dropped only after the session has started.
			getImsModule().getCore().getListener().handleCallUnansweredSessionInvitation(session);

			session.startSession();

			removeLastCallReference();
		} else {

			logger.debug("Invalid latest call (post-call): decline the initiation: { contact: %s, log entry: %s }", contact, lastCallEntry);
			// 486 is the SIP Busy Here status, used by every receive method here to refuse an
			// invitation.
			sendErrorResponse(request, 486);
		}
	}

	/**
	 * Forgets the tracked call, so getLastCallLogEntry returns null until addNewCall or start sets
	 * a new id.
	 */
	private void removeLastCallReference() {
		if (lastCallLogId != null) {
			logger.debug("Removed reference to last call reference (%s).", lastCallLogId);
			lastCallLogId = null;
		}
	}

	/**
	 * Returns null for a null or empty number without querying. Otherwise it asks the enriched
	 * call log for the latest missed call from that number.
	 */
	@Nullable
	private EnrichedCallLog.LogEntry getLastMissedCallLogEntry(@Nullable String remoteNumber) {
		
		logger.debug("Get last missed call log entry for contact '%s'", remoteNumber);
		
		if (TextUtils.isEmpty(remoteNumber)) {
			return null;
		}
		
		return EnrichedCallLog.Calls
				.getLastMissedCallFrom(AndroidFactory.getApplicationContext(), remoteNumber);
	}

	public void addNewCall(String remoteParty, Uri callUri) {
		// ContentUris.parseId reads the numeric last path segment of the URI. It yields -1 when
		// there is none, and the positive check below skips that case.
		lastCallLogId = ContentUris.parseId(callUri);
		logger.debug("New call: {contact: %s, call-uri: %s, id: %s }", remoteParty, callUri, lastCallLogId);

		// Link pre-call data to this call
		if (lastCallLogId != null && lastCallLogId > 0) {
			// Pre-call data is attached to the new call log row only when an established composer
			// session with this party exists.
			if (hasOpenCallComposerSessionsWith(remoteParty)) {
				EnrichedCallLog.Calls.updatePreCallData(AndroidFactory.getApplicationContext(), lastCallLogId);
			}
		}
	}

	public ImdnManager getImdnManager() {
		return imdnMgr;
	}

	/**
	 * Acknowledges a delivery report with 200 OK. It then parses the body as a CPIM delivery
	 * report and passes the IMDN status to the first originating composer session that accepts the
	 * message id.
	 */
	public void receiveDeliveryStatus(SipRequest request) {
		try {
			// Send positive response
			logger.info("Send 200 OK");
			// The response is queued before the report is parsed. If building or queueing it
			// throws, the method returns and the report is ignored.
			SipResponse response = SipMessageFactory.createResponse(request, IdGenerator.getIdentifier(), 200);
			// Send response
			getImsModule().getSipManager().queueSipResponse(response);
		} catch (Exception e) {
			// Unexpected error
			logger.error("Can't send 200 OK response", e);
			return;
		}

		// Reports without a parsed document, message id or status are dropped with no log line.
		ImdnDocument imdn = CpimUtils.parseCpimDeliveryReport(request.getContent());
		if (imdn != null && imdn.getMsgId() != null && imdn.getStatus() != null) {
			String contact = SipUtils.extractNumberFromUri(SipUtils.getAssertedIdentity(request));
			String status = imdn.getStatus();
			String msgId = imdn.getMsgId();

			// Pre-crane sessions are tried before standard ones. The method stops at the first
			// session whose handlePictureDeliveryStatus returns true.
			for (PreCraneCallComposerSession preCraneSession : getPreCraneCallComposerSessionsWith(contact)) {
				if (preCraneSession instanceof IOriginatorCallComposerSession
						&& ((IOriginatorCallComposerSession) preCraneSession).handlePictureDeliveryStatus(msgId, status)) {
					logger.debug("Delivery status updated. { msgId: %s, status: %s }", msgId, status);
					return;
				}
			}

			for (CallComposerSession callComposerSession : getCallComposerSessionsWith(contact)) {
				if (callComposerSession instanceof IOriginatorCallComposerSession
						&& ((IOriginatorCallComposerSession) callComposerSession).handlePictureDeliveryStatus(msgId, status)) {
					logger.debug("Delivery status updated. { msgId: %s, status: %s }", msgId, status);
					return;
				}
			}

			// Reached when no originating composer session with the sender claimed the message id.
			logger.debug("Can't handle delivery status. { msgId: %s, status: %s }", msgId, status);
		}
	}

	/**
	 * An incoming composer invitation is rejected with 486 while a call with the asserting party
	 * is connected. Otherwise a terminating session is created, reported to the listener and
	 * started.
	 */
	public void receiveCallComposerInvitation(SipRequest request) {
		logger.info("Receive a call composer session invitation");

		String remoteParty = SipUtils.extractNumberFromUri(SipUtils.getAssertedIdentity(request));

		if (isCallEstablished(remoteParty)) {
			logger.debug("There is a call (CS call or IP call) established: reject the invitation");
			sendErrorResponse(request, 486);
			return;
		}

		TerminatingCallComposerSession session = new TerminatingCallComposerSession(this, request);

		getImsModule().getCore().getListener().handleCallComposerSessionInvitation(session);

		session.startSession();
	}

	/**
	 * Handles an incoming shared map invitation during a call. It first tries to treat it as a
	 * reconnect of a close-pending map session with the same contact, and otherwise opens a new
	 * terminating session.
	 */
	public void receiveCallSharedMapInvitation(SipRequest request) {
		logger.info("Receive a call shared map session invitation");

		if (isCallAndLogValid(request)) {

			String contact = SipUtils.extractNumberFromUri(SipUtils.getAssertedIdentity(request));

			for (SharedMapSession session : getCallSharedMapSessionsWith(contact)) {
				// Only sessions that allow reconnect and are waiting to close are candidates. The
				// first candidate whose reconnect starts without throwing ends the method.
				if (session.isReconnectAllowed() && session.isShareClosePending()) {
					logger.debug("Processing session {%s} invitation as reconnect", session);

					try {
						// The reconnect session is linked to the previous session and is not
						// reported to the listener, unlike a new invitation.
						TerminatingSharedMapSession reconnect = new TerminatingReconnectSharedMapSession(this,
								request, getLastCallLogEntry(), session);

						reconnect.startSession();

						return;
					} catch (Exception e) {
						// A failed reconnect is logged and the loop moves to the next candidate.
						// If none succeeds, the invitation is handled as a new session below.
						logger.error("Error trying reconnect.", e);
					}
				}
			}

			// Reached when no reconnect candidate succeeded. The listener is notified before
			// startSession.
			TerminatingSharedMapSession session = new TerminatingSharedMapSession(this, request, getLastCallLogEntry());

			getImsModule().getCore().getListener().handleCallSharedMapSessionInvitation(session);

			session.startSession();
		} else {

			logger.debug("No call or invalid call log");
			sendErrorResponse(request, 486);
		}

	}

	/**
	 * Mirror of receiveCallSharedMapInvitation for shared sketch sessions. It has the same call
	 * and log check, the same reconnect-first search and the same 486 rejection.
	 */
	public void receiveCallSharedSketchInvitation(SipRequest request) {
		logger.info("Receive a call shared sketch session invitation");

		if (isCallAndLogValid(request)) {

			String contact = SipUtils.extractNumberFromUri(SipUtils.getAssertedIdentity(request));

			for (SharedSketchSession session : getCallSharedSketchSessionsWith(contact)) {
				if (session.isReconnectAllowed() && session.isShareClosePending()) {
					logger.debug("Processing session {%s} invitation as reconnect", session);

					try {
						TerminatingSharedSketchSession reconnect = new TerminatingReconnectSharedSketchSession(this,
								request, getLastCallLogEntry(), session);

						reconnect.startSession();

						return;
					} catch (Exception e) {
						logger.error("Error trying reconnect.", e);
					}
				}
			}

			TerminatingSharedSketchSession session = new TerminatingSharedSketchSession(this, request,
					getLastCallLogEntry());

			getImsModule().getCore().getListener().handleCallSharedSketchSessionInvitation(session);

			session.startSession();
		} else {

			logger.debug("No call or invalid call log");
			sendErrorResponse(request, 486);
		}

	}

	/**
	 * Filters getCallComposerSessions by isRemoteContactSession. The other ...SessionsWith methods
	 * below use the same pattern for their own session type.
	 */
	public List<CallComposerSession> getCallComposerSessionsWith(String remoteParty) {
		List<CallComposerSession> sessions = new ArrayList<>();
		for (CallComposerSession session : getCallComposerSessions()) {
			if (session.isRemoteContactSession(remoteParty)) {
				sessions.add(session);
			}
		}

		return sessions;
	}

	public List<CallUnansweredSession> getCallUnansweredSessionsWith(String remoteParty) {
		List<CallUnansweredSession> sessions = new ArrayList<>();
		for (CallUnansweredSession session : getCallUnansweredSessions()) {
			if (session.isRemoteContactSession(remoteParty)) {
				sessions.add(session);
			}
		}

		return sessions;
	}

	public List<PreCraneCallComposerSession> getPreCraneCallComposerSessionsWith(String remoteParty) {
		List<PreCraneCallComposerSession> sessions = new ArrayList<>();
		for (PreCraneCallComposerSession session : getPreCraneCallComposerSessions()) {
			if (session.isRemoteContactSession(remoteParty)) {
				sessions.add(session);
			}
		}

		return sessions;
	}

	public List<PreCraneCallUnansweredSession> getPreCraneCallUnansweredSessionsWith(String remoteParty) {
		List<PreCraneCallUnansweredSession> sessions = new ArrayList<>();
		for (PreCraneCallUnansweredSession session : getPreCraneCallUnansweredSessions()) {
			if (session.isRemoteContactSession(remoteParty)) {
				sessions.add(session);
			}
		}

		return sessions;
	}

	public List<SharedSketchSession> getCallSharedSketchSessionsWith(String remoteParty) {
		List<SharedSketchSession> sessions = new ArrayList<>();
		for (SharedSketchSession session : getCallSharedSketchSessions()) {
			if (session.isRemoteContactSession(remoteParty)) {
				sessions.add(session);
			}
		}

		return sessions;
	}

	public List<SharedMapSession> getCallSharedMapSessionsWith(String remoteParty) {
		List<SharedMapSession> sessions = new ArrayList<>();
		for (SharedMapSession session : getCallSharedMapSessions()) {
			if (session.isRemoteContactSession(remoteParty)) {
				sessions.add(session);
			}
		}

		return sessions;
	}

	/**
	 * Builds a new list on each call from the base service's session enumeration, keeping only
	 * instances of the requested type. Callers loop over this list rather than the enumeration,
	 * including while they abort sessions.
	 */
	public List<CallComposerSession> getCallComposerSessions() {
		List<CallComposerSession> sessions = new ArrayList<>();
		Enumeration<ImsServiceSession> e = getSessions();
		while (e.hasMoreElements()) {
			ImsServiceSession session = e.nextElement();
			if (session instanceof CallComposerSession) {
				sessions.add((CallComposerSession) session);
			}
		}

		return sessions;
	}

	private List<CallUnansweredSession> getCallUnansweredSessions() {
		List<CallUnansweredSession> sessions = new ArrayList<>();
		Enumeration<ImsServiceSession> e = getSessions();
		while (e.hasMoreElements()) {
			ImsServiceSession session = e.nextElement();
			if (session instanceof CallUnansweredSession) {
				sessions.add((CallUnansweredSession) session);
			}
		}

		return sessions;
	}

	public List<PreCraneCallComposerSession> getPreCraneCallComposerSessions() {
		List<PreCraneCallComposerSession> sessions = new ArrayList<>();
		Enumeration<ImsServiceSession> e = getSessions();
		while (e.hasMoreElements()) {
			ImsServiceSession session = e.nextElement();
			if (session instanceof PreCraneCallComposerSession) {
				sessions.add((PreCraneCallComposerSession) session);
			}
		}

		return sessions;
	}

	private List<PreCraneCallUnansweredSession> getPreCraneCallUnansweredSessions() {
		List<PreCraneCallUnansweredSession> sessions = new ArrayList<>();
		Enumeration<ImsServiceSession> e = getSessions();
		while (e.hasMoreElements()) {
			ImsServiceSession session = e.nextElement();
			if (session instanceof PreCraneCallUnansweredSession) {
				sessions.add((PreCraneCallUnansweredSession) session);
			}
		}

		return sessions;
	}

	public List<SharedSketchSession> getCallSharedSketchSessions() {
		List<SharedSketchSession> sessions = new ArrayList<>();
		Enumeration<ImsServiceSession> e = getSessions();
		while (e.hasMoreElements()) {
			ImsServiceSession session = e.nextElement();
			if (session instanceof SharedSketchSession) {
				sessions.add((SharedSketchSession) session);
			}
		}

		return sessions;
	}

	public List<SharedMapSession> getCallSharedMapSessions() {
		List<SharedMapSession> sessions = new ArrayList<>();
		Enumeration<ImsServiceSession> e = getSessions();
		while (e.hasMoreElements()) {
			ImsServiceSession session = e.nextElement();
			if (session instanceof SharedMapSession) {
				sessions.add((SharedMapSession) session);
			}
		}

		return sessions;
	}

	/**
	 * Checks if there are opened call composer sessions (pre-crane or not) with the specified {@code remoteParty} contact.
	 *
	 * @param remoteParty the contact phone number.
	 * @return result.
	 */
	private boolean hasOpenCallComposerSessionsWith(String remoteParty) {
		int counter = 0;

		for (PreCraneCallComposerSession session : getPreCraneCallComposerSessionsWith(remoteParty)) {
			if (session.getSessionState() == ImsServiceSession.STATE_ESTABLISHED) {
				counter++;
				logger.debug("Found opened session: {%s}", session);
			}
		}

		for (CallComposerSession session : getCallComposerSessionsWith(remoteParty)) {
			if (session.getSessionState() == ImsServiceSession.STATE_ESTABLISHED) {
				counter++;
				logger.debug("Found opened session: {%s}", session);
			}
		}

		logger.debug("There is %s call composer session(s) with %s", counter, remoteParty);

		return counter > 0;
	}

	/**
	 * Creates a new call composer session. Use this method when initiating a pre-crane call composer session.
	 *
	 * @param contact the contact phone number.
	 * @return the instance of the call composer session.
	 * @throws CoreException
	 */
	public PreCraneCallComposerSession initiatePreCraneCallComposerSession(String contact) throws CoreException {

		logger.info("Initiate a call composer (pre-crane) session with contact %s", contact);

		// Pre-crane variants are gated on enriched calling plus extensions being allowed, rather
		// than on the per-feature settings used by the standard initiators.
		if (!(RcsSettings.getInstance().isEnrichedCallSupported() && RcsSettings.getInstance().isExtensionsAllowed())) {
			logger.debug("Couldn't initiate EC Call Composer (pre-crane) session. Call composer not allowed.");
			throw new CoreException("Call composer not allowed.");
		}

		Capabilities contactCapabilities = ContactsManager.getInstance().getContactCapabilities(contact);
		if (contactCapabilities == null || !contactCapabilities.isPreCraneCallComposerSupported()) {
			logger.debug("Couldn't initiate EC Call Composer session (pre-crane). Service not supported.");
			throw new CoreException("Composer service not supported.");
		}

		if (isCallEstablished(contact)) {
			logger.debug("There is a call (CS call or IP call) established: cancel the initiation");
			throw new CoreException("Call established");
		}

		// As with the standard composer initiator, the session is returned without startSession
		// being called.
		return new PreCraneOriginatingCallComposerSession(this, contact);
	}

	/**
	 * Pre-crane map share, checked against the pre-crane capability. Call, log and close-pending
	 * handling match initiateCallSharedMapSession; the returned object is typed as the standard
	 * originating map session.
	 */
	public OriginatingSharedMapSession initiatePreCraneCallSharedMapSession(String number) throws CoreException {
		logger.info("Initiate a call shared map (pre-crane) session with contact %s", number);

		if (!(RcsSettings.getInstance().isEnrichedCallSupported() && RcsSettings.getInstance().isExtensionsAllowed())) {
			logger.debug("Couldn't initiate EC Shared map (pre-crane) session. Call shared map not allowed.");
			throw new CoreException("Call shared map not allowed.");
		}

		Capabilities contactCapabilities = ContactsManager.getInstance().getContactCapabilities(number);
		if (contactCapabilities == null || !contactCapabilities.isPreCraneCallSharedMapSupported()) {
			logger.debug("Couldn't initiate EC Call Shared map (pre-crane) session. Service not supported.");
			throw new CoreException("Call shared map service not supported.");
		}

		// Requires a connected call and a matching call log entry, as for the standard variant.
		checkCallAndLogState(number);

		// Abort sessions waiting to be closed
		for (SharedMapSession session : getCallSharedMapSessionsWith(number)) {
			if (session.isShareClosePending()) {
				session.abortSession(ImsServiceSession.TERMINATION_BY_USER);
			}
		}

		// Built as the pre-crane subtype but returned through the OriginatingSharedMapSession
		// type.
		OriginatingSharedMapSession session = new PreCraneOriginatingSharedMapSession(this, number,
				getLastCallLogEntry());
		session.startSession();
		return session;
	}

	/**
	 * Pre-crane sketch share. It follows the same sequence as
	 * initiatePreCraneCallSharedMapSession, using the sketch capability and sketch sessions.
	 */
	public OriginatingSharedSketchSession initiatePreCraneCallSharedSketchSession(String number)
			throws CoreException {
		logger.info("Initiate a call shared sketch (pre-crane) session with contact %s", number);

		if (!(RcsSettings.getInstance().isEnrichedCallSupported() && RcsSettings.getInstance().isExtensionsAllowed())) {
			logger.debug("Couldn't initiate EC Shared Sketch (pre-crane) session. Call shared sketch not allowed.");
			throw new CoreException("Call shared sketch not allowed.");
		}

		Capabilities contactCapabilities = ContactsManager.getInstance().getContactCapabilities(number);
		if (contactCapabilities == null || !contactCapabilities.isPreCraneCallSharedSketchSupported()) {
			logger.debug("Couldn't initiate EC Call Shared Sketch (pre-crane) session. Service not supported.");
			throw new CoreException("Call shared sketch service not supported.");
		}

		checkCallAndLogState(number);

		// Abort sessions waiting to be closed
		for (SharedSketchSession session : getCallSharedSketchSessionsWith(number)) {
			if (session.isShareClosePending()) {
				session.abortSession(ImsServiceSession.TERMINATION_BY_USER);
			}
		}

		OriginatingSharedSketchSession session = new PreCraneOriginatingSharedSketchSession(this, number,
				getLastCallLogEntry());
		session.startSession();
		return session;
	}

	/**
	 * Pre-crane post-call message. It uses the same call log and content rules as
	 * initiateCallUnanswered, except that the gate uses enriched-call and extension settings and
	 * the pre-crane capability.
	 */
	public PreCraneCallUnansweredSession initiatePreCraneCallUnansweredSession(String contact, MmContent content)
			throws CoreException {

		logger.info("Initiate a call unanswered (pre-crane) session with contact %s", contact);

		if (!(RcsSettings.getInstance().isEnrichedCallSupported() && RcsSettings.getInstance().isExtensionsAllowed())) {
			logger.debug("Couldn't initiate EC Call Unanswered (pre-crane) session. Post call not allowed.");
			throw new CoreException("Post call (pre-crane) not allowed.");
		}

		Capabilities contactCapabilities = ContactsManager.getInstance().getContactCapabilities(contact);
		if (contactCapabilities == null || !contactCapabilities.isPreCraneCallUnansweredSupported()) {
			logger.debug("Couldn't initiate EC Call Unanswered (pre-crane) session. Service not supported.");
			throw new CoreException("Unanswered service (pre-crane) not supported.");
		}

		if (isCallEstablished(contact)) {
			logger.debug("There is a call (CS call or IP call) established: cancel the initiation");
			throw new CoreException("Call established");
		}

		// The tracked entry must be an outgoing unanswered call to this contact. For example, an
		// answered outgoing call fails isUnanswered and throws.
		EnrichedCallLog.LogEntry lastCallEntry = getLastCallLogEntry();

		if (lastCallEntry == null 
				|| !PhoneUtils.phoneNumbersSimilar(contact, lastCallEntry.getNumber())
				|| !lastCallEntry.isOutgoing()
				|| !lastCallEntry.isUnanswered()) {
			logger.debug("Invalid latest call (post-call): cancel the initiation: { contact: %s, log entry: %s }", contact, lastCallEntry);
			throw new CoreException("Invalid latest call (post-call)");
		}

		// Uses the pre-crane class's audio type check. Plain text is accepted without checking
		// HTTP file transfer.
		if (!MimeManager.isTextPlainType(content.getEncoding())) {
			if (PreCraneCallUnansweredSession.isAudioTypeSupported(content.getEncoding())) {
				boolean fthttp = contactCapabilities.isFileTransferHttpSupported() && RcsSettings.getInstance().isFileTransferHttpEnabled();
				if (!fthttp) {
					throw new CoreException(
							"Unable to send call unanswered audio message. Operation not supported through this session!");
				}
			} else {
				throw new CoreException(
						"Unable to send call unanswered audio message. File mime-type not supported!");
			}
		}

		PreCraneOriginatingCallUnansweredSession session =
				new PreCraneOriginatingCallUnansweredSession(this, contact, lastCallEntry, content);

		// The tracked call reference is cleared once the session exists, as in the standard
		// variant.
		removeLastCallReference();

		return session;
	}

	/**
	 * Pre-crane sketch invitations skip the reconnect search of the standard path. They always
	 * create a new terminating session when the call and log checks pass.
	 */
	public void receivePreCraneCallSharedSketchInvitation(SipRequest request) {
		logger.info("Receive a call shared sketch (pre-crane) session invitation");

		if (isCallAndLogValid(request)) {

			TerminatingSharedSketchSession session = new PreCraneTerminatingSharedSketchSession(this, request,
					getLastCallLogEntry());

			getImsModule().getCore().getListener().handleCallSharedSketchSessionInvitation(session);

			session.startSession();
		} else {
			logger.debug("No call or invalid call log");
			sendErrorResponse(request, 486);
		}
	}

	/**
	 * Pre-crane map counterpart of receivePreCraneCallSharedSketchInvitation, also without
	 * reconnect handling.
	 */
	public void receivePreCraneCallSharedMapInvitation(SipRequest request) {
		logger.info("Receive a call shared map (pre-crane) session invitation");

		if (isCallAndLogValid(request)) {

			TerminatingSharedMapSession session = new PreCraneTerminatingSharedMapSession(this, request,
					getLastCallLogEntry());

			getImsModule().getCore().getListener().handleCallSharedMapSessionInvitation(session);

			session.startSession();
		} else {
			logger.debug("No call or invalid call log");
			sendErrorResponse(request, 486);
		}
	}

	/**
	 * Same rule as receiveCallComposerInvitation: rejected with 486 while a call with the
	 * asserting party is connected.
	 */
	public void receivePreCraneCallComposerInvitation(SipRequest request) {
		logger.info("Receive a call composer (pre-crane) session invitation");

		String contact = SipUtils.extractNumberFromUri(SipUtils.getAssertedIdentity(request));

		if (isCallEstablished(contact)) {
			logger.debug("There is a call (CS call or IP call) established: reject the invitation");
			sendErrorResponse(request, 486);
			return;
		}

		PreCraneTerminatingCallComposerSession session = new PreCraneTerminatingCallComposerSession(this, request);

		getImsModule().getCore().getListener().handleCallComposerSessionInvitation(session);

		session.startSession();
	}

	/**
	 * Pre-crane incoming post-call session. It requires no connected call with the contact, and
	 * the tracked call log entry must be an incoming unanswered call from that contact.
	 */
	public void receivePreCraneCallUnansweredInvitation(SipRequest request) {
		logger.info("Receive a call unanswered (pre-crane) session invitation");

		String contact = SipUtils.extractNumberFromUri(SipUtils.getAssertedIdentity(request));

		if (isCallEstablished(contact)) {
			logger.debug("There is a call (CS call or IP call) established: reject the invitation");
			sendErrorResponse(request, 486);
			return;
		}

		// This reads the tracked lastCallLogId entry, not a missed-call lookup, and applies no
		// five-minute window, unlike receiveCallUnansweredInvitation.
		EnrichedCallLog.LogEntry lastCallEntry = getLastCallLogEntry();

		// The last entry must be an incoming unanswered call from this contact.
		if (lastCallEntry == null
				|| !PhoneUtils.phoneNumbersSimilar(contact, lastCallEntry.getNumber())
				|| !lastCallEntry.isIncoming()
				|| !lastCallEntry.isUnanswered()) {
			logger.debug("Invalid latest call (post-call): cancel the initiation: { contact: %s, log entry: %s }", contact, lastCallEntry);
			sendErrorResponse(request, 486);
			return;
		}

		PreCraneTerminatingCallUnansweredSession session =
				new PreCraneTerminatingCallUnansweredSession(this, request, lastCallEntry);

		getImsModule().getCore().getListener().handleCallUnansweredSessionInvitation(session);

		session.startSession();

		removeLastCallReference();
	}

	/**
	 * Resolves lastCallLogId to a row in the enriched call log. It returns null when no positive
	 * id is tracked, and otherwise whatever EnrichedCallLog.Calls.getCall returns for that id.
	 */
	public EnrichedCallLog.LogEntry getLastCallLogEntry() {
		logger.debug("Get last call log entry: %s", lastCallLogId);

		if (lastCallLogId != null && lastCallLogId > 0) {
			return EnrichedCallLog.Calls.getCall(AndroidFactory.getApplicationContext(), lastCallLogId);
		}

		return null;
	}

	/**
	 * Restarts a closed shared sketch with the same contact. It rechecks settings, capability,
	 * call and log, and requires the old session's media to be closed while the session is
	 * close-pending.
	 */
	public void reconnectCallSharedSketch(SharedSketchSession session) throws CoreException {
		String contact = SipUtils.extractNumberFromUri(session.getRemoteContact());
		logger.info("Try reconnect a call shared sketch session with contact %s", contact);

		if (!RcsSettings.getInstance().isCallSharedSketchSupported()) {
			logger.debug("Couldn't initiate EC Shared Sketch session. Call shared sketch not allowed.");
			throw new CoreException("Call shared sketch not allowed.");
		}

		Capabilities contactCapabilities = ContactsManager.getInstance().getContactCapabilities(contact);
		if (contactCapabilities == null || !contactCapabilities.isCallSharedSketchSupported()) {
			logger.debug("Couldn't initiate EC Call Shared Sketch session. Service not supported.");
			throw new CoreException("Call shared sketch service not supported.");
		}

		checkCallAndLogState(contact);

		// An open media session means the existing share still works, so no reconnect is
		// attempted. A session that is not close-pending cannot be reconnected.
		if (session.isMediaSessionOpened()) {
			throw new CoreException("Call shared sketch session reconnect skipped. Parent session still valid.");
		} else if (!session.isShareClosePending()) {
			throw new CoreException("Call shared sketch session not available to reconnect.");
		}

		// Any exception from building or starting the reconnect session is reported as one
		// CoreException.
		try {
			OriginatingReconnectSharedSketchSession reconnect = new OriginatingReconnectSharedSketchSession(this, contact,
					getLastCallLogEntry(), session);

			reconnect.startSession();
		} catch (Exception e) {
			throw new CoreException("Call shared sketch session reconnect failure.");
		}
	}

	/**
	 * Map counterpart of reconnectCallSharedSketch, with identical checks and the same failure
	 * handling.
	 */
	public void reconnectCallSharedMap(SharedMapSession session) throws CoreException {
		String number = SipUtils.extractNumberFromUri(session.getRemoteContact());
		logger.info("Try reconnect a call shared map session with contact %s", number);

		if (!RcsSettings.getInstance().isCallSharedMapSupported()) {
			logger.debug("Couldn't initiate EC Shared Map session. Call shared map not allowed.");
			throw new CoreException("Call shared map not allowed.");
		}

		Capabilities contactCapabilities = ContactsManager.getInstance().getContactCapabilities(number);
		if (contactCapabilities == null || !contactCapabilities.isCallSharedMapSupported()) {
			logger.debug("Couldn't initiate EC Call Shared Map session. Service not supported.");
			throw new CoreException("Call shared map service not supported.");
		}

		checkCallAndLogState(number);

		if (session.isMediaSessionOpened()) {
			throw new CoreException("Call shared map session reconnect skipped. Parent session still valid.");
		} else if (!session.isShareClosePending()) {
			throw new CoreException("Call shared map session not available to reconnect.");
		}

		try {
			OriginatingReconnectSharedMapSession reconnect = new OriginatingReconnectSharedMapSession(this, number,
					getLastCallLogEntry(), session);

			reconnect.startSession();
		} catch (Exception e) {
			throw new CoreException("Call shared map session reconnect failure.");
		}
	}

	/**
	 * Resolves the argument through getSession. It throws when no session is found or the session
	 * is not a shared sketch, then continues with the session-based overload.
	 */
	public void reconnectCallSharedSketch(String contact) throws CoreException {
		ImsServiceSession session = getSession(contact);

		if (session == null || !(session instanceof SharedSketchSession)) {
			throw new CoreException("Reconnection failed. Invalid session (" + contact + ")");
		}

		reconnectCallSharedSketch((SharedSketchSession) session);
	}

	/**
	 * Same lookup and type check as the sketch overload, followed by reconnectCallSharedMap on the
	 * found map session.
	 */
	public void reconnectCallSharedMap(String contact) throws CoreException {
		ImsServiceSession session = getSession(contact);
		if (session == null || !(session instanceof SharedMapSession)) {
			throw new CoreException("Reconnection failed. Invalid session (" + contact + ")");
		}

		reconnectCallSharedMap((SharedMapSession) session);
	}
}

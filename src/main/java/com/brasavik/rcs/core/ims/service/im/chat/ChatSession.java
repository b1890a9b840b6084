package com.brasavik.rcs.core.ims.service.im.chat;

import android.support.annotation.NonNull;

import com.brasavik.rcs.core.ims.ImsModule;
import com.brasavik.rcs.core.ims.network.sip.SipMessageFactory;
import com.brasavik.rcs.core.ims.network.sip.SipUtils;
import com.brasavik.rcs.core.ims.protocol.cpim.CpimMessage;
import com.brasavik.rcs.core.ims.protocol.cpim.CpimParser;
import com.brasavik.rcs.core.ims.protocol.cpim.CpimUtils;
import com.brasavik.rcs.core.ims.protocol.imdn.ImdnDocument;
import com.brasavik.rcs.core.ims.protocol.imdn.ImdnUtils;
import com.brasavik.rcs.core.ims.protocol.msrp.MsrpConstants;
import com.brasavik.rcs.core.ims.protocol.msrp.MsrpEventListener;
import com.brasavik.rcs.core.ims.protocol.msrp.MsrpException;
import com.brasavik.rcs.core.ims.protocol.msrp.MsrpManager;
import com.brasavik.rcs.core.ims.protocol.msrp.MsrpSession;
import com.brasavik.rcs.core.ims.protocol.sdp.SdpUtils;
import com.brasavik.rcs.core.ims.protocol.sdp.lib.deprecated.MediaDescription;
import com.brasavik.rcs.core.ims.protocol.sdp.lib.deprecated.SdpParser;
import com.brasavik.rcs.core.ims.protocol.sip.SipException;
import com.brasavik.rcs.core.ims.protocol.sip.SipRequest;
import com.brasavik.rcs.core.ims.service.ImsService;
import com.brasavik.rcs.core.ims.service.ImsServiceError;
import com.brasavik.rcs.core.ims.service.im.FileTransferMessage;
import com.brasavik.rcs.core.ims.service.im.GeolocMessage;
import com.brasavik.rcs.core.ims.service.im.GeolocPush;
import com.brasavik.rcs.core.ims.service.im.InstantMessage;
import com.brasavik.rcs.core.ims.service.im.InstantMessagingService;
import com.brasavik.rcs.core.ims.service.im.InstantMessagingSession;
import com.brasavik.rcs.core.ims.service.im.chat.imdn.ImdnManager;
import com.brasavik.rcs.core.ims.service.im.filetransfer.http.FileTransferHttpInfoDocument;
import com.brasavik.rcs.provider.eab.ContactsManager;
import com.brasavik.rcs.provider.messaging.MessageInfo;
import com.brasavik.rcs.provider.messaging.RichMessaging;
import com.brasavik.rcs.provider.settings.RcsSettings;
import com.brasavik.rcs.utils.IdGenerator;
import com.brasavik.rcs.utils.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A chat session: messages, locations, file transfer info, reports and is-composing states
 * exchanged as CPIM messages over MSRP.
 */
public abstract class ChatSession extends InstantMessagingSession<ChatSessionListener> implements MsrpEventListener {

	/**
	 * Types accepted outside CPIM
	 */
	static final String[] ACCEPT_TYPES = {CpimMessage.MIME_TYPE, ChatUtils.ISCOMPOSING_MIME_TYPE};

	/**
	 * Types accepted inside CPIM
	 */
	static final String[] WRAPPED_TYPES = {InstantMessage.MIME_TYPE, ImdnDocument.MIME_TYPE, ChatUtils.GEOLOC_MIME_TYPE,
			FileTransferHttpInfoDocument.MIME_TYPE, ChatUtils.ISCOMPOSING_MIME_TYPE};

	/**
	 * MSRP manager
	 */
	private final MsrpManager msrpMgr;

	/**
	 * Subject of the chat
	 */
	private String subject;

	/**
	 * Whether the chat runs in the CPM services rather than in OMA SIMPLE IM
	 */
	private boolean cpmSession;

	/**
	 * What the remote SDP accepts inside CPIM
	 */
	private boolean geolocSupportedByRemote = false;
	private boolean deliveryNotificationSupportedByRemote = false;
	private boolean displayNotificationSupportedByRemote = false;

	/**
	 * Ends the session when idle
	 */
	private final ChatActivityManager activityManager = new ChatActivityManager(this);

	/**
	 * Whether the first message was sent, or reported, once the media started
	 */
	private boolean firstMessageHandled = false;

	/**
	 * Reports of a 1-1 chat being sent over MSRP, by chunk ID: contact, message ID, status and instance ID
	 */
	private final Map<String, String[]> pendingReports = new ConcurrentHashMap<String, String[]>();

	/**
	 * Constructor
	 *
	 * @param parent IMS service
	 * @param contact Remote contact
	 */
	public ChatSession(ImsService parent, String contact) {
		super(parent, contact);
		msrpMgr = new MsrpManager(parent);
		setCpmSession(RcsSettings.getInstance().isImCPMEnabled());
	}

	/**
	 * Chooses the CPM or the OMA SIMPLE IM service, with its feature tags and preferred service
	 */
	protected final void setCpmSession(boolean cpm) {
		this.cpmSession = cpm;
		if (cpm) {
			featureTags = Collections.singletonList(ChatUtils.FEATURE_TAG_CPM_SESSION);
			acceptContactTags = Collections.singletonList(ChatUtils.FEATURE_TAG_CPM_SESSION);
			preferredServiceHeader = ChatUtils.getPreferredServiceForChat(isGroupChat());
		} else {
			featureTags = Collections.singletonList(ChatUtils.FEATURE_TAG_IM);
			acceptContactTags = Collections.singletonList(ChatUtils.FEATURE_TAG_IM);
			preferredServiceHeader = null;
		}
	}

	public boolean isCpmSession() {
		return cpmSession;
	}

	public String getSubject() {
		return subject;
	}

	protected void setSubject(String subject) {
		this.subject = subject;
	}

	public MsrpManager getMsrpMgr() {
		return msrpMgr;
	}

	public ChatActivityManager getActivityManager() {
		return activityManager;
	}

	/**
	 * The session stayed idle too long: it ends
	 */
	public void handleInactivityEvent() {
		if (logger.isActivated()) {
			logger.debug("Chat inactivity event");
		}
		abortSession(TERMINATION_BY_TIMEOUT);
	}

	/**
	 * IMDN manager of the IM service
	 */
	public ImdnManager getImdnManager() {
		return ((InstantMessagingService) getImsService()).getImdnManager();
	}

	/**
	 * Is the session kept in store and forward mode by the network
	 */
	public boolean isStoreAndForward() {
		return false;
	}

	/**
	 * Do outgoing messages wait in a stored queue
	 */
	public boolean isQueuing() {
		return false;
	}

	/**
	 * Has the user joined the chat: for a group, the conference session is established
	 */
	public boolean isSubscribed() {
		return false;
	}

	/**
	 * Most participants a chat may have
	 */
	public int getMaxParticipants() {
		return RcsSettings.getInstance().getMaxChatParticipants();
	}

	/**
	 * Participants connected to the chat
	 */
	public abstract ListOfParticipant getConnectedParticipants();

	/**
	 * Adds participants to the chat
	 *
	 * @param participants Numbers or SIP URIs
	 */
	public abstract void addParticipants(List<String> participants);

	public boolean isGeolocSupportedByRemote() {
		return geolocSupportedByRemote;
	}

	public boolean isDeliveryNotificationSupportedByRemote() {
		return deliveryNotificationSupportedByRemote;
	}

	public boolean isDisplayNotificationSupportedByRemote() {
		return displayNotificationSupportedByRemote;
	}

	/**
	 * Reads from the remote SDP what it accepts inside CPIM
	 *
	 * @param remoteSdp Remote SDP
	 */
	protected void analyzeRemoteSdp(byte[] remoteSdp) {
		try {
			SdpParser parser = new SdpParser(remoteSdp);
			MediaDescription media = parser.getMediaDescriptions().elementAt(0);
			geolocSupportedByRemote = SdpUtils.attributeContains(media, "accept-wrapped-types", ChatUtils.GEOLOC_MIME_TYPE, true);
			deliveryNotificationSupportedByRemote = SdpUtils.attributeContains(media, "accept-wrapped-types",
					ImdnDocument.MIME_TYPE, true);
			displayNotificationSupportedByRemote = deliveryNotificationSupportedByRemote
					&& RcsSettings.getInstance().isImDisplayedNotificationActivated();
		} catch (Exception e) {
			if (logger.isActivated()) {
				logger.warn("Can't read the remote SDP: " + e.getMessage());
			}
		}
	}

	/**
	 * Builds the local SDP for a setup role
	 */
	public String generateSdp(MsrpConstants.Setup setup) {
		return SdpUtils.buildEncallSDP(getDialogPath().getSipStack().getLocalIpAddress(),
				msrpMgr.getLocalMsrpPort(setup), msrpMgr.getLocalSocketProtocol(), ACCEPT_TYPES, WRAPPED_TYPES, setup,
				msrpMgr.getLocalMsrpPath(), getDirection(), 0);
	}

	/**
	 * The INVITE carries the chat feature tags, the local SDP, the preferred service and the
	 * contribution and conversation IDs
	 */
	@Override
	public SipRequest createInvite() throws SipException {
		SipRequest invite = SipMessageFactory.createInvite(getDialogPath(), getFeatureTags(), getAcceptContactTags(),
				getDialogPath().getLocalContent(), getPreferredServiceHeader());
		if (getSubject() != null) {
			invite.addHeader("Subject", getSubject());
		}
		invite.addHeader(SipUtils.HEADER_CONTRIBUTION_ID, getContributionID());
		if (isCpmSession() && getConversationID() != null) {
			invite.addHeader(SipUtils.HEADER_CONVERSATION_ID, getConversationID());
		}
		return invite;
	}

	/**
	 * Each chunk of a chat message is answered, so a message that isn't delivered is known
	 */
	@Override
	protected boolean isMsrpFailureReportRequired() {
		return true;
	}

	/**
	 * Creates the MSRP session towards the remote SDP answer
	 */
	@Override
	public void prepareMediaSession() throws Exception {
		byte[] remoteSdp = getDialogPath().getRemoteContent().getBytes(StringUtils.UTF8);
		analyzeRemoteSdp(remoteSdp);
		MsrpSession session = msrpMgr.createMsrpSession(remoteSdp, this);
		session.setFailureReportOption(isMsrpFailureReportRequired());
		session.setSuccessReportOption(false);
	}

	/**
	 * Opens the MSRP session
	 */
	@Override
	public void startMediaSession() throws Exception {
		openMsrpSession(msrpMgr);
	}

	@Override
	protected void openMsrpSession(MsrpManager msrp, int... port) throws IOException {
		super.openMsrpSession(msrp, port);
		mediaSessionOpened();
	}

	/**
	 * The MSRP connection is up: the idle timer starts and the session goes on
	 */
	protected final void mediaSessionOpened() {
		activityManager.start();
		handleMediaSessionStarted();
	}

	/**
	 * The MSRP session is open. An originating chat sends its first message, unless a queue of
	 * stored messages sends it; a terminating chat reports its first message delivered.
	 */
	public void handleMediaSessionStarted() {
		InstantMessage first = getFirstMessage();
		if (first == null || firstMessageHandled) {
			return;
		}
		firstMessageHandled = true;
		if (getSessionDirection() == 0) {
			if (!isQueuing() || !isCpmSession()) {
				sendMessage(first.getMessageId(), first);
			}
		} else if (getImdnManager().isActivated()) {
			sendMsrpMessageDeliveryStatus(first.getRemote(), first.getMessageId(), ImdnDocument.DELIVERY_STATUS_DELIVERED,
					SipUtils.getRemoteInstanceID(getDialogPath().getInvite()));
		}
	}

	/**
	 * First message of the chat, or null
	 */
	public InstantMessage getFirstMessage() {
		return null;
	}

	@Override
	public void closeMediaSession() {
		activityManager.stop();
		msrpMgr.closeSession();
		if (logger.isActivated()) {
			logger.debug("MSRP session has been closed");
		}
	}

	/**
	 * Sends a stored message
	 *
	 * @param msgId ID of the stored message
	 * @return true when it went out or was queued
	 */
	public boolean sendMessage(String msgId) {
		MessageInfo info = RichMessaging.getInstance().getMessageInfo(msgId);
		if (info == null) {
			if (logger.isActivated()) {
				logger.warn("Message " + msgId + " not found");
			}
			return false;
		}
		String remote = SipUtils.extractNumberFromUri(getRemoteContact());
		boolean displayRequested = getImdnManager().isActivated() && getImdnManager().isDisplayedNotificationActivated();
		InstantMessage msg;
		if (ChatUtils.isGeolocMessage(info.getMimeType())) {
			GeolocPush geoloc = GeolocPush.formatStrToGeoloc(info.getData());
			if (geoloc == null) {
				return false;
			}
			msg = new GeolocMessage(msgId, remote, geoloc, displayRequested, null);
		} else if (ChatUtils.isFileTransferMessage(info.getMimeType())) {
			msg = new FileTransferMessage(msgId, remote, info.getData(), displayRequested, null);
		} else {
			msg = new InstantMessage(msgId, remote, info.getData(), displayRequested, null);
		}
		return sendMessage(msgId, msg);
	}

	/**
	 * Sends a text that is not stored, under a new message ID
	 *
	 * @param text Text
	 * @return true when it went out
	 */
	public boolean sendDraftMessage(String text) {
		String msgId = IdGenerator.generateMessageID();
		boolean displayRequested = getImdnManager().isActivated() && getImdnManager().isDisplayedNotificationActivated();
		return sendMessage(msgId, new InstantMessage(msgId, SipUtils.extractNumberFromUri(getRemoteContact()), text,
				displayRequested, null));
	}

	/**
	 * Sends a message over the MSRP session
	 *
	 * @return true when it went out
	 */
	protected boolean sendMessage(@NonNull String msgId, @NonNull InstantMessage msg) {
		String cpim = buildCpimMessage(msg);
		return sendDataChunks(msgId, cpim, CpimMessage.MIME_TYPE, msg.getMsrpChunkType());
	}

	/**
	 * Wraps a message in CPIM, asking for reports when IMDN is on
	 */
	public String buildCpimMessage(InstantMessage msg) {
		String from = ImsModule.IMS_USER_PROFILE.getPublicUri();
		String to = getRemoteContact();
		String content;
		String contentType;
		if (msg instanceof GeolocMessage) {
			content = ChatUtils.buildGeolocDocument(((GeolocMessage) msg).getGeoloc(), from, msg.getMessageId());
			contentType = ChatUtils.GEOLOC_MIME_TYPE;
		} else if (msg instanceof FileTransferMessage) {
			content = msg.getTextMessage();
			contentType = FileTransferHttpInfoDocument.MIME_TYPE;
		} else {
			content = msg.getTextMessage();
			contentType = InstantMessage.MIME_TYPE;
		}
		if (getImdnManager().isActivated()) {
			return CpimUtils.buildCpimMessageWithImdn(from, to, msg.getMessageId(), content, contentType,
					msg.isImdnDisplayedRequested() && getImdnManager().isDisplayedNotificationActivated());
		}
		return CpimUtils.buildCpimMessage(from, to, content, contentType);
	}

	/**
	 * Sends data over the MSRP session
	 *
	 * @return true when it went out
	 */
	public boolean sendDataChunks(String msgId, String data, String mime, MsrpSession.TypeMsrpChunk typeMsrpChunk) {
		try {
			byte[] bytes = data.getBytes(StringUtils.UTF8);
			msrpMgr.sendChunks(new ByteArrayInputStream(bytes), msgId, mime, bytes.length, typeMsrpChunk);
			return true;
		} catch (MsrpException e) {
			if (logger.isActivated()) {
				logger.error("Problem while sending data chunks", e);
			}
			return false;
		}
	}

	/**
	 * Sends the is-composing state
	 *
	 * @param composing true while composing
	 * @return true when it went out
	 */
	public boolean sendIsComposingStatus(boolean composing) {
		String cpim = CpimUtils.buildCpimMessage(ImsModule.IMS_USER_PROFILE.getPublicUri(), getRemoteContact(),
				ChatUtils.buildIsComposing(composing), ChatUtils.ISCOMPOSING_MIME_TYPE);
		return sendDataChunks(IdGenerator.generateMessageID(), cpim, CpimMessage.MIME_TYPE,
				MsrpSession.TypeMsrpChunk.IsComposing);
	}

	/**
	 * Sends a delivery report over the MSRP session. When that fails, a 1-1 report goes by SIP.
	 *
	 * @param contact Sender of the reported message
	 * @param msgId ID of the reported message
	 * @param status Status
	 * @param remoteInstanceId Instance ID of the sender's device, or null
	 */
	public void sendMsrpMessageDeliveryStatus(String contact, String msgId, String status, String remoteInstanceId) {
		String from = ImsModule.IMS_USER_PROFILE.getPublicUri();
		String to = SipUtils.formatNumberToSipUri(contact);
		String cpim = CpimUtils.buildCpimDeliveryReport(from, to, ChatUtils.getIMDNRecordRoute(msgId),
				ImdnUtils.buildDeliveryReport(msgId, status));
		MsrpSession.TypeMsrpChunk type = ImdnDocument.DELIVERY_STATUS_DISPLAYED.equalsIgnoreCase(status)
				? MsrpSession.TypeMsrpChunk.MessageDisplayedReport
				: ImdnDocument.DELIVERY_STATUS_DELIVERED.equalsIgnoreCase(status)
						? MsrpSession.TypeMsrpChunk.MessageDeliveredReport
						: MsrpSession.TypeMsrpChunk.OtherMessageDeliveredReportStatus;
		String chunkId = IdGenerator.generateMessageID();
		if (!isGroupChat()) {
			pendingReports.put(chunkId, new String[] {contact, msgId, status, remoteInstanceId});
		}
		if (!sendDataChunks(chunkId, cpim, CpimMessage.MIME_TYPE, type) && !isGroupChat()) {
			pendingReports.remove(chunkId);
			getImdnManager().sendMessageDeliveryStatusImmediately(getConversationID(), contact, msgId, status, remoteInstanceId);
		}
	}

	/**
	 * Tells the listeners of a new delivery status
	 */
	public void handleMessageDeliveryStatus(String msgId, String status, String contact) {
		for (int i = 0; i < getListeners().size(); i++) {
			getListeners().get(i).handleMessageDeliveryStatus(msgId, status, contact);
		}
	}

	/**
	 * Data received: a CPIM message, or an is-composing document
	 */
	@Override
	public void msrpDataReceived(String msgId, byte[] data, String mimeType) {
		activityManager.updateActivity();
		if (data == null || data.length == 0) {
			return;
		}
		String content = new String(data, StringUtils.UTF8);
		if (ChatUtils.isIsComposingType(mimeType)) {
			receiveIsComposing(getRemoteContact(), content);
		} else if (ChatUtils.isMessageCpimType(mimeType)) {
			try {
				receiveCpimMessage(msgId, new CpimParser(data).getCpimMessage());
			} catch (Exception e) {
				if (logger.isActivated()) {
					logger.error("Can't parse the CPIM message", e);
				}
			}
		} else if (ChatUtils.isChatMessage(mimeType)) {
			String remote = SipUtils.extractNumberFromUri(getRemoteContact());
			receiveMessage(new InstantMessage(msgId, remote, content, false,
					ContactsManager.getInstance().isImBlockedForContact(remote), null, getRemoteDisplayName(), null), null);
		} else if (logger.isActivated()) {
			logger.debug("Not supported content " + mimeType + " in chat session");
		}
	}

	/**
	 * Handles one CPIM message received
	 */
	protected void receiveCpimMessage(String msrpMsgId, CpimMessage cpim) {
		String contentType = cpim.getContentType();
		String from = cpim.getHeader(CpimMessage.HEADER_FROM);
		String sender = (from == null || from.contains("anonymous@anonymous.invalid")) ? getRemoteContact() : SipUtils.extractUri(from);
		if (ChatUtils.isIsComposingType(contentType)) {
			receiveIsComposing(sender, cpim.getMessageContent());
		} else if (ChatUtils.isMessageImdnType(contentType)) {
			try {
				ImdnDocument imdn = ImdnUtils.parseDeliveryReport(cpim.getMessageContent());
				if (imdn != null) {
					receiveMessageDeliveryStatus(sender, imdn);
				}
			} catch (Exception e) {
				if (logger.isActivated()) {
					logger.error("Can't parse IMDN document", e);
				}
			}
		} else if (ChatUtils.isFileTransferMessage(contentType)) {
			FileTransferHttpInfoDocument info = ChatUtils.parseFileTransferHttpDocument(
					cpim.getMessageContent().getBytes(StringUtils.UTF8));
			String msgId = cpim.getHeader(CpimMessage.HEADER_MSG_ID) != null ? cpim.getHeader(CpimMessage.HEADER_MSG_ID) : msrpMsgId;
			if (FileTransferHttpInfoDocument.isValid(info)) {
				ChatUtils.setIMDNRecordRoute(msgId, cpim.getHeader(CpimMessage.HEADER_IMDN_RECORD_ROUTE));
				((InstantMessagingService) getImsService()).receiveHttpFileTransfer(sender, this, info, msgId,
						cpim.getHeader(CpimMessage.HEADER_DISPOSITION_NOTIF));
			}
		} else {
			InstantMessage msg = ChatUtils.createMessageFromCpim(cpim, msrpMsgId, sender, getRemoteDisplayName());
			if (msg != null) {
				ChatUtils.setIMDNRecordRoute(msg.getMessageId(), cpim.getHeader(CpimMessage.HEADER_IMDN_RECORD_ROUTE));
				receiveMessage(msg, cpim.getHeader(CpimMessage.HEADER_DISPOSITION_NOTIF));
			} else if (logger.isActivated()) {
				logger.debug("Not supported content " + contentType + " in CPIM message");
			}
		}
	}

	/**
	 * A message received: it is stored, acknowledged when the sender asked for it, and handed
	 * to the listeners
	 *
	 * @param msg Message
	 * @param disposition Disposition notifications asked for, or null
	 */
	protected void receiveMessage(InstantMessage msg, String disposition) {
		RichMessaging.getInstance().addIncomingChatMessage(msg, this);

		if (disposition != null && disposition.contains(CpimUtils.DISPOSITION_DELIVERY)) {
			sendMsrpMessageDeliveryStatus(msg.getRemote(), msg.getMessageId(), ImdnDocument.DELIVERY_STATUS_DELIVERED,
					SipUtils.getRemoteInstanceID(getDialogPath().getInvite()));
		}

		for (int i = 0; i < getListeners().size(); i++) {
			getListeners().get(i).handleReceiveMessage(msg);
		}
	}

	/**
	 * A delivery report received: it updates the store and the listeners
	 */
	protected void receiveMessageDeliveryStatus(String contact, ImdnDocument imdn) {
		String number = SipUtils.extractNumberFromUri(contact);
		getImsService().getImsModule().getCore().getListener().handleMessageDeliveryStatus(number, imdn.getMsgId(),
				imdn.getStatus());
		handleMessageDeliveryStatus(imdn.getMsgId(), imdn.getStatus(), number);
	}

	private void receiveIsComposing(String contact, String xml) {
		Boolean active = ChatUtils.parseIsComposing(xml);
		if (active == null) {
			return;
		}
		for (int i = 0; i < getListeners().size(); i++) {
			getListeners().get(i).handleIsComposingEvent(contact, active);
		}
	}

	/**
	 * A message went out: it is marked sent
	 */
	@Override
	public void msrpDataTransfered(String msgId) {
		activityManager.updateActivity();
		if (logger.isActivated()) {
			logger.debug("Data transferred: " + msgId);
		}
		if (msgId != null) {
			pendingReports.remove(msgId);
		}
		MessageInfo info = RichMessaging.getInstance().getMessageInfo(msgId);
		if (info != null) {
			getImsService().getImsModule().getCore().getListener().handleMessageSent(msgId, this);
		}
	}

	@Override
	public void msrpTransferProgress(long currentSize, long totalSize) {
		// Chat messages are small: their progress isn't reported
	}

	@Override
	public boolean msrpTransferProgress(long currentSize, long totalSize, byte[] data) {
		return false;
	}

	@Override
	public void msrpTransferAborted() {
		if (logger.isActivated()) {
			logger.info("Data transfer aborted by the remote");
		}
	}

	/**
	 * A message failed: text, location and file info messages are marked failed; a failed
	 * report is sent again by SIP
	 */
	@Override
	public void msrpTransferError(String msgId, String error, MsrpSession.TypeMsrpChunk typeMsrpChunk) {
		if (isSessionInterrupted() || isInterrupted()) {
			return;
		}
		if (logger.isActivated()) {
			logger.info("Data transfer error " + error + " for " + msgId);
		}
		if (MsrpSession.TypeMsrpChunk.TextMessage.equals(typeMsrpChunk)
				|| MsrpSession.TypeMsrpChunk.GeoLocation.equals(typeMsrpChunk)
				|| MsrpSession.TypeMsrpChunk.HttpFileSharing.equals(typeMsrpChunk)) {
			if (msgId != null && RichMessaging.getInstance().getMessageInfo(msgId) != null) {
				RichMessaging.getInstance().markChatMessageFailed(msgId);
				handleMessageDeliveryStatus(msgId, ImdnDocument.DELIVERY_STATUS_FAILED, getRemoteContact());
			}
		}
		String[] report = msgId != null ? pendingReports.remove(msgId) : null;
		if (report != null && (MsrpSession.TypeMsrpChunk.MessageDeliveredReport.equals(typeMsrpChunk)
				|| MsrpSession.TypeMsrpChunk.MessageDisplayedReport.equals(typeMsrpChunk))) {
			getImdnManager().sendMessageDeliveryStatusImmediately(getConversationID(), report[0], report[1], report[2], report[3]);
		}
		if (msgId == null) {
			// The connection broke outside any message
			handleError(new ChatError(ChatError.MEDIA_SESSION_BROKEN, error));
		}
	}

	/**
	 * Closes the media, removes the session and tells the listeners
	 */
	@Override
	public void handleError(ImsServiceError error) {
		if (isSessionInterrupted()) {
			return;
		}
		if (logger.isActivated()) {
			logger.info("Session error: " + error.getErrorCode() + ", reason=" + error.getMessage());
		}
		closeMediaSession();
		getImsService().removeSession(this);
		ChatError chatError = error instanceof ChatError ? (ChatError) error : new ChatError(error);
		for (int i = 0; i < getListeners().size(); i++) {
			getListeners().get(i).handleImError(chatError);
		}
	}

	@Override
	public String toString() {
		return StringUtils.generateSessionDebugString(this, getSessionID());
	}
}

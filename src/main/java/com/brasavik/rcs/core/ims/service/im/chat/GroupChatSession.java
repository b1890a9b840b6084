package com.brasavik.rcs.core.ims.service.im.chat;

import android.content.ContentResolver;
import android.net.Uri;
import android.util.Pair;

import com.brasavik.rcs.core.ims.ImsModule;
import com.brasavik.rcs.core.ims.network.sip.SipMessageFactory;
import com.brasavik.rcs.core.ims.network.sip.SipUtils;
import com.brasavik.rcs.core.ims.protocol.cpim.CpimMessage;
import com.brasavik.rcs.core.ims.protocol.cpim.CpimUtils;
import com.brasavik.rcs.core.ims.protocol.msrp.MsrpConstants;
import com.brasavik.rcs.core.ims.protocol.msrp.MsrpSession;
import com.brasavik.rcs.core.ims.protocol.sip.SipDialogPath;
import com.brasavik.rcs.core.ims.protocol.sip.SipInterface;
import com.brasavik.rcs.core.ims.protocol.sip.SipRequest;
import com.brasavik.rcs.core.ims.protocol.sip.SipResponse;
import com.brasavik.rcs.core.ims.protocol.sip.SipTransactionContext;
import com.brasavik.rcs.core.ims.service.ImsService;
import com.brasavik.rcs.core.ims.service.im.chat.cpm.CpmGroupChatDataFactory;
import com.brasavik.rcs.core.ims.service.im.chat.cpm.CpmGroupChatDataInfoDocument;
import com.brasavik.rcs.core.ims.service.im.chat.cpm.CpmGroupChatDataRequestInfoDocument;
import com.brasavik.rcs.core.ims.service.im.chat.cpm.CpmGroupChatDataResponseInfoDocument;
import com.brasavik.rcs.platform.AndroidFactory;
import com.brasavik.rcs.provider.eventlogs.EventLogData;
import com.brasavik.rcs.provider.messaging.GroupChat;
import com.brasavik.rcs.provider.messaging.RichMessaging;
import com.brasavik.rcs.provider.settings.RcsSettings;
import com.brasavik.rcs.utils.IdGenerator;
import com.brasavik.rcs.utils.StringUtils;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

/**
 * Group chat session with a conference focus. Participants are added by REFER; the subject and
 * the icon are changed with CPM group data requests over MSRP; who joined and who left comes from
 * the focus's conference event package (RFC 4575).
 */
public abstract class GroupChatSession extends ChatSession {

	/**
	 * Period asked for the subscription to the conference state, in seconds
	 */
	private static final int CONFERENCE_SUBSCRIPTION_PERIOD = 3600;

	/**
	 * Subscription to the conference state, once the session started
	 */
	private volatile SipDialogPath conferenceSubscription;

	/**
	 * Endpoint status of each participant that the focus told of last, at first as the group keeps it
	 */
	private final Map<String, String> conferenceStates = new HashMap<String, String>();

	/**
	 * Icon of the group on the content server
	 */
	private String iconUrl;

	/**
	 * Uploads and downloads the group icon
	 */
	private final GroupIconTransferManager iconTransferManager = new GroupIconTransferManager();

	/**
	 * Constructor
	 *
	 * @param parent IMS service
	 * @param contact Remote contact: the conference focus or factory, or the inviter
	 * @param participants Participants of the group
	 */
	public GroupChatSession(ImsService parent, String contact, ListOfParticipant participants) {
		super(parent, contact);
		this.participants = participants != null ? participants : new ListOfParticipant();
	}

	@Override
	public boolean isGroupChat() {
		return true;
	}

	/**
	 * The group has been joined once the conference session is established
	 */
	@Override
	public boolean isSubscribed() {
		return getDialogPath() != null && getDialogPath().isSessionEstablished();
	}

	@Override
	public ListOfParticipant getConnectedParticipants() {
		return participants;
	}

	/**
	 * Icon of the group, or null
	 */
	public String getIconUrl() {
		return iconUrl;
	}

	/**
	 * Sends the INVITE of a group chat started here: the SDP offer, with the resource list of
	 * the participants to invite when there is one
	 *
	 * @param withResourceList Whether the participants are invited by this INVITE
	 */
	protected void initiateSession(boolean withResourceList) {
		try {
			logger.info("Initiate a new group chat session {%s} as originating", this);

			MsrpConstants.Setup localSetup = createSetupOffer();
			String sdp = generateSdp(localSetup);
			if (withResourceList) {
				getDialogPath().setLocalContent(ChatUtils.buildMultipartContent(sdp,
						ChatUtils.buildResourceList(participants.getList())));
			} else {
				getDialogPath().setLocalContent(sdp);
			}

			SipRequest invite = createInvite();
			if (withResourceList) {
				// The body holds the SDP and the resource list
				invite.setHeader("Content-Type", "multipart/mixed;boundary=" + ChatUtils.MULTIPART_BOUNDARY);
			}
			getAuthenticationAgent().setAuthorizationHeader(invite);
			getDialogPath().setInvite(invite);
			sendInvite(invite);
		} catch (Exception e) {
			logger.error("Session initiation has failed", e);
			handleError(new ChatError(ChatError.SESSION_INITIATION_FAILED, e.getMessage()));
		}
	}

	/**
	 * The focus URI answered in the 200 OK is kept as the ID to rejoin the group
	 */
	@Override
	public void handle200OK(SipResponse response) {
		super.handle200OK(response);
		String focus = response.getContactURI();
		if (focus != null) {
			RichMessaging.getInstance().updateGroupChatRejoinId(getContributionID(), focus);
		}
	}

	/**
	 * Once the session started, the focus is asked for the conference state
	 */
	@Override
	protected void handleSessionStarted() {
		super.handleSessionStarted();
		try {
			SipInterface stack = getDialogPath().getSipStack();
			String focus = getDialogPath().getTarget();
			conferenceSubscription = SipDialogPath.createOriginatingDialogPath(stack, stack.generateCallId(), focus,
					ImsModule.IMS_USER_PROFILE.getPublicAddress(), focus, stack.getServiceRoutePath());
			SipRequest subscribe = SipMessageFactory.createSubscribe(conferenceSubscription, "conference",
					"application/conference-info+xml", CONFERENCE_SUBSCRIPTION_PERIOD);
			int code = getImsService().getImsModule().getSipManager().sendSipMessageAndWait(subscribe).getStatusCode();
			if (code < 200 || code >= 300) {
				logger.warn("Subscription to the conference state has failed: " + code);
			}
		} catch (Exception e) {
			logger.error("Can't subscribe to the conference state", e);
		}
	}

	/**
	 * A NOTIFY of the subscription to the conference state is answered; each participant whose
	 * endpoint is newly connected or disconnected is kept as joined or left and told to the
	 * listeners
	 *
	 * @param notify NOTIFY
	 * @return Whether the NOTIFY belongs to the subscription of this session
	 */
	public boolean receiveConferenceNotification(SipRequest notify) {
		SipDialogPath subscription = conferenceSubscription;
		if (subscription == null || !subscription.getCallId().equals(notify.getCallId())) {
			return false;
		}
		final List<String[]> users = new ArrayList<String[]>();
		try {
			getImsService().getImsModule().getSipManager().sendSipResponse(
					SipMessageFactory.createResponse(notify, subscription.getLocalTag(), 200));
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.newSAXParser().parse(new InputSource(new StringReader(notify.getContent().trim())), new DefaultHandler() {
				private final StringBuilder text = new StringBuilder();

				@Override
				public void startElement(String uri, String localName, String qName, Attributes attributes) {
					text.setLength(0);
					if ("user".equals(localName)) {
						// Entity, display text, endpoint status
						users.add(new String[] {attributes.getValue("entity"), null, null});
					}
				}

				@Override
				public void endElement(String uri, String localName, String qName) {
					if (users.isEmpty()) {
						return;
					}
					if ("display-text".equals(localName)) {
						users.get(users.size() - 1)[1] = text.toString().trim();
					} else if ("status".equals(localName)) {
						users.get(users.size() - 1)[2] = text.toString().trim();
					}
				}

				@Override
				public void characters(char[] ch, int start, int length) {
					text.append(ch, start, length);
				}
			});
		} catch (Exception e) {
			logger.error("Can't read the conference state", e);
		}
		if (conferenceStates.isEmpty()) {
			// A rejoined group goes on from the states it keeps, so that only a change is recorded
			for (Pair<String, Integer> kept : GroupChat.Contact.getGroupChatContactsEvents(
					AndroidFactory.getApplicationContext().getContentResolver(), getContributionID())) {
				conferenceStates.put(kept.first, kept.second == EventLogData.EVENT_JOINED_CHAT ? "connected" : "disconnected");
			}
		}
		String me = SipUtils.extractNumberFromUri(ImsModule.IMS_USER_PROFILE.getPublicUri());
		for (String[] user : users) {
			String number = SipUtils.extractNumberFromUri(user[0]);
			boolean connected = "connected".equals(user[2]);
			if (number == null || number.equals(me) || !connected && !"disconnected".equals(user[2])
					|| user[2].equals(conferenceStates.put(number, user[2]))) {
				continue;
			}
			if (connected) {
				participants.addParticipant(number);
			} else {
				participants.removeParticipant(number);
			}
			int event = connected ? EventLogData.EVENT_JOINED_CHAT : EventLogData.EVENT_LEFT_CHAT;
			GroupChat.Contact.handleEvent(AndroidFactory.getApplicationContext().getContentResolver(), getContributionID(),
					number, event);
			RichMessaging.getInstance().addGroupChatParticipantEvent(getSessionID(), getContributionID(), number, event);
			for (int i = 0; i < getListeners().size(); i++) {
				getListeners().get(i).handleConferenceEvent(user[0], user[1], user[2]);
			}
		}
		return true;
	}

	/**
	 * Invites participants to the conference, one REFER each
	 *
	 * @param contacts Numbers or SIP URIs
	 */
	@Override
	public void addParticipants(final List<String> contacts) {
		new Thread("AddParticipants") {
			@Override
			public void run() {
				List<String> added = new ArrayList<String>();
				for (String contact : contacts) {
					String reason = referParticipant(contact);
					if (reason == null) {
						participants.addParticipant(contact);
						added.add(contact);
					} else {
						for (int i = 0; i < getListeners().size(); i++) {
							getListeners().get(i).handleAddParticipantFailed(contact, reason);
						}
					}
				}
				if (!added.isEmpty()) {
					for (int i = 0; i < getListeners().size(); i++) {
						getListeners().get(i).handleAddParticipantSuccessful(added);
					}
				}
			}
		}.start();
	}

	/**
	 * Sends a REFER inviting one participant, answering a 407 challenge once
	 *
	 * @return null on success, else the reason of the failure
	 */
	private String referParticipant(String contact) {
		try {
			getDialogPath().incrementCseq();
			SipRequest refer = SipMessageFactory.createRefer(getDialogPath(), SipUtils.formatNumberToSipUri(contact));
			getAuthenticationAgent().setAuthorizationHeader(refer);
			SipTransactionContext ctx = getImsService().getImsModule().getSipManager().sendSipMessageAndWait(refer);
			if (ctx.getStatusCode() == 407) {
				getAuthenticationAgent().readProxyAuthenticateHeader(ctx.getSipResponse());
				getDialogPath().incrementCseq();
				refer = SipMessageFactory.createRefer(getDialogPath(), SipUtils.formatNumberToSipUri(contact));
				getAuthenticationAgent().setProxyAuthorizationHeader(refer);
				ctx = getImsService().getImsModule().getSipManager().sendSipMessageAndWait(refer);
			}
			if (ctx.getStatusCode() >= 200 && ctx.getStatusCode() < 300) {
				return null;
			}
			return ctx.getStatusCode() + " " + ctx.getReasonPhrase();
		} catch (Exception e) {
			logger.error("Add participant has failed", e);
			return e.getMessage();
		}
	}

	/**
	 * Changes the subject of the group; an empty subject removes it
	 *
	 * @throws Exception when group data can't be changed or sent
	 */
	public void updateGroupSubject(String subject) throws Exception {
		checkGroupDataAllowed();
		String id = IdGenerator.generateMessageID();
		String request = StringUtils.isEmpty(subject) ? CpmGroupChatDataFactory.createDeleteSubjectRequest(id)
				: CpmGroupChatDataFactory.createSetSubjectRequest(id, subject);
		sendGroupData(id, request);
		setSubject(StringUtils.isEmpty(subject) ? null : subject);
		storeGroupData(true, subject);
	}

	/**
	 * Changes the icon of the group: the file is uploaded and its URL sent; an empty path
	 * removes the icon
	 *
	 * @throws Exception when the icon can't be uploaded or sent
	 */
	public void updateGroupIcon(String iconPath) throws Exception {
		checkGroupDataAllowed();
		String id = IdGenerator.generateMessageID();
		if (StringUtils.isEmpty(iconPath)) {
			sendGroupData(id, CpmGroupChatDataFactory.createDeleteIconRequest(id));
			iconUrl = null;
			storeGroupData(false, null);
			return;
		}
		Uri url = iconTransferManager.upload(iconPath);
		if (url == null) {
			throw new Exception("Group icon upload has failed");
		}
		sendGroupData(id, CpmGroupChatDataFactory.createSetIconRequest(id, url.toString()));
		iconUrl = url.toString();
		storeGroupData(false, iconPath);
	}

	private void checkGroupDataAllowed() throws Exception {
		if (!RcsSettings.getInstance().isGroupChatDataMngAllowed()) {
			throw new Exception("Group data management not allowed");
		}
	}

	private void sendGroupData(String id, String document) throws Exception {
		String cpim = CpimUtils.buildCpimMessage(ImsModule.IMS_USER_PROFILE.getPublicUri(), getRemoteContact(), document,
				CpmGroupChatDataInfoDocument.MIME_TYPE);
		if (!sendDataChunks(id, cpim, CpimMessage.MIME_TYPE, MsrpSession.TypeMsrpChunk.Unknown)) {
			throw new Exception("Group data not sent");
		}
	}

	/**
	 * Keeps the subject or the icon (a local file) of the group where the screens read them, an
	 * empty one removed, and updates the group's thread
	 */
	private void storeGroupData(boolean subject, String value) {
		ContentResolver cr = AndroidFactory.getApplicationContext().getContentResolver();
		String chatId = getContributionID();
		if (subject && StringUtils.isEmpty(value)) {
			GroupChat.Info.Subject.delete(cr, chatId);
		} else if (subject) {
			GroupChat.Info.Subject.insert(cr, chatId, value);
		} else if (StringUtils.isEmpty(value)) {
			GroupChat.Info.Icon.delete(cr, chatId);
		} else {
			GroupChat.Info.Icon.insert(cr, chatId, value);
		}
		RichMessaging.getInstance().updateThread(chatId, true);
	}

	/**
	 * Group data and participants seen in messages are handled here; the rest by the chat
	 */
	@Override
	protected void receiveCpimMessage(String msrpMsgId, CpimMessage cpim) {
		String contentType = cpim.getContentType();
		if (contentType != null && contentType.contains(CpmGroupChatDataInfoDocument.MIME_TYPE)) {
			receiveGroupData(cpim.getMessageContent());
			return;
		}
		String from = cpim.getHeader(CpimMessage.HEADER_FROM);
		if (from != null && !from.contains("anonymous@anonymous.invalid")) {
			String sender = SipUtils.extractUri(from);
			if (participants.addParticipant(sender)) {
				for (int i = 0; i < getListeners().size(); i++) {
					getListeners().get(i).handleConferenceEvent(sender, SipUtils.getDisplayNameFromUri(from), "connected");
				}
			}
		}
		super.receiveCpimMessage(msrpMsgId, cpim);
	}

	/**
	 * A group data request of another participant is applied and answered; a response ends a
	 * change of ours
	 */
	private void receiveGroupData(String xml) {
		byte[] data = xml.getBytes(StringUtils.UTF8);
		try {
			if (xml.contains("<response")) {
				CpmGroupChatDataResponseInfoDocument response = CpmGroupChatDataResponseInfoDocument.Parser.parse(data);
				if (response != null && response.getCode() != 200 && logger.isActivated()) {
					logger.warn("Group data change refused: " + response.getCode() + " " + response.getText());
				}
			} else {
				CpmGroupChatDataRequestInfoDocument request = CpmGroupChatDataRequestInfoDocument.Parser.parse(data);
				if (request == null) {
					return;
				}
				if (request.isSubjectTarget()) {
					setSubject(request.isSetAction() ? request.getSubject() : null);
					storeGroupData(true, getSubject());
				} else if (request.isIconTarget()) {
					if (request.isSetAction() && iconTransferManager.download(request.getIcon())) {
						iconUrl = request.getIcon();
						storeGroupData(false, iconTransferManager.getFilePath());
					} else if (request.isDeleteAction()) {
						iconUrl = null;
						storeGroupData(false, null);
					}
				}
				String id = IdGenerator.generateMessageID();
				sendGroupData(id, CpmGroupChatDataFactory.create200OKResponse(request.getId()));
			}
			for (int i = 0; i < getListeners().size(); i++) {
				getListeners().get(i).handleSessionInfoUpdate();
			}
		} catch (Exception e) {
			logger.error("Can't handle group data", e);
		}
	}

	@Override
	public void closeMediaSession() {
		iconTransferManager.interrupt();
		SipDialogPath subscription = conferenceSubscription;
		conferenceSubscription = null;
		if (subscription != null) {
			try {
				subscription.incrementCseq();
				getImsService().getImsModule().getSipManager().sendSipMessageAndWait(SipMessageFactory.createSubscribe(
						subscription, "conference", "application/conference-info+xml", 0));
			} catch (Exception e) {
				logger.error("Can't end the subscription to the conference state", e);
			}
		}
		super.closeMediaSession();
	}
}

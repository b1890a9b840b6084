package com.brasavik.rcs.core.ims.service.im;

import android.text.TextUtils;

import com.brasavik.rcs.core.CoreException;
import com.brasavik.rcs.core.content.ContentManager;
import com.brasavik.rcs.core.content.MmContent;
import com.brasavik.rcs.core.ims.ImsModule;
import com.brasavik.rcs.core.ims.network.sip.SipMessageFactory;
import com.brasavik.rcs.core.ims.network.sip.SipUtils;
import com.brasavik.rcs.core.ims.protocol.cpim.CpimMessage;
import com.brasavik.rcs.core.ims.protocol.cpim.CpimParser;
import com.brasavik.rcs.core.ims.protocol.cpim.CpimUtils;
import com.brasavik.rcs.core.ims.protocol.imdn.ImdnDocument;
import com.brasavik.rcs.core.ims.protocol.msrp.MsrpSession;
import com.brasavik.rcs.core.ims.protocol.sip.SipRequest;
import com.brasavik.rcs.core.ims.service.ImsService;
import com.brasavik.rcs.core.ims.service.ImsServiceSession;
import com.brasavik.rcs.core.ims.service.im.chat.ChatSession;
import com.brasavik.rcs.core.ims.service.im.chat.ChatUtils;
import com.brasavik.rcs.core.ims.service.im.chat.GroupChatSession;
import com.brasavik.rcs.core.ims.service.im.chat.ListOfParticipant;
import com.brasavik.rcs.core.ims.service.im.chat.OneOneChatSession;
import com.brasavik.rcs.core.ims.service.im.chat.OriginatingAdhocGroupChatSession;
import com.brasavik.rcs.core.ims.service.im.chat.OriginatingOne2OneChatSession;
import com.brasavik.rcs.core.ims.service.im.chat.RejoinGroupChatSession;
import com.brasavik.rcs.core.ims.service.im.chat.RestartGroupChatSession;
import com.brasavik.rcs.core.ims.service.im.chat.TerminatingAdhocGroupChatSession;
import com.brasavik.rcs.core.ims.service.im.chat.TerminatingOne2OneChatSession;
import com.brasavik.rcs.core.ims.service.im.chat.imdn.ImdnManager;
import com.brasavik.rcs.core.ims.service.im.chat.queue.OriginatingQueueOne2OneChatSession;
import com.brasavik.rcs.core.ims.service.im.chat.queue.TerminatingQueueOne2OneChatSession;
import com.brasavik.rcs.core.ims.service.im.chat.revoke.MessageRevokeManager;
import com.brasavik.rcs.core.ims.service.im.chat.revoke.ReconnectionGuardTimerManager;
import com.brasavik.rcs.core.ims.service.im.chat.standfw.TerminatingStoreAndForwardMsgSession;
import com.brasavik.rcs.core.ims.service.im.chat.standfw.TerminatingStoreAndForwardNotifSession;
import com.brasavik.rcs.core.ims.service.im.events.CpmEventsManager;
import com.brasavik.rcs.core.ims.service.im.filetransfer.FileSharingSession;
import com.brasavik.rcs.core.ims.service.im.filetransfer.http.FileTransferHttpInfoDocument;
import com.brasavik.rcs.core.ims.service.im.filetransfer.http.HttpFileTransferSession;
import com.brasavik.rcs.core.ims.service.im.filetransfer.http.OriginatingHttpFileSharingSession;
import com.brasavik.rcs.core.ims.service.im.filetransfer.http.OriginatingHttpGroupFileSharingSession;
import com.brasavik.rcs.core.ims.service.im.filetransfer.http.ResumeUploadGroupFileSharingSession;
import com.brasavik.rcs.core.ims.service.im.filetransfer.http.TerminatingHttpFileSharingSession;
import com.brasavik.rcs.core.ims.service.im.filetransfer.http.TerminatingHttpGroupFileSharingSession;
import com.brasavik.rcs.core.ims.service.im.standalone.StandalonePagerModeManager;
import com.brasavik.rcs.provider.eventlogs.EventLogData;
import com.brasavik.rcs.provider.fthttp.FtHttpDownload;
import com.brasavik.rcs.provider.fthttp.FtHttpResume;
import com.brasavik.rcs.provider.fthttp.FtHttpResumeDaoImpl;
import com.brasavik.rcs.provider.fthttp.FtHttpResumeDownload;
import com.brasavik.rcs.provider.fthttp.FtHttpResumeUpload;
import com.brasavik.rcs.provider.fthttp.FtHttpTransferHelper;
import com.brasavik.rcs.provider.fthttp.FtHttpUpload;
import com.brasavik.rcs.provider.messaging.GroupChatInfo;
import com.brasavik.rcs.provider.messaging.MessageInfo;
import com.brasavik.rcs.provider.messaging.RichMessaging;
import com.brasavik.rcs.provider.settings.RcsSettings;
import com.brasavik.rcs.utils.IdGenerator;
import com.brasavik.rcs.utils.StorageUtils;
import com.brasavik.rcs.utils.StringUtils;
import com.brasavik.rcs.utils.logger.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

/**
 * Instant messaging service: one-to-one and group chats, file transfers through the content
 * server, delivery reports, standalone messages, CPM events and message revocation.
 */
public class InstantMessagingService extends ImsService {

	private final Logger logger = Logger.getLogger(getClass().getName());

	/**
	 * IMDN manager, made again on each start
	 */
	private ImdnManager imdnMgr = null;

	/**
	 * CPM events manager, made again on each start
	 */
	private CpmEventsManager cpmEventsManager = null;

	/**
	 * Standalone (pager mode) messages manager, made again on each start
	 */
	private StandalonePagerModeManager standaloneManager = null;

	private final SmsFallbackManager smsFallbackManager;

	private final MessageRevokeManager messageRevokeManager;

	/**
	 * Holds off reconnections while revocations are on the way
	 */
	private final ReconnectionGuardTimerManager reconnectionGuard;

	/**
	 * Constructor
	 *
	 * @param parent IMS module
	 * @throws CoreException when the service can't be created
	 */
	public InstantMessagingService(ImsModule parent) throws CoreException {
		super(parent, true);
		smsFallbackManager = new SmsFallbackManager(this);
		messageRevokeManager = new MessageRevokeManager(this);
		reconnectionGuard = new ReconnectionGuardTimerManager(this);
	}

	@Override
	public synchronized void start() {
		if (isServiceStarted()) {
			return;
		}
		setServiceStarted(true);

		imdnMgr = new ImdnManager(this);
		imdnMgr.start();
		cpmEventsManager = new CpmEventsManager(this);
		cpmEventsManager.start();
		standaloneManager = new StandalonePagerModeManager(this);
		standaloneManager.start();
		messageRevokeManager.start();
		smsFallbackManager.activate();

		resumeStoredTransfers();
	}

	@Override
	public synchronized void stop() {
		if (!isServiceStarted()) {
			return;
		}
		setServiceStarted(false);

		smsFallbackManager.deactivate();
		messageRevokeManager.stop();
		reconnectionGuard.stopTimer();
		imdnMgr.terminate();
		imdnMgr.interrupt();
		cpmEventsManager.terminate();
		cpmEventsManager.interrupt();
		standaloneManager.terminate();
		standaloneManager.interrupt();
	}

	/**
	 * Running transfers through the content server are paused rather than aborted, so they
	 * resume on the next start
	 */
	@Override
	public void abortAllSessions(int reason) {
		for (FileSharingSession session : getFileTransferSessions()) {
			if (session instanceof HttpFileTransferSession) {
				((HttpFileTransferSession) session).pauseFileTransfer();
				removeSession(session);
			}
		}
		super.abortAllSessions(reason);
	}

	@Override
	public void check() {
	}

	public ImdnManager getImdnManager() {
		return imdnMgr;
	}

	public CpmEventsManager getCpmEventsManager() {
		return cpmEventsManager;
	}

	public SmsFallbackManager getSmsFallbackManager() {
		return smsFallbackManager;
	}

	public MessageRevokeManager getMessageRevokeManager() {
		return messageRevokeManager;
	}

	/**
	 * Resumes the transfers paused when the service stopped
	 */
	private void resumeStoredTransfers() {
		FtHttpResumeDaoImpl dao = FtHttpResumeDaoImpl.getInstance();
		if (dao == null) {
			return;
		}
		for (FtHttpResume resume : dao.queryAll()) {
			try {
				if (resume instanceof FtHttpResumeUpload) {
					resumeUpload((FtHttpResumeUpload) resume);
				} else if (resume instanceof FtHttpResumeDownload) {
					resumeDownload((FtHttpResumeDownload) resume);
				}
			} catch (Exception e) {
				logger.error("Can't resume the transfer " + resume.getFileTransferId(), e);
				dao.delete(resume);
			}
		}
	}

	private void resumeUpload(FtHttpResumeUpload resume) {
		MmContent content = ContentManager.createMmContent(resume.getFilename(), null, resume.getMimetype(), null,
				resume.getSize());
		OriginatingHttpFileSharingSession session;
		if (resume.isGroup()) {
			session = new ResumeUploadGroupFileSharingSession(this, content, resume);
		} else {
			session = new OriginatingHttpFileSharingSession(resume.getFileTransferId(), this, content,
					SipUtils.formatNumberToSipUri(resume.getContact()), resume.getThumbnail(), resume.getChatSessionId(), null);
			session.setSessionID(resume.getSessionId());
			session.getUploadManager().setTid(resume.getTid());
			session.getUploadManager().setAuthenticateHeader(resume.getAuthHeader());
			session.setResumeInfo(resume);
		}
		getImsModule().getCore().getListener().handleOutgoingFileTransferResuming(session, resume.isGroup());
		session.startSession();
	}

	private void resumeDownload(FtHttpResumeDownload resume) {
		FtHttpDownload download = FtHttpTransferHelper.getDownloadInfo(resume.getSessionId());
		if (download == null) {
			FtHttpResumeDaoImpl.getInstance().delete(resume);
			return;
		}
		TerminatingHttpFileSharingSession session = download.isGroupTransfer()
				? new TerminatingHttpGroupFileSharingSession(this, download)
				: new TerminatingHttpFileSharingSession(this, download);
		session.setResumeInfo(resume);
		getImsModule().getCore().getListener().handleIncomingFileTransferResuming(session, download.isGroupTransfer(),
				resume.getChatSessionId(), download.getChatId());
		session.startSession();
	}

	/**
	 * Creates a text message to a contact
	 */
	public InstantMessage createInstantMessage(String number, String text) throws CoreException {
		if (text == null) {
			throw new CoreException("Invalid message text");
		}
		return new InstantMessage(IdGenerator.generateMessageID(), number, text, isDisplayReportRequested(), null);
	}

	/**
	 * Creates a location message to a contact
	 */
	public GeolocMessage createGeolocMessage(String number, GeolocPush geoloc) throws CoreException {
		if (geoloc == null) {
			throw new CoreException("Invalid location");
		}
		return new GeolocMessage(IdGenerator.generateMessageID(), number, geoloc, isDisplayReportRequested(), null);
	}

	private boolean isDisplayReportRequested() {
		return imdnMgr != null && imdnMgr.isActivated() && imdnMgr.isDisplayedNotificationActivated();
	}

	private void checkImSessionAllowed() throws CoreException {
		if (!isServiceStarted()) {
			throw new CoreException("Instant messaging service not started");
		}
		if (!RcsSettings.getInstance().isImSessionSupported()) {
			throw new CoreException("Chat not supported");
		}
	}

	/**
	 * Starts a one-to-one chat
	 *
	 * @param contact Remote contact
	 * @param firstMsg First message, or null
	 * @return Chat session, started
	 */
	public ChatSession initiateOne2OneChatSession(String contact, InstantMessage firstMsg) throws CoreException {
		checkImSessionAllowed();
		logger.info("Initiate 1-1 chat session with " + contact);
		ChatSession session = new OriginatingOne2OneChatSession(this, SipUtils.formatNumberToSipUri(contact), firstMsg);
		session.startSession();
		return session;
	}

	/**
	 * Starts a one-to-one chat that sends the messages queued for the contact
	 *
	 * @param contact Remote contact
	 * @return Chat session, started
	 */
	public ChatSession initiateOne2OneChatSessionFromLocalMessageQueue(String contact) throws CoreException {
		checkImSessionAllowed();
		logger.info("Initiate 1-1 chat session with the messages queued for " + contact);
		ChatSession session = new OriginatingQueueOne2OneChatSession(this, contact, null);
		session.startSession();
		return session;
	}

	/**
	 * Creates a group chat; the caller starts it
	 *
	 * @param contacts Participants
	 * @param subject Subject, or null
	 * @return Chat session
	 */
	public ChatSession initiateAdhocGroupChatSession(List<String> contacts, String subject) throws CoreException {
		checkGroupChatAllowed();
		if (contacts.size() >= RcsSettings.getInstance().getMaxChatParticipants()) {
			throw new CoreException("Too many participants");
		}
		logger.info("Initiate an ad-hoc group chat session with " + contacts);
		return new OriginatingAdhocGroupChatSession(this, RcsSettings.getInstance().getImConferenceUri(), subject,
				new ListOfParticipant(contacts));
	}

	private void checkGroupChatAllowed() throws CoreException {
		if (!isServiceStarted()) {
			throw new CoreException("Instant messaging service not started");
		}
		if (!RcsSettings.getInstance().isImGroupSessionSupported()) {
			throw new CoreException("Group chat not supported");
		}
	}

	/**
	 * Creates a session joining again a group chat that still runs; the caller starts it
	 *
	 * @param chatId Contribution ID of the group
	 * @return Chat session
	 */
	public ChatSession rejoinGroupChatSession(String chatId) throws CoreException {
		checkGroupChatAllowed();
		GroupChatInfo info = RichMessaging.getInstance().getGroupChatInfo(chatId);
		if (info == null) {
			throw new CoreException("Group chat " + chatId + " not found");
		}
		String rejoinId = info.getRejoinId() != null ? info.getRejoinId() : RichMessaging.getInstance().getGroupChatRejoinId(chatId);
		if (TextUtils.isEmpty(rejoinId)) {
			throw new CoreException("No rejoin ID for group chat " + chatId);
		}
		logger.info("Rejoin group chat session " + chatId);
		return new RejoinGroupChatSession(this, rejoinId, info);
	}

	/**
	 * Creates a session starting again a group chat whose conference ended; the caller starts it
	 *
	 * @param chatId Contribution ID of the group
	 * @return Chat session
	 */
	public ChatSession restartGroupChatSession(String chatId) throws CoreException {
		checkGroupChatAllowed();
		GroupChatInfo info = RichMessaging.getInstance().getGroupChatInfo(chatId);
		if (info == null || info.getParticipants().isEmpty()) {
			throw new CoreException("Group chat " + chatId + " can't be restarted");
		}
		logger.info("Restart group chat session " + chatId);
		return new RestartGroupChatSession(this, RcsSettings.getInstance().getImConferenceUri(), info);
	}

	/**
	 * Turns a one-to-one chat into a group chat with the remote and new participants
	 *
	 * @param session One-to-one chat
	 * @param participants New participants
	 */
	public void extendOneOneChatSession(OneOneChatSession session, List<String> participants) {
		List<String> all = new ArrayList<String>(participants);
		all.add(0, session.getRemoteContact());
		try {
			ChatSession group = initiateAdhocGroupChatSession(all, session.getSubject());
			group.startSession();
			getImsModule().getCore().getListener().handleOneOneChatSessionExtended((GroupChatSession) group, session);
		} catch (CoreException e) {
			logger.error("Can't extend the chat to a group", e);
			for (int i = 0; i < session.getListeners().size(); i++) {
				session.getListeners().get(i).handleAddParticipantFailed(participants, e.getMessage());
			}
		}
	}

	/**
	 * Chat sessions
	 */
	public Vector<ChatSession> getImSessions() {
		Vector<ChatSession> result = new Vector<ChatSession>();
		Enumeration<ImsServiceSession> sessions = getSessions();
		while (sessions.hasMoreElements()) {
			ImsServiceSession session = sessions.nextElement();
			if (session instanceof ChatSession) {
				result.add((ChatSession) session);
			}
		}
		return result;
	}

	/**
	 * One-to-one chat sessions with a contact
	 */
	public Vector<ChatSession> getImSessionsWith(String contact) {
		Vector<ChatSession> result = new Vector<ChatSession>();
		for (ChatSession session : getImSessions()) {
			if (!session.isGroupChat() && session.isRemoteContactSession(contact)) {
				result.add(session);
			}
		}
		return result;
	}

	/**
	 * Group chat sessions of a group
	 *
	 * @param chatId Contribution ID of the group
	 */
	public Vector<GroupChatSession> getGroupSessions(String chatId) {
		Vector<GroupChatSession> result = new Vector<GroupChatSession>();
		for (ChatSession session : getImSessions()) {
			if (session instanceof GroupChatSession && chatId.equals(session.getContributionID())) {
				result.add((GroupChatSession) session);
			}
		}
		return result;
	}

	/**
	 * One-to-one chats whose sent messages are watched for revocation
	 */
	public List<OneOneChatSession> getImSessionWithRevocation() {
		List<OneOneChatSession> result = new ArrayList<OneOneChatSession>();
		for (ChatSession session : getImSessions()) {
			if (session instanceof OneOneChatSession && ((OneOneChatSession) session).isRevocationMonitored()) {
				result.add((OneOneChatSession) session);
			}
		}
		return result;
	}

	/**
	 * Asks the recipient to revoke a message it didn't get in time; reconnections are held off
	 * while the revocation is on the way
	 */
	public void requestMessageRevocation(OneOneChatSession session, String msgId) {
		String contact = SipUtils.extractNumberFromUri(session.getRemoteContact());
		if (messageRevokeManager.sendMessageRevokeRequest(contact, msgId, true)) {
			reconnectionGuard.startTimer(RcsSettings.getInstance().getSipTransactionTimeout(), 1);
		}
	}

	/**
	 * File transfer sessions
	 */
	public Vector<FileSharingSession> getFileTransferSessions() {
		Vector<FileSharingSession> result = new Vector<FileSharingSession>();
		Enumeration<ImsServiceSession> sessions = getSessions();
		while (sessions.hasMoreElements()) {
			ImsServiceSession session = sessions.nextElement();
			if (session instanceof FileSharingSession) {
				result.add((FileSharingSession) session);
			}
		}
		return result;
	}

	/**
	 * File transfer sessions with a contact
	 */
	public Vector<FileSharingSession> getFileTransferSessionsWith(String contact) {
		Vector<FileSharingSession> result = new Vector<FileSharingSession>();
		for (FileSharingSession session : getFileTransferSessions()) {
			if (session.isRemoteContactSession(contact)) {
				result.add(session);
			}
		}
		return result;
	}

	private void checkFileTransferAllowed(MmContent content) throws CoreException {
		if (!isServiceStarted()) {
			throw new CoreException("Instant messaging service not started");
		}
		if (!RcsSettings.getInstance().isFileTransferHttpEnabled()) {
			throw new CoreException("File transfer not supported");
		}
		long maxKb = RcsSettings.getInstance().getMaxFileTransferSize();
		if (maxKb > 0 && content.getKbSize() > maxKb) {
			throw new CoreException("File exceeds max size");
		}
	}

	private byte[] createThumbnail(MmContent content, boolean tryAttachThumbnail) {
		if (!tryAttachThumbnail || !RcsSettings.getInstance().isFileTransferThumbnailSupported()) {
			return null;
		}
		return ChatUtils.createFileThumbnail(content.getUrl(), content.getEncoding());
	}

	/**
	 * Sends a file to a contact
	 *
	 * @param msgId ID of the stored message of the file, or empty for a new one
	 * @param contact Remote contact
	 * @param content File
	 * @param tryAttachThumbnail Whether a thumbnail goes with the file
	 * @param chatSessionId ID of the chat session, or null
	 * @param chatId Chat ID, or null
	 * @return Transfer session, started
	 */
	public FileSharingSession initiateFileTransferSession(String msgId, String contact, MmContent content,
			boolean tryAttachThumbnail, String chatSessionId, String chatId) throws CoreException {
		checkFileTransferAllowed(content);
		String fileTransferId = TextUtils.isEmpty(msgId) ? IdGenerator.generateMessageID() : msgId;
		ImsServiceSession chat = chatSessionId != null ? getSession(chatSessionId) : null;
		String contributionId = chat instanceof ChatSession ? ((ChatSession) chat).getContributionID() : null;
		logger.info("Initiate a file transfer session with " + contact);
		FileSharingSession session = new OriginatingHttpFileSharingSession(fileTransferId, this, content,
				SipUtils.formatNumberToSipUri(contact), createThumbnail(content, tryAttachThumbnail), chatSessionId,
				contributionId);
		session.startSession();
		return session;
	}

	/**
	 * Sends a file to a group chat
	 *
	 * @param msgId ID of the stored message of the file, or empty for a new one
	 * @param participants Participants of the group
	 * @param content File
	 * @param tryAttachThumbnail Whether a thumbnail goes with the file
	 * @param chatSessionId ID of the group chat session, or null
	 * @param chatId Contribution ID of the group
	 * @return Transfer session, started
	 */
	public FileSharingSession initiateGroupFileTransferSession(String msgId, List<String> participants, MmContent content,
			boolean tryAttachThumbnail, String chatSessionId, String chatId) throws CoreException {
		checkFileTransferAllowed(content);
		if (participants.size() > RcsSettings.getInstance().getMaxFileTransferOneToManyRecipients()
				&& RcsSettings.getInstance().getMaxFileTransferOneToManyRecipients() > 0) {
			throw new CoreException("Too many recipients");
		}
		String fileTransferId = TextUtils.isEmpty(msgId) ? IdGenerator.generateMessageID() : msgId;
		logger.info("Initiate a group file transfer session in " + chatId);
		FileSharingSession session = new OriginatingHttpGroupFileSharingSession(fileTransferId, this, content, chatId,
				new ListOfParticipant(participants), createThumbnail(content, tryAttachThumbnail), chatSessionId, chatId);
		session.startSession();
		return session;
	}

	/**
	 * Downloads a file whose info was received: the pending transfer is accepted, or a stored
	 * one is started
	 *
	 * @param sessionId ID of the transfer session
	 * @return Transfer session
	 */
	public FileSharingSession downloadHttpFileTransfer(String sessionId) throws CoreException {
		ImsServiceSession existing = getSession(sessionId);
		if (existing instanceof TerminatingHttpFileSharingSession) {
			existing.acceptSession();
			return (FileSharingSession) existing;
		}
		FtHttpDownload download = FtHttpTransferHelper.getDownloadInfo(sessionId);
		if (download == null) {
			throw new CoreException("No file to download for session " + sessionId);
		}
		TerminatingHttpFileSharingSession session = download.isGroupTransfer()
				? new TerminatingHttpGroupFileSharingSession(this, download)
				: new TerminatingHttpFileSharingSession(this, download);
		session.startSession();
		return session;
	}

	/**
	 * Sends again a file whose transfer failed
	 *
	 * @param sessionId ID of the failed transfer session
	 * @return New transfer session, started
	 */
	public FileSharingSession retryHttpFileTransfer(String sessionId) throws CoreException {
		FtHttpUpload upload = FtHttpTransferHelper.getUploadInfo(sessionId);
		if (upload == null) {
			throw new CoreException("No file to send again for session " + sessionId);
		}
		MmContent content = ContentManager.createMmContent(upload.getFileUrl(), upload.getFileName(), upload.getFileType(),
				upload.getSubtype(), upload.getFileSize());
		checkFileTransferAllowed(content);
		byte[] thumbnail = createThumbnail(content, upload.isThumbnail());
		FileSharingSession session;
		if (upload.isGroupTransfer()) {
			GroupChatInfo info = RichMessaging.getInstance().getGroupChatInfo(upload.getChatId());
			ListOfParticipant participants = info != null ? new ListOfParticipant(info.getParticipants()) : new ListOfParticipant();
			session = new OriginatingHttpGroupFileSharingSession(upload.getMsgId(), this, content, upload.getChatId(),
					participants, thumbnail, null, upload.getChatId());
		} else {
			session = new OriginatingHttpFileSharingSession(upload.getMsgId(), this, content,
					SipUtils.formatNumberToSipUri(upload.getContact()), thumbnail, null, null);
		}
		FtHttpTransferHelper.deleteUploadInfo(sessionId);
		session.startSession();
		return session;
	}

	/**
	 * Sends the info of an uploaded file through the chat with the remote: the running chat, or
	 * a new one-to-one chat carrying it as first message
	 *
	 * @param transfer Transfer session
	 * @param info File transfer info document
	 * @return true when it went out
	 */
	public boolean sendFileTransferInfo(HttpFileTransferSession transfer, String info) {
		String msgId = transfer.getFileTransferId();
		String number = SipUtils.extractNumberFromUri(transfer.getRemoteContact());
		FileTransferMessage msg = new FileTransferMessage(msgId, number, info, isDisplayReportRequested(), null);
		ChatSession chat = null;
		if (transfer.isGroupChat()) {
			for (GroupChatSession session : getGroupSessions(transfer.getContributionID())) {
				if (session.getDialogPath().isSessionEstablished()) {
					chat = session;
				}
			}
			if (chat == null) {
				return false;
			}
		} else {
			for (ChatSession session : getImSessionsWith(transfer.getRemoteContact())) {
				if (session.getDialogPath().isSessionEstablished() && !session.isStoreAndForward()) {
					chat = session;
				}
			}
			if (chat == null) {
				try {
					chat = initiateOne2OneChatSession(number, msg);
				} catch (CoreException e) {
					logger.error("Can't start a chat for the file info", e);
					return false;
				}
				getImsModule().getCore().getListener().handleOutgoingFileTransferChatSessionAutoCreated(chat);
				return true;
			}
		}
		return chat.sendDataChunks(msgId, chat.buildCpimMessage(msg), "message/cpim", MsrpSession.TypeMsrpChunk.HttpFileSharing);
	}

	/**
	 * A file info received in a chat: the transfer is recorded for a later download, its
	 * thumbnail fetched, delivery reported when asked, and the invitation handed on
	 *
	 * @param sender Sender
	 * @param chat Chat it came in
	 * @param info File info
	 * @param msgId Message ID
	 * @param disposition Disposition notifications asked for, or null
	 */
	public void receiveHttpFileTransfer(final String sender, final ChatSession chat, final FileTransferHttpInfoDocument info,
			final String msgId, final String disposition) {
		new Thread("ReceiveHttpFileTransfer") {
			@Override
			public void run() {
				TerminatingHttpFileSharingSession session;
				if (chat.isGroupChat()) {
					session = new TerminatingHttpGroupFileSharingSession(InstantMessagingService.this, chat, info, msgId, sender,
							chat.getContributionID(), chat.getParticipants(), new Date());
				} else {
					session = new TerminatingHttpFileSharingSession(InstantMessagingService.this, chat, info, msgId, sender,
							chat.getContributionID(), new Date());
				}
				session.downloadThumbnail();
				FtHttpTransferHelper.insertDownloadInfo(session.getSessionID(), msgId, SipUtils.extractNumberFromUri(sender),
						info, ChatUtils.getIMDNRecordRoute(msgId), SipUtils.getRemoteInstanceID(chat.getDialogPath().getInvite()),
						session.getThumbnail() != null);
				addSession(session);
				if (chat instanceof TerminatingAdhocGroupChatSession) {
					getImsModule().getCore().getListener().handleGroupFileTransferInvitation(session,
							(TerminatingAdhocGroupChatSession) chat);
				} else if (chat instanceof OneOneChatSession) {
					getImsModule().getCore().getListener().handle1to1FileTransferInvitation(session, (OneOneChatSession) chat);
				} else {
					getImsModule().getCore().getListener().handleFileTransferInvitation(session, chat.isGroupChat(),
							chat.isStoreAndForward());
				}
				if (disposition != null && disposition.contains(CpimUtils.DISPOSITION_DELIVERY)) {
					chat.sendMsrpMessageDeliveryStatus(sender, msgId, ImdnDocument.DELIVERY_STATUS_DELIVERED,
							SipUtils.getRemoteInstanceID(chat.getDialogPath().getInvite()));
				}
				// As the app is told: a sticker always, another file as the settings say
				if (StorageUtils.isFileShareAutoAccepted(session.getContent())) {
					session.acceptSession();
				}
			}
		}.start();
	}

	/**
	 * Sends a stored message as a standalone (pager mode) message
	 *
	 * @param contact Remote contact
	 * @param msgId ID of the stored message
	 */
	public void sendStandaloneMessage(String contact, String msgId) throws CoreException {
		MessageInfo info = RichMessaging.getInstance().getMessageInfo(msgId);
		if (info == null || info.getData() == null) {
			throw new CoreException("Message " + msgId + " not found");
		}
		byte[] data = info.getData().getBytes(StringUtils.UTF8);
		MmContent content = new MmContent(info.getName(), data.length, data, info.getMimeType());
		if (!standaloneManager.sendStandaloneMessage(contact, msgId, content)) {
			throw new CoreException("Message " + msgId + " can't be sent standalone");
		}
	}

	/**
	 * An invitation of the service: a group chat from a conference focus, a chat of stored
	 * messages from the store and forward server, or a one-to-one chat. Files come through the
	 * content server, so a file offered over MSRP is refused.
	 *
	 * @param invite INVITE
	 */
	public void receiveInvitation(SipRequest invite) {
		String sdp = invite.getSdpContent();
		if (sdp != null && sdp.contains("file-selector")) {
			logger.info("File transfer over MSRP not supported: reject the invitation");
			sendErrorResponse(invite, 415);
		} else if (ChatUtils.isGroupChatInvitation(invite)) {
			receiveAdhocGroupChatSession(invite);
		} else {
			receiveOne2OneChatSession(invite);
		}
	}

	/**
	 * A one-to-one chat invitation
	 *
	 * @param invite INVITE
	 */
	public void receiveOne2OneChatSession(SipRequest invite) {
		if (!isServiceStarted() || !RcsSettings.getInstance().isImSessionSupported()) {
			sendErrorResponse(invite, 486);
			return;
		}
		String referredBy = invite.getHeader("Referred-By");
		if (referredBy != null) {
			// Stored messages, or stored reports only, from the store and forward server
			String sdp = invite.getSdpContent();
			if (sdp != null && !sdp.contains(InstantMessage.MIME_TYPE)) {
				new TerminatingStoreAndForwardNotifSession(this, invite).startSession();
			} else {
				TerminatingStoreAndForwardMsgSession session = new TerminatingStoreAndForwardMsgSession(this, invite);
				addSession(session);
				getImsModule().getCore().getListener().handleStoreAndForwardMsgSessionInvitation(session);
				session.startSession();
			}
			return;
		}
		String contact = SipUtils.getAssertedIdentity(invite);
		List<String> queued = RichMessaging.getInstance().getSingleChatQueueMessages(contact);
		TerminatingOne2OneChatSession session = (queued != null && !queued.isEmpty())
				? new TerminatingQueueOne2OneChatSession(this, invite)
				: new TerminatingOne2OneChatSession(this, invite);
		// Added before the listener is told, so that the app finds the session it is told of
		addSession(session);
		getImsModule().getCore().getListener().handleOneOneChatSessionInvitation(session);
		session.startSession();
	}

	/**
	 * A group chat invitation from a conference focus
	 *
	 * @param invite INVITE
	 */
	public void receiveAdhocGroupChatSession(SipRequest invite) {
		if (!isServiceStarted() || !RcsSettings.getInstance().isImGroupSessionSupported()) {
			sendErrorResponse(invite, 486);
			return;
		}
		TerminatingAdhocGroupChatSession session = new TerminatingAdhocGroupChatSession(this, invite);
		// Added before the listener is told, so that the app finds the session it is told of
		addSession(session);
		getImsModule().getCore().getListener().handleAdhocGroupChatSessionInvitation(session);
		session.startSession();
	}

	/**
	 * A delivery report received in a SIP MESSAGE
	 *
	 * @param message MESSAGE
	 */
	public void receiveMessageDeliveryStatus(SipRequest message) {
		try {
			getImsModule().getSipManager().sendSipResponse(
					SipMessageFactory.createResponse(message, IdGenerator.getIdentifier(), 200));
		} catch (Exception e) {
			logger.error("Can't send 200 OK response", e);
			return;
		}
		ImdnDocument imdn = CpimUtils.parseCpimDeliveryReport(message.getContent());
		if (imdn == null || imdn.getMsgId() == null || imdn.getStatus() == null) {
			return;
		}
		String contact = SipUtils.extractNumberFromUri(SipUtils.getAssertedIdentity(message));
		MessageInfo info = RichMessaging.getInstance().getMessageInfo(imdn.getMsgId());
		if (info != null && ChatUtils.isFileTransferMessage(info.getMimeType())) {
			getImsModule().getCore().getListener().handleFileDeliveryStatus(imdn.getMsgId(), imdn.getStatus(), contact);
		} else {
			getImsModule().getCore().getListener().handleMessageDeliveryStatus(contact, imdn.getMsgId(), imdn.getStatus());
		}
		for (ChatSession session : getImSessionsWith(contact)) {
			session.handleMessageDeliveryStatus(imdn.getMsgId(), imdn.getStatus(), contact);
		}
	}

	/**
	 * A standalone (pager mode) message: stored as received in the one-to-one chat with the
	 * sender, acknowledged when the sender asked for it, and handed to the listener
	 *
	 * @param message MESSAGE
	 */
	private void receiveStandaloneMessage(SipRequest message) {
		InstantMessage msg;
		boolean added;
		try {
			CpimMessage cpim = new CpimParser(message.getContent()).getCpimMessage();
			msg = ChatUtils.createMessageFromCpim(cpim, IdGenerator.generateMessageID(),
					SipUtils.getAssertedIdentity(message), SipUtils.getDisplayNameFromUri(message.getFrom()));
			if (msg == null) {
				sendErrorResponse(message, 415);
				return;
			}
			// A message already in the history is a retransmission: it is answered again only
			added = RichMessaging.getInstance().addChatMessage(msg, msg.getRemote(), null, true, false,
					EventLogData.STATUS_RECEIVED) != null;
			getImsModule().getSipManager().sendSipResponse(
					SipMessageFactory.createResponse(message, IdGenerator.getIdentifier(), 200));
			String disposition = cpim.getHeader(CpimMessage.HEADER_DISPOSITION_NOTIF);
			if (added && disposition != null && disposition.contains(CpimUtils.DISPOSITION_DELIVERY)) {
				imdnMgr.sendMessageDeliveryStatus(msg.getRemote(), msg.getMessageId(), ImdnDocument.DELIVERY_STATUS_DELIVERED);
			}
		} catch (Exception e) {
			logger.error("Can't receive the standalone message", e);
			return;
		}
		if (added) {
			getImsModule().getCore().getListener().handleStandaloneMessageReceived(msg);
		}
	}

	/**
	 * A SIP MESSAGE of the service: a delivery report, a message revocation, a CPM event or a
	 * standalone message. Other contents are refused.
	 *
	 * @param message MESSAGE
	 */
	public void receiveMessage(SipRequest message) {
		// A standalone message declares the IMDN namespace too: only a report is one
		if (imdnMgr != null && imdnMgr.isImdnService(message)
				&& CpimUtils.parseCpimDeliveryReport(message.getContent()) != null) {
			receiveMessageDeliveryStatus(message);
		} else if (MessageRevokeManager.isMessageRevocationService(message)) {
			messageRevokeManager.receiveRevokeMessage(message);
		} else if (cpmEventsManager != null && cpmEventsManager.isCpmEventService(message)) {
			cpmEventsManager.receiveMessageOneTimeEvent(message);
		} else if (StandalonePagerModeManager.isStandalonePagerModeService(message)) {
			receiveStandaloneMessage(message);
		} else {
			logger.info("Unsupported MESSAGE content " + message.getContentType());
			sendErrorResponse(message, 415);
		}
	}

	/**
	 * A NOTIFY of the service: the conference state of a group chat that subscribed to it; other
	 * subscriptions are not known
	 *
	 * @param notify NOTIFY
	 */
	public void receiveNotification(SipRequest notify) {
		for (ChatSession session : getImSessions()) {
			if (session instanceof GroupChatSession && ((GroupChatSession) session).receiveConferenceNotification(notify)) {
				return;
			}
		}
		logger.info("NOTIFY without subscription: " + notify.getHeader("Event"));
		sendErrorResponse(notify, 481);
	}
}

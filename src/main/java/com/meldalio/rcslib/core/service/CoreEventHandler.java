/*
 * Turns callbacks from the RCS core and the address book into application events, recording many
 * of them in the history providers first. Most handlers take the remote SIP URI, reduce it to a
 * number with SipUtils.extractNumberFromUri, parse it into a PhoneNumber and post an event object
 * through EventBusUtils. Invitations are first written to RichMessaging, RichCall or IPCall, so
 * the stored record exists before any subscriber sees the event. Registration and capability
 * changes also go out as Android broadcasts when an application context is available. Account, SIM
 * and settings changes are passed to CoreDispatcher's static service-control methods.
 */
package com.meldalio.rcslib.core.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import com.brasavik.rcs.addressbook.AddressBookEventListener;
import com.brasavik.rcs.core.Core;
import com.brasavik.rcs.core.CoreListener;
import com.brasavik.rcs.core.content.LiveAudioContent;
import com.brasavik.rcs.core.content.LiveVideoContent;
import com.brasavik.rcs.core.content.MmContent;
import com.brasavik.rcs.core.content.StickerContent;
import com.brasavik.rcs.core.content.VideoContent;
import com.brasavik.rcs.core.ims.ImsError;
import com.brasavik.rcs.core.ims.ImsModule;
import com.brasavik.rcs.core.ims.network.ImsConnectionManager;
import com.brasavik.rcs.core.ims.network.gsm.CallManager;
import com.brasavik.rcs.core.ims.network.sip.SipUtils;
import com.brasavik.rcs.core.ims.service.ImsServiceSession;
import com.brasavik.rcs.core.ims.service.capability.Capabilities;
import com.brasavik.rcs.core.ims.service.capability.CapabilityError;
import com.brasavik.rcs.core.ims.service.ec.EnrichedCallingService;
import com.brasavik.rcs.core.ims.service.ec.callcomposer.CallComposerSession;
import com.brasavik.rcs.core.ims.service.ec.callshare.map.TerminatingSharedMapSession;
import com.brasavik.rcs.core.ims.service.ec.callshare.sketch.TerminatingSharedSketchSession;
import com.brasavik.rcs.core.ims.service.im.InstantMessage;
import com.brasavik.rcs.core.ims.service.im.chat.ChatSession;
import com.brasavik.rcs.core.ims.service.im.chat.GroupChatSession;
import com.brasavik.rcs.core.ims.service.im.chat.OneOneChatSession;
import com.brasavik.rcs.core.ims.service.im.chat.TerminatingAdhocGroupChatSession;
import com.brasavik.rcs.core.ims.service.im.chat.TerminatingOne2OneChatSession;
import com.brasavik.rcs.core.ims.service.im.chat.standfw.TerminatingStoreAndForwardMsgSession;
import com.brasavik.rcs.core.ims.service.im.filetransfer.FileSharingSession;
import com.brasavik.rcs.core.ims.service.im.filetransfer.http.HttpFileTransferSession;
import com.brasavik.rcs.core.ims.service.im.filetransfer.http.TerminatingHttpFileSharingSession;
import com.brasavik.rcs.core.ims.service.ipcall.IPCallStreamingSession;
import com.brasavik.rcs.core.ims.service.presence.pidf.PidfDocument;
import com.brasavik.rcs.core.ims.service.richcall.geoloc.GeolocTransferSession;
import com.brasavik.rcs.core.ims.service.richcall.image.ImageTransferSession;
import com.brasavik.rcs.core.ims.service.richcall.video.VideoStreamingSession;
import com.brasavik.rcs.core.ims.service.sip.GenericSipSession;
import com.brasavik.rcs.core.ims.service.sip.SipInstantMessage;
import com.brasavik.rcs.platform.AndroidFactory;
import com.brasavik.rcs.provider.ec.EnrichedCallLog;
import com.brasavik.rcs.provider.eventlogs.EventLogData;
import com.brasavik.rcs.provider.ipcall.IPCall;
import com.brasavik.rcs.provider.messaging.MessageInfo;
import com.brasavik.rcs.provider.messaging.RichMessaging;
import com.brasavik.rcs.provider.settings.RcsSettings;
import com.brasavik.rcs.provider.sharing.RichCall;
import com.brasavik.rcs.utils.MimeManager;
import com.brasavik.rcs.utils.StorageUtils;
import com.meldalio.rcslib.core.CoreDispatcher;
import com.meldalio.rcslib.core.EventBusUtils;
import com.meldalio.rcslib.core.api.messaging.ChatId;
import com.meldalio.rcslib.core.api.messaging.ChatIdFactory;
import com.meldalio.rcslib.core.capability.CapabilityUpdate;
import com.meldalio.rcslib.core.capability.EmptyEvent;
import com.meldalio.rcslib.core.capability.NumberListResult;
import com.meldalio.rcslib.core.capability.NumberWithCount;
import com.meldalio.rcslib.core.capability.RetryCount;
import com.meldalio.rcslib.core.group.ContentSharingStreamingEvent;
import com.meldalio.rcslib.core.group.FileTransferRecord;
import com.meldalio.rcslib.core.group.GroupRecord;
import com.meldalio.rcslib.core.instantmessage.InstantMessageRecord;
import com.meldalio.rcslib.core.instantmessage.MessageSummary;
import com.meldalio.rcslib.core.event.ipcall.IPCallInvitationEvent;
import com.meldalio.rcslib.core.message.InCallFileTransferEvent;
import com.meldalio.rcslib.core.message.MessageAddress;
import com.meldalio.rcslib.core.message.MessageBody;
import com.meldalio.rcslib.core.message.MessageDetails;
import com.meldalio.rcslib.core.message.MessageHeader;
import com.meldalio.rcslib.core.message.MessageRecipient;
import com.meldalio.rcslib.core.message.MessageSender;
import com.meldalio.rcslib.core.message.MessageTarget;
import com.meldalio.rcslib.core.message.MessageText;
import com.meldalio.rcslib.core.request.NumberRequest;
import com.meldalio.rcslib.core.request.UserConfirmationAckEvent;
import com.meldalio.rcslib.core.request.UserConfirmationRequestEvent;
import com.meldalio.rcslib.core.settings.FlagValue;
import com.meldalio.rcslib.core.subscriber.EmptyRecord;
import com.meldalio.rcslib.core.subscriber.SubscriberRecord;
import com.meldalio.rcslib.core.transfer.ChatEntry;
import com.meldalio.rcslib.core.transfer.ChatInvitationEvent;
import com.meldalio.rcslib.core.transfer.ChatMessageRecord;
import com.meldalio.rcslib.core.transfer.FileTransferInfo;
import com.meldalio.rcslib.core.transfer.FileTransferInvitationEvent;
import com.meldalio.rcslib.core.transfer.IncomingFileTransferResumingEvent;
import com.meldalio.rcslib.core.transfer.NameHolder;
import com.meldalio.rcslib.core.transfer.NameNumberEntry;
import com.meldalio.rcslib.core.transfer.NameNumberRecord;
import com.meldalio.rcslib.core.transfer.NumberNameEntry;
import com.meldalio.rcslib.core.transfer.NumberNameRecord;
import com.meldalio.rcslib.core.transfer.StringNumberRecord;
import com.meldalio.rcslib.core.transfer.TextPair;
import com.meldalio.rcslib.core.transfer.TitleHolder;
import com.meldalio.rcslib.core.telephony.PhoneNumber;
import com.meldalio.rcslib.core.telephony.PhoneNumbers;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import timber.log.Timber;
import kotlin.concurrent.ThreadsKt;
import kotlin.jvm.functions.Function0;

/**
 * Keeps no mutable state of its own. Every handler reads singletons such as Core, RichMessaging,
 * RichCall and RcsSettings at the moment it runs, so it sees the current Core instance, which can
 * be null while the core is not running.
 */
public final class CoreEventHandler implements AddressBookEventListener, CoreListener {

	/**
	 * Set once by the constructor and never null; the handlers below use CoreDispatcher's static
	 * methods rather than this instance.
	 */
	private final CoreDispatcher dispatcher;

	public CoreEventHandler(CoreDispatcher coreDispatcher) {
		// Throws straight away when the dispatcher is null, so a handler is never built without
		// one.
		Intrinsics.checkParameterIsNotNull(coreDispatcher, "dispatcher");
		this.dispatcher = coreDispatcher;
	}

	/**
	 * Shared by the registration-failure and registration-terminated paths, which pass 2 and 0, 1
	 * or 3 respectively. The integer goes to subscribers inside a FlagValue, while the broadcast
	 * carries only a boolean.
	 */
	private static final void sendRegistrationState(int regState) {
		Context context;

		FlagValue flagValue = new FlagValue(regState);
		// Posted with the second argument true, in the same way handleRegistrationSuccessful posts
		// its FlagValue, so both registration paths are delivered alike on the bus.
		EventBusUtils.postEvent(flagValue, true);
		Intent callEvent = new Intent("android.net.rcs.REGISTRATION_CHANGED");
		// Every state routed through this helper is broadcast as registration=false; only
		// handleRegistrationSuccessful broadcasts true.
		boolean registerSuccess = false;
		callEvent.putExtra("registration", registerSuccess);
		// Without an application context the broadcast is skipped, but the bus event above has
		// already been posted.
		context = AndroidFactory.getApplicationContext();
		if (context != null) {
			context.sendBroadcast(callEvent);
		}
	}

	/**
	 * Common path for every incoming file transfer. It first stores the transfer in the message
	 * history, then for a 1-1 transfer that is not store-and-forward it tries to attach the last
	 * enriched call log entry. If a call with the sender is connected, it posts an in-call event,
	 * or nothing at all for a sticker, and returns. In every other case it posts a
	 * FileTransferInvitationEvent for the chat, whether group or single.
	 */
	private static final void processFileTransferInvitation(FileSharingSession fileSharingSession,
			boolean isGroupChat, boolean isStoreAndForward) {

		// Remains null unless the enriched calling service can supply its last call log entry;
		// setCall below is then called with whatever value this ends up holding.
		EnrichedCallLog.LogEntry ecCallLogEntryValid = null;

		Timber.v(
                    "Receive file transfer invitation from "
                    + fileSharingSession.getRemoteContact()
                    + " with msgId " + fileSharingSession.getFileTransferId()
                    , new Object[0]);
		// The bare number is used as the history key, as the single chat ID and for the
		// connected-call check, so all three refer to the same form of the contact.
		String remoteContactNumber =
				SipUtils.extractNumberFromUri(fileSharingSession.getRemoteContact());
		// Only a terminating HTTP session supplies file info and a chat session ID. Any other
		// session passes null for both to the history record and to the invitation event.
		String fileInfo = null;
		String tId = null;
		if (fileSharingSession instanceof TerminatingHttpFileSharingSession) {
			TerminatingHttpFileSharingSession httpSession = (TerminatingHttpFileSharingSession) fileSharingSession;
			fileInfo = httpSession.getFileTransferInfo();
			tId = httpSession.getChatSessionID();
		}

		// A group transfer is stored against the contribution ID and is never considered for call
		// association, even when a call with the sender is connected.
		if (isGroupChat) {
			RichMessaging.getInstance().addIncomingGroupFileTransfer(remoteContactNumber
					, fileSharingSession.getContributionID()
					, fileSharingSession.getSessionID(), fileSharingSession.getFileTransferId()
					, fileSharingSession.getContent(), fileSharingSession.getServerDate()
					, fileSharingSession.getThumbnail(), fileInfo);
		} else {
			RichMessaging.getInstance().addIncomingFileTransfer(remoteContactNumber
					, fileSharingSession.getSessionID(), fileSharingSession.getFileTransferId()
					, fileSharingSession.getContent(), fileSharingSession.getServerDate()
					, fileSharingSession.getThumbnail(), fileInfo);
			// Store-and-forward transfers are delivered later, so they are not linked to any call
			// that happens to be active now.
			if (!isStoreAndForward) {
				Core core = Core.getInstance();
				if (core != null) {
					ImsModule imsModule = core.getImsModule();
					if (imsModule != null) {
						CallManager callManagerVo = imsModule.getCallManager();
						// Call association only happens while a call with exactly this number is
						// connected; otherwise the transfer is stored without a call.
						if (callManagerVo != null && callManagerVo
								.isCallConnectedWith(remoteContactNumber)) {
							Core ecCore = Core.getInstance();
							if (ecCore != null) {
								EnrichedCallingService enrichedCallingService = ecCore
										.getEnrichedCallingService();
								// The last entry is read only when the service reports it valid
								// for this number, so a stale entry from an earlier call with
								// someone else is not attached.
								if (enrichedCallingService != null && enrichedCallingService
										.isLastCallLogEntryValid(remoteContactNumber)) {
									Core lastEntryCore = Core.getInstance();
									if (lastEntryCore != null) {
										EnrichedCallingService lastEntryService = lastEntryCore
												.getEnrichedCallingService();
										if (lastEntryService != null) {
											ecCallLogEntryValid = lastEntryService.getLastCallLogEntry();
										}
									}
									// If the third Core lookup returns null, the session receives
									// a null call here rather than being skipped.
									fileSharingSession.setCall(ecCallLogEntryValid);
								} else {
									// Reached when the number has no valid last call log entry;
									// the transfer keeps no call, but it is still reported below.
									Timber.w("Unable to assign call to file sharing session");
								}
							} else {
								// Reached when Core has disappeared between the two lookups; the
								// transfer is still reported below without a call.
								Timber.w("Unable to assign call to file sharing session");
							}
						}
					}
				}
			}
		}

		// A 1-1 transfer received during a connected call is reported as an in-call event
		if (!isGroupChat && !isStoreAndForward) {
			// Repeats the Core, ImsModule and CallManager lookup from above. If any link is null,
			// or no call is connected, the transfer falls through to the normal invitation event.
			Core core = Core.getInstance();
			if (core != null) {
				ImsModule imsModule = core.getImsModule();
				if (imsModule != null) {
					CallManager callManagerVo = imsModule.getCallManager();
					if (callManagerVo != null && callManagerVo
							.isCallConnectedWith(remoteContactNumber)) {
						Timber.v("Received an in-call file sharing.", new Object[0]);
						MmContent stickerCheckContent = fileSharingSession.getContent();
						Intrinsics.checkExpressionValueIsNotNull(stickerCheckContent, "session.content");
						// A sticker arriving during a call is stored in history above but produces
						// no event, neither in-call nor regular.
						if (StickerContent.isStickerSubtype(stickerCheckContent.getSubType())) {
							return;
						}
						PhoneNumber number = PhoneNumber.parse(remoteContactNumber);
						String remoteDisplayName = fileSharingSession.getRemoteDisplayName();
						String sessionID = fileSharingSession.getSessionID();
						// A session without a server date reports time 0 rather than the local
						// time, so subscribers must treat 0 as unknown.
						long serverTime;
						if (fileSharingSession.getServerDate() != null) {
							Date serverDate = fileSharingSession.getServerDate();
							Intrinsics.checkExpressionValueIsNotNull(serverDate, "session.serverDate");
							serverTime = serverDate.getTime();
						} else {
							serverTime = 0L;
						}
						// Content is read again before each field and checked each time. A session
						// without content throws here, after the history record has already been
						// written.
						MmContent inCallContent = fileSharingSession.getContent();
						Intrinsics.checkExpressionValueIsNotNull(inCallContent, "session.content");
						String inCallName = inCallContent.getName();
						inCallContent = fileSharingSession.getContent();
						Intrinsics.checkExpressionValueIsNotNull(inCallContent, "session.content");
						String inCallEncoding = inCallContent.getEncoding();
						inCallContent = fileSharingSession.getContent();
						Intrinsics.checkExpressionValueIsNotNull(inCallContent, "session.content");
						String inCallSubType = inCallContent.getSubType();
						inCallContent = fileSharingSession.getContent();
						Intrinsics.checkExpressionValueIsNotNull(inCallContent, "session.content");
						long inCallSize = inCallContent.getSize();
						byte[] inCallThumbnail = fileSharingSession.getThumbnail();
						InCallFileTransferEvent inCallEvent =
								new InCallFileTransferEvent(number,
										remoteDisplayName, sessionID, serverTime, inCallName, inCallEncoding,
										inCallSubType, inCallSize, inCallThumbnail);
						// Posting the in-call event and returning means the same transfer is never
						// announced both inside and outside the call.
						EventBusUtils.postEvent(inCallEvent);
						return;
					}
				}
			}
		}


		// A group transfer is addressed by its contribution ID and a single transfer by the
		// sender's number, which matches the keys used when storing it above.
		ChatId chatId;
		if (isGroupChat) {
			chatId = ChatIdFactory.groupChatId(fileSharingSession.getContributionID());
		} else {
			chatId = ChatIdFactory.singleChatId(remoteContactNumber);
		}
		PhoneNumber contact = PhoneNumber.parse(remoteContactNumber);
		String displayName = fileSharingSession.getRemoteDisplayName();
		String sessionId = fileSharingSession.getSessionID();
		// Auto-acceptance is decided from the content alone by StorageUtils, independent of the
		// chat or group auto-accept settings.
		boolean autoAccepted = StorageUtils.isFileShareAutoAccepted(fileSharingSession.getContent());

		// Same fallback as the in-call branch: time 0 when the server gave no date.
		long time;
		if (fileSharingSession.getServerDate() != null) {
			Date serverDate = fileSharingSession.getServerDate();
			Intrinsics.checkExpressionValueIsNotNull(serverDate, "session.serverDate");
			time = serverDate.getTime();
		} else {
			time = 0L;
		}

		MmContent content = fileSharingSession.getContent();
		Intrinsics.checkExpressionValueIsNotNull(content, "session.content");
		String name = content.getName();
		content = fileSharingSession.getContent();
		Intrinsics.checkExpressionValueIsNotNull(content, "session.content");
		String encoding = content.getEncoding();
		content = fileSharingSession.getContent();
		Intrinsics.checkExpressionValueIsNotNull(content, "session.content");
		String subType = content.getSubType();
		content = fileSharingSession.getContent();
		Intrinsics.checkExpressionValueIsNotNull(content, "session.content");
		long size = content.getSize();
		byte[] thumbnail = fileSharingSession.getThumbnail();
		// tId is the HTTP chat session ID captured above, or null for other session types.
		FileTransferInvitationEvent invitationEvent =
				new FileTransferInvitationEvent(chatId, contact, displayName, sessionId, autoAccepted, tId,
                        time, name, encoding, subType,
						size, thumbnail);
		EventBusUtils.postEvent(invitationEvent);
	}

	/**
	 * Records the chat session before the transfer, so the history holds the conversation before
	 * the file entry is added to it. The group and store-and-forward flags are taken from the chat
	 * session rather than from the file session.
	 */
	public void handle1to1FileTransferInvitation(FileSharingSession fileSharingSession,
			OneOneChatSession oneOneChatSession) {

		Intrinsics.checkParameterIsNotNull(fileSharingSession, "session");
		Intrinsics.checkParameterIsNotNull(oneOneChatSession, "chatSession");
		Timber.v(
				"Handle event file transfer invitation from an existing 1-1 chat session"
				, new Object[0]);
		this.handleIncomingFileTransferChatSessionAutoCreated(oneOneChatSession);
		processFileTransferInvitation(fileSharingSession, oneOneChatSession.isGroupChat(), oneOneChatSession.isStoreAndForward());

	}

	/**
	 * Starts the services with the arguments false and 3 as soon as an account is added; no other
	 * handler here uses that call.
	 */
	public void handleAccountAdded() {
		Timber.d("Account added, launch RCS service");
		CoreDispatcher.startServices(false, 3);
	}

	/**
	 * Stops the core services immediately on an account change; nothing in this handler restarts
	 * them.
	 */
	public void handleAccountHasChanged() {
		CoreDispatcher.stopCoreServicesNow();
	}

	/**
	 * Only signals that the address book changed; the event carries no data, so subscribers must
	 * reload whatever they need.
	 */
	public void handleAddressBookHasChanged() {
		EmptyRecord event = new EmptyRecord();
		EventBusUtils.postEvent(event);
	}

	/**
	 * Stores the session in history and then announces it. Auto-acceptance follows the group chat
	 * setting, and the event has no first message and is never marked store-and-forward.
	 */
	public void handleAdhocGroupChatSessionInvitation(
			TerminatingAdhocGroupChatSession adhSession) {
		Intrinsics.checkParameterIsNotNull(adhSession, "session");
		Timber.v("Handle event receive ad-hoc group chat session invitation", new Object[0]);
		String remoteContactNumber = SipUtils.extractNumberFromUri(adhSession.getRemoteContact());
		RichMessaging.getInstance().addIncomingChatSession(adhSession);
		ChatId chatId = ChatIdFactory.groupChatId(adhSession.getContributionID());
		PhoneNumber contact = PhoneNumber.parse(remoteContactNumber);
		String displayName = adhSession.getRemoteDisplayName();
		String sessionId = adhSession.getSessionID();
		RcsSettings settings = RcsSettings.getInstance();
		Intrinsics.checkExpressionValueIsNotNull(settings, "RcsSettings.getInstance()");
		boolean isAutoAccepted = settings.isGroupChatAutoAccepted();
		String replacedSessionId = adhSession.getReplacedSessionId();
		String sessionSubject = adhSession.getSubject();
		// Group invitations carry no first message; only the 1-1 and standalone paths pass one.
		InstantMessage firstMessage = null;
		ChatInvitationEvent inviteEvt = new ChatInvitationEvent(chatId, contact, displayName, sessionId,
				isAutoAccepted, replacedSessionId, firstMessage, sessionSubject, false);
		EventBusUtils.postEvent(inviteEvt);
	}

	/**
	 * Converts the contact URI to a number and forwards the delivery status unchanged as a
	 * MessageDetails event. Nothing is written to history.
	 */
	public void handleCallComposerDeliveryStatus(String contactNumber, String sessionId,
			String status) {
		Intrinsics.checkParameterIsNotNull(contactNumber, "contact");
		Intrinsics.checkParameterIsNotNull(sessionId, "sessionId");
		Intrinsics.checkParameterIsNotNull(status, "status");
		Timber.v(
				"Handle call composer delivery status from " + contactNumber + " with sessionId " +
						sessionId + " and status " + status,
				new Object[0]);
		String remoteContactNumber = SipUtils.extractNumberFromUri(contactNumber);
		MessageDetails msgDetailsEvt = new MessageDetails( PhoneNumber.parse(remoteContactNumber),
				sessionId, status);
		EventBusUtils.postEvent(msgDetailsEvt);
	}

	/**
	 * Forwards call composer info as a MessageSender event keyed by number and session ID; nothing
	 * is stored.
	 */
	public void handleCallComposerInfoReceived(String contact, String sessionId) {
		Intrinsics.checkParameterIsNotNull(contact, "contact");
		Intrinsics.checkParameterIsNotNull(sessionId, "sessionId");
		Timber.v(
				"Handle call composer received info from " + contact + " with sessionId " +
						sessionId, new Object[0]);
		String remoteContactNumber = SipUtils.extractNumberFromUri(contact);
		MessageSender sender = new MessageSender( PhoneNumber.parse(remoteContactNumber),
				sessionId);
		EventBusUtils.postEvent(sender);
	}

	/**
	 * Accepts any IMS session but acts only on a CallComposerSession. A null session or any other
	 * type is logged and dropped without posting an event.
	 */
	public void handleCallComposerSessionDataCompleted(ImsServiceSession<?> session) {
		Timber.v("Handle event receive (EC) call composer session data completed",
				new Object[0]);
		String remoteContactNumber;
		MessageHeader event;
		if (session == null || !(session instanceof CallComposerSession)) {
			Timber.w("Error on notify for call composer session data completed. Invalid session!");
			return;
		}
		remoteContactNumber = SipUtils.extractNumberFromUri(
				((CallComposerSession) session).getRemoteContact());
		event = new MessageHeader( PhoneNumber.parse(remoteContactNumber),
				((CallComposerSession) session).getSessionID());
		EventBusUtils.postEvent(event);
	}

	/**
	 * Records the invitation in RichCall with the type value 107, no content and 0 as the last
	 * argument. The posted event carries only the session ID, so subscribers must look the contact
	 * up through the session.
	 */
	public  void handleCallComposerSessionInvitation(ImsServiceSession<?> session) {
		Intrinsics.checkParameterIsNotNull(session, "session");
		Timber.v("Handle event receive (EC) call composer session invitation", new Object[0]);
		String remoteContactNumber = SipUtils.extractNumberFromUri(session.getRemoteContact());
		RichCall.getInstance().addCall(remoteContactNumber, session.getSessionID(),
				107, (MmContent) null, 0);
		MessageBody msgBody = new MessageBody( session.getSessionID());
		EventBusUtils.postEvent(msgBody);
	}

	/**
	 * Logged in RichCall with the same type value 8 that the sketch, streaming and transfer
	 * invitations use. Unlike the call composer event, this one carries the number as well as the
	 * session ID.
	 */
	public  void handleCallSharedMapSessionInvitation(TerminatingSharedMapSession session) {
		Intrinsics.checkParameterIsNotNull(session, "session");
		Timber.v("Handle event receive (EC) call shared map session invitation.", new Object[0]);
		String remoteContactNumber = SipUtils.extractNumberFromUri(session.getRemoteContact());
		RichCall.getInstance().addCall(remoteContactNumber, session.getSessionID(),
				8, (MmContent) null, 0);
		MessageRecipient msgRecipient = new MessageRecipient( PhoneNumber.parse(remoteContactNumber),
				session.getSessionID());
		EventBusUtils.postEvent(msgRecipient);
	}

	/**
	 * Follows the same steps as the shared map invitation but posts a MessageTarget event, which
	 * is how subscribers tell sketch from map.
	 */
	public  void handleCallSharedSketchSessionInvitation(
			TerminatingSharedSketchSession session) {
		Intrinsics.checkParameterIsNotNull(session, "session");
		Timber.v("Handle event receive (EC) call shared sketch session invitation.",
				new Object[0]);
		String remoteContactNumber = SipUtils.extractNumberFromUri(session.getRemoteContact());
		RichCall.getInstance().addCall(remoteContactNumber, session.getSessionID(),
				8, (MmContent) null, 0);
		MessageTarget mMessageTarget = new MessageTarget( PhoneNumber.parse(remoteContactNumber),
				session.getSessionID());
		EventBusUtils.postEvent(mMessageTarget);
	}

	/**
	 * Counterpart of handleCallComposerInfoReceived for unanswered calls, posted as a
	 * MessageAddress event.
	 */
	public  void handleCallUnansweredInfoReceived(String contactNumber, String sessionId) {
		Intrinsics.checkParameterIsNotNull(contactNumber, "contact");
		Intrinsics.checkParameterIsNotNull(sessionId, "sessionId");
		Timber.v(
				"Handle call unanswered received info from " + contactNumber + " with sessionId " +
						sessionId, new Object[0]);
		String remoteContactNumber = SipUtils.extractNumberFromUri(contactNumber);
		MessageAddress msgAddress = new MessageAddress(PhoneNumber.parse(remoteContactNumber),
				sessionId);
		EventBusUtils.postEvent(msgAddress);
	}

	/**
	 * Recorded in RichCall with the type value 109 and announced by session ID only, like the call
	 * composer invitation.
	 */
	public   void handleCallUnansweredSessionInvitation(ImsServiceSession<?> session) {
		Intrinsics.checkParameterIsNotNull(session, "session");
		Timber.v("Handle event receive (EC) call unanswered session invitation", new Object[0]);
		String remoteContactNumber = SipUtils.extractNumberFromUri(session.getRemoteContact());
		RichCall.getInstance().addCall(remoteContactNumber, session.getSessionID(),
				109, (MmContent) null, 0);
		MessageText  msg = new MessageText(session.getSessionID());
		EventBusUtils.postEvent(msg);
	}

	/**
	 * Sends each capability update twice: as a CapabilityUpdate on the bus and as a
	 * CAPABILITIES_CHANGED broadcast. The broadcast has one boolean extra per feature, plus the
	 * list of extensions.
	 */
	public  void handleCapabilitiesNotification(String contactNumber, Capabilities capabilities) {
		Context context;
		Intrinsics.checkParameterIsNotNull(contactNumber, "contact");
		Intrinsics.checkParameterIsNotNull(capabilities, "capabilities");
		Timber.v("Handle capabilities update notification for " + contactNumber + " (" +
				capabilities + ")", new Object[0]);
		String remoteContactNumber = SipUtils.extractNumberFromUri(contactNumber);
		CapabilityUpdate capabilitySessionEvent =
				new CapabilityUpdate( PhoneNumber.parse(remoteContactNumber),
				capabilities);
		EventBusUtils.postEvent(capabilitySessionEvent);
		Intent callEvent = new Intent("android.net.rcs.CAPABILITIES_CHANGED");
		callEvent.putExtra("contact", remoteContactNumber);
		// One local variable is reused for every flag; each putExtra copies the current value into
		// the intent, so reassigning it afterwards does not change extras already added.
		boolean intentVal = capabilities.isImSessionSupported();
		callEvent.putExtra("chat", intentVal);
		intentVal = capabilities.isFileTransferSupported();
		callEvent.putExtra("filetransfer", intentVal);
		intentVal = capabilities.isFileTransferSmsSupported();
		callEvent.putExtra("filetransfersms", intentVal);
		intentVal = capabilities.isImageSharingSupported();
		callEvent.putExtra("imageshare", intentVal);
		intentVal = capabilities.isVideoSharingSupported();
		callEvent.putExtra("videoshare", intentVal);
		intentVal = capabilities.isGeolocationPushSupported();
		callEvent.putExtra("geolocpush", intentVal);
		intentVal = capabilities.isGeolocationPushSmsSupported();
		callEvent.putExtra("geosmspush", intentVal);
		intentVal = capabilities.isCsVideoSupported();
		callEvent.putExtra("csvideo", intentVal);
		intentVal = capabilities.isPresenceDiscoverySupported();
		callEvent.putExtra("presencediscovery",
				intentVal);
		intentVal = capabilities.isSocialPresenceSupported();
		callEvent.putExtra("socialpresence", intentVal);
		intentVal = capabilities.isIPVoiceCallSupported();
		callEvent.putExtra("ipvoicecall", intentVal);
		intentVal = capabilities.isIPVideoCallSupported();
		callEvent.putExtra("ipvideocall", intentVal);
		// Copied into an ArrayList because putStringArrayListExtra only accepts an ArrayList,
		// whatever collection type the capabilities return.
		ArrayList<String> extensions = new ArrayList<>(capabilities.getSupportedExtensions());
		callEvent.putStringArrayListExtra("extensions",
				extensions);
		// Without an application context only the bus event is delivered.
		context = AndroidFactory.getApplicationContext();
		if (context != null) {
			context.sendBroadcast(callEvent);
		}
	}

	/**
	 * Posts an empty marker event; subscribers learn only that a polling round was skipped.
	 */
	public  void handleCapabilitiesPollingSkipped() {
		Timber.v("Notify the capabilities polling is skipped.", new Object[0]);
		EmptyEvent emptyEvent = new EmptyEvent();
		EventBusUtils.postEvent(emptyEvent);
	}

	/**
	 * Converts each URI to a bare number and posts them together with the isFirst flag. For a null
	 * or empty list nothing is posted, so subscribers never receive an empty polling event.
	 */
	public void handleCapabilitiesPollingStarted(List<String> numbers, boolean isFirst) {
		List<String> contacts;
		if (numbers != null && !numbers.isEmpty()) {
			contacts = new ArrayList<>();
			for (String number : numbers) {
				contacts.add(SipUtils.extractNumberFromUri(number));
			}
			Timber.v(
					"Notify the capabilities polling for " + contacts.size() + " contacts.",
					new Object[0]);
			NumberListResult numberArray =
					new NumberListResult(PhoneNumbers
							.toPhoneNumberArray(contacts),
							isFirst);
			EventBusUtils.postEvent(numberArray);
			return;
		}
		Timber.v("No need to send notification. No contacts present.", new Object[0]);
	}

	/**
	 * Passes the retry interval through unchanged as a RetryCount event.
	 */
	public void handleCapabilitiesPollingStarting(int retryInterval) {
		RetryCount event = new RetryCount(retryInterval);
		EventBusUtils.postEvent(event);
	}

	/**
	 * Only the error code from the CapabilityError reaches subscribers, paired with the contact
	 * number.
	 */
	public void handleCapabilityErrorNotification(String contactNumber,
			CapabilityError capError) {
		Intrinsics.checkParameterIsNotNull(contactNumber, "contact");
		Intrinsics.checkParameterIsNotNull(capError, "capabilityError");
		Timber.v(
				"Handle capability error notification for " + contactNumber + " (" + capError
						.getErrorCode() + ")", new Object[0]);
		String remoteContactNumber = SipUtils.extractNumberFromUri(contactNumber);
		NumberWithCount numberCapability =
				new NumberWithCount(PhoneNumber.parse(remoteContactNumber), capError
						.getErrorCode());
		EventBusUtils.postEvent(numberCapability);
	}

	/**
	 * Casts the session content to VideoContent, so content of any other type throws a
	 * ClassCastException here before anything is recorded.
	 */
	public  void handleContentSharingStreamingInvitation(VideoStreamingSession videoSession) {
		Intrinsics.checkParameterIsNotNull(videoSession, "session");
		Timber.v("Handle event content sharing streaming invitation", new Object[0]);
		String remoteContactNumber = SipUtils.extractNumberFromUri(videoSession.getRemoteContact());
		VideoContent videoContent = (VideoContent)videoSession.getContent();
		// The call is stored even when the content is null; only the event shape depends on the
		// content.
		RichCall.getInstance().addCall(remoteContactNumber, videoSession.getSessionID(),
				8, videoContent, 0);
		ContentSharingStreamingEvent streamingEvt;
		// With content, the event also carries the encoding, width and height; without it, only
		// the contact, display name and session ID.
		if (videoContent != null) {
			streamingEvt = new ContentSharingStreamingEvent(PhoneNumber.parse(remoteContactNumber), videoSession
					.getRemoteDisplayName(), videoSession.getSessionID(), videoContent
					.getEncoding(), videoContent.getWidth(), videoContent.getHeight());
		} else {
			streamingEvt = new ContentSharingStreamingEvent(PhoneNumber.parse(remoteContactNumber), videoSession
					.getRemoteDisplayName(), videoSession.getSessionID());
		}

		EventBusUtils.postEvent(streamingEvt);
	}

	/**
	 * Geolocation sharing is recorded with the type value 8 and its content, and is announced as a
	 * GroupRecord without any content details.
	 */
	public  void handleContentSharingTransferInvitation(GeolocTransferSession geoSession) {
		Intrinsics.checkParameterIsNotNull(geoSession, "session");
		Timber.v("Handle event content sharing transfer invitation", new Object[0]);
		String remoteContactNumber = SipUtils.extractNumberFromUri(geoSession.getRemoteContact());
		RichCall.getInstance().addCall(remoteContactNumber, geoSession.getSessionID(),
				8, geoSession.getContent(), 0);
		GroupRecord groupEvt = new GroupRecord(PhoneNumber.parse(remoteContactNumber), geoSession
				.getRemoteDisplayName(), geoSession.getSessionID());
		EventBusUtils.postEvent(groupEvt);
	}

	/**
	 * Image sharing is recorded with its content. The FileTransferRecord includes name, encoding
	 * and size only when the session has content, while the thumbnail is passed in both forms.
	 */
	public  void handleContentSharingTransferInvitation(ImageTransferSession imgSession) {
		Intrinsics.checkParameterIsNotNull(imgSession, "session");
		Timber.v("Handle event content sharing transfer invitation", new Object[0]);
		String remoteContactNumber = SipUtils.extractNumberFromUri(imgSession.getRemoteContact());
		RichCall.getInstance().addCall(remoteContactNumber, imgSession.getSessionID(),
				8, imgSession.getContent(), 0);
		FileTransferRecord fileTransferRecord;

		if (imgSession.getContent() != null) {
			PhoneNumber number = PhoneNumber.parse(remoteContactNumber);
			String remoteDisplayName = imgSession.getRemoteDisplayName();
			String sessionID = imgSession.getSessionID();
			MmContent content = imgSession.getContent();
			// Content is re-read on every access. If it became null between reads, a
			// NullPointerException is thrown here instead of falling back to the shorter record.
			if (content == null) {
				Intrinsics.throwNpe();
			}
			Intrinsics.checkExpressionValueIsNotNull(content, "session.content!!");
			String psName = content.getName();
			content = imgSession.getContent();
			if (content == null) {
				Intrinsics.throwNpe();
			}
			Intrinsics.checkExpressionValueIsNotNull(content, "session.content!!");
			String encoding = content.getEncoding();
			content = imgSession.getContent();
			if (content == null) {
				Intrinsics.throwNpe();
			}
			Intrinsics.checkExpressionValueIsNotNull(content, "session.content!!");
			long size = content.getSize();
			byte[] thumbnail = imgSession.getThumbnail();
			fileTransferRecord = new FileTransferRecord(number, remoteDisplayName, sessionID, psName, encoding, size, thumbnail);
		} else {
			PhoneNumber number = PhoneNumber.parse(remoteContactNumber);
			String remoteDisplayName = imgSession.getRemoteDisplayName();
			String sessionId = imgSession.getSessionID();
			byte[] thumbnail = imgSession.getThumbnail();
			fileTransferRecord = new FileTransferRecord(number, remoteDisplayName, sessionId, thumbnail);
		}

		EventBusUtils.postEvent(fileTransferRecord);
	}

	/**
	 * Core start needs no action here; registration events announce availability instead.
	 */
	public  void handleCoreLayerStarted() {}

	/**
	 * Core stop needs no action here either; the registration-terminated handler reports loss of
	 * service.
	 */
	public  void handleCoreLayerStopped() {}

	public  void handleCoreSettingsReset() {
		// Resets the account and hands CoreDispatcher a SettingsResetLauncher bound to this
		// handler as the callback to run afterwards.
		CoreDispatcher.resetAccount((Function0) (new SettingsResetLauncher(this)));
	}

	/**
	 * File delivery reports go through the chat message path, so they share the same ordering
	 * rules; note that the arguments are reordered to contact, msgId, status.
	 */
	public  void handleFileDeliveryStatus(String msgId, String status, String contact) {
		Intrinsics.checkParameterIsNotNull(msgId, "msgId");
		Intrinsics.checkParameterIsNotNull(status, "status");
		Intrinsics.checkParameterIsNotNull(contact, "contact");
		Timber.v("Handle file delivery status: msgId=" + msgId + " status=" + status + " contact=" + contact, new Object[0]);
		this.handleMessageDeliveryStatus(contact, msgId, status);
	}


	/**
	 * Directly reported transfers carry their own group and store-and-forward flags; no chat
	 * session is recorded first, unlike in the 1-1 and group entry points.
	 */
	public  void handleFileTransferInvitation(FileSharingSession fileSession,
			boolean isGroupChatSession, boolean isStoreAndForward) {

		Intrinsics.checkParameterIsNotNull(fileSession, "session");
		Timber.v("Handle event file transfer invitation", new Object[0]);
		processFileTransferInvitation(fileSession, isGroupChatSession, isStoreAndForward);
	}


	/**
	 * Writes a rejected entry to history, choosing the vCard form when the encoding is a vCard
	 * type, and then posts a normal invitation event. That event is never auto-accepted and has no
	 * HTTP chat session ID.
	 */
	public  void handleFileTransferRejected(FileSharingSession fileShareSession) {
		Intrinsics.checkParameterIsNotNull(fileShareSession, "session");
		Timber.v("Handle event file transfer rejected outside an existing session",
				new Object[0]);
		boolean isGroupChat = fileShareSession.isGroupChat();
		String remoteContactNumber =
				SipUtils.extractNumberFromUri(fileShareSession.getRemoteContact());
		MmContent content = fileShareSession.getContent();
		Intrinsics.checkExpressionValueIsNotNull(content, "session.content");
		if (MimeManager.isVCardType(content.getEncoding())) {
			RichMessaging.getInstance().addRejectedIncomingVCardTransfer(remoteContactNumber,
					fileShareSession.getSessionID(), fileShareSession.getChatId(), isGroupChat,
					fileShareSession.getContent(), fileShareSession.getServerDate());
		} else {
			RichMessaging.getInstance().addRejectedIncomingFileTransfer(remoteContactNumber,
					fileShareSession.getSessionID(), fileShareSession.getChatId(), isGroupChat,
					fileShareSession.getContent(), fileShareSession.getServerDate());
		}

		// The group chat ID comes from the contribution ID, even though the history record above
		// was keyed by the session's chat ID.
		ChatId chatId = null;
		if (isGroupChat) {
			chatId = ChatIdFactory.groupChatId(fileShareSession.getContributionID());
		} else {
			chatId = ChatIdFactory.singleChatId(remoteContactNumber);
		}
		PhoneNumber contact = PhoneNumber.parse(remoteContactNumber);
		String displayName = fileShareSession.getRemoteDisplayName();
		String sessionId = fileShareSession.getSessionID();
		long time;
		if (fileShareSession.getServerDate() != null) {
			Date serverDate = fileShareSession.getServerDate();
			Intrinsics.checkExpressionValueIsNotNull(serverDate, "session.serverDate");
			time = serverDate.getTime();
		} else {
			time = 0L;
		}

		content = fileShareSession.getContent();
		Intrinsics.checkExpressionValueIsNotNull(content, "session.content");
		String name = content.getName();
		content = fileShareSession.getContent();
		Intrinsics.checkExpressionValueIsNotNull(content, "session.content");
		String encoding = content.getEncoding();
		content = fileShareSession.getContent();
		Intrinsics.checkExpressionValueIsNotNull(content, "session.content");
		String subType = content.getSubType();
		content = fileShareSession.getContent();
		Intrinsics.checkExpressionValueIsNotNull(content, "session.content");
		long size = content.getSize();
		byte[] thumbnail = fileShareSession.getThumbnail();
		FileTransferInvitationEvent event =
				new FileTransferInvitationEvent(chatId, contact, displayName, sessionId, false, null,
						time, name, encoding, subType, size, thumbnail);
		EventBusUtils.postEvent(event);
	}

	/**
	 * Group counterpart of handle1to1FileTransferInvitation: it records the group chat session and
	 * then processes the transfer with the chat session's flags.
	 */
	public  void handleGroupFileTransferInvitation(FileSharingSession fileSession,
			TerminatingAdhocGroupChatSession adhGroupChatSession) {

		Intrinsics.checkParameterIsNotNull(fileSession, "session");
		Intrinsics.checkParameterIsNotNull(adhGroupChatSession, "chatSession");
		Timber.v(
				"Handle event file transfer invitation from an existing group chat session",
				new Object[0]);
		this.handleIncomingFileTransferChatSessionAutoCreated(adhGroupChatSession);
		processFileTransferInvitation(fileSession, adhGroupChatSession.isGroupChat(),
				adhGroupChatSession.isStoreAndForward());
	}


	/**
	 * Builds the IP call record from the optional audio and video parts. Width and height stay -1
	 * and hasVideo is 0 when there is no video; the audio encoding is null when there is no audio.
	 */
	public  void handleIPCallInvitation(IPCallStreamingSession streamingSession) {

		Intrinsics.checkParameterIsNotNull(streamingSession, "session");
		Timber.v("Handle event IP call invitation", new Object[0]);
		String remoteContactNumber = SipUtils.extractNumberFromUri(streamingSession.getRemoteContact());
		LiveAudioContent audioContent = streamingSession.getAudioContent();
		String audioEncoding = null;
		if (audioContent != null) {
			audioEncoding = audioContent.getEncoding();
		}
		LiveVideoContent videoContent = streamingSession.getVideoContent();
		String videoEncoding = null;
		int width = -1;
		int height = -1;
		int hasVideo;
		if (videoContent != null) {
			videoEncoding = videoContent.getEncoding();
			width = videoContent.getWidth();
			height = videoContent.getHeight();
			hasVideo = 1;
		} else {
			hasVideo = 0;
		}

		IPCall ipCall = IPCall.getInstance();
		// The fixed arguments 16, 0, 0 and 1 are passed as they stand for every incoming IP call;
		// only hasVideo varies.
		ipCall.addCall(remoteContactNumber, streamingSession.getSessionID(), 16, audioContent,
				(MmContent) videoContent, 0, 0, 1, hasVideo, 0);
		IPCallInvitationEvent ipCallInvitationEvent;
		// Only a call with video reports the video encoding and size to subscribers; an audio-only
		// call uses the shorter constructor.
		if (videoContent != null) {
			ipCallInvitationEvent = new IPCallInvitationEvent( PhoneNumber.parse(remoteContactNumber), streamingSession
					.getRemoteDisplayName(), streamingSession.getSessionID(), audioEncoding,
					videoEncoding, width, height);
		} else {
			ipCallInvitationEvent = new IPCallInvitationEvent( PhoneNumber.parse(remoteContactNumber), streamingSession
					.getRemoteDisplayName(), streamingSession.getSessionID(), audioEncoding);
		}

		EventBusUtils.postEvent(ipCallInvitationEvent);
	}


	/**
	 * Also called at the start of both file transfer entry points that come from an existing chat,
	 * so the chat session is stored before the file. Subscribers get only the session ID.
	 */
	public  void handleIncomingFileTransferChatSessionAutoCreated(ChatSession session) {

		Intrinsics.checkParameterIsNotNull(session, "session");
		Timber.v("Handle event incoming file transfer HTTP chat session automatically created",
				new Object[0]);
		RichMessaging.getInstance().addIncomingChatSessionByFtHttp(session);
		TitleHolder event = new TitleHolder(session.getSessionID());
		EventBusUtils.postEvent(event);
	}

	/**
	 * For a group transfer the chat is addressed by the chatId argument; for a 1-1 transfer it is
	 * addressed by the sender's number and chatId is not used. The chat session ID is passed
	 * through so subscribers can reattach the transfer.
	 */
	public  void handleIncomingFileTransferResuming(FileSharingSession filesharingSession,
			boolean isGroup, String chatSessionId, String chatId) {

		Intrinsics.checkParameterIsNotNull(filesharingSession, "session");
		Intrinsics.checkParameterIsNotNull(chatSessionId, "chatSessionId");
		Intrinsics.checkParameterIsNotNull(chatId, "chatId");
		Timber.v("Handle event incoming file transfer resuming", new Object[0]);
		String remoteContactNumber = SipUtils.extractNumberFromUri(filesharingSession.getRemoteContact());
		ChatId id = null;
		if (isGroup) {
			id = ChatIdFactory.groupChatId(chatId);
		} else {
			id = ChatIdFactory.singleChatId(remoteContactNumber);
		}
		PhoneNumber contact = PhoneNumber.parse(remoteContactNumber);
		String displayName = filesharingSession.getRemoteDisplayName();
		String sessionId = filesharingSession.getSessionID();
		MmContent content = filesharingSession.getContent();
		// Content must be present; a resuming session without content throws before any event is
		// posted.
		Intrinsics.checkExpressionValueIsNotNull(content, "session.content");
		String psName = content.getName();
		content = filesharingSession.getContent();
		Intrinsics.checkExpressionValueIsNotNull(content, "session.content");
		String encoding = content.getEncoding();
		content = filesharingSession.getContent();
		Intrinsics.checkExpressionValueIsNotNull(content, "session.content");
		String subType = content.getSubType();
		content = filesharingSession.getContent();
		Intrinsics.checkExpressionValueIsNotNull(content, "session.content");
		long size = content.getSize();
		byte[] thumbnail = filesharingSession.getThumbnail();
		IncomingFileTransferResumingEvent event = new IncomingFileTransferResumingEvent(id, contact,
					displayName, sessionId, chatSessionId, psName, encoding, subType, size, thumbnail);
		EventBusUtils.postEvent(event);
	}

	/**
	 * Keeps the stored status from going backwards. For example, "displayed" arriving before
	 * "delivered" first stores and posts "delivered" and then "displayed". A late "delivered" or
	 * "legacy-sms" for a message already displayed or sent as SMS is dropped without posting.
	 */
	public  void handleMessageDeliveryStatus(String contact, String msgId,
			String status) {

		Intrinsics.checkParameterIsNotNull(contact, "contact");
		Intrinsics.checkParameterIsNotNull(msgId, "msgId");
		Intrinsics.checkParameterIsNotNull(status, "status");
		Timber.v("Handle message delivery status", new Object[0]);
		String remoteContactNumber = SipUtils.extractNumberFromUri(contact);
		StringNumberRecord statusEvt;
		MessageInfo messageInfo;
		// The comparison passes false for ignoring case, so it is case-sensitive: "Displayed"
		// falls through to the generic branch.
		if (StringsKt.equals(status, "displayed", false)) {
			messageInfo = RichMessaging.getInstance().getMessageInfo(msgId);
			// A status for a message ID that is not in history throws a NullPointerException
			// instead of being ignored.
			if (messageInfo == null) {
				Intrinsics.throwNpe();
			}
			// Posting "delivered" first guarantees that subscribers always see delivered before
			// displayed, even if the network skipped or reordered the delivered report.
			if (messageInfo.getStatus() != EventLogData.STATUS_DELIVERED) {
				RichMessaging.getInstance().setChatMessageDeliveryStatus(msgId,
						"delivered", remoteContactNumber);
				StringNumberRecord deliveredEvt =
						new StringNumberRecord(msgId,
								"delivered", PhoneNumber.parse(remoteContactNumber));
				EventBusUtils.postEvent(deliveredEvt);
				RichMessaging.getInstance().setChatMessageDeliveryStatus(msgId, status,
						remoteContactNumber);
				statusEvt = new StringNumberRecord(msgId,
						status, PhoneNumber.parse(remoteContactNumber));
			} else {
				RichMessaging.getInstance().setChatMessageDeliveryStatus(msgId, status,
						remoteContactNumber);
				statusEvt = new StringNumberRecord(msgId,
						status, PhoneNumber.parse(remoteContactNumber));
			}
		} else if (StringsKt.equals(status, "delivered", false) || StringsKt.equals(status, "legacy-sms", false)) {
			messageInfo = RichMessaging.getInstance().getMessageInfo(msgId);
			if (messageInfo == null) {
				Intrinsics.throwNpe();
			}
			// Returning here posts no event, so subscribers keep the higher state they already
			// showed.
			if (messageInfo.getStatus() == EventLogData.STATUS_DISPLAYED || messageInfo.getStatus() == EventLogData.STATUS_SENT_AS_SMS) {
				return;
			}

			RichMessaging.getInstance().setChatMessageDeliveryStatus(msgId, status,
					remoteContactNumber);
			statusEvt = new StringNumberRecord(msgId, status,
							PhoneNumber.parse(remoteContactNumber));
		} else {
			// Any other status, such as a failure, is stored and posted with no ordering check.
			RichMessaging.getInstance().setChatMessageDeliveryStatus(msgId, status,
					remoteContactNumber);
			statusEvt = new StringNumberRecord(msgId, status,
					PhoneNumber.parse(remoteContactNumber));
		}

		EventBusUtils.postEvent(statusEvt);
	}

	/**
	 * The chat ID string is the contribution ID for a group chat and the remote number for a 1-1
	 * chat. Nothing is written to history here.
	 */
	public  void handleMessageQueued(String msgId,
			ChatSession chatSession) {

		Intrinsics.checkParameterIsNotNull(msgId, "messageId");
		Intrinsics.checkParameterIsNotNull(chatSession, "session");
		Timber.v("Handle message " + msgId + " sent queue.", new Object[0]);
		String remoteContactNumber = SipUtils.extractNumberFromUri(chatSession.getRemoteContact());
		String chatId = chatSession.isGroupChat() ? chatSession
				.getContributionID() : remoteContactNumber;
		ChatMessageRecord messageStatusEvt = new
				ChatMessageRecord(msgId,
				PhoneNumber.parse(remoteContactNumber), chatId);
		EventBusUtils.postEvent(messageStatusEvt);
	}

	/**
	 * The sent event is posted only when history actually marks the message as sent, so a message
	 * that was not marked produces only a log line.
	 */
	public  void handleMessageSent(String messageId,
			ChatSession chatSession) {

		boolean markedAsSent;
		Intrinsics.checkParameterIsNotNull(messageId, "messageId");
		Intrinsics.checkParameterIsNotNull(chatSession, "session");
		String remoteContactNumber = SipUtils.extractNumberFromUri(chatSession.getRemoteContact());

		Timber.v("Handle message " + messageId + " sent to " + remoteContactNumber, new Object[0]);
		markedAsSent = RichMessaging.getInstance().markChatMessageAsSent(messageId, chatSession);
		if (markedAsSent) {
            // Uses the same chat ID rule as handleMessageQueued, so queued and sent events for one
            // message carry matching chat IDs.
            String chatId = chatSession.isGroupChat() ? chatSession
                    .getContributionID() : remoteContactNumber;
            ChatEntry chatEvt = new
                    ChatEntry(messageId,
                    PhoneNumber.parse(remoteContactNumber), chatId);
            EventBusUtils.postEvent(chatEvt);
        } else {
			Timber.v("The " + messageId + " wasn't marked as 'sent'.", new Object[0]);
		}
	}

	/**
	 * Announces a contact newly found to use RCS, identified only by number.
	 */
	public  void handleNewRcsContactEvent(String remoteContact) {
		Intrinsics.checkParameterIsNotNull(remoteContact, "contact");
		String remoteContactNumber = SipUtils.extractNumberFromUri(remoteContact);
		SubscriberRecord event = new SubscriberRecord( PhoneNumber.parse(remoteContactNumber));
		EventBusUtils.postEvent(event);
	}

	/**
	 * Links the new group session to the 1-1 session it replaces by posting both session IDs;
	 * history is not changed here.
	 */
	public  void handleOneOneChatSessionExtended(GroupChatSession groupChatSession,
			OneOneChatSession oneoneChatSession) {
		Intrinsics.checkParameterIsNotNull(groupChatSession, "groupSession");
		Intrinsics.checkParameterIsNotNull(oneoneChatSession, "oneoneSession");
		Timber.v("Handle event 1-1 chat session extended", new Object[0]);
		TextPair textPair = new TextPair(groupChatSession.getSessionID(),
						oneoneChatSession.getSessionID());
		EventBusUtils.postEvent(textPair);
	}

	/**
	 * Stores the session and announces it with the 1-1 auto-accept setting, the first message the
	 * session received and its store-and-forward flag. There is no replaced session and no
	 * subject.
	 */
	public  void handleOneOneChatSessionInvitation(TerminatingOne2OneChatSession session) {

		Intrinsics.checkParameterIsNotNull(session, "session");
		Timber.v("Handle event receive 1-1 chat session invitation", new Object[0]);
		String remoteContactNumber = SipUtils.extractNumberFromUri(session.getRemoteContact());
		RichMessaging.getInstance().addIncomingChatSession(session);
		ChatId chatId = ChatIdFactory.singleChatId(remoteContactNumber);
		PhoneNumber contact = PhoneNumber.parse(remoteContactNumber);
		String displayName = session.getRemoteDisplayName();
		String sessionId = session.getSessionID();
		RcsSettings localRcsSettings = RcsSettings.getInstance();
		Intrinsics.checkExpressionValueIsNotNull(localRcsSettings, "RcsSettings.getInstance()");
		boolean isAutoAccepted = localRcsSettings.isChatAutoAccepted();
		InstantMessage firstMessage = session.getFirstMessage();
		boolean isStoreAndForward = session.isStoreAndForward();
		ChatInvitationEvent event = new ChatInvitationEvent(chatId, contact, displayName,
				sessionId, isAutoAccepted, null, firstMessage, null,
				isStoreAndForward);
		EventBusUtils.postEvent(event);
	}

	/**
	 * Outgoing counterpart of the incoming auto-created chat session: a different history method,
	 * but the same TitleHolder event.
	 */
	public  void handleOutgoingFileTransferChatSessionAutoCreated(ChatSession session) {
		Intrinsics.checkParameterIsNotNull(session, "session");
		Timber.v("Handle event outgoing file transfer HTTP chat session automatically created",
				new Object[0]);
		RichMessaging.getInstance().addOutgoingChatSessionByFtHttp(session);
		TitleHolder holder = new TitleHolder(session.getSessionID());
		EventBusUtils.postEvent(holder);
	}

	/**
	 * A group chat ID is used only when the session is also an HTTP transfer. Any other session is
	 * addressed by the remote number even when isGroup is true.
	 */
	public  void handleOutgoingFileTransferResuming(FileSharingSession fileTransfer,
			boolean isGroup) {

		Intrinsics.checkParameterIsNotNull(fileTransfer, "session");
		Timber.v("Handle event outgoing file transfer resuming", new Object[0]);
		String remoteContactNumber = SipUtils.extractNumberFromUri( fileTransfer.getRemoteContact() );
		ChatId chatId = null;
		if (isGroup && fileTransfer instanceof HttpFileTransferSession) {
			chatId = ChatIdFactory.groupChatId(fileTransfer.getChatId());
		} else {
			chatId = ChatIdFactory.singleChatId(remoteContactNumber);
		}
		PhoneNumber contact = PhoneNumber.parse(remoteContactNumber);
		String displayName = fileTransfer.getRemoteDisplayName();
		String sessionId = fileTransfer.getSessionID();
		MmContent content = fileTransfer.getContent();
		Intrinsics.checkExpressionValueIsNotNull(content, "session.content");
		String psName = content.getName();
		content = fileTransfer.getContent();
		Intrinsics.checkExpressionValueIsNotNull(content, "session.content");
		String encoding = content.getEncoding();
		content = fileTransfer.getContent();
		Intrinsics.checkExpressionValueIsNotNull(content, "session.content");
		long fileSize = content.getSize();
		byte[] thumbnail = fileTransfer.getThumbnail();

		// Unlike the incoming resuming event, this one carries no subtype and no chat session ID.
		FileTransferInfo event = new FileTransferInfo(chatId, contact, displayName, sessionId, psName,
                encoding, fileSize, thumbnail);
		EventBusUtils.postEvent(event);
	}

	/**
	 * Reports only the session ID; subscribers read the new URL from elsewhere.
	 */
	public  void handleOutgoingFileTransferUrlUpdated(FileSharingSession session) {
		Intrinsics.checkParameterIsNotNull(session, "session");
		Timber.v("Handle event outgoing file transfer HTTP URL updated", new Object[0]);
		NameHolder holder = new NameHolder(session.getSessionID());
		EventBusUtils.postEvent(holder);
	}

	/**
	 * Presence notifications are checked for null and then ignored; no event is posted.
	 */
	public  void handlePresenceInfoNotification(String contact, PidfDocument presence) {
		Intrinsics.checkParameterIsNotNull(contact, "contact");
		Intrinsics.checkParameterIsNotNull(presence, "presence");
	}

	/**
	 * Presence sharing invitations are likewise only checked for null.
	 */
	public  void handlePresenceSharingInvitation(String contact) {
		Intrinsics.checkParameterIsNotNull(contact, "contact");
	}

	/**
	 * Presence sharing notifications are only checked for null and produce no event.
	 */
	public  void handlePresenceSharingNotification(String contactId, String status, String reason) {
		Intrinsics.checkParameterIsNotNull(contactId, "contact");
		Intrinsics.checkParameterIsNotNull(status, "status");
		Intrinsics.checkParameterIsNotNull(reason, "reason");
	}

	/**
	 * Logs the connection state when the whole Core, ImsModule and connection manager chain is
	 * available. In every case it then reports registration state 2.
	 */
	@SuppressLint({"BinaryOperationInTimber"})
	public  void handleRegistrationFailed(ImsError error) {

		Intrinsics.checkParameterIsNotNull(error, "error");
		Timber.v("Handle event registration failure", new Object[0]);
        Core core = Core.getInstance();
		if (core != null) {
			ImsModule imsModule = core.getImsModule();
			if (imsModule != null) {
				ImsConnectionManager connectionManager = imsModule.getImsConnectionManager();
				if (connectionManager != null) {

					Timber.v("Handle event registration failure:status:\n" +
							"\t isConnectedToMobile: " + connectionManager.isConnectedToMobile() +
							"\n\t isConnectedToWifi: " + connectionManager.isConnectedToWifi() +
							"\n\t isDisconnectedByBattery: " + connectionManager.isDisconnectedByBattery() +
							"\n\t isImsServicesStarted: " + connectionManager.isImsServicesStarted(),
							new Object[0]);

				}
			}

		}
		sendRegistrationState(2);
	}

	/**
	 * On the first successful registration, clears the first-time flag before the optional address
	 * book scan starts, so a later registration never scans again. It then posts a FlagValue with
	 * no state and broadcasts registration=true.
	 */
	public  void handleRegistrationSuccessful() {
		Timber.v("Handle event registration ok", new Object[0]);
		RcsSettings settings = RcsSettings.getInstance();
		Intrinsics.checkExpressionValueIsNotNull(settings, "RcsSettings.getInstance()");
		if (settings.isFirstTimeRegister()) {
			settings = RcsSettings.getInstance();
			Intrinsics.checkExpressionValueIsNotNull(settings, "RcsSettings.getInstance()");
			settings.setFirstTimeRegister(false);
			RcsSettings scanSettings = RcsSettings.getInstance();
			Intrinsics.checkExpressionValueIsNotNull(scanSettings, "RcsSettings.getInstance()");
			if (scanSettings.isInitialAddressBookScanEnabled()) {
				// Uses Kotlin's thread helper: started immediately, not a daemon, with no class
				// loader and no name, and priority -1, which leaves the default priority. The scan
				// therefore runs without blocking this callback.
				ThreadsKt.thread(true, false, null, null, -1, (Function0) AddressBookScanAction.INSTANCE);
			} else {
				Timber.v("Ignoring initial address book scan", new Object[0]);
			}
		}
		// The no-argument FlagValue marks success; the failure paths build one from an explicit
		// state.
		FlagValue regStateEvt = new FlagValue();
		EventBusUtils.postEvent(regStateEvt, true);
		Intent callEvent = new Intent("android.net.rcs.REGISTRATION_CHANGED");
		boolean regStatusVal = true;
		callEvent.putExtra("registration", regStatusVal);
		Context context = AndroidFactory.getApplicationContext();
		if (context != null) {
			context.sendBroadcast(callEvent);
		}
	}

	/**
	 * Chooses a state from the connection manager: 3 when disconnected by battery, otherwise 1.
	 * When Core, the IMS module or the connection manager is missing, it reports 0 instead.
	 */
	@SuppressLint({"BinaryOperationInTimber"})
	public  void handleRegistrationTerminated() {
		Timber.v("Handle event registration terminated", new Object[0]);
		Core core = Core.getInstance();
		if (core != null) {
			ImsModule imsModule = core.getImsModule();
			if (imsModule != null) {
				ImsConnectionManager connectionManager = imsModule.getImsConnectionManager();
				if (connectionManager != null) {

					Timber.v("Handle event registration terminated:status:\n" +
							"\t isConnectedToMobile: " + connectionManager.isConnectedToMobile() +
							"\n\t isConnectedToWifi: " + connectionManager.isConnectedToWifi() +
							"\n\t isDisconnectedByBattery: " + connectionManager.isDisconnectedByBattery() +
							"\n\t isImsServicesStarted: " + connectionManager.isImsServicesStarted(),
							new Object[0]);

					int registrationState;
					if(connectionManager.isDisconnectedByBattery()){
						registrationState = 3;
					}else{
						registrationState = 1;
					}
					sendRegistrationState(registrationState);
					// Returning here keeps the fallback state 0 from being sent a second time.
					return;
				}
			}

		}

		sendRegistrationState(0);
	}

	/**
	 * A SIM change restarts the core services rather than only stopping them as an account change
	 * does.
	 */
	public  void handleSimHasChanged() {
		Timber.v("Handle SIM has changed", new Object[0]);
		CoreDispatcher.restartCoreServices();
	}

	/**
	 * Posts the message only when something subscribes to InstantMessageRecord. It returns whether
	 * it did, so the caller knows if the message was handled.
	 */
	public  boolean handleSipInstantMessageReceived(SipInstantMessage sipInstantMessage) {

		Intrinsics.checkParameterIsNotNull(sipInstantMessage, "message");
		Timber.v("Handle event receive SIP instant message", new Object[0]);
		boolean infoHasSubscriber =
				EventBusUtils.hasSubscriber(InstantMessageRecord.class);
		if (infoHasSubscriber) {
			String remoteContactNumber =
					SipUtils.extractNumberFromUri(sipInstantMessage.getContact());
			InstantMessageRecord infoEvt =
					new InstantMessageRecord(
							PhoneNumber.parse(remoteContactNumber), sipInstantMessage);
			EventBusUtils.postEvent(infoEvt);
		}
		return infoHasSubscriber;
	}

	/**
	 * Same pattern for generic SIP sessions: the invitation counts as handled only if a
	 * MessageSummary subscriber exists.
	 */
	public  boolean handleSipSessionInvitation(GenericSipSession sipSession) {
		Intrinsics.checkParameterIsNotNull(sipSession, "session");
		Timber.v("Handle event receive SIP session invitation", new Object[0]);
		boolean summaryHasSubscriber =
				EventBusUtils.hasSubscriber(MessageSummary.class);
		if (summaryHasSubscriber) {
			String remoteContactNumber =
					SipUtils.extractNumberFromUri(sipSession.getRemoteContact());
			MessageSummary summaryEvt = new MessageSummary( PhoneNumber.parse(remoteContactNumber),
					sipSession.getRemoteDisplayName(), sipSession.getSessionID());
			EventBusUtils.postEvent(summaryEvt);
		}
		return summaryHasSubscriber;
	}

	/**
	 * Tells subscribers that a file transfer fell back to SMS, keyed by the transfer ID and the
	 * number.
	 */
	public  void handleSmsFallbackFileTransfer(String remote, String fileTransferId) {
		Intrinsics.checkParameterIsNotNull(remote, "remote");
		Intrinsics.checkParameterIsNotNull(fileTransferId, "fileTransferId");
		Timber.v("Handle SMS fallback for file transfer " + fileTransferId + ".",
				new Object[0]);
		String remoteContactNumber = SipUtils.extractNumberFromUri(remote);
		NameNumberRecord nameNumberInfoEvt = new NameNumberRecord(fileTransferId, PhoneNumber.parse(remoteContactNumber));
		EventBusUtils.postEvent(nameNumberInfoEvt);
	}

	/**
	 * Asks for permission before an SMS fallback of a file transfer. The fields are in the
	 * opposite order to the plain fallback event: number first, then transfer ID.
	 */
	public  void handleSmsFallbackFileTransferAuthorization(String remote,
			String fileTransferId) {
		Intrinsics.checkParameterIsNotNull(remote, "remote");
		Intrinsics.checkParameterIsNotNull(fileTransferId, "fileTransferId");
		String remoteContactNumber = SipUtils.extractNumberFromUri(remote);
		Timber.v("Handle SMS fallback for file transfer requires authorization to "
				+ remoteContactNumber + ".", new Object[0]);
		NumberNameRecord nnRecord = new NumberNameRecord( PhoneNumber.parse(remoteContactNumber),
				fileTransferId);
		EventBusUtils.postEvent(nnRecord);
	}

	/**
	 * Message counterpart of the file fallback event: message ID first, then number.
	 */
	public  void handleSmsFallbackMessage(String remote, String msgId) {
		Intrinsics.checkParameterIsNotNull(remote, "remote");
		Intrinsics.checkParameterIsNotNull(msgId, "msgId");
		Timber.v("Handle SMS fallback for message " + msgId + ".", new Object[0]);
		String remoteContactNumber = SipUtils.extractNumberFromUri(remote);
		NameNumberEntry msgEvt = new NameNumberEntry(msgId, PhoneNumber.parse(remoteContactNumber));
		EventBusUtils.postEvent(msgEvt);
	}

	/**
	 * Authorization request for an SMS fallback of a message, with the number first, then the
	 * message ID.
	 */
	public  void handleSmsFallbackMessageAuthorization(String remote, String msgId) {
		Intrinsics.checkParameterIsNotNull(remote, "remote");
		Intrinsics.checkParameterIsNotNull(msgId, "msgId");
		String remoteContactNumber = SipUtils.extractNumberFromUri(remote);
		Timber.v("Handle SMS fallback for messaging requires authorization to " +
				remoteContactNumber + ".", new Object[0]);
		NumberNameEntry authEvt = new NumberNameEntry(
				PhoneNumber.parse(remoteContactNumber), msgId);
		EventBusUtils.postEvent(authEvt);
	}

	/**
	 * A standalone message, already in the history, is announced as the first message of a 1-1
	 * chat that has no session.
	 */
	public  void handleStandaloneMessageReceived(InstantMessage message) {
		Timber.v("Handle event receive standalone message", new Object[0]);
		// The remote value is used as given, without SipUtils conversion and without a null check.
		// The event has no session ID, uses the 1-1 auto-accept setting and is never marked
		// store-and-forward.
		String remoteContactNumber = message.getRemote();
		EventBusUtils.postEvent(new ChatInvitationEvent(ChatIdFactory.singleChatId(remoteContactNumber),
				PhoneNumber.parse(remoteContactNumber), message.getDisplayName(), null,
				RcsSettings.getInstance().isChatAutoAccepted(), null, message, null, false));
	}

	/**
	 * A store-and-forward invitation is handled exactly like a 1-1 invitation; its own
	 * store-and-forward flag reaches the event through that handler.
	 */
	public  void handleStoreAndForwardMsgSessionInvitation(
			TerminatingStoreAndForwardMsgSession session) {
		Intrinsics.checkParameterIsNotNull(session, "session");
		Timber.v("Handle event S&F messages session invitation", new Object[0]);
		this.handleOneOneChatSessionInvitation(session);
	}

	/**
	 * All five arguments must be non-null; they are forwarded unchanged with the sender's number.
	 */
	public  void handleUserConfirmationAck(String remote, String id,
			String status, String subject, String text) {

		Intrinsics.checkParameterIsNotNull(remote, "remote");
		Intrinsics.checkParameterIsNotNull(id, "id");
		Intrinsics.checkParameterIsNotNull(status, "status");
		Intrinsics.checkParameterIsNotNull(subject, "subject");
		Intrinsics.checkParameterIsNotNull(text, "text");
		Timber.v("Handle event user terms confirmation ack", new Object[0]);
		String remoteContactNumber = SipUtils.extractNumberFromUri(remote);
		UserConfirmationAckEvent confirmAckEvent =
				new UserConfirmationAckEvent(
						PhoneNumber.parse(remoteContactNumber),
						id, status, subject, text);
		EventBusUtils.postEvent(confirmAckEvent);
	}

	/**
	 * Forwards the confirmation request with its button labels, the selected flag and the integer
	 * value untouched; only the remote URI is converted.
	 */
	public  void handleUserConfirmationRequest(String remote, String id, String type,
			boolean selected, String subject, String text, String acceptButtonLabel,
			String rejectButtonLabel, int value) {

		Intrinsics.checkParameterIsNotNull(remote, "remote");
		Intrinsics.checkParameterIsNotNull(id, "id");
		Intrinsics.checkParameterIsNotNull(type, "type");
		Intrinsics.checkParameterIsNotNull(subject, "subject");
		Intrinsics.checkParameterIsNotNull(text, "text");
		Intrinsics.checkParameterIsNotNull(acceptButtonLabel, "acceptButtonLabel");
		Intrinsics.checkParameterIsNotNull(rejectButtonLabel, "rejectButtonLabel");
		Timber.v("Handle event user terms confirmation request", new Object[0]);
		String remoteContactNumber = SipUtils.extractNumberFromUri(remote);
		UserConfirmationRequestEvent confirmEvt =
				new UserConfirmationRequestEvent(
						PhoneNumber.parse(remoteContactNumber), id, type, selected,
						subject, text, acceptButtonLabel, rejectButtonLabel, value);
		EventBusUtils.postEvent(confirmEvt);
	}

	/**
	 * Informational notice with a single OK button, posted as a NumberRequest keyed by the
	 * sender's number.
	 */
	public  void handleUserNotification(String remote, String id, String subject,
			String text, String okButtonLabel) {

		Intrinsics.checkParameterIsNotNull(remote, "remote");
		Intrinsics.checkParameterIsNotNull(id, "id");
		Intrinsics.checkParameterIsNotNull(subject, "subject");
		Intrinsics.checkParameterIsNotNull(text, "text");
		Intrinsics.checkParameterIsNotNull(okButtonLabel, "okButtonLabel");
		Timber.v("Handle event user terms notification", new Object[0]);
		String remoteContactNumber = SipUtils.extractNumberFromUri(remote);
		NumberRequest userRequest = new NumberRequest( PhoneNumber
				.parse(remoteContactNumber), id, subject, text, okButtonLabel);
		EventBusUtils.postEvent(userRequest);
	}
}

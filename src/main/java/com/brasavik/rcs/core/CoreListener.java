/*
 * Receives every event the core reports to the application: the core layer's lifecycle, IMS
 * registration, incoming invitations of each service, delivery and fallback of messages and files,
 * capabilities and presence, and prompts for the user. Core keeps the one implementation it was
 * created with, and ImsModule passes it on through getCoreListener, so a single object takes the
 * callbacks of every part of the stack. All methods return nothing except the two for a SIP
 * instant message and a generic SIP session, which return a boolean to their caller.
 */
package com.brasavik.rcs.core;

import com.brasavik.rcs.core.ims.ImsError;
import com.brasavik.rcs.core.ims.service.ImsServiceSession;
import com.brasavik.rcs.core.ims.service.capability.Capabilities;
import com.brasavik.rcs.core.ims.service.capability.CapabilityError;
import com.brasavik.rcs.core.ims.service.im.InstantMessage;
import com.brasavik.rcs.core.ims.service.ec.callshare.map.TerminatingSharedMapSession;
import com.brasavik.rcs.core.ims.service.ec.callshare.sketch.TerminatingSharedSketchSession;
import com.brasavik.rcs.core.ims.service.im.chat.ChatSession;
import com.brasavik.rcs.core.ims.service.im.chat.GroupChatSession;
import com.brasavik.rcs.core.ims.service.im.chat.OneOneChatSession;
import com.brasavik.rcs.core.ims.service.im.chat.TerminatingAdhocGroupChatSession;
import com.brasavik.rcs.core.ims.service.im.chat.TerminatingOne2OneChatSession;
import com.brasavik.rcs.core.ims.service.im.chat.standfw.TerminatingStoreAndForwardMsgSession;
import com.brasavik.rcs.core.ims.service.im.filetransfer.FileSharingSession;
import com.brasavik.rcs.core.ims.service.ipcall.IPCallStreamingSession;
import com.brasavik.rcs.core.ims.service.presence.pidf.PidfDocument;
import com.brasavik.rcs.core.ims.service.richcall.geoloc.GeolocTransferSession;
import com.brasavik.rcs.core.ims.service.richcall.image.ImageTransferSession;
import com.brasavik.rcs.core.ims.service.richcall.video.VideoStreamingSession;
import com.brasavik.rcs.core.ims.service.sip.GenericSipSession;
import com.brasavik.rcs.core.ims.service.sip.SipInstantMessage;

import java.util.List;

/**
 * Listener of the events of the core: registration, invitations of the services, delivery of
 * messages and files, capabilities, provisioning and settings. The application implements it
 * and hands it to Core.createCore.
 */
public interface CoreListener {

    void handle1to1FileTransferInvitation(FileSharingSession fileSharingSession, OneOneChatSession oneOneChatSession);

    void handleAccountAdded();

    void handleAccountHasChanged();

    void handleAdhocGroupChatSessionInvitation(TerminatingAdhocGroupChatSession adhSession);

    void handleCallComposerDeliveryStatus(String contactNumber, String sessionId, String status);

    void handleCallComposerInfoReceived(String contact, String sessionId);

    void handleCallComposerSessionDataCompleted(ImsServiceSession<?> session);

    /**
     * The wildcard session type leaves the concrete session class open, so an implementation that
     * needs a particular kind of session must check its type first.
     */
    void handleCallComposerSessionInvitation(ImsServiceSession<?> session);

    void handleCallSharedMapSessionInvitation(TerminatingSharedMapSession session);

    void handleCallSharedSketchSessionInvitation(TerminatingSharedSketchSession session);

    void handleCallUnansweredInfoReceived(String contactNumber, String sessionId);

    void handleCallUnansweredSessionInvitation(ImsServiceSession<?> session);

    void handleCapabilitiesNotification(String contactNumber, Capabilities capabilities);

    void handleCapabilitiesPollingSkipped();

    void handleCapabilitiesPollingStarted(List<String> numbers, boolean isFirst);

    void handleCapabilitiesPollingStarting(int retryInterval);

    void handleCapabilityErrorNotification(String contactNumber, CapabilityError capError);

    void handleContentSharingStreamingInvitation(VideoStreamingSession videoSession);

    /**
     * Overloaded with the image variant below: Java picks which one runs at compile time from the
     * declared type of the argument, so a caller holding the session as a wider type must cast it
     * to reach the right method.
     */
    void handleContentSharingTransferInvitation(GeolocTransferSession geoSession);

    void handleContentSharingTransferInvitation(ImageTransferSession imgSession);

    /**
     * Called at the end of Core.startCore, after the IMS module has begun connecting in the
     * background and the contacts observer is registered, so registration has not necessarily
     * happened yet. It runs while the Core lock is held, so another thread calling stopCore or
     * terminateCore waits until this returns.
     */
    void handleCoreLayerStarted();

    /**
     * Called at the end of Core.stopCore, which Core.terminateCore also reaches, once the contacts
     * observer is removed and ImsModule.stop has ended the connection and call monitoring. Like
     * the start callback, it runs under the Core lock and only when the core had been started.
     */
    void handleCoreLayerStopped();

    void handleCoreSettingsReset();

    void handleFileDeliveryStatus(String msgId, String status, String contact);

    void handleFileTransferInvitation(FileSharingSession fileSession, boolean isGroupChatSession, boolean isStoreAndForward);

    void handleFileTransferRejected(FileSharingSession fileShareSession);

    void handleGroupFileTransferInvitation(FileSharingSession fileSession, TerminatingAdhocGroupChatSession adhGroupChatSession);

    void handleIPCallInvitation(IPCallStreamingSession streamingSession);

    void handleIncomingFileTransferChatSessionAutoCreated(ChatSession session);

    void handleIncomingFileTransferResuming(FileSharingSession filesharingSession, boolean isGroup, String chatSessionId, String chatId);

    void handleMessageDeliveryStatus(String contact, String msgId, String status);

    void handleMessageQueued(String msgId, ChatSession chatSession);

    void handleMessageSent(String messageId, ChatSession chatSession);

    void handleNewRcsContactEvent(String remoteContact);

    void handleOneOneChatSessionExtended(GroupChatSession groupChatSession, OneOneChatSession oneoneChatSession);

    void handleOneOneChatSessionInvitation(TerminatingOne2OneChatSession session);

    void handleOutgoingFileTransferChatSessionAutoCreated(ChatSession session);

    void handleOutgoingFileTransferResuming(FileSharingSession fileTransfer, boolean isGroup);

    void handleOutgoingFileTransferUrlUpdated(FileSharingSession session);

    void handlePresenceInfoNotification(String contact, PidfDocument presence);

    void handlePresenceSharingInvitation(String contact);

    void handlePresenceSharingNotification(String contactId, String status, String reason);

    /**
     * The error carries a code from getErrorCode: ImsError.REGISTRATION_FAILED, value 1, means the
     * registrar refused the registration or did not answer. ImsError extends Error, not Exception.
     */
    void handleRegistrationFailed(ImsError error);

    void handleRegistrationSuccessful();

    void handleRegistrationTerminated();

    void handleSimHasChanged();

    boolean handleSipInstantMessageReceived(SipInstantMessage sipInstantMessage);

    boolean handleSipSessionInvitation(GenericSipSession sipSession);

    void handleSmsFallbackFileTransfer(String remote, String fileTransferId);

    void handleSmsFallbackFileTransferAuthorization(String remote, String fileTransferId);

    void handleSmsFallbackMessage(String remote, String msgId);

    void handleSmsFallbackMessageAuthorization(String remote, String msgId);

    void handleStandaloneMessageReceived(InstantMessage message);

    void handleStoreAndForwardMsgSessionInvitation(TerminatingStoreAndForwardMsgSession session);

    void handleUserConfirmationAck(String remote, String id, String status, String subject, String text);

    void handleUserConfirmationRequest(String remote, String id, String type, boolean selected, String subject, String text, String acceptButtonLabel, String rejectButtonLabel, int value);

    void handleUserNotification(String remote, String id, String subject, String text, String okButtonLabel);
}

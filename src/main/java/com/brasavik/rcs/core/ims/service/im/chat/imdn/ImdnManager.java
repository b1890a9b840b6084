/*
 * Sends IMDN delivery and display reports for chat messages over SIP by filling in the hooks of an
 * abstract IMDN manager. Each public send method first looks the message up in local storage to
 * learn whether it belongs to a group chat. It then packs that flag, the conversation ID, the
 * contact, the message ID and the status into a DeliveryStatus and passes it to the inherited
 * sending logic. The overridden hooks supply the anonymous CPIM report body and add CPM headers to
 * the SIP MESSAGE. They also record the sent status in the message database.
 */
package com.brasavik.rcs.core.ims.service.im.chat.imdn;

import android.text.TextUtils;

import com.brasavik.rcs.core.ims.network.sip.SipUtils;
import com.brasavik.rcs.core.ims.protocol.cpim.CpimUtils;
import com.brasavik.rcs.core.ims.protocol.imdn.AbstractImdnManager;
import com.brasavik.rcs.core.ims.protocol.imdn.ImdnUtils;
import com.brasavik.rcs.core.ims.protocol.sip.SipDialogPath;
import com.brasavik.rcs.core.ims.protocol.sip.SipRequest;
import com.brasavik.rcs.core.ims.service.ImsService;
import com.brasavik.rcs.core.ims.service.im.chat.ChatUtils;
import com.brasavik.rcs.provider.messaging.MessageInfo;
import com.brasavik.rcs.provider.messaging.RichMessaging;
import com.brasavik.rcs.provider.settings.RcsSettings;
import com.brasavik.rcs.utils.MimeManager;
import com.brasavik.rcs.utils.StringUtils;

/**
 * IMDN manager
 */
public class ImdnManager extends AbstractImdnManager {

    /**
     * Whether IM reports are activated is read from settings once here and handed to the base
     * class, so a later settings change does not reach an existing instance.
     */
    public ImdnManager(ImsService parent) {
        super(parent, RcsSettings.getInstance().isImReportsActivated());
    }

    /**
     * The IMDN XML is built from the message ID and status. The record route is also derived from
     * the message ID, and both are wrapped in a CPIM envelope.
     */
    @Override
    protected String buildCpimDeliveryReport(DeliveryStatus deliveryStatus) {
        // The CPIM report is sent with anonymous sender and recipient
        String sipFrom = "sip:anonymous@anonymous.invalid";
        String sipTo = "sip:anonymous@anonymous.invalid";
        String imdnMessage = ImdnUtils.buildDeliveryReport(deliveryStatus.msgId, deliveryStatus.status);
        String imdnRcsRoute = ChatUtils.getIMDNRecordRoute(deliveryStatus.msgId);
        if (logger.isActivated()) {
            logger.debug("Send delivery status " + deliveryStatus.status + " for message " + deliveryStatus.msgId + " per SIP via " + imdnRcsRoute);
        }

        return CpimUtils.buildCpimDeliveryReport(sipFrom, sipTo, imdnRcsRoute, imdnMessage);
    }

    /**
     * The CPM headers are added only when the request the base class built is a CPM session. A
     * plain SIP message request is returned as the base class made it.
     */
    @Override
    protected SipRequest createSipMessageRequest(SipDialogPath dlgPath, DeliveryStatus deliveryStatus)
            throws Exception {
        SipRequest request = super.createSipMessageRequest(dlgPath, deliveryStatus);
        if (ChatUtils.isCPMSession(request)) {
            // A null or empty conversation ID, as passed by the three-argument send method, leaves
            // both ID headers out and only logs a debug line.
            if (!StringUtils.isEmpty(deliveryStatus.conversationId)) {
                // Both headers carry the conversation ID
                request.addHeader("Conversation-ID", deliveryStatus.conversationId);
                request.addHeader("Contribution-ID", deliveryStatus.conversationId);
            } else if (logger.isActivated()) {
                logger.debug("Not possible include CPM all required headers.");
            }
            // The group flag taken from the stored message decides which preferred service is
            // used. An empty result sets no P-Preferred-Service header.
            String prefService = ChatUtils.getPreferredServiceForChat(deliveryStatus.isGroup);
            if (!TextUtils.isEmpty(prefService)) {
                SipUtils.setPPreferredService(request, prefService);
            }
        }
        return request;
    }

    @Override
    public boolean isDisplayedNotificationActivated() {
        return RcsSettings.getInstance().isImDisplayedNotificationActivated();
    }

    @Override
    public boolean isImdnService(SipRequest request) {
        // A request counts as IMDN only if its body declares the IMDN namespace and its content
        // type is message/cpim. A null body returns false before the content type is checked.
        String content = request.getContent();
        String contentType = request.getContentType();
        return (content != null) && content.contains("imdn <urn:ietf:params:imdn>")
                && MimeManager.contains(contentType, "message/cpim");
    }

    @Override
    protected void onDeliveryStatusSent(DeliveryStatus deliveryStatus) {
        // Update message delivery status in database
        RichMessaging.getInstance().setChatMessageDeliveryStatus(
                deliveryStatus.msgId, deliveryStatus.status, deliveryStatus.contact);
    }

    public void sendMessageDeliveryStatus(String contact, String msgId, String status) {
        // Passes a null conversation ID, so CPM requests built from this call carry no
        // Conversation-ID or Contribution-ID.
        sendMessageDeliveryStatus(null, contact, msgId, status);
    }

    public void sendMessageDeliveryStatus(
            String conversationId, String contact, String msgId, String status) {
        // The lookup is needed for the group flag. A message unknown locally is dropped with a
        // warning, and no report is sent.
        MessageInfo msgInfos = RichMessaging.getInstance().getMessageInfo(msgId);
        if (msgInfos == null) {
            if (logger.isActivated()) {
                logger.warn("Not possible send IMDN status. Message not founded locally.");
            }
            return;
        }
        DeliveryStatus delivery = new DeliveryStatus(
                conversationId, msgInfos.isGroup(), contact, msgId, status);
        super.sendMessageDeliveryStatus(delivery);
    }

    public void sendMessageDeliveryStatusImmediately(
            String conversationId, String contact, String msgId, String status, String content) {
        // Same lookup and early return as the queued variant. The extra content string is
        // forwarded unchanged to the immediate send path.
        MessageInfo msgInfos = RichMessaging.getInstance().getMessageInfo(msgId);
        if (msgInfos == null) {
            if (logger.isActivated()) {
                logger.warn("Not possible send IMDN status immediately. Message not founded locally.");
            }
            return;
        }
        DeliveryStatus delivery = new DeliveryStatus(
                conversationId, msgInfos.isGroup(), contact, msgId, status);
        super.sendMessageDeliveryStatusImmediately(delivery, content);
    }

}

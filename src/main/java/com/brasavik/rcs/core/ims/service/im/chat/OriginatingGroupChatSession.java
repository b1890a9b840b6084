/*
 * Builds the SIP INVITE that opens a group chat from this side, starting from the factory's INVITE
 * for the dialog path and local content and adding group headers on top.
 */
package com.brasavik.rcs.core.ims.service.im.chat;

import com.brasavik.rcs.core.ims.network.sip.SipMessageFactory;
import com.brasavik.rcs.core.ims.protocol.sip.SipException;
import com.brasavik.rcs.core.ims.protocol.sip.SipRequest;
import com.brasavik.rcs.core.ims.service.ImsService;

public abstract class OriginatingGroupChatSession extends GroupChatSession {
    OriginatingGroupChatSession(ImsService parent, String conversationID, ListOfParticipant participantList) {
        super(parent, conversationID, participantList);
    }

    public SipRequest createInvite() throws SipException {
        SipRequest invite = SipMessageFactory.createInvite(getDialogPath(), getFeatureTags(), getAcceptContactTags(), getDialogPath().getLocalContent(),
                getPreferredServiceHeader());
        if (getSubject() != null) {
            invite.addHeader("Subject", getSubject());
        }
        // A rejoin session skips this header, while every other originating session asks the
        // server to support a recipient-list INVITE.
        if (!(this instanceof RejoinGroupChatSession)) {
            invite.addHeader("Require", "recipient-list-invite");
        }
        invite.addHeader("Contribution-ID", getContributionID());
        // Contribution-ID is always sent, but Conversation-ID only for CPM sessions.
        if (isCpmSession()) {
            invite.addHeader("Conversation-ID", getConversationID());
        }
        return invite;
    }

    /**
     * The same constant for every originating session; subclasses may override it.
     */
    public int getSessionDirection() {
        return 0;
    }
}

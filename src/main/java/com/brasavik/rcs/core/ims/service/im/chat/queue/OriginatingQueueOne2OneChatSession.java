/*
 * Outgoing one-to-one chat session that holds messages in a per-contact queue until they can be
 * sent, handing the queue to a QueueSessionDispatcher. The constructor passes no first message to
 * the parent; getFirstMessage instead returns the head message that the dispatcher loaded from
 * storage. For non-CPM sessions, a 200 OK or 486 Busy response drops that first message from the
 * queue. Once the media session starts, the dispatcher sends the rest, moving on after each MSRP
 * delivery or error callback.
 */
package com.brasavik.rcs.core.ims.service.im.chat.queue;

import android.support.annotation.NonNull;

import com.brasavik.rcs.core.ims.network.sip.SipUtils;
import com.brasavik.rcs.core.ims.protocol.msrp.MsrpSession;
import com.brasavik.rcs.core.ims.protocol.sip.SipResponse;
import com.brasavik.rcs.core.ims.service.ImsService;
import com.brasavik.rcs.core.ims.service.im.InstantMessage;
import com.brasavik.rcs.core.ims.service.im.chat.OriginatingOne2OneChatSession;
import com.brasavik.rcs.provider.messaging.RichMessaging;
import com.brasavik.rcs.utils.logger.Logger;

public class OriginatingQueueOne2OneChatSession extends OriginatingOne2OneChatSession {
    private QueueSessionDispatcher queueSessionDispatcher;
    private Logger logger = Logger.getLogger(this.getClass().getName());

    public OriginatingQueueOne2OneChatSession(ImsService reference, String remote, InstantMessage firstMsg) {
        super(reference, SipUtils.formatNumberToSipUri(remote), null);

        // The optional first message is marked queued and reported to the listener before the
        // dispatcher is built, because the dispatcher's init reads the contact's queued ids from
        // RichMessaging.
        if (null != firstMsg) {
            boolean r = RichMessaging.getInstance().markChatMessageAsQueued(firstMsg.getMessageId());
            logger.debug("Marking first message %s as queued returned: %s", firstMsg.getMessageId(), r);
            getImsService().getImsModule().getCore().getListener().handleMessageQueued(firstMsg.getMessageId(), this);
        }

        queueSessionDispatcher = new QueueSessionDispatcher(this);
    }

    @Override
    public InstantMessage getFirstMessage() {
        return queueSessionDispatcher.getFirstQueueMessage();
    }

    @Override
    public void handle200OK(SipResponse response) {
        // For non-CPM sessions the first message is removed from the queue as sent; this does not
        // start the next send, which waits for startMediaSession.
        if (!isCpmSession()) {
            queueSessionDispatcher.handleFirstMessageSent();
        }

        super.handle200OK(response);
    }

    @Override
    public void handle486Busy(SipResponse response) {
        if (!isCpmSession()) {
            queueSessionDispatcher.handleFirstMessageSent();
        }

        super.handle486Busy(response);
    }

    @Override
    public boolean isQueuing() {
        return true;
    }

    @Override
    public void msrpDataTransfered(String msgId) {
        super.msrpDataTransfered(msgId);
        queueSessionDispatcher.msrpDataTransfered(msgId);
    }

    @Override
    public void msrpTransferError(String msgId, String error, MsrpSession.TypeMsrpChunk typeMsrpChunk) {
        super.msrpTransferError(msgId, error, typeMsrpChunk);
        queueSessionDispatcher.msrpTransferError(msgId, error, typeMsrpChunk);
    }

    @Override
    protected boolean sendMessage(@NonNull String msgId, @NonNull InstantMessage msg) {
        logger.debug("Send message %s", msgId);

        // queueMessage returns false only when the queue is empty and the session is established;
        // the message then goes out directly through the parent.
        if (queueSessionDispatcher.queueMessage(msgId)) {
            logger.debug("Dispatched message %s", msgId);
            return true;
        } else {
            return super.sendMessage(msgId, msg);
        }
    }

    @Override
    public void startMediaSession() throws Exception {
        super.startMediaSession();
        queueSessionDispatcher.startMediaSession();
    }
}

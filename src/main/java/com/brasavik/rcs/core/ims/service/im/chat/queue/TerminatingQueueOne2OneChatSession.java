/*
 * Incoming one-to-one chat session, built from a received SIP request, that routes outgoing
 * messages through a QueueSessionDispatcher. Messages sent before the session is established, or
 * while older ones remain queued, are held. The queue starts draining when the media session
 * starts and moves on after each MSRP delivery or error callback.
 */
package com.brasavik.rcs.core.ims.service.im.chat.queue;

import android.support.annotation.NonNull;

import com.brasavik.rcs.core.ims.protocol.msrp.MsrpSession;
import com.brasavik.rcs.core.ims.protocol.sip.SipRequest;
import com.brasavik.rcs.core.ims.service.ImsService;
import com.brasavik.rcs.core.ims.service.im.InstantMessage;
import com.brasavik.rcs.core.ims.service.im.chat.TerminatingOne2OneChatSession;
import com.brasavik.rcs.utils.logger.Logger;

public class TerminatingQueueOne2OneChatSession extends TerminatingOne2OneChatSession {
    private Logger logger = Logger.getLogger(this.getClass().getName());
    private QueueSessionDispatcher queueSessionDispatcher;

    public TerminatingQueueOne2OneChatSession(ImsService reference, SipRequest request) {
        super(reference, request);
        queueSessionDispatcher = new QueueSessionDispatcher(this);
    }

    @Override
    public void handleMediaSessionStarted() {
        // Begins sending the head of the queue loaded at construction.
        queueSessionDispatcher.startMediaSession();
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
        if (logger.isActivated()) {
            logger.debug("Send message " + msgId);
        }

        // A false return means the queue is empty and the session is established, so the parent
        // sends the message at once.
        if (queueSessionDispatcher.queueMessage(msgId)) {
            if (logger.isActivated()) {
                logger.debug("Dispatched message " + msgId);
            }
            return true;
        } else {
            return super.sendMessage(msgId, msg);
        }
    }
}

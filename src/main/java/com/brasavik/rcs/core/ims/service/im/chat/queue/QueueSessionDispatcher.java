/*
 * Keeps an ordered queue of chat message ids for one one-to-one session and sends them one at a
 * time over the session's MSRP channel. At construction it loads the contact's queued ids from
 * RichMessaging and settles the first usable one as the session's first message. The head id stays
 * in the queue while it is in flight, and an MSRP delivery or transfer-error callback removes it
 * and triggers sending the next head. Ids that cannot be read or have no content are dropped, and
 * sending moves on. All queue access is guarded by the dispatcher's own monitor.
 */
package com.brasavik.rcs.core.ims.service.im.chat.queue;

import android.database.Cursor;

import com.brasavik.rcs.core.ims.network.sip.SipUtils;
import com.brasavik.rcs.core.ims.protocol.msrp.MsrpSession;
import com.brasavik.rcs.core.ims.service.ImsServiceSession;
import com.brasavik.rcs.core.ims.service.im.FileTransferMessage;
import com.brasavik.rcs.core.ims.service.im.GeolocMessage;
import com.brasavik.rcs.core.ims.service.im.GeolocPush;
import com.brasavik.rcs.core.ims.service.im.InstantMessage;
import com.brasavik.rcs.core.ims.service.im.chat.ChatUtils;
import com.brasavik.rcs.core.ims.service.im.chat.OneOneChatSession;
import com.brasavik.rcs.provider.messaging.RichMessaging;
import com.brasavik.rcs.utils.logger.Logger;

import java.util.List;

/**
 * Queue session handling implementation. Here are common function to perform queue sessions for both types of originating and terminating.
 */
class QueueSessionDispatcher {
    private Logger logger = Logger.getLogger(this.getClass().getName());
    private OneOneChatSession session;
    /**
     * Ids in send order; the head is the message currently being sent or the next one to send.
     */
    private UniqueQueue<String> queue;
    /**
     * Set once by init(): the first queued message that could be read and has content, or null.
     */
    private InstantMessage firstMessage;

    /**
     * Construct QueueSessionDispatcher
     * @param session queue session
     */
    QueueSessionDispatcher(OneOneChatSession session) {
        this.queue = new UniqueQueue<String>();
        this.session = session;
        init();
    }

    /**
     * Get message object from Database
     * @param msgId requested message id
     * @return message object
     */
    private InstantMessage getQueueMessage(String msgId) {
        // Builds a message from the first cursor row. Geoloc and chat mime types get their own
        // message classes, and any other type is treated as a file transfer whose URL comes from
        // the _data2 column. Returns null when there is no row or reading fails.
        InstantMessage msg = null;

        Cursor cursor = RichMessaging.getInstance().getQueueMessageInfo(msgId);
        try {
            if (null != cursor && cursor.moveToNext()) {
                String mime = cursor.getString(cursor.getColumnIndex("mime_type"));
                String str = cursor.getString(cursor.getColumnIndex("_data"));
                String number = SipUtils.extractNumberFromUri(session.getRemoteContact());

                if (ChatUtils.isGeolocMessage(mime)) {
                    msg = new GeolocMessage(msgId, number, GeolocPush.formatStrToGeoloc(str), session.getImdnManager().isActivated(), null);
                } else if (ChatUtils.isChatMessage(mime)) {
                    msg = new InstantMessage(msgId, number, str, session.getImdnManager().isActivated(), null);
                } else {
                    String fileurl = cursor.getString(cursor.getColumnIndex("_data2"));
                    msg = new FileTransferMessage(msgId, number, fileurl, session.getImdnManager().isActivated(), null);
                }
            }

        } catch (Exception e) {
            // A read failure also marks the message failed and reports a failed delivery status,
            // then falls through to return null.
            if (logger.isActivated())
                logger.error("Couldn't read queue message " + msgId + ".", e);
            RichMessaging.getInstance().markChatMessageFailed(msgId);
            session.handleMessageDeliveryStatus(msgId, "failed", session.getRemoteContact());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if (logger.isActivated())
            logger.debug("Read result of queue message " + msgId + ":>> " + msg);
        return msg;
    }

    /**
     * Prepare queue session
     */
    private void init() {
        synchronized (this) {
            List<String> queueSmsId = RichMessaging.getInstance().getSingleChatQueueMessages(session.getRemoteContact());
            if (null == queueSmsId || queueSmsId.isEmpty()) {
                logger.debug("Empty queue!");
                return;
            }

            // Drops unusable heads until one loads. Example: with ids [a, b, c], where a has no
            // row and b has no content, the queue ends as [c] and c becomes the first message; b
            // is also marked failed. If every id fails, the queue ends empty and firstMessage is
            // null.
            this.queue.addAll(queueSmsId);
            InstantMessage msg;

            do {
                String header = queue.peek();

                msg = getQueueMessage(header);
                if (null == msg) {
                    removeFromQueue(header, QueueMessageStatus.NOTFOUND);
                } else if (!msg.hasContent()) {
                    removeFromQueue(header, QueueMessageStatus.INVALID);
                    // Clears msg so the loop keeps going past an empty message.
                    msg = null;
                }
            } while (null == msg && !queue.isEmpty());

            this.firstMessage = msg;
        }
    }

    /**
     * Remove id from queue
     * @param id message id
     * @param status queue status
     * @return true in success case and false otherwise
     */
    private boolean removeFromQueue(String id, QueueMessageStatus status) {
        synchronized (this) {
            // Returns true only when the id was actually in the queue; callers use this to decide
            // whether to advance.
            if (queue == null || queue.isEmpty()) {
                // Queue object is null, or queue is empty: nothing to remove
                return false;
            }
            if (queue.remove(id)) {
                if (logger.isActivated()) {
                    logger.debug("Message " + id + " removed from queue.");
                }
                switch (status) {
                    case SENT:
                        if (logger.isActivated()) {
                            logger.debug("Queue message " + id + " sent.");
                        }
                        break;
                    case FAILED:
                        if (logger.isActivated()) {
                            logger.debug("Queue message " + id + " failed.");
                        }
                        break;
                    // Only an invalid message changes stored state: it is marked failed and the
                    // session reports a failed delivery; the other statuses just log.
                    case INVALID:
                        if (logger.isActivated()) {
                            logger.debug("Queue message " + id + " is invalid.");
                        }
                        RichMessaging.getInstance().markChatMessageFailed(id);
                        session.handleMessageDeliveryStatus(id, "failed", session.getRemoteContact());
                        break;
                    case NOTFOUND:
                        if (logger.isActivated()) {
                            logger.debug("Queue message " + id + " not in queue.");
                        }
                        break;
                    case UNKNOWN:
                        if (logger.isActivated()) {
                            logger.debug("Unknown reason for " + id + ".");
                        }
                        break;
                    default:
                        logger.debug("Invalid reason for " + id + ".");
                        break;

                }
                return true;
            } else {
                // No such message exist in queue.
                return false;
            }
        }
    }

    /**
     * Pick up next message from the queue
     */
    private void sendNextFromQueue() {
        // Does nothing once the session is interrupted, leaving the remaining ids queued.
        if (session == null || session.isSessionInterrupted() || session.isInterrupted()) {
            return;
        }
        synchronized (this) {
            if (queue == null || queue.isEmpty()) {
                // Queue object is null, or queue is empty: nothing to send
                return;
            }
            String id = queue.peek();
            if (logger.isActivated()) {
                logger.debug("Trying to send another queue message " + id + ".");
            }
            // The head is only peeked, not removed; it stays queued until a delivery or error
            // callback removes it.
            sendQueueMessage(queue.peek());
        }
    }

    /**
     * Send next message frame
     * @param id message id
     */
    private void sendQueueMessage(String id) {
        if (session == null || session.isSessionInterrupted() || session.isInterrupted()) {
            return;
        }
        synchronized (this) {
            InstantMessage msg = getQueueMessage(id);
            if (logger.isActivated()) {
                logger.debug("Send queue message " + id + ": " + msg);
            }

            // Unreadable or empty heads are dropped and the next head is tried. Each recursive
            // step removes one id, so the depth is bounded by the queue length, and the nested
            // lock is reentrant.
            if (null == msg) {
                removeFromQueue(id, QueueMessageStatus.NOTFOUND);
                sendNextFromQueue();
                return;
            } else if (!msg.hasContent()) {
                removeFromQueue(id, QueueMessageStatus.INVALID);
                sendNextFromQueue();
                return;
            }

            // The chunk type follows the message kind and matches the three types that
            // msrpTransferError reacts to.
            MsrpSession.TypeMsrpChunk type = ChatUtils.isGeolocMessage(msg) ? MsrpSession.TypeMsrpChunk.GeoLocation :
                    ChatUtils.isChatMessage(msg) ? MsrpSession.TypeMsrpChunk.TextMessage : MsrpSession.TypeMsrpChunk.HttpFileSharing;

            String message = session.buildCpimMessage(msg);
            // A refused send is dropped as failed here, and the next head is tried at once.
            if (!session.sendDataChunks(id, message, "message/cpim", type)) {
                removeFromQueue(id, QueueMessageStatus.FAILED);
                sendNextFromQueue();
            }
        }
    }

    /**
     * Get first queue messgae
     * @return message object
     */
    InstantMessage getFirstQueueMessage() {
        return firstMessage;
    }

    /**
     * Sync data with session
     */
    public void handleFirstMessageSent() {
        // Removes the first message as sent without starting the next send.
        if (session.getFirstMessage() != null) {
            removeFromQueue(session.getFirstMessage().getMessageId(), QueueMessageStatus.SENT);
        }
    }

    /**
     * Handling successful message delivery
     * @param msgId message id
     */
    public void msrpDataTransfered(String msgId) {
        // Only ids found in the queue advance it, so deliveries of directly sent messages don't
        // trigger a queue send.
        if (removeFromQueue(msgId, QueueMessageStatus.SENT)) {
            sendNextFromQueue();
        }
    }

    /**
     * Handling failed message delivery
     * @param msgId message id
     * @param status error
     * @param typeMsrpChunk message type
     */
    public void msrpTransferError(String msgId, String status, MsrpSession.TypeMsrpChunk typeMsrpChunk) {
        if (logger.isActivated()) {
            logger.debug("MSRP transfer error to queue message " + msgId + " with error " + status);
        }
        // Errors on other chunk types are ignored and leave the queue untouched.
        if (MsrpSession.TypeMsrpChunk.TextMessage.equals(typeMsrpChunk)
                || MsrpSession.TypeMsrpChunk.GeoLocation.equals(typeMsrpChunk)
                || MsrpSession.TypeMsrpChunk.HttpFileSharing.equals(typeMsrpChunk)) {
            if (removeFromQueue(msgId, QueueMessageStatus.FAILED)) {
                sendNextFromQueue();
            }
        }
    }

    /**
     * Dispatch message according to queue session
     * @param msgId message id
     * @return true in success case and false otherwise
     */
    boolean queueMessage(String msgId) {
        synchronized (this) {
            // If queue is empty and the session is established, then send the message direct
            if (queue.isEmpty() && (session.getSessionState() == ImsServiceSession.STATE_ESTABLISHED)) {
                return false;

            } else {
                if (logger.isActivated()) {
                    logger.debug("Session not yet established or is processing messages from queue. " + "The new message " + msgId + " is going to be added in queue.");
                }
                // The new id is marked queued, reported to the listener and appended to the tail,
                // so it is sent after the ones ahead of it.
                RichMessaging.getInstance().markChatMessageAsQueued(msgId);
                session.getImsService().getImsModule().getCore().getListener().handleMessageQueued(msgId, session);

                queue.add(msgId);

                return true;
            }
        }
    }

    /**
     * Prepare for media session
     */
    public void startMediaSession() {
        // Starts draining by sending the current head; later ones follow from the MSRP callbacks.
        sendNextFromQueue();
    }

    /**
     * Queue message status
     */
    private enum QueueMessageStatus {
        /**
         * Removal reasons; apart from INVALID, they only change what is logged.
         */
        UNKNOWN,
        SENT,
        FAILED,
        NOTFOUND,
        INVALID
    }
}

package com.brasavik.rcs.core.ims.protocol.sip;

import java.util.LinkedList;

/**
 * Context of a SIP transaction: the message sent and what came back for it. A request waits
 * for its responses (for an INVITE, provisional ringing answers come one by one before the
 * final one); a 2xx response to an INVITE waits for the ACK.
 */
public class SipTransactionContext {

    /**
     * Message sent in the transaction
     */
    private final SipMessage message;

    /**
     * Responses received and not yet taken by waitResponse
     */
    private final LinkedList<SipResponse> pending = new LinkedList<>();

    /**
     * Last response taken by waitResponse
     */
    private SipResponse response = null;

    /**
     * ACK received for a 2xx response
     */
    private SipRequest ack = null;

    /**
     * The stack reported that the transaction timed out
     */
    private boolean timedOut = false;

    /**
     * Constructor
     *
     * @param message Message sent in the transaction
     */
    public SipTransactionContext(SipMessage message) {
        this.message = message;
    }

    /**
     * Returns the message sent in the transaction
     *
     * @return Request or response
     */
    public SipMessage getMessage() {
        return message;
    }

    /**
     * Waits until a response (or the ACK) comes in, the transaction times out or the timeout
     * elapses. The response taken before is dropped, so that getSipResponse is null when
     * nothing new came in.
     *
     * @param timeout Timeout in seconds
     */
    public synchronized void waitResponse(int timeout) {
        response = null;
        long end = System.currentTimeMillis() + timeout * 1000L;
        try {
            while (pending.isEmpty() && ack == null && !timedOut) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    break;
                }
                wait(left);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (!pending.isEmpty()) {
            response = pending.removeFirst();
        }
    }

    /**
     * A response came in for the transaction
     *
     * @param resp Response
     */
    public synchronized void responseReceived(SipResponse resp) {
        pending.addLast(resp);
        notifyAll();
    }

    /**
     * The ACK came in for a 2xx response
     *
     * @param request ACK request
     */
    public synchronized void ackReceived(SipRequest request) {
        this.ack = request;
        notifyAll();
    }

    /**
     * The stack gave up on the transaction
     */
    public synchronized void transactionTimeout() {
        timedOut = true;
        notifyAll();
    }

    /**
     * Is a response received
     *
     * @return true when waitResponse has taken a response
     */
    public synchronized boolean isSipResponse() {
        return response != null;
    }

    /**
     * Is the ACK received
     *
     * @return true when the ACK for a 2xx response came in
     */
    public synchronized boolean isSipAck() {
        return ack != null;
    }

    /**
     * Returns the last response taken by waitResponse
     *
     * @return Response or null
     */
    public synchronized SipResponse getSipResponse() {
        return response;
    }

    /**
     * Returns the ACK received for a 2xx response
     *
     * @return ACK or null
     */
    public synchronized SipRequest getSipAck() {
        return ack;
    }

    /**
     * Returns the status code of the last response
     *
     * @return Status code, or -1 when no response came in
     */
    public synchronized int getStatusCode() {
        return response != null ? response.getStatusCode() : -1;
    }

    /**
     * Returns the reason phrase of the last response
     *
     * @return Reason phrase, or null when no response came in
     */
    public synchronized String getReasonPhrase() {
        return response != null ? response.getReasonPhrase() : null;
    }

    /**
     * Is the transaction ended without a response or ACK (timeout)
     *
     * @return true on timeout
     */
    public synchronized boolean isTimeout() {
        return response == null && ack == null;
    }
}

package com.brasavik.rcs.core.ims.network.sip;

import com.brasavik.rcs.core.ims.protocol.sip.SipDialogPath;
import com.brasavik.rcs.core.ims.protocol.sip.SipException;
import com.brasavik.rcs.core.ims.protocol.sip.SipInterface;
import com.brasavik.rcs.core.ims.protocol.sip.SipMessage;
import com.brasavik.rcs.core.ims.protocol.sip.SipRequest;
import com.brasavik.rcs.core.ims.protocol.sip.SipResponse;
import com.brasavik.rcs.core.ims.protocol.sip.SipTransactionContext;
import com.brasavik.rcs.provider.settings.RcsSettings;
import com.brasavik.rcs.utils.logger.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * SIP manager: owns the SIP stack of the current network and sends the messages of the core
 * through it
 */
public class SipManager {

    private final Logger logger = Logger.getLogger(SipManager.class.getSimpleName());

    /**
     * SIP stack, null while no network is up
     */
    private SipInterface sipstack = null;

    /**
     * Sends the queued responses one after the other
     */
    private final ExecutorService responseQueue = Executors.newSingleThreadExecutor();

    /**
     * Returns the transaction timeout of the settings
     *
     * @return Timeout in seconds
     */
    public static int getTimeout() {
        return RcsSettings.getInstance().getSipTransactionTimeout();
    }

    /**
     * Starts a SIP stack on the local address of the network, towards its outbound proxy
     *
     * @param localAddr Local IP address
     * @param proxyAddr Outbound proxy address
     * @param proxyPort Outbound proxy port
     * @param listeningPort Local SIP port
     * @param protocol UDP or TCP
     * @throws SipException when the stack can't start
     */
    public synchronized void initStack(String localAddr, String proxyAddr, int proxyPort, int listeningPort,
            String protocol) throws SipException {
        closeStack();
        sipstack = new SipInterface(localAddr, proxyAddr, proxyPort, listeningPort, protocol);
    }

    /**
     * Stops the SIP stack
     */
    public synchronized void closeStack() {
        if (sipstack != null) {
            sipstack.close();
            sipstack = null;
        }
    }

    /**
     * Returns the SIP stack
     *
     * @return SIP stack interface, or null when none is started
     */
    public synchronized SipInterface getSipStack() {
        return sipstack;
    }

    private SipInterface requireStack() throws SipException {
        SipInterface stack = getSipStack();
        if (stack == null) {
            throw new SipException("SIP stack not initialized");
        }
        return stack;
    }

    /**
     * Sends a message and waits for its answer, within the transaction timeout of the settings
     *
     * @param message Request or response
     * @return Transaction context
     * @throws SipException when it can't be sent
     */
    public SipTransactionContext sendSipMessageAndWait(SipMessage message) throws SipException {
        return sendSipMessageAndWait(message, getTimeout());
    }

    /**
     * Sends a message and waits for its answer
     *
     * @param message Request or response
     * @param timeout Timeout in seconds
     * @return Transaction context
     * @throws SipException when it can't be sent
     */
    public SipTransactionContext sendSipMessageAndWait(SipMessage message, int timeout) throws SipException {
        return requireStack().sendSipMessageAndWait(message, timeout);
    }

    /**
     * Sends a response without waiting
     *
     * @param response Response
     * @throws SipException when it can't be sent
     */
    public void sendSipResponse(SipResponse response) throws SipException {
        requireStack().sendSipMessage(response);
    }

    /**
     * Sends a response from the queue thread, so that the caller does not wait for the network;
     * a failure is only logged
     *
     * @param response Response
     */
    public void queueSipResponse(final SipResponse response) {
        responseQueue.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    sendSipResponse(response);
                } catch (SipException e) {
                    logger.error("Can't send the queued response", e);
                }
            }
        });
    }

    /**
     * Sends the ACK of the 2xx answer to the INVITE of a dialog
     *
     * @param dialog Dialog path
     * @throws SipException when it can't be sent
     */
    public void sendSipAck(SipDialogPath dialog) throws SipException {
        requireStack().sendSipMessage(SipMessageFactory.createAck(dialog));
    }

    /**
     * Sends a BYE in a dialog and waits for its answer
     *
     * @param dialog Dialog path
     * @return Transaction context
     * @throws SipException when it can't be sent
     */
    public SipTransactionContext sendSipBye(SipDialogPath dialog) throws SipException {
        return sendSipMessageAndWait(SipMessageFactory.createBye(dialog));
    }

    /**
     * Cancels the INVITE of a dialog and waits for the answer to the CANCEL
     *
     * @param dialog Dialog path
     * @return Transaction context
     * @throws SipException when it can't be sent
     */
    public SipTransactionContext sendSipCancel(SipDialogPath dialog) throws SipException {
        return sendSipMessageAndWait(SipMessageFactory.createCancel(dialog));
    }

    /**
     * Sends a request that is not answered (such as a response or a stray ACK)
     *
     * @param request Request
     * @throws SipException when it can't be sent
     */
    public void sendSipRequest(SipRequest request) throws SipException {
        requireStack().sendSipMessage(request);
    }
}

package com.brasavik.rcs.core.ims.service.im;

import com.brasavik.rcs.provider.eventlogs.EventLogData;
import com.brasavik.rcs.provider.messaging.MessageInfo;
import com.brasavik.rcs.provider.messaging.RichMessaging;
import com.brasavik.rcs.provider.settings.RcsSettings;
import com.brasavik.rcs.utils.PhoneUtils;
import com.brasavik.rcs.utils.logger.Logger;

/**
 * Decides whether a sent but undelivered message or file transfer is handed to SMS fallback, first
 * asking the user for authorization when the settings require it.
 */
public class SmsFallbackManager {
    private InstantMessagingService imService;

    private Logger logger = Logger.getLogger(getClass().getName());

    /**
     * Flipped by activate() and deactivate(), and read before the lock is taken.
     */
    private boolean smsFallbackActive;
    private final Object smsFallbackLock = new Object();

    SmsFallbackManager(InstantMessagingService imService) {
        this.imService = imService;
    }

    /**
     * Fallback the not delivered message
     *
     * @param msgId Message ID or File Transfer Id
     * @param isAuthorized Is authorized interaction
     */
    private boolean fallback(String msgId, boolean isAuthorized) {
        // When inactive, returns false without looking the message up.
        if (!smsFallbackActive) {
            logger.warn("SMS fallback is not active!");
            return false;
        }

        // The lookup and the listener dispatch run under the lock. Direct calls and the
        // authorization callbacks are therefore serialized.
        synchronized (smsFallbackLock) {
            logger.debug("Try SMS fallback for %s", msgId);

            MessageInfo messageInfo = RichMessaging.getInstance().getMessageInfo(msgId);
            if (messageInfo != null) {
                String contact = PhoneUtils.formatNumberToInternational(messageInfo.getContact());

                // Only messages that were sent and not yet delivered fall back. Received or
                // delivered ones end at the final return false.
                if (messageInfo.isSent() && !messageInfo.isDelivered()) {
                    // Stored message types: message-like ones go to message fallback, the others to file transfer fallback
                    switch (messageInfo.getType()) {
                        case EventLogData.TYPE_OUTGOING_CHAT_MESSAGE:
                            return fallbackMessage(contact, msgId, isAuthorized);
                        case EventLogData.TYPE_OUTGOING_FILE_TRANSFER:
                            return fallbackFileTransfer(contact, msgId, isAuthorized);
                        case EventLogData.TYPE_OUTGOING_GEOLOC:
                            return fallbackMessage(contact, msgId, isAuthorized);
                        case EventLogData.TYPE_OUTGOING_STICKER_TRANSFER:
                        case EventLogData.TYPE_OUTGOING_VCARD_TRANSFER:
                            return fallbackFileTransfer(contact, msgId, isAuthorized);
                        case EventLogData.TYPE_OUTGOING_BROADCAST_PART:
                            return fallbackMessage(contact, msgId, isAuthorized);
                        default:
                            logger.debug("Try SMS fallback for %s failed. Invalid message type.", msgId);
                            return false;
                    }
                } else {
                    logger.debug("Try SMS fallback for %s failed. Message already delivered.", msgId);
                }
            } else {
                logger.debug("Try SMS fallback for %s failed. Message not found.", msgId);
            }
        }

        return false;
    }

    /**
     * Fallback the not delivered file transfer
     *
     * @param contact Remote contact in international format
     * @param ftId File transfer ID
     * @param isAuthorized Is authorized interaction
     */
    private boolean fallbackFileTransfer(String contact, String ftId, boolean isAuthorized) {
        // Both the alternative-messaging setting and the file transfer fallback setting must be
        // on.
        boolean isAlternativeMessagingFT = RcsSettings.getInstance().isAlternativeMessagingAvailable()
                && RcsSettings.getInstance().isFileTransferFallbackEnabled();

        // Every branch returns true except the disabled case, including the one waiting for
        // authorization.
        if (isAlternativeMessagingFT) {
            // Asks the user for authorization. The answer arrives through
            // receiveAuthorizationForFileTransfers, which re-enters fallback with isAuthorized
            // true.
            if (!isAuthorized && RcsSettings.getInstance().isUserAuthForFileTransfersFallbackNeeded()) {
                logger.debug("Try SMS File Transfer fallback for %s | %s NOT processed. Fallback authorization required.", contact, ftId);
                imService.getImsModule().getCoreListener().handleSmsFallbackFileTransferAuthorization(contact, ftId);
                return true;
            } else {
                logger.debug("Try SMS File Transfer fallback for %s | %s processed without user interaction.", contact, ftId);
                imService.getImsModule().getCoreListener().handleSmsFallbackFileTransfer(contact, ftId);
                return true;
            }
        } else {
            logger.debug("Try SMS File Transfer fallback for %s | %s failed. Fallback is disabled.", contact, ftId);
            return false;
        }
    }

    /**
     * Fallback the not delivered message
     *
     * @param contact Remote contact in international format
     * @param msgId Message ID
     * @param isAuthorized Is authorized interaction
     */
    private boolean fallbackMessage(String contact, String msgId, boolean isAuthorized) {
        logger.debug("Try SMS Message fallback for %s | %s.", contact, msgId);

        boolean isAlternativeMessagingMessaging = RcsSettings.getInstance().isAlternativeMessagingAvailable()
                && RcsSettings.getInstance().isMessagingFallbackEnabled();

        if (isAlternativeMessagingMessaging) {
            // Returns false while authorization is pending. The answer arrives through
            // receiveAuthorizationForMessaging.
            if (!isAuthorized && RcsSettings.getInstance().isUserAuthForMessagingFallbackNeeded()) {
                logger.debug("Try SMS Message fallback for %s | %s NOT processed. Fallback authorization required.", contact, msgId);
                imService.getImsModule().getCoreListener().handleSmsFallbackMessageAuthorization(contact, msgId);
                return false;
            } else {
                logger.debug("Try SMS Message fallback for %s | %s processed without user interaction.", contact, msgId);
                imService.getImsModule().getCoreListener().handleSmsFallbackMessage(contact, msgId);
                return true;
            }
        } else {
            logger.debug("Try SMS Message fallback for %s | %s failed. Fallback is disabled.", contact, msgId);
            return false;
        }
    }

    void activate() {
        logger.debug("SMS fallback activated!");
        this.smsFallbackActive = true;
    }

    void deactivate() {
        logger.debug("SMS fallback deactivated!");
        this.smsFallbackActive = false;
    }

    /**
     * Fallback the not delivered message
     *
     * @param msgId Message ID or File Transfer Id
     */
    public boolean fallback(String msgId) {
        // External calls always count as unauthorized, so the user-authorization settings always
        // apply to them.
        return fallback(msgId, false);
    }

    /**
     * Receive authorization for SMS fallback by file transfer reject message
     *
     * @param fromUri Remote contact
     * @param ftId File transfer ID
     * @param isAuthorized Is authorized interaction
     */
    public void receiveAuthorizationForFileTransfers(String fromUri, String ftId, boolean isAuthorized) {
        // contact is used only for logging. fallback is re-run with isAuthorized true and its
        // result is dropped. It rechecks the active flag and the delivery status, so a message
        // delivered meanwhile does not fall back.
        String contact = PhoneUtils.formatNumberToInternational(fromUri);
        if (isAuthorized) {
            logger.info("Contact '%s' authorize SMS fallback to file transfer %s", contact, ftId);
            fallback(ftId, true);
        } else {
            // A refusal does nothing more than log.
            logger.debug("Received authorization response: Unauthorized SMS file transfer fallback.");
        }
    }

    /**
     * Receive authorization for SMS fallback by message reject message
     *
     * @param fromUri Remote contact
     * @param msgId Message unique ID
     * @param isAuthorized Is authorized interaction
     */
    public void receiveAuthorizationForMessaging(String fromUri, String msgId, boolean isAuthorized) {
        // Same flow as for file transfers: the result is dropped, and the active flag and delivery
        // status are rechecked.
        String contact = PhoneUtils.formatNumberToInternational(fromUri);
        if (isAuthorized) {
            logger.info("Contact '%s' authorize SMS fallback to message %s", contact, msgId);
            fallback(msgId, true);
        } else {
            logger.debug("Received authorization response: Unauthorized SMS message fallback.");
        }
    }
}

package com.meldalio.rcslib.core.api.messaging;

import com.meldalio.rcslib.core.files.MimeType;
import com.meldalio.rcslib.core.telephony.PhoneNumber;

/**
 * Session and file-transfer callbacks, all keyed by ChatId; transfer callbacks also carry the
 * message id. Aborts carry an error code and a logout flag, while terminations carry only who
 * ended the session. Progress is currentSize out of totalSize, e.g. 512 of 2048 is 25 percent.
 */
public interface MessagingListener {
    /**
     * on session start
     * @param chatId to which session is started
     * @param contactId the contact id
     */
    void onSessionStarted( ChatId chatId, String contactId);

    /**
     * on session abort
     * @param chatId the id of the chat
     * @param terminatedBy terminated by
     * @param makeLogout make logout
     * @param error the error code
     */
    void onSessionAborted( ChatId chatId, String terminatedBy, boolean makeLogout, int error);

    /**
     * on session terminate
     * @param chatId in which session is terminated
     * @param terminatedBy terminated by
     */
    void onSessionTerminated( ChatId chatId, String terminatedBy);

    /**
     * on transfer error
     * @param chatId the id of the chat
     * @param msgId message id
     * @param error the error code
     */
    void onTransferError( ChatId chatId, String msgId, int error);

    /**
     * on transfer progress
     * @param chatId chat id
     * @param msgId the message id
     * @param currentSize the current size
     * @param totalSize the total size
     */
    void onTransferProgress( ChatId chatId, String msgId, long currentSize, long totalSize);

    /**
     * on file transfer finished
     * @param chatId is the chate id
     * @param msgId message id
     * @param remote the file sender number
     * @param origin origin
     * @param mimeType mime type
     * @param fileUrl file url
     */
    void onFileTransferred( ChatId chatId, String msgId, PhoneNumber remote, String origin, MimeType mimeType, String fileUrl);
}

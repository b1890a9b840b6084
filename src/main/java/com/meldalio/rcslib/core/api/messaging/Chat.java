package com.meldalio.rcslib.core.api.messaging;

import android.support.annotation.NonNull;

import com.brasavik.rcs.core.ims.service.im.InstantMessage;
import com.meldalio.rcslib.core.api.ApiException;
import com.meldalio.rcslib.core.telephony.PhoneNumber;

import java.util.List;

/**
 * Control of one chat session, one-to-one or group. Only getFileMessage and the two group update
 * methods declare ApiException. Other operations report through boolean results or through the
 * event listener. updateGroupIcon takes the path of the icon file, not its content.
 * removeEventListener takes no argument, so callers cannot name which listener to remove. The
 * pending and established queries are separate flags rather than one state value.
 */
public interface Chat {
    /**
     * add new participants
     *
     * @param participants the phone numbers
     */
    void addParticipants( List<PhoneNumber> participants);

    /**
     * cancel session
     */
    void cancelSession();

    /**
     * Accept pending session
     */
    void acceptSession();

    /**
     * get chat id
     *
     * @return chat id
     */
    ChatId getChatId();

    /**
     * get session id
     *
     * @return session id
     */
    public String getSessionId();

    /**
     * get file message
     *
     * @param messageId the message id
     * @return file message
     */
    FileTransfer2 getFileMessage( String messageId) throws ApiException;

    /**
     * get invitation message
     *
     * @return first message
     */
    InstantMessage getFirstMessage();

    /**
     * is history session
     *
     * @return history session flag
     */
    boolean isStoreAndForward();

    /**
     * is group chat
     *
     * @return group chat flag
     */
    boolean isGroupChat();

    /**
     * is session pending
     *
     * @return pending session flag
     */
    boolean isSessionPending();

    /**
     * is session established
     *
     * @return established session flag
     */
    boolean isSessionEstablished();

    /**
     * is display notification supported
     *
     * @return display notification flag
     */
    boolean isDisplayNotificationSupported();

    /**
     * is delivery notification supported
     *
     * @return delivery notification flag
     */
    boolean isDeliveryNotificationSupported();

    /**
     * is geoloc notification supported
     *
     * @return geolocation notification flag
     */
    boolean isGeolocPushSupported();

    /**
     * is subscribed to group chat
     *
     * @return group chat subscribed flag
     */
    boolean isSubscribed();

    /**
     * send deliver status
     *
     * @param msgId The message ID
     * @param status The delivery status
     */
    void sendDeliveryStatus( String msgId, String status);

    /**
     * send typing notification
     *
     * @param flag typing flag
     * @return operation success flag
     */
    boolean sendIsComposingStatus(boolean flag);

    /**
     * send draft message
     *
     * @param text out going message
     * @return operation success flag
     */
    boolean sendDraftMessage( String text);

    /**
     * Sends a message stored in the history
     *
     * @param msgId its message ID
     * @return operation success flag
     */
    boolean sendMessage(String msgId);

    /**
     * set ChatEventListener
     *
     * @param listener event listener
     */
    void setEventListener(@NonNull ChatEventListener listener);

    /**
     * remove ChatEventListener
     */
    void removeEventListener();

    /**
     * update icon of group chat
     *
     * @param iconPath path of the icon file
     * @throws ApiException
     */
    void updateGroupIcon( String iconPath) throws ApiException;

    /**
     * update subject of group chat
     *
     * @param subject subject
     * @throws ApiException
     */
    void updateGroupSubject( String subject) throws ApiException;
}

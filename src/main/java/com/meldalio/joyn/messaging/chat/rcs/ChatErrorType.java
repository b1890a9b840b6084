/*
 * Lists the kinds of chat error a ChatErrorEvent can carry.
 */
package com.meldalio.joyn.messaging.chat.rcs;

public enum ChatErrorType {
    NOT_DEFAULT_SMS_APP,
    SEND_ERROR
}

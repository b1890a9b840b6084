/*
 * Declares an empty final class that has no fields, constructors or methods.
 */
package com.meldalio.joyn.messaging.chat.rcs;

public final class ChatMessagingHolder {
}

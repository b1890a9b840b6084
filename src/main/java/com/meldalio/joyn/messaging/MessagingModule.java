/*
 * Has no members; each factory and helper here only stores a reference to it.
 */
package com.meldalio.joyn.messaging;

public final class MessagingModule {
}

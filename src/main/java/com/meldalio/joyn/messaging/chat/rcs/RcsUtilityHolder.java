/*
 * Empty final class with no fields or methods; it cannot be subclassed.
 */
package com.meldalio.joyn.messaging.chat.rcs;

public final class RcsUtilityHolder {
}

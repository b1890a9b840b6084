/*
 * Empty EventBus event that MessageCheckTask posts after SMS or MMS provider changes.
 */
package com.meldalio.joyn.messaging.chat.xms;

public final class ProviderUpdateEvent {
}

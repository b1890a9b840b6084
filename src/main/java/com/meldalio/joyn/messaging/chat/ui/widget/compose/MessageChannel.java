package com.meldalio.joyn.messaging.chat.ui.widget.compose;

/**
 * Channels a message can be composed for.
 */
public enum MessageChannel {
	UNDEFINED,
    IM,
    SMS,
    MMS,
    SMS_BLOCKED,
    IM_BLOCKED
}

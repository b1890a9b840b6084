package com.brasavik.rcs.core.ims.network.gsm;

/**
 * Broadcast actions about the circuit-switched call, sent by the call screens of the
 * application to the call manager of the core
 */
public class CallIntent {

    /**
     * A new outgoing call; extra PHONE_NUMBER holds the number
     */
    public static final String ACTION_NEW_OUTGOING_CALL = "com.brasavik.rcs.call.NEW_OUTGOING_CALL";

    /**
     * The current call is put on hold
     */
    public static final String ACTION_CALL_ONHOLD = "com.brasavik.rcs.call.CALL_ONHOLD";

    /**
     * The current call is taken off hold
     */
    public static final String ACTION_CALL_UNHOLD = "com.brasavik.rcs.call.CALL_UNHOLD";

    /**
     * Extra of the number of an outgoing call
     */
    public static final String EXTRA_PHONE_NUMBER = "PHONE_NUMBER";
}

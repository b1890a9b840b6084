package com.brasavik.rcs.core.ims.service;

import java.security.SecureRandom;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Generates the IDs of the IMS sessions: unique in the process and unlikely to repeat across
 * restarts
 */
public class SessionIdGenerator {

    private static final AtomicLong COUNTER = new AtomicLong(new SecureRandom().nextInt() & 0xffffL);

    /**
     * Returns a new session ID: the time and a counter, in decimal digits, as the call composer's readers
     * compare IDs as numbers
     *
     * @return Session ID
     */
    public static String getNewId() {
        return Long.toString(System.currentTimeMillis()) + Long.toString(COUNTER.incrementAndGet());
    }
}

package com.brasavik.rcs.utils;

import java.security.SecureRandom;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Unique identifier generator for SIP tags, call IDs, session and message IDs
 */
public class IdGenerator {

    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Counter that keeps two IDs made in the same millisecond apart
     */
    private static final AtomicLong COUNTER = new AtomicLong(RANDOM.nextInt(1000));

    /**
     * Returns a unique identifier made of letters, digits and '_', e.g. "1592311423315_a3f9c2_17"
     *
     * @return Identifier
     */
    public static String getIdentifier() {
        return System.currentTimeMillis() + "_" + Long.toHexString(RANDOM.nextLong() & 0xFFFFFFFFFFL)
                + "_" + COUNTER.incrementAndGet();
    }

    /**
     * Returns a message ID for IMDN and CPIM: random letters and digits only
     *
     * @return Message ID
     */
    public static String generateMessageID() {
        return "Msg" + Long.toString(System.currentTimeMillis(), 36)
                + Long.toString(RANDOM.nextLong() & Long.MAX_VALUE, 36)
                + Long.toString(COUNTER.incrementAndGet(), 36);
    }
}

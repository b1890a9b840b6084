package com.brasavik.rcs.utils;

/**
 * To manage unique Id associated to Provider
 */
public class ProviderNextId {

    /**
     * Sequence number used for the next id
     */
    private int uniqueSequenceNumber = 0;

    /**
     * Init the next Id
     *
     * @return the next positive id
     */
    public int initNextId() {
        // 0 means not yet seeded, so the first call takes the low 32 bits of the clock.
        if (uniqueSequenceNumber == 0) {
            uniqueSequenceNumber = (int) System.currentTimeMillis();
        }
        uniqueSequenceNumber++;

        // Overflow past the int maximum turns negative; negating (or restarting at 1 for the int minimum) keeps results positive.
        if (uniqueSequenceNumber < 0) {
            uniqueSequenceNumber = (uniqueSequenceNumber == Integer.MIN_VALUE) ? 1 : -uniqueSequenceNumber;
        }
        return uniqueSequenceNumber;
    }
}

/*
 * Orders delivery info entries by timestamp, newest first; the held activity reference is not used
 * by the comparison.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import com.brasavik.rcs.provider.messaging.DeliveryInfo;

import java.util.Comparator;

final class DeliveryInfoTimestampComparator implements Comparator {
    final MessageInfoActivity activity;

    DeliveryInfoTimestampComparator(MessageInfoActivity messageInfoActivity) {
        this.activity = messageInfoActivity;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        long timestamp = ((DeliveryInfo) obj).getTimestamp();
        long timestamp2 = ((DeliveryInfo) obj2).getTimestamp();
        // Reversed order: timestamps 5 and 9 return 1, so 9 sorts before 5; equal timestamps
        // return 0.
        if (timestamp < timestamp2) {
            return 1;
        }
        if (timestamp > timestamp2) {
            return -1;
        }
        return 0;
    }
}

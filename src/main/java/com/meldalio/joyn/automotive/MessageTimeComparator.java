/*
 * Orders ChatMessage objects oldest first by local timestamp, so a timestamp of 100 sorts before
 * one of 200. Passing any other element type throws ClassCastException inside compare.
 */
package com.meldalio.joyn.automotive;

import com.meldalio.rcslib.core.api.messaging.ChatMessage;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class MessageTimeComparator<T> implements Comparator<T> {
    @Override
    public int compare(T o1, T o2) {
        long t1 = ((ChatMessage)o1).getLocalTimestamp();
        long t2 = ((ChatMessage)o2).getLocalTimestamp();
        return ComparisonsKt.compareValues(Long.valueOf(t1), Long.valueOf(t2));
    }
}

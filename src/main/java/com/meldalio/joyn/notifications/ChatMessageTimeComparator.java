/*
 * Orders chat messages by their local timestamp, oldest first; both arguments must be ChatMessage
 * instances.
 */
package com.meldalio.joyn.notifications;

import com.meldalio.rcslib.core.api.messaging.ChatMessage;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

/**
 * Compares chat timestamp in ascending order
 */
public final class ChatMessageTimeComparator<T> implements Comparator<T> {
    @Override
    public final int compare(T o1, T o2) {
        // An argument that is not a ChatMessage fails here with ClassCastException, whatever the
        // generic type says.
        ChatMessage chatMessage1 = (ChatMessage) o1;
        ChatMessage chatMessage2 = (ChatMessage) o2;

        return ComparisonsKt.compareValues(Long.valueOf(chatMessage1.getLocalTimestamp()), Long.valueOf(chatMessage2.getLocalTimestamp()));
    }
}

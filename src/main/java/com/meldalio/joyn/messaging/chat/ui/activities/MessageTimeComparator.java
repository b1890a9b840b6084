package com.meldalio.joyn.messaging.chat.ui.activities;

import com.meldalio.joyn.messaging.chat.ui.models.GroupChatDetailsViewModel;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

/**
 * Orders group media items newest first by comparing t2's timestamp against t1's. Items stamped
 * 100 and 200 therefore sort as 200, then 100.
 */
public final class MessageTimeComparator<T> implements Comparator<T> {
    @Override
    public final int compare(T t1, T t2) {
        return ComparisonsKt.compareValues(Long.valueOf(((GroupChatDetailsViewModel.GroupMediaItem)t2).getTimestamp()),
                Long.valueOf(((GroupChatDetailsViewModel.GroupMediaItem)t1).getTimestamp()));
    }
}

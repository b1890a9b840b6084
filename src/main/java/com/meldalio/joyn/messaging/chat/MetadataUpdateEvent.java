/*
 * Immutable event that pairs a message history id with the list of link metadata fetched for it;
 * the link fetcher posts it on the default EventBus once every URL of a batch has finished.
 */
package com.meldalio.joyn.messaging.chat;

import com.meldalio.rcslib.core.api.messaging.HistoryId;

import org.jetbrains.annotations.NotNull;

public final class MetadataUpdateEvent {

    /** Sets the history identifier. */
    @NotNull
    private final HistoryId historyId;

    /** Sets the metadata. */
    @NotNull
    private final WebLinkMetadataList metadata;

    public MetadataUpdateEvent(@NotNull final HistoryId historyId, @NotNull final WebLinkMetadataList metadata) {
        this.historyId = historyId;
        this.metadata = metadata;
    }

    @NotNull
    public final HistoryId getHistoryId() {
        return this.historyId;
    }

    @NotNull
    public final WebLinkMetadataList getMetadata() {
        return this.metadata;
    }
}

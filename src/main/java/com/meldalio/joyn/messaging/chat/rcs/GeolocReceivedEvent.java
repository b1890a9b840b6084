package com.meldalio.joyn.messaging.chat.rcs;

import com.brasavik.rcs.core.ims.service.im.GeolocPush;
import com.meldalio.rcslib.core.api.messaging.ChatId;
import com.meldalio.rcslib.core.api.messaging.HistoryId;

/**
 * Event that indicates a Geoloc push has been added to the database successfully.
 */
public final class GeolocReceivedEvent extends ChatEvent {
    /**
     * Every field is final and set only in the constructor, so the event cannot change after it is
     * built.
     */
    private final String originator;
    private final GeolocPush location;
    private final HistoryId historyId;
    /**
     * This is stored exactly as passed; nothing converts or checks it.
     */
    private final long timestamp;

    /**
     * Constructor
     *
     * @param chatId global chat identifier
     * @param originator sender of the push
     * @param location content of the push
     * @param historyId identifier of the message
     * @param timestamp date on which the message was sent
     */
    public GeolocReceivedEvent(ChatId chatId, String originator, GeolocPush location, HistoryId historyId, long timestamp) {
        // The chat scope goes to ChatEvent; the originator, push, message id and time are kept
        // here.
        super(chatId);
        this.originator = originator;
        this.location = location;
        this.historyId = historyId;
        this.timestamp = timestamp;
    }

    public final String getOriginator() {
        return originator;
    }

    public final GeolocPush getLocation() {
        return location;
    }

    public final HistoryId getHistoryId() {
        return historyId;
    }

    public final long getTimestamp() {
        return timestamp;
    }
}

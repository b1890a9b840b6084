/*
 * A sticker row of type 7 (TYPE_STICKER), parcelled with ChatItem's fields alone.
 */
package com.meldalio.joyn.messaging.chat.ui;

import android.os.Parcel;

import com.meldalio.rcslib.core.api.messaging.HistoryId;

public class StickerItem extends ChatItem {

    public static final Creator<StickerItem> CREATOR = new StickerItemCreator();

    protected StickerItem(final Parcel in) {

        super(in);
    }

    public StickerItem(HistoryId  historyId,
                       String     peer,
                       long       localTimestamp,
                       long       serverTimestamp,
                       String     content,
                       int        state,
                       int        direction,
                       boolean    read) {

        super(historyId, peer, localTimestamp, serverTimestamp, content, state, direction, read, 7);
    }

    @Override
    public final void setState(int state) {

        // Maps the raw transfer status through convertState, so raw 13 is stored as
        // STATE_DISPLAYED (8) and raw 5 as STATE_FAILED (10).
        super.setState(convertState(state));
    }
}

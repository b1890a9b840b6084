/*
 * Row holder for a sticker message, with one StickerView slot besides the common row views.
 */
package com.meldalio.joyn.messaging.chat.ui.widget;

import android.view.View;

public final class StickerMessageViewHolder extends ChatViewHolder {

    public StickerView stickerView;

    public StickerMessageViewHolder(View itemView) {
        super(itemView);
    }
}

package com.meldalio.joyn.messaging.chat.ui.widget;

import android.view.View;
import android.widget.TextView;

/**
 * A text row: the message, the container sized to the widest text of its group, and the button
 * that opens a long text in full.
 */
public class TextMessageViewHolder extends ChatViewHolder {

    public TextView messageView;
    public View contentContainer;
    public View showMoreButton;

    public TextMessageViewHolder(View itemView) {
        super(itemView);
    }
}

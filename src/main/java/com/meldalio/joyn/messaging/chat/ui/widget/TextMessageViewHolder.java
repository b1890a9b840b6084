package com.meldalio.joyn.messaging.chat.ui.widget;

import android.view.View;
import android.widget.TextView;

public class TextMessageViewHolder extends ChatViewHolder {

    /**
     * Assigned by callers or subclasses, not by this constructor.
     */
    public TextView messageText;
    public View messageWrapper;
    public View footerView;

    public TextMessageViewHolder(View itemView) {
        super(itemView);
    }
}

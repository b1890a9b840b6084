package com.meldalio.joyn.messaging.chat.ui.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldalio.joyn.R;

public final class LinkMessageViewHolder extends TextMessageViewHolder {

    public TextView domainText;
    public ImageView imageView;

    public LinkMessageViewHolder(View itemView) {
        super(itemView);
        domainText = (TextView) itemView.findViewById(R.id.chat_item_domain);
        imageView = (ImageView) itemView.findViewById(R.id.chat_item_image);
        // Also binds the inherited messageText and messageWrapper; footerView stays unassigned,
        // and a missing id leaves its field null.
        messageText = (TextView) itemView.findViewById(R.id.chat_item_message);
        messageWrapper = itemView.findViewById(R.id.chat_item_message_wrapper);
    }
}

package com.meldalio.joyn.messaging.chat.ui.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldalio.joyn.R;

/**
 * A text shown as a link preview: title or description, the URL and the preview picture.
 */
public final class LinkMessageViewHolder extends TextMessageViewHolder {

    public TextView urlView;
    public ImageView previewImage;

    public LinkMessageViewHolder(View itemView) {
        super(itemView);
        urlView = (TextView) itemView.findViewById(R.id.chat_item_domain);
        previewImage = (ImageView) itemView.findViewById(R.id.chat_item_image);
        messageView = (TextView) itemView.findViewById(R.id.chat_item_message);
        contentContainer = itemView.findViewById(R.id.chat_item_message_wrapper);
    }
}

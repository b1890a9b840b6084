package com.meldalio.joyn.messaging.chat.ui.widget;

import android.view.View;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

/**
 * The constructor binds no views; every field stays null until the caller assigns it from the item
 * layout.
 */
public class MessageViewHolder extends ChatViewHolder {

    public ImageSwitcher imageSwitcher;
    public ImageView attachmentImage;
    public ImageView leftIcon;
    public ImageView rightIcon;
    public TextSwitcher textSwitcher;
    public TintingProgressBar progressBar;
    public RelativeLayout footerLayout;
    public RetryView retryView;
    public DeliverStatusView deliverStatusView;
    public ConfirmView confirmView;
    public View bubbleView;
    public TextView timeText;
    public ImageView avatarImage;

    public MessageViewHolder(View itemView) {
        super(itemView);
    }
}

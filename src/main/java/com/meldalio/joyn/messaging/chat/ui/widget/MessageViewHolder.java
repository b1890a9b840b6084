package com.meldalio.joyn.messaging.chat.ui.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;

/**
 * A row showing a file: pictures, videos, audio, documents, vCards, locations and MMS. Which
 * views exist depends on the layout; the others stay null.
 */
public class MessageViewHolder extends ChatViewHolder {

    /** Transfer state beside the bubble: progress wheel, sent, delivered or failed. */
    public DeliverStatusView progressBar;
    /** Retry and delete controls of a failed transfer. */
    public RetryView retryButton;
    /** Accept and decline controls of an offered file. */
    public ConfirmView acceptButton;
    /** Shade over the picture while it transfers. */
    public View overlayView;

    /** Pictures and videos. */
    public ImageView thumbnailView;
    public ImageView playIcon;
    public ImageView fullscreenButton;
    public ViewGroup videoContainer;

    /** Documents, vCards, locations and MMS. */
    public ImageView iconView;
    public TextView labelView;

    /** Audio. */
    public ImageSwitcher audioButton;
    public TextSwitcher durationView;
    public TintingProgressBar audioProgress;

    public MessageViewHolder(View itemView) {
        super(itemView);
    }
}

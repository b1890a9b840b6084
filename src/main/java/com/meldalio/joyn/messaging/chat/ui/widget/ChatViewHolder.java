package com.meldalio.joyn.messaging.chat.ui.widget;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Views every chat row has. ChatViewHolderFactory fills them from the row layout; a layout without
 * one of the views leaves its field null.
 */
public class ChatViewHolder extends RecyclerView.ViewHolder {

    /** The message bubble (chat_item_bubble). */
    public View bubbleView;

    /** The section above the bubble with the date and the new-messages label. */
    public View headerView;
    public View newMessagesHeader;
    public TextView dateHeaderView;

    /** The line under the bubble: search counter, time, delivery channel and state. */
    public View timestampContainer;
    public TextView counterView;
    public TextView timestampView;
    public TextView deliveryChannelView;
    public TextView stateView;

    /** The options beside the bubble: left and right. */
    public View actionView;
    public View secondaryActionView;

    /** Group chats: the sender's picture and name. */
    public View profilePictureView;
    public TextView contactNameView;

    /** The state the row was last bound with. */
    public final AtomicInteger status = new AtomicInteger(0);

    /**
     * -1 means no override; getViewType then returns the adapter's item view type.
     */
    private int overrideViewType = -1;

    public ChatViewHolder(View itemView) {
        super(itemView);
    }

    public final int getViewType(){
        if (overrideViewType != -1)
            return overrideViewType;
        return getItemViewType();
    }

    /**
     * Passing -1 clears the override.
     */
    public final void setOverrideViewType(int overrideViewType){
        this.overrideViewType = overrideViewType;
    }
}

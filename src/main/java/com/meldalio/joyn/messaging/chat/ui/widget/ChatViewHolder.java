package com.meldalio.joyn.messaging.chat.ui.widget;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicInteger;

public class ChatViewHolder extends RecyclerView.ViewHolder {

    public View statusView;
    public TextView senderText;
    public TextView readText;
    public TextView deliveryText;
    public TextView dateText;
    public TextView nameText;
    public TextView errorText;
    public View quoteView;
    public View attachmentView;
    public View avatarView;
    public View actionsView;
    public View selectionView;
    public View reactionView;

    public AtomicInteger counter = new AtomicInteger(0);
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

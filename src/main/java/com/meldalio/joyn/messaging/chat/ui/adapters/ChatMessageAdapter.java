/*
 * Adds sender pictures, names and bubble tails to the base chat binding. Rows of view type 100 are
 * join or leave notices that get a picture, a name and a fixed event text. Other rows get the base
 * binding, then the picture and name. After binding, the next item's contact decides whether a
 * bubble gets a tail and extra bottom padding. The tail then decides whether the picture shows and
 * how the action view is aligned.
 */
package com.meldalio.joyn.messaging.chat.ui.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.meldalio.joyn.R;
import com.meldalio.joyn.contacts.profile.ui.widget.ContactImageView;
import com.meldalio.joyn.messaging.chat.ui.ChatItem;
import com.meldalio.joyn.messaging.chat.ui.widget.BubbleView;
import com.meldalio.joyn.messaging.chat.ui.widget.ChatViewHolder;
import com.meldalio.joyn.messaging.chat.ui.widget.NotificationChatItemViewHolder;
import com.meldalio.joyn.messaging.chat.ui.widget.NotificationChatItemViewHolderFactory;
import com.meldalio.rcslib.utils.ViewUtils;

public class ChatMessageAdapter extends ChatAdapter {
    /**
     * Passed to formatSenderName; it is changed only through setShowSenderInfo, which redraws the
     * rows.
     */
    private boolean showSenderInfo;

    public ChatMessageAdapter(Activity ctx, ChatItemListener itemListener) {
        super(ctx, itemListener, true);
        // Assigned after the super call, so this factory is the one in place once construction
        // ends.
        this.viewHolderFactory = new NotificationChatItemViewHolderFactory(ctx.getLayoutInflater());
    }

    @Override
    protected final void bindItemView(ChatItem item, ChatViewHolder holder, int viewType) {
        if (viewType == 100) {
            NotificationChatItemViewHolder h = (NotificationChatItemViewHolder) holder;
            // A notice holder missing any of these three views is left unbound.
            if (h.profilePictureView != null && h.contactNameView != null && h.messageView != null) {
                bindTimestamp(item, h);
                bindMessageState(item, h);
                h.messageView.setText(this.activity.getString(item.isJoined() ? R.string.group_chat_event_join : R.string.group_chat_event_left));
                return;
            }
            return;
        }
        super.bindItemView(item, holder, viewType);
        bindTimestamp(item, holder);
        bindMessageState(item, holder);
    }

    @Override
    public final void bindViewHolder(ChatViewHolder holder, int position) {
        super.bindViewHolder(holder, position);
        ChatItem item = getItem(position);
        if (holder.bubbleView != null) {
            ChatItem nextItem = getItem(position + 1);
            // Example: position 4 gets a tail and spaced bottom padding when it is not the last
            // position and item 4 has a contact that does not equal item 5's contact. A shared
            // contact, a null item 4, a null item 4 contact, a null item 5 or the last position
            // skips this.
            if (!isLastPosition(position) && !(item == null || item.getContact() == null || nextItem == null || item.getContact().equals(nextItem.getContact()))) {
                ((BubbleView) holder.bubbleView).enableTail();
                holder.itemView.setPadding(holder.itemView.getPaddingLeft(), holder.itemView.getPaddingTop(), holder.itemView.getPaddingRight(), this.activity.getResources().getDimensionPixelSize(R.dimen.chat_item_spaced_margin_top));
            }
            if (((BubbleView) holder.bubbleView).isTailEnabled()) {
                ViewUtils.setVisibilityIfChanged(holder.profilePictureView, View.VISIBLE);
                if (holder.actionView != null) {
                    ((LinearLayout) holder.actionView).setGravity(Gravity.BOTTOM);
                }
            } else {
                if (holder.actionView != null) {
                    ((LinearLayout) holder.actionView).setGravity(Gravity.CENTER_VERTICAL);
                }
                // INVISIBLE rather than GONE keeps the picture's space, so bubbles without a tail
                // stay aligned with those that have one.
                ViewUtils.setVisibilityIfChanged(holder.profilePictureView, View.INVISIBLE);
            }
        }
        // Incoming text rows pin the action view to the bottom, overriding the alignment chosen
        // above.
        if (item.isText() && item.isIncoming()) {
            ((LinearLayout) holder.actionView).setGravity(Gravity.BOTTOM);
            // Centres the options row against the photo. For example, a 40px photo and a 24px
            // options row give (40 - 24) / 2 = 8px of bottom padding.
            int normalMargin = (this.activity.getResources().getDimensionPixelSize(R.dimen.chat_profile_photo_size) - this.activity.getResources().getDimensionPixelOffset(R.dimen.chat_item_options_height)) / 2;
            // The last row adds the last-item trash padding and the header text size, then removes
            // the tail height. For example, 8 + 16 + 12 - 6 = 30px.
            if (isLastPosition(position)) {
                normalMargin += this.activity.getResources().getDimensionPixelSize(R.dimen.chat_last_item_trash_padding)
                        + this.activity.getResources().getDimensionPixelSize(R.dimen.chat_item_header_text)
                        - this.activity.getResources().getDimensionPixelOffset(R.dimen.bubble_tail_height);
            }
            holder.actionView.setPadding(holder.actionView.getPaddingLeft(), holder.actionView.getPaddingTop(), holder.actionView.getPaddingRight(), normalMargin);
        }
    }

    /**
     * Writes the sender name into contactNameView. showSenderInfo is passed to the name formatter.
     */
    private void bindMessageState(ChatItem item, ChatViewHolder holder) {
        if (holder.contactNameView != null) {
            holder.contactNameView.setText(contactHelper.formatSenderName(item.getContact(), this.showSenderInfo));
        }
    }

    /**
     * Loads the contact picture into profilePictureView, and a click opens that contact's profile.
     */
    private void bindTimestamp(ChatItem item, ChatViewHolder holder) {
        if (holder.profilePictureView != null) {
            ((ContactImageView) holder.profilePictureView).loadPhoneNumberPicture(item.getContact());
            holder.profilePictureView.setOnClickListener(new ContactProfileClickListener(this, item));
        }
    }

    /**
     * Only a real change calls notifyDataSetChanged, so repeating the same value costs nothing.
     */
    public final void setShowSenderInfo(boolean show) {
        if (this.showSenderInfo != show) {
            this.showSenderInfo = show;
            notifyDataSetChanged();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        bindViewHolder((ChatViewHolder) vh, position);
    }
}

package com.meldalio.joyn.messaging.chat.ui.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.meldalio.joyn.R;
import com.meldalio.joyn.messaging.chat.ui.ChatItem;

/**
 * Factory for producing {@link NotificationChatItemViewHolder}s.
 * This class decides whether an item is shown as a notification item
 * or as a general chat item.
 */
public final class NotificationChatItemViewHolderFactory extends ChatViewHolderFactory {
    public NotificationChatItemViewHolderFactory(LayoutInflater inflater) {
        super(inflater);
    }

    @Override
    public int getViewType(ChatItem item) {
        // Group events get view type 100; createViewHolder must test for the same value.
        if (item.isEvent()) {
            // view type of notification items
            return 100;
        }

        return super.getViewType(item);
    }

    @Override
    public ChatViewHolder createViewHolder(int viewType, ViewGroup parent) {
        ChatViewHolder holder;

        if (viewType == 100) {
            // If the inflater is no longer available, null is returned as the holder.
            LayoutInflater inflater = inflaterRef.get();
            if (inflater != null) {
                View root = inflater.inflate(R.layout.chat_item_notification, parent, false);
                NotificationChatItemViewHolder vh = new NotificationChatItemViewHolder(root);
                vh.profilePictureView = vh.itemView.findViewById(R.id.chat_item_notification_photo);
                vh.contactNameView = (TextView) vh.itemView.findViewById(R.id.chat_item_notification_name);
                vh.messageView = (TextView) vh.itemView.findViewById(R.id.chat_item_notification_message);

                holder = vh;
            } else {
                holder = null;
            }
        } else {
            holder = super.createViewHolder(viewType, parent);
            // findViewById returns null when the layout has no such stub, so each stub is inflated
            // only if it is present.
            holder.profilePictureView = holder.itemView.findViewById(R.id.chat_item_profile_picture_stub);
            if (holder.profilePictureView != null) {
                // This will return view which replaces ViewStub in layout
                holder.profilePictureView = ((ViewStub) holder.profilePictureView).inflate();
            }

            ViewStub dateViewStub = (ViewStub) holder.itemView.findViewById(R.id.chat_item_contact_name_stub);
            if (dateViewStub != null) {
                holder.contactNameView = (TextView) dateViewStub.inflate();
            }
        }

        return holder;
    }
}

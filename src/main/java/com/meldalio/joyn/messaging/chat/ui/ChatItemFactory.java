/*
 * Builds the chat list's item objects (TextItem, SharingItem, StickerItem, MmsItem), either from a
 * bare content type plus history id or from a full ChatMessage. createItem and createItemAt choose
 * the item class by content type and mark every item they build as forwarded.
 * createItemFromMessage first maps the message status to a numeric state and picks the direction
 * and contact. It then chooses the class and content type by message type, using toContentType for
 * file transfers. All three creators return null for input they do not handle.
 */
package com.meldalio.joyn.messaging.chat.ui;

import android.support.annotation.NonNull;

import com.meldalio.rcslib.core.api.messaging.ChatMessage;
import com.meldalio.rcslib.core.api.messaging.HistoryId;
import com.meldalio.rcslib.core.api.messaging.MessageStatus;
import com.meldalio.rcslib.core.files.MimeType;
import timber.log.Timber;

public final class ChatItemFactory {

    /**
     * The content type of a file of this MIME type. TYPE_PANORAMA is never returned here; only
     * createItemFromMessage assigns it, for panorama images.
     */
    public static int toContentType(MimeType mimeType) {
        // The checks run in this order, so a MIME type for which more than one check holds gets
        // the first match. A type that matches none of them falls back to TYPE_FILE.
        if (mimeType.isImage()) {
            return ChatItem.TYPE_IMAGE;
        } else if (mimeType.isVideo()) {
            return ChatItem.TYPE_VIDEO;
        } else if (mimeType.isAudio()) {
            return ChatItem.TYPE_AUDIO;
        } else if (mimeType.isVCard()) {
            return ChatItem.TYPE_VCARD;
        } else {
            return ChatItem.TYPE_FILE;
        }
    }

    /**
     * Creates a chat item for an already known history id.
     *
     * @return a new ChatItem, or null for an unsupported content type
     */
    public static ChatItem createItem(int contentType, HistoryId historyId, String contentPath, String content) {
        // TextItems built here have both timestamps at 0 and take contentPath in the constructor's
        // contact slot. Text-like types get status 1 and direction 2, while TYPE_SMS_OUT gets
        // status 2.
        ChatItem chatItem = null;
        switch (contentType) {
            case ChatItem.TYPE_TEXT:
            case ChatItem.TYPE_SMS_IN:
            case ChatItem.TYPE_LOCATION:
                chatItem = new TextItem(historyId, contentPath, 0, 0, content, 1, 2, false, contentType, null);
                break;
            case ChatItem.TYPE_SMS_OUT:
                chatItem = new TextItem(historyId, contentPath, 0, 0, content, 2, 2, false, contentType, null);
                break;
            case ChatItem.TYPE_FILE:
            case ChatItem.TYPE_IMAGE:
            case ChatItem.TYPE_VCARD:
            case ChatItem.TYPE_VIDEO:
            case ChatItem.TYPE_AUDIO:
            case ChatItem.TYPE_PANORAMA:
                // All file-like types share this SharingItem path and keep the content type they
                // were given, so TYPE_PANORAMA passes through unchanged.
                chatItem = new SharingItem(historyId, contentPath, 0, 0, content, 3, 2, contentType);
                break;
            case ChatItem.TYPE_STICKER:
                chatItem = new StickerItem(historyId, contentPath, 0, 0, content, 1, 2, false);
                break;
            case ChatItem.TYPE_MMS:
                chatItem = new MmsItem(historyId, contentPath, 0, 0, content, 1, 2, false);
                break;
            // TYPE_GROUP_LEFT, TYPE_GROUP_JOINED and any other value are not handled here, so the
            // result is null.
            default:
                break;
        }
        if (chatItem != null) {
            // Every non-null result is marked forwarded.
            chatItem.setForwarded(true);
        }
        return chatItem;
    }

    /**
     * Works like createItem, with these differences. TextItem calls pass the timestamp as the
     * server timestamp, leave the local one at 0 and use direction 1. Text-like types get status 8
     * where createItem uses 1. Group left and joined events also produce a TextItem, with null
     * content and status 0. The result is still marked forwarded.
     */
    public static ChatItem createItemAt(int contentType, HistoryId historyId, String contentPath, String content, long timestamp) {
        ChatItem chatItem = null;
        switch (contentType) {
            case ChatItem.TYPE_TEXT:
            case ChatItem.TYPE_SMS_IN:
            case ChatItem.TYPE_LOCATION:
                chatItem = new TextItem(historyId, contentPath, 0, timestamp, content, 8, 1, false, contentType, null);
                break;
            case ChatItem.TYPE_SMS_OUT:
                chatItem = new TextItem(historyId, contentPath, 0, timestamp, content, 2, 1, false, contentType, null);
                break;
            case ChatItem.TYPE_FILE:
            case ChatItem.TYPE_IMAGE:
            case ChatItem.TYPE_VCARD:
            case ChatItem.TYPE_VIDEO:
            case ChatItem.TYPE_AUDIO:
            case ChatItem.TYPE_PANORAMA:
                chatItem = new SharingItem(historyId, contentPath, 0, timestamp, content, 1, 1, contentType);
                break;
            case ChatItem.TYPE_STICKER:
                chatItem = new StickerItem(historyId, contentPath, 0, timestamp, content, 1, 1, false);
                break;
            case ChatItem.TYPE_MMS:
                chatItem = new MmsItem(historyId, contentPath, 0, timestamp, content, 1, 1, false);
                break;
            case ChatItem.TYPE_GROUP_LEFT:
            case ChatItem.TYPE_GROUP_JOINED:
                chatItem = new TextItem(historyId, contentPath, 0, timestamp, null, 0, 1, false, contentType, null);
                break;
            default:
                break;
        }
        if (chatItem != null) {
            chatItem.setForwarded(true);
        }
        return chatItem;
    }

    public static ChatItem createItemFromMessage(@NonNull com.meldalio.rcslib.core.api.messaging.ChatMessage chatMessage, @NonNull String contactStored) {
        ChatItem chatItem = null;
        HistoryId historyId = chatMessage.getHistoryId();
        // The message's own contact is used only when isIncoming() is true. Otherwise the stored
        // contact is used.
        String contact = chatMessage.isIncoming() ? chatMessage.getContact() : contactStored;
        long localTimestamp = chatMessage.getLocalTimestamp();
        long serverTimestamp = chatMessage.getServerTimestamp();
        String content = chatMessage.getContent();
        String displayName = chatMessage.getDisplayName();

        // Statuses not listed below, such as the group CHAT_* values, leave status at 1. Later
        // checks, like the MMS one, compare against these mapped numbers rather than against the
        // MessageStatus.
        int status = 1;
        switch (chatMessage.getStatus()) {
            case QUEUED:
                status = 2;
                break;
            case FAILED_PROCESSING:
                status = 12;
                break;
            case TERMINATED:
            case TERMINATED_BY_REMOTE:
            case TERMINATED_BY_USER:
            case SENT:
                status = 5;
                break;
            case REPORT_REQUESTED:
            case RECEIVED:
            case DELIVERED:
                status = 6;
                break;
            case DISPLAYED:
                status = 8;
                break;
            case PAUSED:
                status = 4;
                break;
            case ALL_DELIVERED:
                status = 7;
                break;
            case ALL_DISPLAYED:
                status = 9;
                break;
            case STARTED:
            case IN_PROGRESS:
                status = 3;
                break;
            case FAILED:
            case CANCELED:
                status = 10;
                break;
            case REJECTED_BY_MAX_SIZE:
                status = 11;
                break;
            case SENT_AS_SMS:
                status = 15;
                break;
            case SENT_AS_MMS:
                status = 16;
                break;
        }
        // ChatMessage.isOutgoing() tells an outgoing message
        int direction = chatMessage.isOutgoing() ? ChatItem.DIRECTION_OUTGOING : ChatItem.DIRECTION_INCOMING;
        boolean read = chatMessage.isRead();

        switch (chatMessage.getMessageType()) {
            case SMS_IN:
            case SMS_OUT:
            case SMS_QUEUED_OUT:
                // The content type follows getMessageType().isOutgoing(), while the direction
                // follows chatMessage.isOutgoing(). The value is 3 when the type reports outgoing,
                // and 2 otherwise.
                int smsContentType = chatMessage.getMessageType().isOutgoing() ? 3 : 2;
                chatItem = new TextItem(historyId, contact, localTimestamp, serverTimestamp, content, status, direction, read, smsContentType, chatMessage.getMetadata());
                break;
            case CHAT_MESSAGE_IN:
            case CHAT_MESSAGE_OUT:
            case GROUPCHAT_MESSAGE_IN:
            case GROUPCHAT_MESSAGE_OUT:
            case BROADCAST:
                // Chat, group chat and broadcast texts all use content type 1 and pass the message
                // metadata as the item's link metadata.
                chatItem = new TextItem(historyId, contact, localTimestamp, serverTimestamp, content, status, direction, read, 1, chatMessage.getMetadata());
                break;
            case CHAT_MESSAGE_FT_IN:
            case CHAT_MESSAGE_FT_OUT:
            case GROUPCHAT_FT_IN:
            case GROUPCHAT_FT_OUT:
            case GROUPCHAT_MESSAGE_VCARD_IN:
            case GROUPCHAT_MESSAGE_VCARD_OUT:
            case RICH_CALL_SHARING_IN:
            case RICH_CALL_SHARING_OUT:
            case CHAT_MESSAGE_VCARD_IN:
            case CHAT_MESSAGE_VCARD_OUT:
                int fileContentType = toContentType(chatMessage.getMimeType());
                // Panorama detection also depends on the mapped status.
                if (fileContentType == ChatItem.TYPE_IMAGE
                        && ImagePanoramaInfo.fromMessage(chatMessage, status).isPanorama()) {
                    fileContentType = ChatItem.TYPE_PANORAMA;
                }

                chatItem = new SharingItem(historyId, contact, localTimestamp, serverTimestamp, content, displayName, status, direction, read, fileContentType);
                // The thumbnail is attached whatever the direction of the transfer.
                chatItem.setData(chatMessage.getThumbnail());
                // The file size is set only when isIncoming() is true.
                if (chatMessage.isIncoming()) {
                    ((SharingItem) chatItem).setFileSize(chatMessage.getTotalSize());
                }
                break;
            case GROUPCHAT_MESSAGE_STICKER_IN:
            case GROUPCHAT_MESSAGE_STICKER_OUT:
            case CHAT_MESSAGE_STICKER_IN:
            case CHAT_MESSAGE_STICKER_OUT:
                chatItem = new StickerItem(historyId, contact, localTimestamp, serverTimestamp, content, status, direction, read);
                break;
            case BROADCAST_PART:
                // A broadcast part gets content type 2 when its MIME type is text and 1 otherwise,
                // and it keeps the message metadata.
                int contentType = chatMessage.getMimeType().isText() ? 2 : 1;
                chatItem = new TextItem(historyId, contact, localTimestamp, serverTimestamp, content, status, direction, read, contentType, chatMessage.getMetadata());
                break;
            case GROUPCHAT_MESSAGE_LOCATION_IN:
            case GROUPCHAT_MESSAGE_LOCATION_OUT:
            case CHAT_MESSAGE_LOCATION_IN:
            case CHAT_MESSAGE_LOCATION_OUT:
                // Locations use content type 4 and carry no link metadata.
                chatItem = new TextItem(historyId, contact, localTimestamp, serverTimestamp, content, status, direction, read, 4, null);
                break;
            case MMS_IN:
            case MMS_OUT:
                ChatItem mmsItem = new MmsItem(historyId, contact, localTimestamp, serverTimestamp, content, status, direction, read);
                // For an outgoing message whose status mapped to STATE_SENT (sent or terminated),
                // the item state is then set to STATE_DELIVERED.
                if (chatMessage.isOutgoing() && status == ChatItem.STATE_SENT) {
                    mmsItem.setState(ChatItem.STATE_DELIVERED);
                }
                chatItem = mmsItem;
                break;
            case GROUPCHAT_SYSTEM_MESSAGE:
                // Only the left, declined and added statuses produce an item. Any other system
                // message returns null. Here the message's own contact is used even when
                // isIncoming() is false.
                if (chatMessage.getStatus() == MessageStatus.CHAT_LEFT || chatMessage.getStatus() == MessageStatus.CHAT_DECLINED) {
                    // Left and declined events use content type 10, while joined events below use
                    // 11. Neither carries link metadata.
                    chatItem = new TextItem(historyId, chatMessage.getContact(), localTimestamp, serverTimestamp, content, status, direction, read, 10, null);
                } else if (chatMessage.getStatus() == MessageStatus.CHAT_ADDED_BY_OTHER || chatMessage.getStatus() == MessageStatus.CHAT_ADDED) {
                    chatItem = new TextItem(historyId, chatMessage.getContact(), localTimestamp, serverTimestamp, content, status, direction, read, 11, null);
                }
                break;
            default:
                // An unknown message type is logged and returns null at once. A system message
                // with an unhandled status reaches the final return with null instead.
                Timber.e("Unexpected message type %s", chatMessage.getMessageType());
                return null;

        }


        // Null here comes only from a group system message whose status is none of the four
        // handled ones.
        return chatItem;
    }
}

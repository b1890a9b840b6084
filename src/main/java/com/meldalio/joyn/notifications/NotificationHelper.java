/*
 * Static helpers that gather what a chat notification needs. They render a circular chat icon,
 * pick a title and a preview string for a message, and play the default notification sound. They
 * also build pending intents that open a chat or accept or reject a file. All of them reach the
 * application's components through RcsApplication, so they rely on the application having been
 * initialised.
 */
package com.meldalio.joyn.notifications;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.brasavik.rcs.provider.settings.RcsSettings;
import com.brasavik.rcs.utils.AppUtils;
import com.meldalio.joyn.PendingIntentDispatcher;
import com.meldalio.joyn.R;
import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.common.ImageUtils;
import com.meldalio.joyn.contacts.profile.ui.AvatarBitmapBuilder;
import com.meldalio.joyn.contacts.profile.ui.ContactAvatarDrawable;
import com.meldalio.joyn.messaging.chat.ChatIntents;
import com.meldalio.joyn.messaging.chat.rcs.ChatIntentService;
import com.meldalio.joyn.messaging.chat.ui.GroupAvatarDrawable;
import com.meldalio.rcslib.core.api.contacts.Contact;
import com.meldalio.rcslib.core.api.contacts.ContactUtils;
import com.meldalio.rcslib.core.api.messaging.ChatId;
import com.meldalio.rcslib.core.api.messaging.ChatMessage;
import com.meldalio.rcslib.core.api.messaging.ContentTypeChecks;
import com.meldalio.rcslib.core.api.messaging.FileTransferUtils;
import com.meldalio.rcslib.core.api.messaging.LinkMessageParser;
import com.meldalio.rcslib.core.api.messaging.MessageStatus;
import com.meldalio.rcslib.core.api.messaging.MessagingApi;
import com.meldalio.rcslib.jobs.JobIntentServiceHelper;
import com.meldalio.rcslib.utils.StringUtils2;

import java.util.List;
import timber.log.Timber;

/**
 * Provides helper methods for rendering resources(contact avatar, message content) which are used when displaying
 * notifications.
 *
 */
public final class NotificationHelper {

    /**
     * Returns a circular bitmap sized to round_profile_view_large_icon_size. Group chats get an
     * avatar rendered from the participant list; one-to-one chats get an avatar built from the
     * peer's contact name and photo.
     */
    public static Bitmap loadChatIcon(ChatId chatId) {
        if (chatId.isGroupChat()) {
            Resources res = RcsApplication.getInstance().getResources();
            int dimensionSize = res.getDimensionPixelSize(R.dimen.round_profile_view_large_icon_size);
            Bitmap avatar = null;
            try {
                RcsApplication.getRcsComponent().getMessagingApi();
                List<String> members = MessagingApi.getParticipants(chatId);
                avatar = GroupAvatarDrawable.render(RcsApplication.getInstance(), members);
                return ImageUtils.toCircularBitmap(avatar, dimensionSize, dimensionSize);
            } finally {
                if (avatar != null) {
                    avatar.recycle();
                }
            }
        }

        // One-to-one path: the peer number drives the display name, the contact lookup and the
        // avatar background color.
        String name = getContactName(chatId.peer);
        Context context = RcsApplication.getInstance();
        String phoneNumber = chatId.peer;
        Resources resources = context.getResources();
        int dimensionPixelSize = resources.getDimensionPixelSize(R.dimen.round_profile_view_large_icon_size);
        Bitmap photo = null;
        Contact contactByNumber = RcsApplication.getRcsComponent().getContactsService().findContactByNumber(phoneNumber);

        // When no contact matches the number, photo stays null, and the avatar builder receives
        // null together with the unknown-profile placeholder.
        if (contactByNumber != null) {
            photo = ContactUtils.loadContactPhoto(context, contactByNumber.getId(), dimensionPixelSize,
                    dimensionPixelSize);
        }

        Bitmap generatedContactBitmap = AvatarBitmapBuilder.create(context).setName(name).setPhoto(photo)
                .setPlaceholder(R.drawable.ic_profile_unknown).setSize(dimensionPixelSize, dimensionPixelSize)
                .setBackgroundColor(ContactAvatarDrawable.colorFor(phoneNumber)).resetTextColor()
                .setTextSizeRes(R.dimen.round_profile_view_textSize_large).build();
        return ImageUtils.toCircularBitmap(generatedContactBitmap, dimensionPixelSize, dimensionPixelSize);
    }

    /**
     * A blank or missing subject falls back to the generic group_chat string.
     */
    public static String getChatTitle(@NonNull Context context, @NonNull ChatId chatId) {
        RcsApplication.getRcsComponent().getMessagingApi();
        String subject = MessagingApi.getSubject(chatId);
        return StringUtils2.isBlank(subject) ? context.getString(R.string.group_chat) : subject;
    }

    /**
     * Returns a suitable preview text for the given ChatMessage.
     *
     * @param message the message to display in notification.
     * @param context the Context to calculate string resources.
     * @return formatted content for the given messages.
     */
    public static String getMessagePreview(Context context, ChatMessage message) {
        // File transfers and SMS carrying a file link are checked first, so they never reach the
        // type checks further down.
        if (message.isFileTransfer()
                || message.isSms() && FileTransferUtils.INSTANCE.isFileTransferSms(message.getContent())) {

            // A transfer still in progress shows the download-progress text, whatever its type.
            // Only SMS-carried file links are checked for a vCard MIME type, so a vCard sent as an
            // RCS file transfer gets the generic file-received text.
            if (message.getStatus() == MessageStatus.IN_PROGRESS) {
                return context.getString(R.string.notification_file_download_progress);
            } else if (message.isSms() && FileTransferUtils.INSTANCE.isFileTransferSms(message.getContent())
                    && ContentTypeChecks.getMimeType(message.getContent()).isVCard()) {
                return context.getString(R.string.notification_vcard_received);
            } else {
                return context.getString(R.string.notification_file_received);
            }

        } else if (message.isLocation() || LinkMessageParser.isGeolocMessage(message.getContent())) {
            // Reached when the message is flagged as a location or its content parses as a
            // geolocation link.
            return context.getString(R.string.notification_location_received);
        } else if (message.isVcard()) {
            return context.getString(R.string.notification_vcard_received);
        } else if (message.isSticker()) {
            return context.getString(R.string.notification_sticker_received);
        } else if (message.isMms()) {
            return context.getString(R.string.notification_mms_received);
        } else {
            // Anything not matched above, such as plain text, shows its raw content.
            return message.getContent();
        }
    }

    public static String getContactName(String number) {
        return RcsApplication.getRcsComponent().getContactsService().getDisplayName(number);
    }

    /**
     * Plays notification sound using default ringtone.
     *
     * @param context used to load and play the sound
     */
    public static void playNotificationSound(Context context) {
        // Without WRITE_SETTINGS permission the method only logs a warning and plays nothing.
        if (!AppUtils.hasPermissions(context, Manifest.permission.WRITE_SETTINGS)) {
            Timber.w("Not possible play notification sound. Missing permission WRITE_SETTINGS");
            return;
        }
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Each call creates its own player. It is released by the completion listener after
        // playback, or in the catch block if setup or start throws, so a failed attempt does not
        // hold the player.
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(context, sound);
            mediaPlayer.prepare();
            // The listener is attached before start so that the player is released once playback
            // finishes.
            mediaPlayer.setOnCompletionListener(new ReleasePlayerOnCompletion());
            mediaPlayer.start();
            Timber.d("Notification sound played.");
        } catch (Exception e) {
            mediaPlayer.release();
            Timber.w("Fail to play notification sound. Error: %s", e.getMessage());
        }
    }

    public static PendingIntent createAcceptRejectPendingIntent(Context context, ChatMessage chatMessage, boolean accept, boolean isSms) {
        // Accept and reject use different request codes, 10001 and 10002, so creating one pending
        // intent with FLAG_CANCEL_CURRENT does not cancel the other.
        int requestCode = accept ? 10001 : 10002;
        Intent intent = ChatIntentService.createFileAcceptanceIntent(context, chatMessage.getChatId(), chatMessage.getHistoryId(),
                accept, isSms);
        return JobIntentServiceHelper.createPendingIntent(context, PendingIntentDispatcher.class, requestCode, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * A bare file name with no slash is placed under the configured root, so "a.jpg" becomes root
     * + "/a.jpg". Null, or any path containing a slash, is returned unchanged.
     */
    public static String resolveFilePath(String file) {
        if (file != null && file.indexOf('/') == -1) {
            return RcsSettings.getInstance().getFileRootDirectory() + '/' + file;
        } else {
            return file;
        }
    }

    public static PendingIntent createChatContentIntent(Context context, ChatId chatId) {
        // Group chats open the group screen titled via getChatTitle; other chats open the
        // notification chat intent for the peer. Request code 1 is fixed for both.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 1,
                chatId.isGroupChat() ? ChatIntents.createGroupChatIntent(context,
                        chatId.peer, getChatTitle(context, chatId)) : ChatIntents.createNotificationChatIntent(context, chatId.peer), PendingIntent.FLAG_CANCEL_CURRENT);
        return contentIntent;
    }
}

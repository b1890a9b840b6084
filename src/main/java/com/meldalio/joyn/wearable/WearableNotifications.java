/*
 * Builds the wearable part of chat message notifications: a reply action with free or
 * preset-choice input, a call action for one-to-one chats, and an optional extra page showing the
 * message text or picture. The reply action's intent targets WearableMessageService through
 * PendingIntentDispatcher. The typed reply travels under KEY_REMOTE_REPLY, the same key the
 * service reads back. withTextPage and withImagePage both start from buildExtender with SMS
 * replies turned off.
 */
package com.meldalio.joyn.wearable;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationCompat.Action;
import android.support.v4.app.NotificationCompat.WearableExtender;
import android.support.v4.app.RemoteInput;

import com.meldalio.joyn.PendingIntentDispatcher;
import com.meldalio.joyn.R;
import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.notifications.NotificationHelper;
import com.meldalio.rcslib.core.api.messaging.ChatId;
import com.meldalio.rcslib.core.api.messaging.MessagingApi;
import com.meldalio.rcslib.jobs.JobIntentServiceHelper;
import com.meldalio.rcslib.utils.StringUtils2;
import com.meldalio.rcslib.utils.vcard.VCardUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import timber.log.Timber;

/**
 * Wearable notification helpers
 */
public final class WearableNotifications {

    /**
     * Shared with WearableMessageService, which looks up the reply text under this key, so both
     * sides must keep the same value.
     */
    static final String KEY_REMOTE_REPLY = "remoteReply";

    /**
     * Create a wearable action extension that provides options
     * to reply to chat messages and call the other party if it's
     * a one to one chat.
     */
    public static WearableExtender buildExtender(Context context, ChatId chatId, boolean replyViaSms) {
        Timber.d("Extending notification wearable for chatId=%s",chatId);

        WearableExtender extender = new WearableExtender();

        String targetName;
        Intent replyIntent;
        // A group chat is labelled with its subject, or with the generic group chat string when
        // the subject is blank, and its peer is passed on as the group id.
        if (chatId.isGroupChat()) {
            RcsApplication.getRcsComponent().getMessagingApi();
            String subject = MessagingApi.getSubject(chatId);
            if (StringUtils2.isBlank((CharSequence) subject)) {
                targetName = context.getString(R.string.group_chat);
            } else {
                targetName = subject;
            }
            replyIntent = WearableMessageService.createSendGroupIntent(context, chatId.peer);
        } else {
            targetName = getContactName(chatId.peer);
            // replyViaSms is only consulted for one-to-one chats; group replies always take the
            // group chat path.
            replyIntent = replyViaSms
                    ? WearableMessageService.createSendSmsIntent(context, chatId.peer)
                    : WearableMessageService.createSendSingleIntent(context, chatId.peer);
        }

        String replyLabel = context.getString(R.string.wear_notification_action_reply, targetName);
        // The same label serves as the input prompt and the action title; the choices offer quick
        // preset replies.
        RemoteInput remoteInput = new RemoteInput.Builder(KEY_REMOTE_REPLY)
                .setLabel(replyLabel)
                .setChoices(buildWearableChoices(context))
                .build();

        PendingIntent pi = JobIntentServiceHelper.createPendingIntent(
                context,
                PendingIntentDispatcher.class,
                0,
                replyIntent,
                0);

        Action action = new Action.Builder(R.drawable.wear_notification_reply, replyLabel, pi)
                .addRemoteInput(remoteInput).build();
        extender.addAction(action);

        // The call action dials chatId.peer directly with ACTION_CALL, so it is added only for
        // single chats, after the reply action.
        if (chatId.isSingleChat()) {
            String msisdn = chatId.peer;
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + msisdn));

            String displayName = getContactName(msisdn);
            String callText = context.getString(R.string.wear_notification_action_call, displayName);

            // Request code 0 and flags 0 are the same for every chat, but each intent carries its
            // own tel: URI, so different numbers yield separate PendingIntents.
            PendingIntent callIntent = PendingIntent.getActivity(context, 0, intent, 0);
            Action callAction = new Action(R.drawable.wear_notification_call, callText, callIntent);
            extender.addAction(callAction);
        }

        return extender;
    }

    private static String getContactName(String peer) {
        return NotificationHelper.getContactName(peer);
    }

    /**
     * Create a wearable extender that adds a new page with the text
     * of the msgBody, if one can be built.
     */
    public static WearableExtender withTextPage(Context context, ChatId chatId, String msgBody) {
        WearableExtender res = buildExtender(context, chatId, false);

        // A blank body leaves only the reply action, plus the call action for single chats, with
        // no extra page.
        if(StringUtils2.isBlank((CharSequence) msgBody)) {
            return res;
        }

        msgBody = NotificationHelper.resolveFilePath(msgBody);
        CharSequence text = VCardUtils.toDisplayText(msgBody);
        if (text != null) {
            Notification second = new NotificationCompat.Builder(context)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                    .build();
            res.addPage(second);
        }

        return res;
    }

    /**
     * Create a wearable extender that adds a new page with the image
     * of the msgBody, if it can be loaded.
     */
    public static WearableExtender withImagePage(Context context, ChatId chatId, String msgBody) {
        WearableExtender res = buildExtender(context, chatId, false);

        if(StringUtils2.isBlank((CharSequence) msgBody)) {
            return res;
        }

        msgBody = NotificationHelper.resolveFilePath(msgBody);
        Bitmap pic = loadBitmap(msgBody);
        if (pic != null) {
            Notification second = new NotificationCompat.Builder(context)
                    .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(pic))
                    .extend(new NotificationCompat.WearableExtender().setHintShowBackgroundOnly(true))
                    .build();
            res.addPage(second);
        }

        return res;
    }

    private static Bitmap loadBitmap(String path) {
        try {
            if (!path.startsWith("file://")) {
                path = "file://" + path;
            }

            // get() loads synchronously and blocks the calling thread; the image is scaled and
            // center-cropped to fill a 400x400 square.
            return RcsApplication.getRcsComponent().getPicasso()
                    .load(path)
                    .resize(400, 400)
                    .centerCrop()
                    .get();
        } catch (RuntimeException rx) {
            Timber.i(rx, "Unexpected error resizing image: %s", path);
        } catch (IOException iox) {
            Timber.d(iox, "I/O error resizing image: %s", path);
        }
        return null;
    }

    private static CharSequence[] buildWearableChoices(Context ctx) {
        List<CharSequence> list = new ArrayList<>(8);
        // The preset replies from resources come first, followed by the two emoji added below.
        Collections.addAll(list, ctx.getResources().getStringArray(R.array.wear_notification_choices));
        list.add("\u263a"); // smiling face
        // Character.toChars gives the UTF-16 form of the code point, which is two surrogate chars
        // for a value above 0xFFFF.
        list.add(new String(Character.toChars(0x1F61E)));

        CharSequence[] result = new CharSequence[list.size()];
        list.toArray(result);
        return result;
    }

}

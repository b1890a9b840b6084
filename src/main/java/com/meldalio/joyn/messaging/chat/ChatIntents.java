package com.meldalio.joyn.messaging.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.meldalio.joyn.R;
import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.messaging.chat.ui.activities.BroadcastActivity;
import com.meldalio.joyn.messaging.chat.ui.activities.ChatOne2OneActivity;
import com.meldalio.joyn.messaging.chat.ui.activities.GroupChatActivity;
import com.meldalio.joyn.messaging.chat.ui.widget.compose.SendToMethod;
import com.meldalio.rcslib.core.api.messaging.ChatIdFactory;
import com.meldalio.rcslib.core.api.messaging.HistoryId;
import com.meldalio.rcslib.core.api.messaging.MessagingApi;
import com.meldalio.rcslib.core.files.FilePathUtils;
import com.meldalio.rcslib.utils.CollectionUtils;
import com.meldalio.rcslib.utils.files.FileUtils2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import timber.log.Timber;

/**
 * Convenient methods to create intents for the needed activities.
 */
public final class ChatIntents {

    /**
     * Creates an intent to open the broadcast screen.
     *
     * @param context        Activity context.
     * @param recipients     Selected recipients.
     * @param method         The method used for send to.
     * @param shareIntent    Intent with all share data.
     */
    public static Intent createBroadcastIntent(Activity context, String[] recipients, SendToMethod method,
                                               Intent shareIntent) {
        // The method travels as its enum ordinal, so reordering the SendToMethod constants changes
        // what the broadcast screen reads back.
        Intent intent = new Intent(context, BroadcastActivity.class);
        intent.putExtra("groupChatNewParticipants", recipients);
        intent.putExtra("extra_method", method.ordinal());
        intent.putExtra("fromSystemShare", true);
        // Share data is copied last so the extras it sets land on the finished intent;
        // "fromSystemShare" is set before it even when nothing can be copied.
        copyShareData(context, shareIntent, intent);
        return intent;
    }

    /**
     * Create new Intent for the Notifications Manager in order to show
     * the One to One Chat Screen.
     *
     * @param context A context that is used for starting the ChatOne2OneActivity.
     * @param recipient The recipient of the Activity.
     * @return Intent
     */
    public static Intent createNotificationChatIntent(Context context, String recipient) {
        // Same intent as the two-argument one-to-one version (back-home on, CLEAR_TOP and
        // NEW_TASK), plus a flag marking that it came from a notification.
        Intent intent = createOne2OneChatIntent(context, recipient);
        intent.putExtra("fromNotification", true);
        return intent;
    }

    /**
     * Opens a group chat for a system share; the recipient string itself becomes the group chat id
     * extra.
     */
    public static Intent createShareChatIntent(Context context,
                                               final String recipient,
                                               final Intent shareIntent) {
        MessagingApi api = RcsApplication.getRcsComponent().getMessagingApi();

        // Only the subject lookup uses the derived group chat id; the intent below still carries
        // the raw recipient.
        String recipientGroupChatId = ChatIdFactory.groupChatId(recipient).peer;
        String recipientSubject = api.getSubjectOrParticipants(recipientGroupChatId);

        // No buddies and not originating, so this opens an existing group chat rather than
        // creating one.
        Intent intent = buildGroupChatIntent(context, recipient, null, recipientSubject, false, null);
        intent.putExtra("fromSystemShare", true);
        copyShareData(context, shareIntent, intent);
        return intent;
    }

    /**
     * Create new Intent for Group Chat.
     *
     * @param context Activity context.
     * @param groupChatId Group Chat Id
     * @param subject Chat subject
     * @return Returns new Intent to open GroupChatActivity
     */
    public static Intent createGroupChatIntent(Context context, String groupChatId, String subject){
        return buildGroupChatIntent(context, groupChatId, null, subject, false, null);
    }

    /**
     * Like the three-argument overload, with a history id the screen can scroll to; null means no
     * target.
     */
    public static Intent createGroupChatIntent(Context context, String groupChatId, String subject, HistoryId autoScrollToPosition){
        return buildGroupChatIntent(context, groupChatId, null, subject, false, autoScrollToPosition);
    }

    /**
     * Create new Intent for One to One Chat.
     *
     * @param context     Activity context.
     * @param contact     Contact (Phone number, etc.)
     * @param onBackHome  If true, OnBack Activity will be activated.
     * @return Returns new Intent to open ChatOne2OneActivity
     */
    public static Intent createOne2OneChatIntent(Context context, String contact, boolean onBackHome) {
        Intent showChat = new Intent(context, ChatOne2OneActivity.class);
        showChat.putExtra("phoneNumber", contact);
        showChat.putExtra("on_back_home", onBackHome);
        // setFlags replaces every flag, so it must come before addFlags; in the reverse order
        // NEW_TASK would be lost.
        showChat.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Needed if you want to start a new Activity
        // from non Activity Context like a Service ..
        showChat.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return showChat;
    }

    /**
     * Takes file paths that are already resolved; unlike the share variants, no source intent is
     * read.
     */
    public static Intent createSharedFilesChatIntent(Context context,
                                                     String phoneNumber,
                                                     String[] sharedFiles) {
        Intent intent = createOne2OneChatIntent(context, phoneNumber, true);
        intent.putExtra("fromSystemShare", true);
        intent.putExtra("sharedFiles", sharedFiles);
        return intent;
    }

    /**
     * Single builder for all group chat intents: an existing chat passes groupChatId, a new one
     * passes buddies with isOriginatingGroupChat true. The unused one is put as null, so every key
     * is always present.
     */
    private static Intent buildGroupChatIntent(Context context, String groupChatId, String[] buddies, String subject, boolean isOriginatingGroupChat, HistoryId autoScrollToPosition) {
        Intent intent = new Intent(context, GroupChatActivity.class);
        // Same ordering rule as the one-to-one intent: setFlags first, then addFlags.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("groupChatId", groupChatId);
        intent.putExtra("groupChatBuddies", buddies);
        intent.putExtra("isOriginatingGroupChat", isOriginatingGroupChat);
        intent.putExtra("groupChatSubject", subject);
        intent.putExtra("autoScrollToPosition", autoScrollToPosition);
        return intent;
    }

    /**
     * Create new Intent for Group Chat invite.
     *
     * @param context Activity context.
     * @param buddies Phone numbers of participants.
     * @param subject Chat subject
     * @return Returns new Intent to open GroupChatActivity
     */
    public static Intent createNewGroupChatIntent(Context context, String[] buddies, String subject) {
        // There is no id yet; the chat is created from the buddies list.
        return buildGroupChatIntent(context, null, buddies, subject, true, null);
    }

    /**
     * Maps a send, send-multiple, forward or SMS view intent onto target extras. Any other action
     * leaves the target as the caller built it.
     */
    private static void copyShareData(Context context, Intent sourceIntent, Intent targetIntent) {
        final String action = sourceIntent.getAction();

        if (Intent.ACTION_SEND.equals(action)) {
            if (sourceIntent.getExtras() == null) {
                Timber.e("Unable to get data to share.");
                return;
            }

            // Going over the source's own keys means only extras the sender supplied are copied;
            // unrelated keys are ignored.
            for (String extraKey : sourceIntent.getExtras().keySet()) {
                switch (extraKey) {

                    case Intent.EXTRA_TEXT:
                        copyExtra(sourceIntent, targetIntent, Intent.EXTRA_TEXT, "sharedText");
                        break;

                    case Intent.EXTRA_SUBJECT:
                        copyExtra(sourceIntent, targetIntent, Intent.EXTRA_SUBJECT, "sharedSubject");
                        break;

                    case Intent.EXTRA_STREAM:
                        final String[] sharedFiles = FilePathUtils.getFilePathsFromIntent(context, sourceIntent);
                        if (CollectionUtils.isEmpty(sharedFiles)) {
                            Timber.w("Source intent does not have files: %s", sourceIntent);
                            // continue moves on to the next key, so text and subject can still be
                            // copied when no file path resolves.
                            continue;
                        }

                        Timber.d("Selected file(s) to share %1$s", Arrays.asList(sharedFiles));
                        targetIntent.putExtra("fromSystemShare", true);
                        targetIntent.putExtra("sharedFiles", sharedFiles);
                        break;


                }
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
            final ArrayList<Uri> streamList = sourceIntent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);

            if (CollectionUtils.isEmpty(streamList)) {
                Timber.w("Unable to share contents: missing Intent data.");
                return;
            }

            // Each URI is sorted into either non-empty files or the rest; only non-empty files are
            // shared.
            final List<String> sharedFiles = new ArrayList<>(streamList.size());
            final List<String> invalidPaths = new ArrayList<>(streamList.size());

            for (Uri uri : streamList) {
                String path = FilePathUtils.getFilePathFromUri(uri, context);

                if (FileUtils2.isNonEmptyFile(path)) {
                    sharedFiles.add(path);
                } else {
                    invalidPaths.add(path);
                }
            }

            // When no file is valid the target gets no file extras at all.
            if (CollectionUtils.isEmpty(sharedFiles)) {
                String[] invalidPathsArray = invalidPaths.toArray(new String[invalidPaths.size()]);
                Timber.d("Unable to share contents: no valid files were found");
                return;
            }

            // Hard limit of 10: with 11 valid files the whole share is refused with a toast
            // instead of sending the first 10. The same 10 is passed into the message text, so
            // both must change together.
            if (sharedFiles.size() > 10) {
                Timber.e("Too many files [%1$s]!", sharedFiles.size());
                Toast.makeText(context, context.getString(R.string.send_to_too_many_files, 10),
                        Toast.LENGTH_SHORT).show();
                return;
            }

            Timber.d("%1$s files selected to be shared [%2$s]", sharedFiles.size(), sharedFiles);
            targetIntent.putExtra("fromSystemShare", true);
            targetIntent.putExtra("sharedFiles", sharedFiles.toArray(new String[sharedFiles.size()]));
        } else if ("telekom.intent.action.forward".equals(action)) {
            targetIntent.setAction("telekom.intent.action.forward");

            // The history id list is passed through unchanged; if it is missing, the key is put as
            // null.
            final ArrayList<HistoryId> historyIds = sourceIntent.getParcelableArrayListExtra("telekom.intent.extra.forwardmessages");
            targetIntent.putExtra("telekom.intent.extra.forwardmessages", historyIds);
        } else if (Intent.ACTION_VIEW.equals(action)) {
            // Incoming SMS intent
            targetIntent.setAction(Intent.ACTION_SEND);
            // The SMS body goes under the same "sharedText" key that ACTION_SEND text uses, and
            // the action is rewritten to ACTION_SEND to match.
            copyExtra(sourceIntent, targetIntent, "sms_body", "sharedText");
        } else {
            Timber.w("Unable to handle given Intent Action. [action=%1$s]", action);
        }
    }

    /**
     * Re-keys a string extra; a missing or non-string source value is written as null, so the
     * target key is always present.
     */
    private static void copyExtra(Intent sourceIntent, Intent targetIntent, String sourceKey, String targetKey) {
        String eval;
        eval = sourceIntent.getStringExtra(sourceKey);

        targetIntent.putExtra(targetKey, eval);
    }

    /**
     * Create new Intent for One to One Chat.
     *
     * @param context Activity context.
     * @param contact Contact (Phone number, etc.)
     * @return Returns new Intent to open ChatOne2OneActivity
     */
    public static Intent createOne2OneChatIntent(Context context, String contact) {
        // Defaults to back-home enabled.
        return createOne2OneChatIntent(context, contact, true);
    }

    /**
     * One-to-one counterpart of createShareChatIntent.
     */
    public static Intent createShareOne2OneIntent(Context context,
                                                  String recipient,
                                                  final Intent shareIntent) {

        Intent intent = createOne2OneChatIntent(context, recipient, true);
        intent.putExtra("fromSystemShare", true);
        copyShareData(context, shareIntent, intent);
        return intent;
    }

}

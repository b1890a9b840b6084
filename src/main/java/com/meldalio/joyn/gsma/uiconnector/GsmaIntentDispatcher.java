/*
 * Maps the six android.net.rcs VIEW and INITIATE intents for chats, file transfers and group chats
 * to app activity intents and starts them. dispatch checks isSupportedIntent first, then reads the
 * contact, chatId or participants extra for each action. When required extras are missing it falls
 * back to the home screen or the new group chat contact list. isPrivateFileUri guards outgoing
 * file transfers so that a file under the app's own data directory is not shared.
 */
package com.meldalio.joyn.gsma.uiconnector;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.messaging.chat.ChatIntents;
import com.meldalio.joyn.messaging.chat.ui.activities.NewGroupChatContactListActivity;
import com.meldalio.joyn.start.ui.activities.HomeActivity;
import com.meldalio.rcslib.core.api.messaging.ChatIdFactory;
import com.meldalio.rcslib.core.api.messaging.MessagingApi;
import com.meldalio.rcslib.utils.CollectionUtils;
import com.meldalio.rcslib.utils.StringUtils2;

import java.io.File;
import java.io.IOException;
import timber.log.Timber;

public final class GsmaIntentDispatcher {
    private static Intent createHomeIntent(Context context) {
        return new Intent(context, HomeActivity.class);
    }

    /**
     * A null intent or an unknown action only logs an error and starts nothing.
     */
    public static void dispatch(Context context, Intent intent) {
        Intent dispatchIntent = null;
        if (isSupportedIntent(intent)) {
            String action = intent.getAction();
            Uri data = intent.getData();
            if ("android.net.rcs.VIEW_CHAT".equals(action)) {
                String contact = intent.getStringExtra("contact");
                if (StringUtils2.isBlank(contact)) {
                    dispatchIntent = createHomeActivityIntent(context);
                } else {
                    dispatchIntent = ChatIntents.createOne2OneChatIntent(context, contact, true);
                }
            } else if ("android.net.rcs.INITIATE_CHAT".equals(action)) {
                String contact = intent.getStringExtra("contact");
                if (StringUtils2.isBlank(contact)) {
                    dispatchIntent = createHomeActivityIntent(context);
                } else {
                    dispatchIntent = ChatIntents.createOne2OneChatIntent(context, contact, true);
                }
            } else if ("android.net.rcs.VIEW_FT".equals(action)) {
                // Viewing a file transfer opens the one-to-one chat with the contact, not the file
                // itself.
                String contact = intent.getStringExtra("contact");
                if (StringUtils2.isBlank(contact)) {
                    dispatchIntent = createHomeIntent(context);
                } else {
                    dispatchIntent = ChatIntents.createOne2OneChatIntent(context, contact, true);
                }
            } else if ("android.net.rcs.INITIATE_FT".equals(action)) {
                String contact = intent.getStringExtra("contact");
                // Any of four cases sends the user home instead of sharing: a blank contact, no
                // data URI, an empty URI string, or a file under the app's data directory.
                if (StringUtils2.isBlank(contact) || data == null || data.toString().length() == 0 || isPrivateFileUri(context, data)) {
                    dispatchIntent = createHomeIntent(context);
                } else {
                    dispatchIntent = ChatIntents.createSharedFilesChatIntent(context, contact, new String[]{data.toString()});
                }
            } else if ("android.net.rcs.VIEW_CHAT_GROUP".equals(action)) {
                String chatId = intent.getStringExtra("chatId");
                if (StringUtils2.isBlank(chatId)) {
                    dispatchIntent = createHomeActivityIntent(context);
                } else {
                    // startCore is called only on this branch, before MessagingApi reads the
                    // subject for the chat id built by ChatIdFactory.groupChatId.
                    RcsApplication.getInstance().startCore();
                    dispatchIntent = ChatIntents.createGroupChatIntent(context, chatId, MessagingApi.getSubject(ChatIdFactory.groupChatId(chatId)));
                }
            } else if ("android.net.rcs.INITIATE_CHAT_GROUP".equals(action)) {
                String[] users = intent.getStringArrayExtra("participants");
                String subject = intent.getStringExtra("subject");
                // With no participants, the empty new group chat picker opens and the subject
                // extra that was read is dropped.
                if (CollectionUtils.isEmpty(users)) {
                    dispatchIntent = NewGroupChatContactListActivity.newIntentDefault(context);
                } else {
                    dispatchIntent = ChatIntents.createNewGroupChatIntent(context, users, subject);
                }
            }
            if (dispatchIntent != null) {
                Timber.d("Dispatching '%1$s' { data: '%2$s' }", action, data);
                // FLAG_ACTIVITY_SINGLE_TOP replaces any earlier flags. FLAG_ACTIVITY_NEW_TASK is
                // added because the context may not be an activity.
                dispatchIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                dispatchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(dispatchIntent);
                return;
            }
            Timber.d("Can't dispatch '%1$s' { data: '%2$s' }", action, data);
            return;
        }
        Timber.e("Error in dispatching action.");
    }

    public static boolean isSupportedIntent(Intent intent) {
        if (intent == null) {
            return false;
        }
        String action = intent.getAction();
        // Actions are matched exactly; a null action returns false because equals is always called
        // on the constant.
        if ("android.net.rcs.VIEW_CHAT".equals(action) || "android.net.rcs.INITIATE_CHAT".equals(action) || "android.net.rcs.VIEW_CHAT_GROUP".equals(action) || "android.net.rcs.INITIATE_CHAT_GROUP".equals(action) || "android.net.rcs.VIEW_FT".equals(action) || "android.net.rcs.INITIATE_FT".equals(action)) {
            return true;
        }
        return false;
    }

    private static Intent createHomeActivityIntent(Context context) {
        return new Intent(context, HomeActivity.class);
    }

    private static boolean isPrivateFileUri(Context context, Uri uri) {
        String scheme = uri.getScheme();
        // A content or other non-file scheme passes without a check, while a URI with no scheme is
        // treated as a file path.
        if ((scheme != null && !"file".equalsIgnoreCase(scheme)) || uri.getPath() == null) {
            return false;
        }
        try {
            String path = new File(uri.getPath()).getCanonicalPath();
            String dataDir = new File(context.getApplicationInfo().dataDir).getCanonicalPath();
            // The separator suffix keeps sibling directories apart: with data dir /d/app,
            // /d/app/files/x matches but /d/app2/x does not.
            return path.equals(dataDir) || path.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            // A path that cannot be resolved counts as private, so INITIATE_FT falls back to the
            // home screen.
            return true;
        }
    }
}

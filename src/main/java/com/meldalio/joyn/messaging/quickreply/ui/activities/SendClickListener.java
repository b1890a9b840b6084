/*
 * Opens the full chat screen for the message shown on the current pager page and then closes the
 * quick-reply activity. A group chat is opened with a title taken from the messaging API, and a
 * one-to-one chat with its peer only. Nothing happens when there is no message at the current
 * position or it has no chat id.
 */
package com.meldalio.joyn.messaging.quickreply.ui.activities;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;

import com.meldalio.joyn.ResourceIds;
import com.meldalio.joyn.messaging.chat.ChatIntents;
import com.meldalio.rcslib.core.api.messaging.ChatId;
import com.meldalio.rcslib.core.api.messaging.ChatMessage;
import com.meldalio.rcslib.core.api.messaging.MessagingApi;

final class SendClickListener implements View.OnClickListener {
    final QuickReplyActivity activity;

    SendClickListener(QuickReplyActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        ViewPager pager = (ViewPager) activity.findCachedView(ResourceIds.ViewIds.pager);
        Intrinsics.checkExpressionValueIsNotNull(pager, "pager");
        int currentItem = pager.getCurrentItem();
        // getMessage also returns null out of range, so an empty adapter ends here without opening
        // anything.
        if (currentItem >= 0) {
            ChatMessage message = QuickReplyActivity.getAdapter(activity).getMessage(currentItem);
            if (message != null) {
                ChatId chatId = message.getChatId();
                if (chatId != null) {
                    Intent startIntent;
                    if (chatId.isGroupChat()) {
                        MessagingApi messagingApi = activity.chatApi;
                        // Throws if the activity was not injected, so group chats need the
                        // messaging API set first.
                        if (messagingApi == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("chatApi");
                        }
                        // Looks up the chat's subject, or its participants, to pass as the group
                        // chat title.
                        String subjectOrParticipants = messagingApi.getSubjectOrParticipants(chatId.peer);
                        String peer = chatId.peer;
                        // A null peer is replaced by an empty string, so the intent builder never
                        // receives null.
                        startIntent = ChatIntents.createGroupChatIntent(activity, peer != null ? peer : "", subjectOrParticipants);
                    } else {
                        String peer = chatId.peer;
                        startIntent = ChatIntents.createOne2OneChatIntent(activity, peer != null ? peer : "");
                    }
                    // The chat screen is started before finishing, so the quick-reply screen does
                    // not stay underneath it.
                    activity.startActivity(startIntent);
                    activity.finish();
                }
            }
        }
    }
}

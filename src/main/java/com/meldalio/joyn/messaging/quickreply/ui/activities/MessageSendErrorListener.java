/*
 * Receives the outcome of an attempt to send a message through the alternative messaging manager.
 * A failure is logged and shown to the user as a long toast, and a success stamps the current time
 * on the chat through the activity's chat manager. Both paths read state from the owning activity,
 * so that activity must outlive the send and must have been injected before a success arrives.
 */
package com.meldalio.joyn.messaging.quickreply.ui.activities;

import android.widget.Toast;

import kotlin.jvm.internal.Intrinsics;

import com.meldalio.joyn.R;
import com.meldalio.joyn.messaging.chat.AlternativeMessagingManager;
import com.meldalio.joyn.messaging.chat.ChatManager;
import com.meldalio.rcslib.core.api.messaging.ChatClient;
import com.meldalio.rcslib.core.api.messaging.HistoryId;
import timber.log.Timber;

public final class MessageSendErrorListener implements AlternativeMessagingManager.Callback {

    final QuickReplyActivity activity;
    /**
     * Passed on success to the chat manager, after a cast to ChatClient, as the chat whose
     * timestamp is updated.
     */
    final QuickReplyActivity.ChatIdMessage messageCallback;

    MessageSendErrorListener(QuickReplyActivity activity, QuickReplyActivity.ChatIdMessage messageCallback) {
        this.activity = activity;
        this.messageCallback = messageCallback;
    }

    @Override
    public final void onError(AlternativeMessagingManager.MessagingError messagingError) {
        Intrinsics.checkParameterIsNotNull(messagingError, "error");
        int message;
        Timber.d("Error while trying to send the message " + messagingError);

        // The not-default-SMS-app error gets its own warning text, and every other error,
        // including any added later, falls to the generic send-failure text.
        switch (messagingError) {
            case NOT_DEFAULT_SMS_APP:
                message = R.string.chat_warning_not_default_sms_app;
                break;
            default:
                message = R.string.send_message_error;
                break;
        }
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public final void onResult(HistoryId historyId, AlternativeMessagingManager.TechType techType) {
        Intrinsics.checkParameterIsNotNull(historyId, "historyId");
        Intrinsics.checkParameterIsNotNull(techType, "techType");

        ChatManager chatManager = activity.chatManager;
        // The Kotlin helper throws when the property was never injected, so the update below runs
        // only with a non-null chat manager.
        if (chatManager == null) {
            Intrinsics.throwUninitializedPropertyAccessException("chatManager");
        }
        // Uses wall-clock milliseconds taken when the result arrives, not a time supplied by the
        // send.
        chatManager.updateClientTimestamp((ChatClient) messageCallback, System.currentTimeMillis());
    }
}

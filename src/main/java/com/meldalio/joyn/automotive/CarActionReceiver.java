/*
 * Handles the reply and mark-read broadcasts built by CarActionIntents. A reply takes the chat id
 * and the typed text from the RemoteInput results. It sends the text as a chat message, or by SMS
 * for a single chat without IM session support, and then marks the chat read. A read action only
 * marks the chat read and refreshes the message notification. Any other action, including a null
 * one, is logged as unsupported.
 */
package com.meldalio.joyn.automotive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.RemoteInput;
import android.widget.Toast;

import com.brasavik.rcs.core.ims.service.capability.Capabilities;
import com.meldalio.joyn.ActivityComponentInjector;
import com.meldalio.joyn.R;
import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.common.DateTimeUtils;
import com.meldalio.joyn.common.IntentLauncher;
import com.meldalio.joyn.messaging.chat.SingleChatInfo;
import com.meldalio.joyn.messaging.chat.xms.MmsSmsManager;
import com.meldalio.rcslib.core.api.messaging.ChatId;
import com.meldalio.rcslib.core.telephony.PhoneNumber;
import timber.log.Timber;

public final class CarActionReceiver extends BroadcastReceiver {

    /**
     * This returns null when the extra is missing, and in that case both action branches do
     * nothing and return.
     */
    private static ChatId getChatId(Intent intent) {
        return intent.getParcelableExtra("com.meldalio.joyn.automotive.extra.CHAT_ID");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Timber.v("Received car action: " + intent.getAction(), new Object[0]);

        String action = intent.getAction();
        if (action != null) {
            // The hash only narrows the choice. Each case still checks the full action string with
            // equals, and a hash match with a different string breaks out to the unsupported
            // warning.
            switch (action.hashCode()) {
                case -851902567:
                    if (action.equals("com.meldalio.joyn.automotive.action.ACTION_CHAT_REPLY")) {
                        ChatId chatId = getChatId(intent);
                        if (chatId != null) {
                            // This is null when the intent carries no RemoteInput results. The
                            // text is read under the "remoteReply" key, so that key must match the
                            // one the RemoteInput was built with; otherwise the text stays null
                            // and the reply is dropped without any log.
                            Bundle results = RemoteInput.getResultsFromIntent(intent);
                            String text = null;
                            if (results != null) {
                                CharSequence reply = results.getCharSequence("remoteReply");
                                if (reply != null) {
                                    text = reply.toString();
                                }
                            }
                            if (text != null) {
                                final SingleChatInfo info = new SingleChatInfo(chatId);
                                final ActivityComponentInjector component = RcsApplication.getRcsComponent();
                                if (chatId.isGroupChat()) {
                                    String messageId = component.getGroupChatApi().addMessage(chatId, text, new PhoneNumber[0]);
                                    component.getChatManager().sendReply(info, messageId);
                                } else if (chatId.isSingleChat()) {
                                    // Null capabilities are treated like missing IM support, so
                                    // the reply goes down the SMS route.
                                    Capabilities c = component.getCoreApi().getCapabilitiesFor(chatId.peer);
                                    if (c == null || !c.isImSessionSupported()) {
                                        // When xMS is off, the user only sees a toast and the text
                                        // is not sent, yet the chat is still marked read below.
                                        if (IntentLauncher.isXmsEnabled(context)) {
                                            // try to send sms
                                            MmsSmsManager mmsSmsManager = component.getMmsSmsManager();
                                            mmsSmsManager.getSmsProcessor().sendSms(chatId.peer, text);
                                        } else {
                                            Toast.makeText(context, R.string.chat_warning_not_default_sms_app, Toast.LENGTH_LONG).show();
                                        }
                                    } else {
                                        String messageId = component.getGroupChatApi().addMessage(chatId, text, new PhoneNumber[0]);
                                        component.getChatManager().sendReply(info, messageId);
                                    }
                                } else {
                                    Timber.w("Not possible send reply message to " + chatId);
                                }
                                // This runs for every chat kind once text exists, including the
                                // cases where nothing could be sent.
                                component.getChatManager().markAsRead(info, DateTimeUtils.getCurrentTimeMillis());
                            }
                        }
                        // Returning here also skips the unsupported warning when the chat id or
                        // the text was missing.
                        return;
                    }
                    break;
                case -1274407193:
                    if (action.equals("com.meldalio.joyn.automotive.action.ACTION_CHAT_READ")) {
                        ChatId chatId = getChatId(intent);
                        if (chatId != null) {
                            SingleChatInfo info = new SingleChatInfo(chatId);

                            ActivityComponentInjector component = RcsApplication.getRcsComponent();

                            component.getChatManager().markAsRead(info, System.currentTimeMillis());
                            // This redraws the message notification after the read state changes.
                            component.getNotificationsManager().updateMessagesNotification();
                        }
                        return;
                    }
                    break;
            }
        }
        Timber.w("Action " + intent.getAction() + " not supported.");
    }

}

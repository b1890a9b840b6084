/*
 * Listens on the default EventBus for call, MMS, SMS, chat, history and file-transfer events. Each
 * event becomes one or two notify calls on the WebHistoryAdapter base: messages added, updated or
 * deleted, participants added or left, a conversation deleted, a call state, or a call-composer
 * event. Most handlers take the chat id straight from the event. Events that carry only a contact
 * build a single-chat id from it. Events that carry only a history id look up their chat and drop
 * anything that is unknown or not a single chat. subscribe registers this object both on the bus
 * and with EventBusUtils, and unsubscribe removes both registrations.
 */
package com.meldalio.joyn.webaccess;

import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.calls.incall.PhoneNumberBase;
import com.meldalio.joyn.calls.incall.CallActiveEvent;
import com.meldalio.joyn.calls.incall.CallOnHoldEvent;
import com.meldalio.joyn.calls.incall.OutgoingCallEvent;
import com.meldalio.joyn.calls.incall.IncomingCallEvent;
import com.meldalio.joyn.messaging.chat.mms.MmsDownloadStatus;
import com.meldalio.joyn.messaging.chat.mms.MmsNotificationHolder;
import com.meldalio.joyn.messaging.chat.mms.MmsSendStatus;
import com.meldalio.joyn.messaging.chat.rcs.ChatHistoryCountEvent;
import com.meldalio.joyn.messaging.chat.rcs.ChatHistoryResultEvent;
import com.meldalio.joyn.messaging.chat.rcs.FileTransferDataEvent;
import com.meldalio.joyn.messaging.chat.rcs.FileTransferRequestEvent;
import com.meldalio.joyn.messaging.chat.rcs.FileTransferStartedEvent;
import com.meldalio.joyn.messaging.chat.rcs.GeolocReceivedEvent;
import com.meldalio.joyn.messaging.chat.rcs.HistoryDeleteEvent;
import com.meldalio.joyn.messaging.chat.rcs.HistoryReferenceEvent;
import com.meldalio.joyn.messaging.chat.rcs.HistoryStatusEvent;
import com.meldalio.joyn.messaging.chat.rcs.MessageReceivedEvent;
import com.meldalio.joyn.messaging.chat.rcs.ParticipantLeftEvent;
import com.meldalio.joyn.messaging.chat.rcs.ParticipantsAddedEvent;
import com.meldalio.joyn.messaging.chat.sms.ContactHistory;
import com.meldalio.joyn.messaging.chat.sms.HistoryIdBox;
import com.meldalio.joyn.messaging.chat.sms.HistoryIdFlag;
import com.meldalio.joyn.messaging.chat.sms.HistoryIdHolder;
import com.meldalio.joyn.messaging.chat.sms.IncomingSms;
import com.meldalio.joyn.messaging.chat.sms.SmsIdChange;
import com.meldalio.joyn.messaging.history.ChatHistoryIdArray;
import com.meldalio.joyn.messaging.history.ChatHistoryIdHolder;
import com.meldalio.joyn.messaging.history.ChatHistoryIdList;
import com.meldalio.joyn.messaging.history.ChatIdHolder;
import com.meldalio.rcslib.chatsession.AppDependencies;
import com.meldalio.rcslib.webaccess.WebHistoryAdapter;
import com.meldalio.rcslib.core.EventBusUtils;
import com.meldalio.rcslib.core.api.messaging.ChatId;
import com.meldalio.rcslib.core.api.messaging.ChatIdFactory;
import com.meldalio.rcslib.core.message.MessageSender;
import com.calmetra.wmc.webaccess.listeners.WebAccessHistoryEventsListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

final class WebAccessHistoryEventsBridge extends WebHistoryAdapter {

    private final WebAccessModule module;

    WebAccessHistoryEventsBridge(WebAccessModule module,
                                 AppDependencies appDependencies, ChatHistoryHost chatHistoryHost) {
        super(appDependencies, chatHistoryHost);
        this.module = module;
    }

    /**
     * With EventBus's default event inheritance, every subclass of PhoneNumberBase reaches this
     * one handler, and the instanceof chain below picks the state. There is no thread mode, so the
     * handler runs on the posting thread.
     */
    @Subscribe
    public void onEventReceived(PhoneNumberBase event) {
        String state;

        // The first match wins. For example, a CallOnHoldEvent is reported as "connected", and any
        // other PhoneNumberBase subtype falls through to "disconnected".
        if (event instanceof IncomingCallEvent) {
            state = "ringing";
        } else if (event instanceof OutgoingCallEvent) {
            state = "calling";
        } else if (event instanceof CallActiveEvent || event instanceof CallOnHoldEvent) {
            state = "connected";
        } else {
            state = "disconnected";
        }

        notifyCallEvent(event.getPhoneNumber(), state);
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventReceived(MmsNotificationHolder event) {
        // The MMS notification carries only the contact, so the chat is that contact's single
        // chat, with no lookup by history id.
        notifyMessagesAdded(ChatIdFactory.singleChatId(event.getContact()), event.getHistoryId());
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventReceived(MmsSendStatus event) {
        // The chat is found from the history id. If the lookup returns null, or the chat is a
        // group chat, the handler stops here and nothing is forwarded.
        ChatId chatId = RcsApplication.getRcsComponent().getGroupChatApi().getChatIdOf(event.getHistoryId());

        if (chatId == null || !chatId.isSingleChat()) {
            return;
        }

        notifyMessagesAdded(chatId, event.getHistoryId());
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventReceived(MmsDownloadStatus event) {
        ChatId chatId = RcsApplication.getRcsComponent().getGroupChatApi().getChatIdOf(event.getHistoryId());

        if (chatId == null || !chatId.isSingleChat()) {
            return;
        }

        // This uses the same single-chat filter as MmsSendStatus, but a download status is sent as
        // an update of the entry, not as an addition.
        notifyMessagesUpdated(chatId, event.getHistoryId());
    }
    
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventReceived(ParticipantsAddedEvent event) {
        // The chat bridge also subscribes to ParticipantsAddedEvent. This handler runs separately,
        // on a background thread, and reports to the history listener.
        notifyParticipantAdded(event.getChatId(), event.getParticipants());
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventReceived(ParticipantLeftEvent event) {
        notifyParticipantLeft(event.getChatId(), event.getParticipants());
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventReceived(HistoryStatusEvent event) {
        // Status, reference, delete, count and result events are all sent as updates to a single
        // entry, keyed by the event's own chat id and history id.
        notifyMessagesUpdated(event.getChatId(), event.getHistoryId());
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventReceived(HistoryReferenceEvent event) {
        notifyMessagesUpdated(event.getChatId(), event.getHistoryId());
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventReceived(GeolocReceivedEvent event) {
        // Geolocation and received-message events are sent as additions.
        notifyMessagesAdded(event.getChatId(), event.getHistoryId());
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventReceived(HistoryDeleteEvent event) {
        notifyMessagesUpdated(event.getChatId(), event.getHistoryId());
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventReceived(MessageReceivedEvent event) {
        notifyMessagesAdded(event.getChatId(), event.getHistoryId());
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventReceived(ChatHistoryCountEvent event) {
        notifyMessagesUpdated(event.getChatId(), event.getHistoryId());
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventReceived(ChatHistoryResultEvent event) {
        notifyMessagesUpdated(event.getChatId(), event.getHistoryId());
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventReceived(FileTransferStartedEvent event) {
        // Among the file-transfer events, only FileTransferDataEvent is sent as an addition. The
        // started and request events are sent as updates.
        notifyMessagesUpdated(event.getChatId(), event.getHistoryId());
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventReceived(FileTransferDataEvent event) {
        notifyMessagesAdded(event.getChatId(), event.getHistoryId());
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventReceived(FileTransferRequestEvent event) {
        notifyMessagesUpdated(event.getChatId(), event.getHistoryId());
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventReceived(SmsIdChange event) {
        // Both calls use the same single-chat id. The deletion of the old id is sent before the
        // addition of the new one. For example, an id change from 5 to 9 produces a delete of 5
        // and then an add of 9.
        ChatId chatId = ChatIdFactory.singleChatId(event.getContact());
        notifyMessagesDeleted(chatId, event.getOldId());
        notifyMessagesAdded(chatId, event.getNewId());
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventReceived(ContactHistory event) {
        ChatId chatId = RcsApplication.getRcsComponent().getGroupChatApi().getChatIdOf(event.getHistoryId());

        // SMS-side events that carry only a history id go through the same lookup and single-chat
        // filter before an update is sent.
        if (chatId == null || !chatId.isSingleChat()) {
            return;
        }

        notifyMessagesUpdated(chatId, event.getHistoryId());
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventReceived(IncomingSms event) {
        // The sender of an incoming SMS becomes the peer of the single chat.
        notifyMessagesAdded(ChatIdFactory.singleChatId(event.getOriginator()), event.getHistoryId());
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventReceived(HistoryIdHolder event) {
        ChatId chatId = RcsApplication.getRcsComponent().getGroupChatApi().getChatIdOf(event.getHistoryId());

        if (chatId == null || !chatId.isSingleChat()) {
            return;
        }

        notifyMessagesUpdated(chatId, event.getHistoryId());
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventReceived(HistoryIdFlag event) {
        ChatId chatId = RcsApplication.getRcsComponent().getGroupChatApi().getChatIdOf(event.getHistoryId());

        if (chatId == null || !chatId.isSingleChat()) {
            return;
        }

        notifyMessagesUpdated(chatId, event.getHistoryId());
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventReceived(HistoryIdBox event) {
        ChatId chatId = RcsApplication.getRcsComponent().getGroupChatApi().getChatIdOf(event.getHistoryId());

        if (chatId == null || !chatId.isSingleChat()) {
            return;
        }

        notifyMessagesUpdated(chatId, event.getHistoryId());
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventReceived(ChatIdHolder event) {
        // This ChatIdHolder is the history package's type, not the chat package's type that the
        // chat bridge receives, so each bridge gets its own event.
        notifyConversationDeleted(event.getChatId());
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventReceived(ChatHistoryIdHolder event) {
        // The history-package events map one to one: a single id becomes an addition, an id array
        // a deletion and an id list an update.
        notifyMessagesAdded(event.getChatId(), event.getHistoryId());
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventReceived(ChatHistoryIdArray event) {
        notifyMessagesDeleted(event.getChatId(), event.getHistoryIds());
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventReceived(ChatHistoryIdList event) {
        notifyMessagesUpdated(event.getChatId(), event.getHistoryIds());
    }


    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventReceived(MessageSender event) {
        // Call-composer events are keyed only by the number string taken from the sender's number
        // field.
        notifyCallComposerEvent(event.number.getNumber());
    }


    @Override
    public void subscribe(WebAccessHistoryEventsListener listener) {
        super.subscribe(listener);
        // EventBus throws on a second registration, so this check lets subscribe be called again
        // without failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The EventBusUtils registration is made on every call, with no already-registered check.
        EventBusUtils.registerSubscriber(this);
    }

    @Override
    public void unsubscribe() {
        super.unsubscribe();
        // Both registrations made in subscribe are removed here.
        EventBus.getDefault().unregister(this);
        EventBusUtils.unregisterSubscriber(this);
    }

}

/*
 * Forwards app events from the default EventBus to the WebChatAccess base methods. subscribe hands
 * the listener to the base and registers this object on the bus, and unsubscribe undoes both. Each
 * handler unpacks one event type and makes one base call. EventBus picks the handler by parameter
 * type, so the two onEventGroupChatParticipant overloads receive different events. ASYNC handlers
 * run on a background thread. Handlers with priority 1 run on the posting thread, ahead of
 * default-priority subscribers of the same mode.
 */
package com.meldalio.joyn.webaccess;

import com.meldalio.joyn.messaging.chat.ChatIdHolder;
import com.meldalio.joyn.messaging.chat.ChatIdWrapper;
import com.meldalio.joyn.messaging.chat.ChatRef;
import com.meldalio.joyn.messaging.chat.rcs.ChatClosedEvent;
import com.meldalio.joyn.messaging.chat.rcs.ChatIdChangedEvent;
import com.meldalio.joyn.messaging.chat.rcs.ChatUnlockedEvent;
import com.meldalio.joyn.messaging.chat.rcs.FileTransferInvitation;
import com.meldalio.joyn.messaging.chat.rcs.ParticipantLeftEvent;
import com.meldalio.joyn.messaging.chat.rcs.ParticipantsAddedEvent;
import com.meldalio.rcslib.chatsession.AppDependencies;
import com.meldalio.rcslib.webaccess.WebChatAccess;
import com.meldalio.rcslib.core.capability.CallStateEvent;
import com.calmetra.wmc.webaccess.listeners.WebAccessChatEventsListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

final class WebAccessChatEventsBridge extends WebChatAccess {

    private final WebAccessModule module;

    WebAccessChatEventsBridge(WebAccessModule module, AppDependencies someDeps) {
        super(someDeps);

        this.module = module;
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventChatMuted(ChatRef event) {
        onChatMuted(event.getChatId(), event.getPosition());
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventChatUnmuted(ChatIdHolder event) {
        onChatUnmuted(event.getChatId());
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventCurrentActiveChat(ChatIdWrapper wrapper) {
        onActiveChatChanged(wrapper.getChatId());
    }

    /**
     * The event's old id and its new id are passed together, so the base can move the group chat
     * from one id to the other.
     */
    @Subscribe(priority = 1)
    public void onEventGroupChatCreated(ChatIdChangedEvent event) {
        onGroupChatIdUpdated(event.getChatId(), event.getNewChatId());
    }

    @Subscribe(priority = 1)
    public void onEventGroupChatInvite(ChatUnlockedEvent event) {
        onGroupChatInvited(event.getChatId());
    }

    @Subscribe(priority = 1)
    public void onEventGroupChatLeave(ChatClosedEvent event) {
        onGroupChatLeft(event.getChatId());
    }

    @Subscribe(priority = 1)
    public void onEventGroupChatParticipant(ParticipantsAddedEvent event) {
        // Besides the chat and participants, the event's single-participant flag is passed on as a
        // third argument.
        onParticipantsAdded(event.getChatId(), event.getParticipants(), event.isSingleParticipant());
    }

    @Subscribe(priority = 1)
    public void onEventGroupChatParticipant(ParticipantLeftEvent event) {
        onParticipantsLeft(event.getChatId(), event.getParticipants());
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventIsComposing(FileTransferInvitation invitation) {
        onComposing(invitation.getChatId(), invitation.getOriginator(), invitation.isSmsFallback());
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventReceived(CallStateEvent event) {
        // Only the bare number string from the event's number field reaches the base.
        onCapabilitiesChanged(event.number.getNumber());
    }


    @Override
    public void subscribe(WebAccessChatEventsListener listener) {
        super.subscribe(listener);
        // EventBus.register throws if this object is already registered, so the check lets
        // subscribe be called more than once without failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void unsubscribe() {
        super.unsubscribe();
        // Unlike subscribe, this calls unregister without first checking isRegistered.
        EventBus.getDefault().unregister(this);
    }

}

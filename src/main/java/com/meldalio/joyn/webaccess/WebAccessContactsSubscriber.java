/*
 * Relays contact events from the app's EventBus to web access clients. A PhoneNumberEvent reports
 * a number's blocked state, taken from isSelected. A ContactIdGroups event passes its three id
 * lists unchanged to notifyContactsChanged. Both handlers run on EventBus background threads.
 * Registration happens in subscribe, after the base class takes the listener, and is removed in
 * unsubscribe.
 */
package com.meldalio.joyn.webaccess;

import com.calmetra.wmc.webaccess.listeners.WebAccessContactsEventsListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.meldalio.joyn.contacts.ContactIdGroups;
import com.meldalio.joyn.contacts.PhoneNumberEvent;
import com.meldalio.rcslib.chatsession.AppDependencies;
import com.meldalio.rcslib.webaccess.WebContactsService;

final class WebAccessContactsSubscriber extends WebContactsService {

    final WebAccessModule module;

    WebAccessContactsSubscriber(WebAccessModule module, AppDependencies appDependencies,
                                ContactsDataSource contactsDataSource) {
        super(appDependencies, contactsDataSource);
        this.module = module;
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public final void onEventContactBlock(PhoneNumberEvent event) {
        notifyNumberBlockedState(event.getPhoneNumber(), event.isSelected());
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public final void onEventContactList(ContactIdGroups event) {
        notifyContactsChanged(event.getFirstIds(), event.getSecondIds(), event.getThirdIds());
    }

    @Override
    public final void subscribe(WebAccessContactsEventsListener listener) {
        super.subscribe(listener);
        // The check avoids the exception EventBus throws when the same object registers a second
        // time.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public final void unsubscribe() {
        super.unsubscribe();
        EventBus.getDefault().unregister(this);
    }

}

/*
 * Connects app-wide EventBus call events to web access, forwarding each PhoneNumberBase event as a
 * call-options update for its number. subscribe registers with the default bus after the base
 * class takes the listener, and unsubscribe undoes both steps.
 */
package com.meldalio.joyn.webaccess;

import com.calmetra.wmc.webaccess.listeners.WebAccessCallsEventsListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.meldalio.joyn.calls.incall.PhoneNumberBase;
import com.meldalio.rcslib.chatsession.AppDependencies;
import com.meldalio.rcslib.webaccess.WebAccessCalls;

final class WebAccessCallsSubscriber extends WebAccessCalls {

    final WebAccessModule module;

    WebAccessCallsSubscriber(WebAccessModule module, AppDependencies appDependencies) {
        super(appDependencies);
        this.module = module;
    }

    /**
     * ASYNC mode delivers the event on an EventBus background thread, not on the poster's thread.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public final void onEventReceived(PhoneNumberBase event) {
        notifyCallOptionsUpdated(event.getPhoneNumber());
    }

    @Override
    public final void subscribe(WebAccessCallsEventsListener listener) {
        super.subscribe(listener);
        // EventBus throws when an already registered object registers again, so repeated subscribe
        // calls do not fail.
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

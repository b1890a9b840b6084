/*
 * Turns several app-wide EventBus events into config update notifications for web access. Each of
 * the four handlers calls notifyConfigUpdated and uses no data from its event. subscribe registers
 * with the default bus and with EventBusUtils after the base class takes the listener, and
 * unsubscribe reverses all three steps.
 */
package com.meldalio.joyn.webaccess;

import com.calmetra.wmc.webaccess.listeners.WebAccessConfigEventsListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import com.meldalio.joyn.EmptyHolderV;
import com.meldalio.joyn.EmptyHolderW;
import com.meldalio.joyn.EmptyHolderZ;
import com.meldalio.rcslib.core.EventBusUtils;
import com.meldalio.rcslib.core.settings.FlagValue;
import com.meldalio.rcslib.chatsession.AppDependencies;
import com.meldalio.rcslib.webaccess.WebAccessConfigAdapter;

final class WebAccessConfigSubscriber extends WebAccessConfigAdapter {

    final WebAccessModule module;

    WebAccessConfigSubscriber(WebAccessModule module, AppDependencies appDependencies) {
        super(appDependencies);
        this.module = module;
    }

    /**
     * With no threadMode given, these handlers run on the thread that posts the event.
     */
    @Subscribe
    public final void onEventReceived(EmptyHolderZ event) {
        notifyConfigUpdated();
    }

    @Subscribe
    public final void onEventReceived(EmptyHolderV event) {
        notifyConfigUpdated();
    }

    @Subscribe
    public final void onEventReceived(EmptyHolderW event) {
        notifyConfigUpdated();
    }

    /**
     * Sticky: on registration the last posted FlagValue, if there is one, is delivered at once, so
     * a new subscriber gets an immediate config update.
     */
    @Subscribe(sticky = true)
    public final void onEventReceived(FlagValue event) {
        notifyConfigUpdated();
    }

    @Override
    public final void subscribe(WebAccessConfigEventsListener listener) {
        super.subscribe(listener);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        EventBusUtils.registerSubscriber(this);
    }

    @Override
    public final void unsubscribe() {
        super.unsubscribe();
        EventBus.getDefault().unregister(this);
        EventBusUtils.unregisterSubscriber(this);
    }

}

package com.meldalio.joyn.calls;

import android.content.Context;

import com.meldalio.rcslib.core.api.calls.gsm.CallStateController;
import com.meldalio.rcslib.core.api.calls.gsm.PostCallManager;
import com.meldalio.rcslib.core.api.capability.CapabilityManager;
import com.meldalio.rcslib.core.api.enrichedcall.EnrichedCallApi;
import com.meldalio.rcslib.core.capability.CallStateEvent;

import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Post call manager that receives capability updates from the event bus.
 */
public final class CallManagerImpl extends PostCallManager {

    final CallComponents owner;

    CallManagerImpl(final CallComponents owner,
                    Context context,
                    CallStateController listener,
                    CapabilityManager capabilityManager,
                    ScheduledThreadPoolExecutor scheduledExecutor,
                    EnrichedCallApi enrichedCallApi,
                    PostCallCallbacks callActionCallback) {
        super(context, listener, capabilityManager, scheduledExecutor, enrichedCallApi, callActionCallback);
        this.owner = owner;
    }

    @Override
    public final synchronized void onStart() {
        // Registers after the base class starts, guarded so a repeated start does not register
        // twice.
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public final synchronized void onStop() {
        // Leaves the bus after the base class has stopped.
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Capability events arrive on a background thread and are passed to the base class;
     * CallShareManagerImpl receives the same event type.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public final void onEventCapabilitiesReceived(CallStateEvent capabilitiesEvent) {
        updateContactCapabilities(capabilitiesEvent.number, capabilitiesEvent.capabilities);
    }
}

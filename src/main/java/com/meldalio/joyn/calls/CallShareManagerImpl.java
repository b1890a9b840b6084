package com.meldalio.joyn.calls;

import android.content.Context;

import com.brasavik.rcs.core.ims.service.capability.Capabilities;
import com.brasavik.rcs.provider.ec.EnrichedCallLog;
import com.meldalio.joyn.calls.incall.ActivityLaunchParams;
import com.meldalio.joyn.calls.incall.ui.CallPresenter;
import com.meldalio.joyn.calls.incall.ui.ShareOptionsVisibilityMonitor;
import com.meldalio.rcslib.core.api.calls.gsm.CallShareManager;
import com.meldalio.rcslib.core.api.calls.gsm.CallStateController;
import com.meldalio.rcslib.core.api.capability.CapabilityManager;
import com.meldalio.rcslib.core.api.contacts.ContactsApi2;
import com.meldalio.rcslib.core.api.enrichedcall.EnrichedCallApi;
import com.meldalio.rcslib.core.capability.CallStateEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implementation of call share manager with compatible contract with call manager.
 */
public final class CallShareManagerImpl extends CallShareManager {

    /**
     * Holds the monitor context, which may differ from the context given to the base class.
     */
    final CallComponents owner;
    final Context context;
    final CallStateController gsmManager;
    private CallPresenter presenter;
    private Thread monitorThread;

    CallShareManagerImpl(final CallComponents owner,
                         Context context,
                         CallStateController callStateController,
                         CapabilityManager capabilityManager,
                         EnrichedCallApi enrichedCallApi,
                         ContactsApi2 contactsApi,
                         Context monitorContext,
                         CallStateController gsmManager) {
        super(context, callStateController, capabilityManager, enrichedCallApi, contactsApi);
        this.owner = owner;
        this.context = monitorContext;
        this.gsmManager = gsmManager;
    }

    // starts the share options visibility monitor if it is not running yet
    private synchronized void getContactInfo() {
        if (monitorThread == null) {
            monitorThread = new ShareOptionsVisibilityMonitor(context);
            monitorThread.start();
        }
    }

    // stops the share options visibility monitor
    private void getRemoteNumber() {
        // Interrupts and forgets the monitor, so the next getContactInfo starts a fresh one.
        if (null != monitorThread) {
            monitorThread.interrupt();
            monitorThread = null;
        }
    }

    @Override
    public final synchronized void onStart() {
        // The presenter is picked at each start, following the current default-dialer state; bus
        // registration is guarded against a second start.
        presenter = owner.getPresenter(context);
        super.onStart();
        getContactInfo();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected final void onCapabilitiesUpdated(Capabilities capabilities,
                                               boolean isCapabilitiesCached) {
        // The presenter is null until onStart.
        if (presenter != null) {
            presenter.updateCapabilities(capabilities, gsmManager.isOutgoing(), gsmManager.isIdle(), gsmManager.isOnHold(), isCapabilitiesCached);
        }
        // The monitor runs only while the contact supports some RCS service; null capabilities
        // stop it.
        if ((capabilities != null) && capabilities.isAnyRCSServiceSupported()) {
            getContactInfo();
        } else {
            getRemoteNumber();
        }
    }

    @Override
    protected final void onCallComposerInfo(EnrichedCallLog.CallComposer.Info callerInfo,
                                            String number,
                                            boolean excludeName,
                                            boolean excludePicture) {
        if (presenter != null) {
            presenter.displayPreCallInfo(callerInfo, number, excludeName, excludePicture);
        }
    }

    @Override
    public final synchronized void onStop() {
        // Teardown order: dismiss the screen, stop the monitor, stop the base class, then leave
        // the bus.
        if (presenter != null) {
            presenter.dismiss();
        }
        getRemoteNumber();
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on a background thread. CallManagerImpl handles the same event, so both managers
     * update capabilities.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public final void onEventCapabilitiesReceived(CallStateEvent capabilitiesEvent) {
        updateContactCapabilities(capabilitiesEvent.number, capabilitiesEvent.capabilities);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onEventCurrentShareActivity(ActivityLaunchParams activityLaunchParams) {
        if (presenter != null) {
            // Force-new-task launches detach the activity from the presenter and skip the
            // visibility broadcast; other launches make it current and broadcast visibility.
            if (!activityLaunchParams.isForceNewTask()) {
                presenter.setActivity(activityLaunchParams.getActivity());
            } else {
                presenter.clearActivity(activityLaunchParams.getActivity());
            }
        }
        if (!activityLaunchParams.isForceNewTask()) {
            ShareOptionsVisibilityMonitor.broadcastCurrentVisibility(context);
        }
    }
}

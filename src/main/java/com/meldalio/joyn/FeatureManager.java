package com.meldalio.joyn;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.brasavik.rcs.provider.settings.RcsSettings;
import com.meldalio.joyn.launcher.MessagesObserver;
import com.meldalio.joyn.launcher.MissedCallsObserver;
import com.meldalio.joyn.launcher.VideoCallsObserver;
import com.meldalio.rcslib.core.CoreDispatcher;
import com.meldalio.rcslib.core.service.push.PushEvents;
import com.meldalio.rcslib.utils.LifecycleCallback;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Runs the application's side of the RCS core: on start it follows the activities, starts the
 * component's long-lived monitors, listens to push messages and starts the core services; stop
 * undoes all of it. Between the two it activates, deactivates and refreshes the services for
 * RcsApplication.
 */
public final class FeatureManager {

    private final RcsApplication rcsApplication;

    private final BroadcastReceiver pushNotificationReceiver;

    /**
     * The monitors this manager started, kept so that stop reaches the same instances even where
     * the component hands out a new one on each call.
     */
    private final List<LifecycleCallback> monitors = new ArrayList<>();

    private boolean started;

    /** The launcher's badges and widgets are observed from the first start on, for the whole process. */
    private boolean observersRegistered;

    public FeatureManager(RcsApplication rcsApplication) {
        this.rcsApplication = rcsApplication;
        this.pushNotificationReceiver = new RcsApplicationManager$pushNotificationReceiver$1(this);
    }

    public final RcsApplication getRcsApplication() {
        return rcsApplication;
    }

    public final synchronized boolean isStarted() {
        return started;
    }

    /**
     * Starts the monitors in the order their events depend on each other (provisioning and terms
     * first) and then queues the start of the core services, which runs only while the service
     * is activated and a network is up.
     */
    public final synchronized void start() {
        if (started) {
            return;
        }
        Timber.d("Starting the application features");
        ActivityComponentInjector component = rcsApplication.getLocalRcsComponent();
        ActivityTracker2.registerCallbacks(rcsApplication);
        monitors.add(component.getProvisioningMonitor());
        monitors.add(component.getTermsEventHandler());
        monitors.add(component.getAgnosticModeManager());
        monitors.add(component.getCoreApi());
        monitors.add(component.getPollingMonitor());
        monitors.add(component.getRichCallMonitor());
        monitors.add(component.getShareInvitationHandler());
        monitors.add(component.getIpCallSession());
        monitors.add(component.getMmsSmsManager());
        monitors.add(component.getChatManager());
        for (LifecycleCallback monitor : monitors) {
            monitor.onStart();
        }
        LocalBroadcastManager.getInstance(rcsApplication)
                .registerReceiver(pushNotificationReceiver, new IntentFilter(PushEvents.pushReceivedEvent));
        if (!observersRegistered) {
            MessagesObserver.register(rcsApplication);
            VideoCallsObserver.register(rcsApplication);
            MissedCallsObserver.register(rcsApplication);
            observersRegistered = true;
        }
        started = true;
        CoreDispatcher.startServicesSilently();
    }

    /**
     * Stops the core services and then everything start began, in the reverse order.
     */
    public final synchronized void stop() {
        if (!started) {
            return;
        }
        Timber.d("Stopping the application features");
        started = false;
        CoreDispatcher.stopCoreServicesNow();
        LocalBroadcastManager.getInstance(rcsApplication).unregisterReceiver(pushNotificationReceiver);
        for (int i = monitors.size() - 1; i >= 0; i--) {
            monitors.get(i).onStop();
        }
        monitors.clear();
        ActivityTracker2.unregisterCallbacks(rcsApplication);
    }

    /**
     * Activates the RCS service, so that the next start of the core services is let through.
     */
    public final void activateService() {
        Timber.d("Activate the RCS service");
        RcsSettings.getInstance().setServiceActivationState(true);
    }

    /**
     * Stops the core services on the user's behalf: the service activation is cleared as well, so
     * nothing starts them again until the service is activated.
     */
    public final void registerService() {
        Timber.d("Deactivate the RCS service");
        CoreDispatcher.disableCoreServices();
    }

    /**
     * Brings the features up to date after a change of permissions, settings or a push:
     *
     * @param setupVolte       sets up the voice over the operator's IMS, which is the phone's own: the core
     *                         services are left to their launch handler, as this refresh is asked for on
     *                         every core state
     * @param setupIpcall      restarts the IP call session
     * @param forceXdmRequest  initializes the web access again
     * @param forcePublishing  restarts the capability manager, so capabilities are queried anew
     */
    public final synchronized void refreshFeatures(boolean setupVolte, boolean setupIpcall, boolean forceXdmRequest,
            boolean forcePublishing) {
        Timber.d("Refresh features {volte: %s, ipcall: %s, xdm: %s, publish: %s}", setupVolte, setupIpcall,
                forceXdmRequest, forcePublishing);
        if (!started) {
            return;
        }
        ActivityComponentInjector component = rcsApplication.getLocalRcsComponent();
        if (setupIpcall) {
            restart(component.getIpCallSession());
        }
        if (forcePublishing) {
            restart(component.getCoreApi());
        }
        if (forceXdmRequest) {
            RcsApplication.getWebAccessComponent().getWebAccessManager().restart();
        }
    }

    /**
     * Turns the SIM agnostic mode on once the services have been deactivated.
     */
    public final void enableAgnosticMode() {
        rcsApplication.getLocalRcsComponent().getAgnosticModeManager().activateAgnosticMode();
        CoreDispatcher.disableCoreServices();
    }

    /**
     * Turns the SIM agnostic mode off once the services have been deactivated.
     */
    public final void disableAgnosticMode() {
        rcsApplication.getLocalRcsComponent().getAgnosticModeManager().deactivateAgnosticMode();
        CoreDispatcher.disableCoreServices();
    }

    private static void restart(LifecycleCallback monitor) {
        monitor.onStop();
        monitor.onStart();
    }
}

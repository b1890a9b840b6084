/*
 * Holds one pending action and runs it on the main thread when an EmptyState event arrives, then
 * swaps in IdleAction, so a later event runs that instead. activateAgnosticMode and
 * deactivateAgnosticMode only choose which action is pending and must be called before the event
 * to take effect. The started flag lets onStart reach the base subscriber only once until onStop
 * clears it.
 */
package com.meldalio.joyn;

import android.content.Context;

import com.meldalio.rcslib.core.BaseEventBusSubscriber;
import com.meldalio.rcslib.core.settings.EmptyState;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import timber.log.Timber;

public final class AgnosticModeManager extends BaseEventBusSubscriber {

    private final Context context;

    private boolean started;

    // Action run once the provisioning service has been deactivated
    private Function0<Unit> agnosticModeAction;

    public AgnosticModeManager(Context context) {
        this.context = context;
        agnosticModeAction = NoOpAction.INSTANCE;
    }

    @Override
    synchronized public void onStart() {
        if (!started) {
            super.onStart();
            started = true;
            Timber.d("Monitor started!");
        }
    }

    @Override
    synchronized public void onStop() {
        // The base onStop is called even if onStart never ran.
        super.onStop();
        started = false;
        Timber.d("Manager stopped!");

    }

    public void activateAgnosticMode(){
        Timber.d("Activate agnostic mode");
        agnosticModeAction = DeactivateAgnosticModeAction.INSTANCE;
    }

    public void deactivateAgnosticMode(){
        Timber.d("Deactivate agnostic mode");
        agnosticModeAction = DeactivateSimAgnosticAction.INSTANCE;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onEventReceived(final EmptyState ev) {
        Timber.d("Provisioning service deactivated");
        agnosticModeAction.invoke();
        // Replaced after invoking, so a pending action runs for one event only.
        agnosticModeAction = IdleAction.INSTANCE;
    }
}

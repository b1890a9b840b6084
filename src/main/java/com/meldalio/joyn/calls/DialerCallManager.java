package com.meldalio.joyn.calls;

import android.content.Context;

import com.meldalio.joyn.calls.incall.ui.CallPresenter;
import com.meldalio.joyn.calls.precall.PreCallHolder;
import com.meldalio.rcslib.calls.CallTimer;
import com.meldalio.rcslib.core.api.calls.gsm.CallStateController;
import com.meldalio.rcslib.core.telephony.PhoneNumber;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/** Implementation of call manager that drives the call presenter */
public final class DialerCallManager extends CallStateController {

    final CallComponents owner;
    final CallPresenter presenter;
    /**
     * Starts as the given presenter; this class never reassigns it.
     */
    private CallPresenter activePresenter;
    private CallTimer callTimer;

    DialerCallManager(final CallComponents owner,
                      Context context,
                      CallEventListener callEventListener,
                      CallPresenter presenter) {
        super(context, callEventListener);
        this.owner = owner;
        this.presenter = presenter;
        this.activePresenter = presenter;
    }

    @Override
    public final boolean onCallConnected() {
        // The presenter is cleared only when the base class reports the call as connected.
        boolean isConnected = super.onCallConnected();
        if (isConnected) {
            activePresenter.clear();
        }
        return isConnected;
    }

    @Override
    public final boolean clearStalePendingNumber(String pendingNumber) {
        // True only if the base class cleared the pending number and the pre-call screen started.
        // CallReceiver then cancels the native call.
        boolean cleared = super.clearStalePendingNumber(pendingNumber);
        if (cleared) {
            cleared = activePresenter.startPreCallActivity(PhoneNumber.parse(pendingNumber));
        }
        return cleared;
    }

    @Override
    protected final void onCallStarted() {
        callTimer = new CallTimer();
    }

    @Override
    protected final void onCallReset() {
        callTimer = null;
    }

    @Override
    public final long getStartDelay() {
        // Elapsed seconds since the call started; 0 when no call is running.
        return callTimer != null ? callTimer.getElapsedSeconds() : 0L;
    }

    @Override
    public final long getEndDelay() {
        // Returns the timer's start time, or 0 when no call is running.
        return callTimer != null ? callTimer.getStartTime() : 0L;
    }

    /**
     * Delivered on the main thread, as setActivity touches UI state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onEventCurrentShareActivity(PreCallHolder currentShareActivity) {
        activePresenter.setActivity(currentShareActivity.getActivity());
    }
}

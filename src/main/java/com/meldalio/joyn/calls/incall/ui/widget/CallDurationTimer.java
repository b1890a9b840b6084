/*
 * Shows the remote party's display name as the action bar title, then runs a timer whose
 * CallDurationTask posts the elapsed call time to the subtitle on the UI thread. The timer is
 * scheduled in the constructor, so the display starts as soon as the object exists and no separate
 * start call is needed. stop cancels the timer and ends the updates.
 */
package com.meldalio.joyn.calls.incall.ui.widget;

import android.app.Activity;
import android.support.v7.app.ActionBar;

import com.meldalio.joyn.RcsApplication;
import com.meldalio.rcslib.core.api.calls.gsm.CallStateController;
import com.meldalio.rcslib.core.telephony.PhoneNumber;

import java.util.Timer;
import timber.log.Timber;

/**
 * Updates call duration on ActionBar's subtitle.
 * @see SubtitleUpdater
 * @see CallDurationTask
 */
public final class CallDurationTimer {

    final Activity activity;
    final ActionBar actionBar;

    /**
     * Created and scheduled in the constructor; stop only cancels it and leaves the reference in
     * place.
     */
    private Timer timer;

    public CallDurationTimer(Activity activity, ActionBar actionBar) {
        final CallStateController callStateController = RcsApplication.getRcsComponent().getGsmCallApi();
        this.activity = activity;
        this.actionBar = actionBar;
        PhoneNumber remoteNumber = callStateController.getRemoteNumber();
        this.actionBar.setTitle(RcsApplication.getRcsComponent().getContactsService().getDisplayName(remoteNumber));
        this.timer = new Timer();
        // Delay 0 and period 1000 ms: the first subtitle update is queued at once, then one per
        // second until stop.
        timer.scheduleAtFixedRate(new CallDurationTask(this, callStateController), 0, 1000);
    }

    public final void stop() {
        if (timer != null) {
            try {
                timer.cancel();
            } catch (IllegalStateException ie) {
                Timber.d("Timer already cancelled.");
            }
        }
    }
}

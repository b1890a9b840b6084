package com.meldalio.joyn.calls.incall.ui.widget;

import com.meldalio.rcslib.core.api.calls.gsm.CallStateController;

import java.util.TimerTask;

/**
 * Posts the current call duration to the UI thread on every tick of {@link CallDurationTimer}.
 * @see SubtitleUpdater
 */
final class CallDurationTask extends TimerTask {
    final CallDurationTimer owner;
    final CallStateController callStateController;

    CallDurationTask(CallDurationTimer owner, CallStateController callStateController) {
        this.owner = owner;
        this.callStateController = callStateController;
    }

    @Override
    public final void run() {
        // The duration is read on the timer thread and passed on by value. Only the ActionBar
        // change runs on the UI thread.
        owner.activity.runOnUiThread(new SubtitleUpdater(owner, callStateController.getStartDelay()));
    }
}

/*
 * Overlay callbacks for the regular presenter. Opening brings a call screen forward, and closing
 * opens the call commander in pre-call mode with no info or number. Each launch is posted to the
 * presenter's handler rather than started inline.
 */
package com.meldalio.joyn.calls.incall.ui;

import android.app.Activity;

import com.meldalio.joyn.calls.incall.ui.activities.CallCommanderActivity;
import com.meldalio.joyn.calls.incall.ui.overlay.InCallOverlay;
import com.meldalio.joyn.calls.precall.ui.activities.PreCallActivity;

final class RegularOverlayListener implements InCallOverlay.OverlayListener {

    final CallPresenterRegular presenter;

    RegularOverlayListener(CallPresenterRegular presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onOpen() {
        Activity activity = null;
        if(presenter.activityRef != null) {
            activity = presenter.activityRef.get();
        }
        // A tracked activity that is not a pre-call screen is relaunched with its own intent. A
        // missing, already collected or pre-call activity leads to a fresh call commander instead.
        if (null != activity && !(activity instanceof PreCallActivity)) {
            presenter.handler.post(new RelaunchShareActivityRunnable(this,activity));
        } else {
            // No share activity is currently shown, launch it
            presenter.handler.postDelayed(new StartIntentRunnable(presenter, CallCommanderActivity.createIntent(presenter.context)), 0);
        }
    }

    @Override
    public void onClose() {
        // Open the call commander for pre-call
        presenter.handler.postDelayed(new StartIntentRunnable(presenter, CallCommanderActivity.createPreCallIntent(presenter.context, null, null)), 0);
    }

}

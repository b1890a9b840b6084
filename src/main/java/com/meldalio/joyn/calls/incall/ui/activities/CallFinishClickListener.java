/*
 * Closes the call commander activity on every click, with no state check, unlike the end button
 * listener.
 */
package com.meldalio.joyn.calls.incall.ui.activities;

import android.view.View;

final class CallFinishClickListener implements View.OnClickListener {
    private final CallCommanderActivity activity;

    CallFinishClickListener(CallCommanderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}

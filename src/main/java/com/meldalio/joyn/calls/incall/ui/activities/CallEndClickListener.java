package com.meldalio.joyn.calls.incall.ui.activities;

import android.view.View;

final class CallEndClickListener implements View.OnClickListener {
    private final CallCommanderActivity activity;

    CallEndClickListener(CallCommanderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Unlike CallFinishClickListener, this goes through finishIfInactive instead of finishing
        // directly.
        f.a.a_2.b("Call end button pressed");
        activity.finishIfInactive();
    }
}

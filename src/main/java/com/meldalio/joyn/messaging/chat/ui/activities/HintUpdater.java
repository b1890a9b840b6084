/*
 * Sets the compose field's hint to match the broadcast screen's current method.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import com.meldalio.joyn.R;

final class HintUpdater implements Runnable {
    final BroadcastActivity activity;

    HintUpdater(BroadcastActivity broadcastActivity) {
        this.activity = broadcastActivity;
    }

    @Override
    public final void run() {
        // RCS, SMS and RCS_SMS each get their own hint string; any other value leaves the hint
        // unchanged. The switch needs a non-null broadcastMethod.
        switch (this.activity.broadcastMethod) {
            case RCS:
                this.activity.inputCompose.getEditText().setHint(R.string.broadcast_input_hint_rcs);
                return;
            case SMS:
                this.activity.inputCompose.getEditText().setHint(R.string.broadcast_input_hint_sms);
                return;
            case RCS_SMS:
                this.activity.inputCompose.getEditText().setHint(R.string.broadcast_input_hint_rcs_sms);
                return;
            default:
                return;
        }
    }
}

/*
 * Toggles the participants list: if it is visible, it is hidden; if it is INVISIBLE or GONE, it is
 * shown through showParticipants.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import android.view.View;

final class ToggleVisibilityClickListener implements View.OnClickListener {
    final BroadcastActivity activity;

    ToggleVisibilityClickListener(BroadcastActivity broadcastActivity) {
        this.activity = broadcastActivity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.showParticipants(this.activity.participantsView.getVisibility() != View.VISIBLE);
    }
}

/*
 * Lifecycle observer that rebuilds the options menu on every change and runs the activity's
 * pending action once the value turns false.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;

final class OptionsMenuObserver implements Observer {
    final ChatOne2OneActivity activity;

    OptionsMenuObserver(ChatOne2OneActivity chatOne2OneActivity) {
        this.activity = chatOne2OneActivity;
    }

    @Override
    public final void onChanged(@Nullable Object obj) {
        Boolean bool = (Boolean) obj;
        this.activity.invalidateOptionsMenu();
        // A null or true value only refreshes the menu, and so does false when no pending action
        // is set.
        if (bool != null && !bool && this.activity.pendingAction != null) {
            this.activity.pendingAction.execute();
        }
    }
}

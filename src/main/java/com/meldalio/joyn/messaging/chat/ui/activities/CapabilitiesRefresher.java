/*
 * Asks the capability API to refresh every contact's capabilities, bracketed by onStart and onStop
 * calls on the activity's polling service.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import com.meldalio.rcslib.core.api.capability.CapabilityApi;
import timber.log.Timber;

final class CapabilitiesRefresher implements Runnable {
    final NewChatContactListActivity activity;

    CapabilitiesRefresher(NewChatContactListActivity newChatContactListActivity) {
        this.activity = newChatContactListActivity;
    }

    @Override
    public final void run() {
        this.activity.pollingService.onStart();
        if (CapabilityApi.isReady()) {
            // Any exception from the request is caught and logged, so onStop below still runs
            // after a failed request.
            try {
                CapabilityApi.requestAllCapabilities();
            } catch (Exception e) {
                Timber.i(e, "Error refreshing all capabilities.");
            }
        } else {
            Timber.d("Can't refresh all capabilities. API not ready.");
        }
        this.activity.pollingService.onStop();
    }
}

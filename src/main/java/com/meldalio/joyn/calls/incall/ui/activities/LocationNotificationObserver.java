/*
 * Turns notifications from the location lookup into dialogs on the map activity: the location
 * services notification opens the provider dialog, and the API error notification shows the
 * location error.
 */
package com.meldalio.joyn.calls.incall.ui.activities;

import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;

import com.meldalio.joyn.location.ui.models.LocationLookupViewModel;

final class LocationNotificationObserver implements Observer {

    final InCallMapActivity activity;

    LocationNotificationObserver(InCallMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onChanged(@Nullable Object object) {
        LocationLookupViewModel.Notification notification = (LocationLookupViewModel.Notification) object;
        // Compared by identity, so null or any other notification value does nothing.
        if (notification == LocationLookupViewModel.Notification.LocationServices) {
            activity.showLocationProviderDialog();
        } else if (notification == LocationLookupViewModel.Notification.GoogleApiError) {
            activity.showLocationError();
        }
    }
}

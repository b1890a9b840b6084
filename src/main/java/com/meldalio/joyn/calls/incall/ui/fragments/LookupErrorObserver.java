package com.meldalio.joyn.calls.incall.ui.fragments;

import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.meldalio.joyn.R;
import com.meldalio.joyn.location.ui.models.LocationLookupViewModel;

/**
 * Tells the user that the received location could not be looked up. The overlay has no room for
 * the dialogs of the map screen, so both notifications show as a toast.
 */
final class LookupErrorObserver implements Observer<LocationLookupViewModel.Notification> {
    final LocationShareReceivedFragment fragment;

    LookupErrorObserver(LocationShareReceivedFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(@Nullable LocationLookupViewModel.Notification notification) {
        if (notification == null || fragment.getContext() == null) {
            return;
        }
        int message = notification == LocationLookupViewModel.Notification.LocationServices
                ? R.string.location_provider_check_confirm_dialog_text : R.string.location_dialog_location_error_subtitle;
        Toast.makeText(fragment.getContext(), message, Toast.LENGTH_SHORT).show();
    }
}

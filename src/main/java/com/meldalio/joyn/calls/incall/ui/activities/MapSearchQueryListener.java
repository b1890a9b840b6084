/*
 * Drives place search on the map. Submitted text starts a location lookup and clears the
 * suggestions, and each text change starts a Places autocomplete request through the activity's
 * API client. The newest request is stored in the activity's pendingResult, so
 * PlacePredictionCallback can discard results from older requests.
 */
package com.meldalio.joyn.calls.incall.ui.activities;

import android.support.v7.widget.SearchView;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Places;

final class MapSearchQueryListener implements SearchView.OnQueryTextListener {

    final InCallMapActivity activity;

    MapSearchQueryListener(InCallMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onQueryTextSubmit(String query) {
        activity.findLocation(query);
        if (activity.suggestionAdapter != null) {
            activity.suggestionAdapter.setData(null);
        }
        // Returning true marks the submit as handled, so the search view takes no default action.
        return true;
    }

    @Override
    public final boolean onQueryTextChange(String newText) {
        if (activity.apiClient != null) {
            // cancel the previous lookup before starting a new one
            if (activity.pendingResult != null && !activity.pendingResult.isCanceled()) {
                activity.pendingResult.cancel();
            }
            // Null bounds and a null filter leave the predictions unrestricted.
            PendingResult<AutocompletePredictionBuffer> pendingResult =
                Places.GeoDataApi.getAutocompletePredictions(activity.apiClient, newText, null, null);
            activity.pendingResult = pendingResult;
            activity.pendingResult.setResultCallback(new PlacePredictionCallback(this, pendingResult));
            return true;
        }
        // With no API client, no prediction is requested, and false lets the search view handle
        // the change itself.
        return false;
    }
}

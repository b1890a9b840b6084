/*
 * Receives the Places autocomplete result for one request started by MapSearchQueryListener, and
 * hands the buffer to the suggestion adapter only if it succeeded and is still current. The stored
 * pending result is compared by identity with the activity's latest one, so results from a
 * replaced request are discarded.
 */
package com.meldalio.joyn.calls.incall.ui.activities;

import android.support.annotation.NonNull;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;

import timber.log.Timber;

final class PlacePredictionCallback implements ResultCallback {

    final MapSearchQueryListener parent;

    final PendingResult result;

    PlacePredictionCallback(MapSearchQueryListener parent, PendingResult result) {
        this.parent = parent;
        this.result = result;
    }

    @Override
    public final void onResult(@NonNull Result result) {
        AutocompletePredictionBuffer buffer = (AutocompletePredictionBuffer) result;
        Timber.d("prediction places loaded status: %s", buffer.getStatus());
        // skip outdated requests
        if (this.result == this.parent.activity.pendingResult) {
            // skip not successful request
            if (buffer.getStatus().isSuccess()) {
                this.parent.activity.suggestionAdapter.setData(buffer);
                return;
            }
        }
        // Any buffer not handed to the adapter is released here; a buffer passed to setData
        // returns above and is not released by this method.
        buffer.release();
    }
}

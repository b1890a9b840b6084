/*
 * Dialog click listener that opens either the location share fragment or the shared map fragment
 * for the stored query.
 */
package com.meldalio.joyn.calls.incall.ui.activities;

import android.content.DialogInterface;

import com.meldalio.joyn.R;

final class MapOptionClickListener implements DialogInterface.OnClickListener {

    final InCallMapActivity activity;

    final String query;

    MapOptionClickListener(InCallMapActivity activity, String query) {
        this.activity = activity;
        this.query = query;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The which value is compared with resource ids, not list positions, and any other value
        // is ignored.
        switch (which) {
            case R.id.in_call_location:
                activity.showLocationShareFragment(query);
                break;
            case R.id.in_call_shared_map:
                activity.showSharedMapFragment(query);
                break;
        }
    }
}

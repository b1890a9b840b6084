/*
 * Click listener that starts the insert-contact intent from the intent factory through
 * ActivityUtils.startActivitySafely, using the home activity as the context; the clicked view is
 * ignored.
 */
package com.meldalio.joyn.start.ui.activities;

import android.content.Context;
import android.view.View;

import com.meldalio.joyn.IntentFactory;
import com.meldalio.rcslib.utils.ActivityUtils;

final class OpenLinkClickListener implements View.OnClickListener {

    final HomeActivity activity;

    OpenLinkClickListener(HomeActivity activity) {
        this.activity = activity;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onClick(View view) {
        ActivityUtils.startActivitySafely((Context) activity, IntentFactory.newInsertContactIntent());
    }
}

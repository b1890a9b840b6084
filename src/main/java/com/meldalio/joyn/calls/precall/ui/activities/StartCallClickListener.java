/*
 * Forwards a click on the start-call view to the activity's onStartCallClick. The ButterKnife
 * debouncing base ignores rapid repeated clicks, so a double tap does not start two calls.
 */
package com.meldalio.joyn.calls.precall.ui.activities;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

final class StartCallClickListener extends DebouncingOnClickListener {

    private final PreCallActivity_ViewBinding binding;

    private final PreCallActivity activity;

    StartCallClickListener(PreCallActivity_ViewBinding binding, PreCallActivity activity) {
        this.binding = binding;
        this.activity = activity;
    }

    @Override
    public final void doClick(View view) {
        this.activity.onStartCallClick();
    }
}

/*
 * Forwards zoom button taps to the sketch activity's zoomPainting through ButterKnife's debouncing
 * listener, which ignores rapid repeat clicks so one burst of taps zooms once.
 */
package com.meldalio.joyn.calls.incall.ui.activities;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

final class SharedSketchZoomClickListener extends DebouncingOnClickListener {
    private final SharedSketchActivity_ViewBinding binding;
    private final SharedSketchActivity activity;

    SharedSketchZoomClickListener(SharedSketchActivity_ViewBinding binding, SharedSketchActivity target) {
        this.binding = binding;
        this.activity = target;
    }

    @Override
    public void doClick(View view) {
        activity.zoomPainting();
    }
}

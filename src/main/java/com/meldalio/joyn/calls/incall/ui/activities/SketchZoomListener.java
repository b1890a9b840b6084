/*
 * Keeps the zoom button icon opposite to the zoom state: after zooming in it shows the zoom-out
 * icon, and after zooming out the zoom-in icon, so the button always offers the reverse action.
 */
package com.meldalio.joyn.calls.incall.ui.activities;

import com.meldalio.joyn.R;
import com.meldalio.rcslib.ui.widget.ZoomLayout;

final class SketchZoomListener implements ZoomLayout.OnZoomChangeListener {

    final SharedSketchActivity activity;

    SketchZoomListener(SharedSketchActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onZoomedIn() {
        activity.fabZoom.setImageResource(R.drawable.ic_zoom_out);
    }

    @Override
    public final void onZoomedOut() {
        activity.fabZoom.setImageResource(R.drawable.ic_zoom_in);
    }
}

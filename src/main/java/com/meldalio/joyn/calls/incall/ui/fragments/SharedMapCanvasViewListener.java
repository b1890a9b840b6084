/*
 * Connects the drawing canvas to the map and the view model. Gestures, strokes and zoom go to the
 * map controller, while follow-mode changes and undo go to the view model. Calls that need the map
 * controller do nothing while it is null.
 */
package com.meldalio.joyn.calls.incall.ui.fragments;

import com.meldalio.joyn.calls.incall.ui.widget.SharedMapCanvasView;
import com.meldalio.joyn.malmal.MalmalSize;

final class SharedMapCanvasViewListener implements SharedMapCanvasView.SharedMapListener {

    final SharedMapFragment fragment;

    SharedMapCanvasViewListener(SharedMapFragment sharedMapFragment) {
        this.fragment = sharedMapFragment;
    }

    @Override // com.meldalio.joyn.calls.incall.ui.widget.SharedMapCanvasView.SharedMapListener
    public final void onFollowChanged(boolean following) {
        this.fragment.sharedMapViewModel.setFollowBounds(following);
    }

    @Override // com.meldalio.joyn.calls.incall.ui.widget.SharedMapCanvasView.SharedMapListener
    public final void onGestureEnd() {
        // Pending work is committed here and in onGestureStart. Work queued during a gesture is
        // committed when it ends, and anything left over is committed when the next one starts.
        if (this.fragment.mapController != null) this.fragment.mapController.commitPending();
    }

    @Override // com.meldalio.joyn.calls.incall.ui.widget.SharedMapCanvasView.SharedMapListener
    public final void onGestureStart() {
        if (this.fragment.mapController != null) {
            this.fragment.mapController.commitPending();
        }
    }

    @Override // com.meldalio.joyn.calls.incall.ui.widget.SharedMapCanvasView.SharedMapListener
    public final void onStrokeDrawn(float x, float y, int color, MalmalSize brushSize, boolean eraser) {
        if (this.fragment.mapController != null) {
            // The brush size is converted to pixels with the fragment's context, so the fragment
            // must be attached. The eraser flag is forwarded unchanged.
            this.fragment.mapController.addFreehandPoint(x, y, color, brushSize.getPixelSize(this.fragment.getContext()), eraser);
        }
    }

    @Override // com.meldalio.joyn.calls.incall.ui.widget.SharedMapCanvasView.SharedMapListener
    public final void onUndo() {
        // Undo goes through the view model rather than the map controller, so it runs even without
        // a controller.
        this.fragment.sharedMapViewModel.sendUndo();
    }

    @Override // com.meldalio.joyn.calls.incall.ui.widget.SharedMapCanvasView.SharedMapListener
    public final void onZoom(float factor) {
        if (this.fragment.mapController != null) {
            this.fragment.mapController.zoom(factor);
        }
    }
}

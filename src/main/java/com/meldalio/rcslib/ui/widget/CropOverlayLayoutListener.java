package com.meldalio.rcslib.ui.widget;

import android.view.View;

/**
 * Keeps the crop overlay inside the limit bounds when its layout changes, and the clip outline on
 * the overlay.
 */
final class CropOverlayLayoutListener implements View.OnLayoutChangeListener {

  final CropView cropView;

  @Override
  public final void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
          int oldRight, int oldBottom) {
    // Fitting requests another layout, so it only runs while the overlay is outside the limits;
    // the next pass then finds it inside and stops.
    if (!this.cropView.limitBounds.isEmpty() && (right - left > this.cropView.limitBounds.width()
            || bottom - top > this.cropView.limitBounds.height() || left < (int) this.cropView.limitBounds.left
            || top < (int) this.cropView.limitBounds.top)) {
      CropView.fitCropArea(this.cropView);
    }
    this.cropView.updatePath();
    this.cropView.invalidate();
  }

  CropOverlayLayoutListener(CropView cropView) {
    this.cropView = cropView;
  }

}

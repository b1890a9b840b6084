package com.meldalio.rcslib.ui.widget;

import android.view.ViewTreeObserver;

final class CropPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

  final CropView cropView;

  @Override
  public final boolean onPreDraw() {
    // Image bounds must be updated before the crop rect is derived from them.
    this.cropView.updateImageBounds();
    this.cropView.updateCropRectFromImage();
    // Runs once, on the first draw after registration.
    this.cropView.imageView.getViewTreeObserver().removeOnPreDrawListener(this);
    // Skip this frame so the next one is drawn with the updated bounds
    return false;
  }

  CropPreDrawListener(CropView cropView) {
    this.cropView = cropView;
  }

}

/*
 * Binds the processing fragment's five view fields to views in its layout, and clears them again
 * in unbind. The constructor runs on the UI thread with the inflated layout. Unbind may be called
 * only once per binding.
 */
package com.meldalio.joyn.panorama.ui.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meldalio.joyn.R;
import com.meldalio.joyn.camera.ui.widget.CaptureImageView;
import com.meldalio.rcslib.ui.widget.TintImageView;

public class PanoramaProcessingFragment_ViewBinding implements Unbinder {
  private PanoramaProcessingFragment target;

  @UiThread
  public PanoramaProcessingFragment_ViewBinding(PanoramaProcessingFragment target, View source) {
    this.target = target;

    // Each lookup throws with the field's name if the id is missing or the view has a different
    // type. A layout that drops one of these ids therefore fails at bind time.
    target.processingProgress = Utils.findRequiredViewAsType(source, R.id.pano_process_progress, "field 'processingProgress'", ProgressBar.class);
    target.processingPreview = Utils.findRequiredViewAsType(source, R.id.pano_processing_preview, "field 'processingPreview'", ImageView.class);
    target.backButton = Utils.findRequiredViewAsType(source, R.id.pano_processing_back, "field 'backButton'", TintImageView.class);
    target.cancelButton = Utils.findRequiredViewAsType(source, R.id.pano_processing_cancel, "field 'cancelButton'", TintImageView.class);
    target.cameraButton = Utils.findRequiredViewAsType(source, R.id.camera_capture, "field 'cameraButton'", CaptureImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PanoramaProcessingFragment target = this.target;
    // A second unbind throws, because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the destroyed view hierarchy be collected while the fragment
    // instance lives on.
    target.processingProgress = null;
    target.processingPreview = null;
    target.backButton = null;
    target.cancelButton = null;
    target.cameraButton = null;
  }
}

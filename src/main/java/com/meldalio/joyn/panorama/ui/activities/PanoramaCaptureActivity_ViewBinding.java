/*
 * Butter Knife binding for the panorama capture screen. The constructor looks up three views by
 * id, writes them into the activity's fields and puts click listeners on the capture and back
 * buttons. unbind clears all of this again and may be called only once.
 */
package com.meldalio.joyn.panorama.ui.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meldalio.joyn.R;
import com.meldalio.joyn.camera.ui.widget.CaptureImageView;
import com.meldalio.joyn.camera.ui.widget.OutgoingVideoPreview;
import com.meldalio.joyn.panorama.ui.widget.PanoramaCaptureHelperView;

/**
 * Fills the capture screen's view fields and binds its capture and back buttons.
 */
public class PanoramaCaptureActivity_ViewBinding implements Unbinder {
  /**
   * Null once unbound; unbind checks it to refuse a second call.
   */
  private PanoramaCaptureActivity target;

  /**
   * The button views are kept so that unbind can take their listeners off.
   */
  private View cameraButtonView;

  private View backButtonView;

  @UiThread
  public PanoramaCaptureActivity_ViewBinding(PanoramaCaptureActivity target) {
    // Views are looked up in the whole window, starting from its decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PanoramaCaptureActivity_ViewBinding(PanoramaCaptureActivity target, View source) {
    this.target = target;

    // A view that is missing or of another type makes the lookup throw; the quoted text names the
    // field in that error.
    target.cameraPreview = Utils.findRequiredViewAsType(source, R.id.pano_camera_preview, "field 'cameraPreview'", OutgoingVideoPreview.class);
    target.panoCaptureHelper = Utils.findRequiredViewAsType(source, R.id.pano_capture_helper, "field 'panoCaptureHelper'", PanoramaCaptureHelperView.class);
    // The capture button is bound to a field and to onCameraCaptureClick.
    View view = Utils.findRequiredView(source, R.id.pano_camera_capture, "field 'cameraButton' and method 'onCameraCaptureClick'");
    target.cameraButton = Utils.castView(view, R.id.pano_camera_capture, "field 'cameraButton'", CaptureImageView.class);
    cameraButtonView = view;
    view.setOnClickListener(new CameraCaptureClickListener(this, target));
    // The back button has no field, only a click handler.
    view = Utils.findRequiredView(source, R.id.pano_mode_back, "method 'onPanoramaModeBackClick'");
    backButtonView = view;
    view.setOnClickListener(new PanoramaModeBackClickListener(this, target));
  }

  @Override
  @CallSuper
  public void unbind() {
    PanoramaCaptureActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before anything else, so a repeated call throws at the check above.
    this.target = null;

    target.cameraPreview = null;
    target.panoCaptureHelper = null;
    target.cameraButton = null;

    // Removing the listeners stops the buttons from holding this binding and its activity.
    cameraButtonView.setOnClickListener(null);
    cameraButtonView = null;
    backButtonView.setOnClickListener(null);
    backButtonView = null;
  }
}

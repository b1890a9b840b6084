/*
 * Connects PanoramaCaptureHelperView's annotated fields to the views of its inflated layout, for
 * use by ButterKnife.bind. The constructor looks up each of the seven ids in source and casts the
 * result to the field's type. Utils.findRequiredViewAsType fails when a view is missing or of
 * another type, naming the field by the given description. unbind nulls every field so the helper
 * no longer holds its views. Because it clears its own target first, a second call throws instead
 * of running again.
 */
package com.meldalio.joyn.panorama.ui.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meldalio.joyn.R;

public class PanoramaCaptureHelperView_ViewBinding implements Unbinder {
  private PanoramaCaptureHelperView target;

  @UiThread
  public PanoramaCaptureHelperView_ViewBinding(PanoramaCaptureHelperView target, View source) {
    this.target = target;

    target.tipAbove = Utils.findRequiredViewAsType(source, R.id.pano_capturing_tip_above, "field 'tipAbove'", TextView.class);
    target.helperBarLayout = Utils.findRequiredViewAsType(source, R.id.pano_helper_layout, "field 'helperBarLayout'", FrameLayout.class);
    target.initialTip = Utils.findRequiredViewAsType(source, R.id.pano_initial_tip, "field 'initialTip'", TextView.class);
    target.progressLayout = Utils.findRequiredViewAsType(source, R.id.pano_capturing_progress_layout, "field 'progressLayout'", RelativeLayout.class);
    target.picturesPreviewLayout = Utils.findRequiredViewAsType(source, R.id.pano_capturing_pictures_preview, "field 'picturesPreviewLayout'", LinearLayout.class);
    target.progress360 = Utils.findRequiredViewAsType(source, R.id.pano_capturing_360progress, "field 'progress360'", PanoramaCaptureProgressBar.class);
    target.tipBelow = Utils.findRequiredViewAsType(source, R.id.pano_capturing_tip_below, "field 'tipBelow'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PanoramaCaptureHelperView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tipAbove = null;
    target.helperBarLayout = null;
    target.initialTip = null;
    target.progressLayout = null;
    target.picturesPreviewLayout = null;
    target.progress360 = null;
    target.tipBelow = null;
  }
}

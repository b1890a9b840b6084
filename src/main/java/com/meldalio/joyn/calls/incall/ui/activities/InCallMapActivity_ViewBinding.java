/*
 * ButterKnife view binding for InCallMapActivity. The constructor looks up location_share_info_box
 * in the source view and assigns it to infoBox, and Utils.findRequiredViewAsType throws if that
 * view is missing or is not a MapInfoBox. unbind clears that field.
 */
package com.meldalio.joyn.calls.incall.ui.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meldalio.joyn.R;
import com.meldalio.joyn.location.ui.widget.MapInfoBox;

public class InCallMapActivity_ViewBinding implements Unbinder {
  private InCallMapActivity target;

  @UiThread
  public InCallMapActivity_ViewBinding(InCallMapActivity target, View source) {
    this.target = target;

    target.infoBox = Utils.findRequiredViewAsType(source, R.id.location_share_info_box, "field 'infoBox'", MapInfoBox.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    InCallMapActivity target = this.target;
    // Unbinding a second time throws, because the target reference is set to null on the first
    // call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.infoBox = null;
  }
}

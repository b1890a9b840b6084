/*
 * Connects an info-window adapter's fields to the views of its layout, and later releases them.
 * The constructor looks up the window, title and snippet views in the source view and fails if any
 * of them is absent. unbind clears those fields and may run only once per binding.
 */
package com.meldalio.joyn.location.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meldalio.joyn.R;

public class GoogleMapHandler$InfoAdapter_ViewBinding implements Unbinder {
  private GoogleMapHandler.InfoAdapter target;

  @UiThread
  public GoogleMapHandler$InfoAdapter_ViewBinding(GoogleMapHandler.InfoAdapter target,
      View source) {
    this.target = target;

    target.infoWindow = Utils.findRequiredView(source, R.id.location_marker_info_window, "field 'infoWindow'");
    target.title = Utils.findRequiredViewAsType(source, R.id.location_marker_info_title, "field 'title'", TextView.class);
    target.snippet = Utils.findRequiredViewAsType(source, R.id.location_marker_info_snippet, "field 'snippet'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GoogleMapHandler.InfoAdapter target = this.target;
    // A second unbind throws here, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.infoWindow = null;
    target.title = null;
    target.snippet = null;
  }
}

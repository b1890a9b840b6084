/*
 * ButterKnife binding for QuickMalmalFragment. The constructor fills permissionsView from the view
 * with id quick_malmal, and unbind sets it back to null.
 */
package com.meldalio.joyn.malmal.ui.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meldalio.joyn.R;
import com.meldalio.joyn.permissions.ui.widget.PermissionsView;

public class QuickMalmalFragment_ViewBinding implements Unbinder {
  private QuickMalmalFragment target;

  @UiThread
  public QuickMalmalFragment_ViewBinding(QuickMalmalFragment target, View source) {
    this.target = target;

    // Throws if the source has no view with that id, or if that view is not a PermissionsView.
    target.permissionsView = Utils.findRequiredViewAsType(source, R.id.quick_malmal, "field 'permissionsView'", PermissionsView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    QuickMalmalFragment target = this.target;
    // Because target is cleared first, a second unbind fails instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.permissionsView = null;
  }
}

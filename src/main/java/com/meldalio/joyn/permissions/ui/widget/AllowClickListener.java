/*
 * Forwards debounced clicks on the allow button to PermissionsView.onAllowClick. It keeps the
 * binding reference but does not read it here.
 */
package com.meldalio.joyn.permissions.ui.widget;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

final class AllowClickListener extends DebouncingOnClickListener {
  final PermissionsView_ViewBinding binding;

  final PermissionsView view;

  AllowClickListener(PermissionsView_ViewBinding binding, PermissionsView view){

    this.binding = binding;
    this.view = view;
  }

  @Override
  public final void doClick(View p0) {
    view.onAllowClick();
  }
}

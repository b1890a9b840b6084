/*
 * Binds LogoutFragment's toolbar and go-to text from its layout and routes the logout button's
 * click through LogoutClickListener to logout; unbind clears the fields and the listener.
 */
package com.meldalio.joyn.webaccess.ui.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meldalio.joyn.R;
import com.meldalio.joyn.common.ui.widget.actionbar.CustomToolBar;

public class LogoutFragment_ViewBinding implements Unbinder {
  private LogoutFragment target;

  private View logoutClickView;

  @UiThread
  public LogoutFragment_ViewBinding(final LogoutFragment target, View source) {
    this.target = target;

    target.toolBar = Utils.findRequiredViewAsType(source, R.id.ab_custom_toolbar, "field 'toolBar'", CustomToolBar.class);
    target.gotoView = Utils.findRequiredViewAsType(source, R.id.go_to, "field 'gotoView'", TextView.class);
    View view;
    // The logout button has no fragment field. Only logoutClickView holds it, so unbind can remove
    // its listener.
    view = Utils.findRequiredView(source, R.id.logout, "method 'logout'");
    logoutClickView = view;
    view.setOnClickListener(new LogoutClickListener(this, target));
  }

  @Override
  @CallSuper
  public void unbind() {
    LogoutFragment target = this.target;
    // target is cleared first, so a second unbind throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing these fields drops the fragment's references to its views.
    target.toolBar = null;
    target.gotoView = null;

    logoutClickView.setOnClickListener(null);
    logoutClickView = null;
  }
}

/*
 * Connects PermissionsView's three child fields to views found by id in a source view, and routes
 * the allow button's clicks through an AllowClickListener. unbind reverses this once: it clears
 * the fields and detaches the click listener. A second call throws, because target is already null
 * by then.
 */
package com.meldalio.joyn.permissions.ui.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meldalio.joyn.R;

public class PermissionsView_ViewBinding implements Unbinder {
  private PermissionsView target;

  /**
   * Holds the allow button so that unbind can remove its click listener after the target's fields
   * are cleared.
   */
  private View view2131297197;

  @UiThread
  public PermissionsView_ViewBinding(PermissionsView target, View source) {
    this.target = target;

    View view;
    target.icon = Utils.findRequiredViewAsType(source, R.id.permissions_icon, "field 'icon'", ImageView.class);
    target.text = Utils.findRequiredViewAsType(source, R.id.permissions_text, "field 'text'", TextView.class);
    view = Utils.findRequiredView(source, R.id.permissions_allow, "field 'btnAllow' and method 'onAllowClick'");
    target.btnAllow = Utils.castView(view, R.id.permissions_allow, "field 'btnAllow'", TextView.class);
    view2131297197 = view;
    view.setOnClickListener(new AllowClickListener(this, target));
  }

  @Override
  @CallSuper
  public void unbind() {
    PermissionsView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.icon = null;
    target.text = null;
    target.btnAllow = null;

    view2131297197.setOnClickListener(null);
    view2131297197 = null;
  }
}

/*
 * Binds each view field of BaseCallActivity.ViewHolder to its view in a layout, and releases those
 * fields again. The constructor looks up each id under the given source view and casts the result
 * to the field's declared type. If a view is missing, the lookup fails with a message naming the
 * field. unbind() nulls every field and drops the holder reference, so the bindings have to be
 * created again before the fields can be used.
 */
package com.meldalio.joyn.calls.incall.ui.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meldalio.joyn.R;
import com.meldalio.joyn.contacts.profile.ui.widget.ContactImageView;

public class BaseCallActivity$ViewHolder_ViewBinding implements Unbinder {
  private BaseCallActivity.ViewHolder target;

  @UiThread
  public BaseCallActivity$ViewHolder_ViewBinding(BaseCallActivity.ViewHolder target,
      View source) {
    this.target = target;

    // Each lookup is independent, so the order of these lines does not matter; a single missing id
    // aborts construction and leaves the holder partly filled.
    target.baseViewGroup = Utils.findRequiredViewAsType(source, R.id.ab_flexible_image_layout, "field 'baseViewGroup'", ViewGroup.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.contactBackground = Utils.findRequiredViewAsType(source, R.id.contactBackground, "field 'contactBackground'", ImageView.class);
    target.contactHeader = Utils.findRequiredViewAsType(source, R.id.contactHeader, "field 'contactHeader'", ViewGroup.class);
    target.contactPhoto = Utils.findRequiredViewAsType(source, R.id.contactPhoto, "field 'contactPhoto'", ContactImageView.class);
    target.displayName = Utils.findRequiredViewAsType(source, R.id.contactDisplayName, "field 'displayName'", TextView.class);
    target.subtitle = Utils.findRequiredViewAsType(source, R.id.contactSubtitle, "field 'subtitle'", TextView.class);
    target.callStateChronometer = Utils.findRequiredViewAsType(source, R.id.callState, "field 'callStateChronometer'", Chronometer.class);
    target.fab = Utils.findRequiredViewAsType(source, R.id.ab_flexible_image_fab, "field 'fab'", FloatingActionButton.class);
    target.content = Utils.findRequiredViewAsType(source, R.id.content_area, "field 'content'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BaseCallActivity.ViewHolder target = this.target;
    // A second unbind() finds target already null and throws, so each binding can be released
    // exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared before the fields so that a repeated call hits the guard above,
    // even though the fields are cleared afterwards.
    this.target = null;

    target.baseViewGroup = null;
    target.toolbar = null;
    target.contactBackground = null;
    target.contactHeader = null;
    target.contactPhoto = null;
    target.displayName = null;
    target.subtitle = null;
    target.callStateChronometer = null;
    target.fab = null;
    target.content = null;
  }
}

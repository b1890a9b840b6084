/*
 * Binds GenerateCodeFragment's view fields to views in its layout and routes the generate button's
 * click through GenerateCodeClickListener; unbind undoes both. The fragment keeps the returned
 * Unbinder and calls unbind once, from onDestroy.
 */
package com.meldalio.joyn.webaccess.ui.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meldalio.joyn.R;
import com.meldalio.joyn.common.ui.widget.LoadingWheelView;
import com.meldalio.joyn.common.ui.widget.actionbar.CustomToolBar;

public class GenerateCodeFragment_ViewBinding implements Unbinder {
  private GenerateCodeFragment target;

  private View generateClickView;

  @UiThread
  public GenerateCodeFragment_ViewBinding(final GenerateCodeFragment target, View source) {
    this.target = target;

    // Each required lookup fails at bind time if the layout lacks the ID, and the description
    // string names the field in that error.
    target.toolBar = Utils.findRequiredViewAsType(source, R.id.ab_custom_toolbar, "field 'toolBar'", CustomToolBar.class);
    View view;
    // This one view is both the generateButton field and the click target. It is kept in
    // generateClickView so unbind can remove its listener.
    view = Utils.findRequiredView(source, R.id.generate, "field 'generateButton' and method 'generateCode'");
    target.generateButton = Utils.castView(view, R.id.generate, "field 'generateButton'", Button.class);
    generateClickView = view;
    view.setOnClickListener(new GenerateCodeClickListener(this, target));
    target.gotoView = Utils.findRequiredViewAsType(source, R.id.go_to, "field 'gotoView'", TextView.class);
    target.codeView = Utils.findRequiredViewAsType(source, R.id.code, "field 'codeView'", TextView.class);
    target.statusView = Utils.findRequiredViewAsType(source, R.id.status, "field 'statusView'", TextView.class);
    target.loadingWheelView = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loadingWheelView'", LoadingWheelView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GenerateCodeFragment target = this.target;
    // target is cleared first, so a second unbind throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields and the click listener drops the references between the fragment and its
    // views.
    target.toolBar = null;
    target.generateButton = null;
    target.gotoView = null;
    target.codeView = null;
    target.statusView = null;
    target.loadingWheelView = null;

    generateClickView.setOnClickListener(null);
    generateClickView = null;
  }
}

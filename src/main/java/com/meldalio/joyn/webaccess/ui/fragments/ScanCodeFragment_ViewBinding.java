/*
 * Binds ScanCodeFragment's toolbar, scanner, viewfinder and text views from its layout. It routes
 * the generate text's click through OpenGenerateCodeListener to openGenerateCode, and unbind
 * clears the fields and the listener. The fragment calls unbind once, from onDestroy.
 */
package com.meldalio.joyn.webaccess.ui.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.ViewfinderView;
import com.meldalio.joyn.R;

public class ScanCodeFragment_ViewBinding implements Unbinder {
  private ScanCodeFragment target;

  private View generateClickView;

  @UiThread
  public ScanCodeFragment_ViewBinding(final ScanCodeFragment target, View source) {
    this.target = target;

    // This screen's toolbar is a support Toolbar under R.id.toolbar, unlike the CustomToolBar
    // bound on the other two screens.
    target.toolBar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolBar'", Toolbar.class);
    target.barcodeView = Utils.findRequiredViewAsType(source, R.id.barcode, "field 'barcodeView'", BarcodeView.class);
    target.viewfinderView = Utils.findRequiredViewAsType(source, R.id.viewfinder, "field 'viewfinderView'", ViewfinderView.class);
    target.gotoView = Utils.findRequiredViewAsType(source, R.id.go_to, "field 'gotoView'", TextView.class);
    View view;
    // One view is both the generateCodeView field and the click target; it is kept in
    // generateClickView for unbind.
    view = Utils.findRequiredView(source, R.id.generate, "field 'generateCodeView' and method 'openGenerateCode'");
    target.generateCodeView = Utils.castView(view, R.id.generate, "field 'generateCodeView'", TextView.class);
    generateClickView = view;
    view.setOnClickListener(new OpenGenerateCodeListener(this, target));
  }

  @Override
  @CallSuper
  public void unbind() {
    ScanCodeFragment target = this.target;
    // target is cleared first, so a second unbind throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, the fragment's view fields are null, including barcodeView and viewfinderView.
    target.toolBar = null;
    target.barcodeView = null;
    target.viewfinderView = null;
    target.gotoView = null;
    target.generateCodeView = null;

    generateClickView.setOnClickListener(null);
    generateClickView = null;
  }
}

/*
 * Butter Knife view binding for SharedMapFragment. The constructor finds the canvas, FAB, info box
 * and marker sheet in the inflated layout, checks their types and assigns them to the fragment's
 * fields; only the FAB gets a debounced click listener, which calls onFabClick. unbind nulls those
 * fields, detaches the listener and can run only once.
 */
package com.meldalio.joyn.calls.incall.ui.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.meldalio.joyn.R;
import com.meldalio.joyn.calls.incall.ui.widget.MarkerInfoSheet;
import com.meldalio.joyn.calls.incall.ui.widget.SharedMapCanvasView;
import com.meldalio.joyn.location.ui.widget.MapInfoBox;

public class SharedMapFragment_ViewBinding implements Unbinder {
  private SharedMapFragment target;

  private View fabView;

  @UiThread
  public SharedMapFragment_ViewBinding(final SharedMapFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the view is missing or of the wrong type, with the quoted
    // field name in the message.
    target.canvasView = Utils.findRequiredViewAsType(source, R.id.incall_sharedmap_canvas, "field 'canvasView'", SharedMapCanvasView.class);
    // The FAB view is also kept in fabView, so unbind can still detach its listener after the
    // fragment's field has been cleared.
    view = Utils.findRequiredView(source, R.id.incall_sharedmap_fab, "field 'fab' and method 'onFabClick'");
    target.fab = Utils.castView(view, R.id.incall_sharedmap_fab, "field 'fab'", FloatingActionButton.class);
    fabView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFabClick();
      }
    });
    target.infoBox = Utils.findRequiredViewAsType(source, R.id.incall_sharemap_infoBox, "field 'infoBox'", MapInfoBox.class);
    target.markerInfoSheet = Utils.findRequiredViewAsType(source, R.id.incall_sharedmap_marker_sheet, "field 'markerInfoSheet'", MarkerInfoSheet.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SharedMapFragment target = this.target;
    // A second unbind throws, because the first one nulled target; SharedMapFragment calls unbind
    // from onDestroyView.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.canvasView = null;
    target.fab = null;
    target.infoBox = null;
    target.markerInfoSheet = null;

    fabView.setOnClickListener(null);
    fabView = null;
  }
}

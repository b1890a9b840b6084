/*
 * Binds the fragment's map view, info box and my-location button from its layout, and routes
 * button clicks to onMyLocationClick through a debouncing listener. unbind reverses each binding
 * and removes the click listener, and a second call throws because the target is already cleared.
 */
package com.meldalio.joyn.location.ui.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.gms.maps.MapView;
import com.meldalio.joyn.R;
import com.meldalio.joyn.location.ui.widget.MapInfoBox;

public class MapFragment_ViewBinding implements Unbinder {
  private MapFragment target;

  private View myLocationFabView;

  @UiThread
  public MapFragment_ViewBinding(final MapFragment target, View source) {
    this.target = target;

    target.mapView = Utils.findRequiredViewAsType(source, R.id.fragment_location_map, "field 'mapView'", MapView.class);
    target.infoBox = Utils.findRequiredViewAsType(source, R.id.fragment_location_infobox, "field 'infoBox'", MapInfoBox.class);
    View view;
    // Looked up once as a plain view, so it can be cast to the field type and also given the click
    // listener; the view is kept so unbind can remove that listener.
    view = Utils.findRequiredView(source, R.id.fragment_location_fab, "field 'myLocationFab' and method 'onMyLocationClick'");
    target.myLocationFab = Utils.castView(view, R.id.fragment_location_fab, "field 'myLocationFab'", FloatingActionButton.class);
    myLocationFabView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMyLocationClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MapFragment target = this.target;
    // The target is nulled on the first call, so any later call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mapView = null;
    target.infoBox = null;
    target.myLocationFab = null;

    myLocationFabView.setOnClickListener(null);
    myLocationFabView = null;
  }
}

/*
 * Adds the MapView binding for LocationShareReceivedFragment on top of the parent in-call content
 * binding. unbind clears the field, rejects a second call with IllegalStateException, and then
 * lets the parent clear its own bindings.
 */
package com.meldalio.joyn.calls.incall.ui.fragments;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.Utils;

import com.google.android.gms.maps.MapView;
import com.meldalio.joyn.R;

public class LocationShareReceivedFragment_ViewBinding extends InCallContentShareFragment_ViewBinding {
    private LocationShareReceivedFragment target;

    @UiThread
    public LocationShareReceivedFragment_ViewBinding(LocationShareReceivedFragment target, View source) {
        super(target,source);

        this.target = target;

        // The map view gets no click listener, so unbind needs no extra view reference.
        target.mapView = Utils.findRequiredViewAsType(source, R.id.in_call_location_map, "field 'mapView'", MapView.class);
    }
    @Override
    public void unbind() {
        LocationShareReceivedFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.mapView = null;

        super.unbind();
    }
}

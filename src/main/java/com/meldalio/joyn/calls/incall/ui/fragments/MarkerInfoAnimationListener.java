/*
 * Sets up the marker info sheet when its opening animation starts. It hides the action bar and
 * floating button, stops the info box from showing, and recentres the map so the marker sits above
 * the sheet. It then fills the sheet with the marker's title and a geocoded address.
 * ActionBarAnimationListener reverses the bar and button changes. The end and repeat callbacks do
 * nothing.
 */
package com.meldalio.joyn.calls.incall.ui.fragments;

import android.view.animation.Animation;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.meldalio.googleapis.maps.response.GeocodingResponse;
import com.meldalio.joyn.R;
import com.meldalio.joyn.calls.incall.ui.activities.InCallMapActivity;
import com.meldalio.joyn.location.LocationUtils;
import com.meldalio.rcslib.utils.StringUtils2;

final class MarkerInfoAnimationListener implements Animation.AnimationListener {

    final SharedMapFragment fragment;

    final Marker marker;

    MarkerInfoAnimationListener(SharedMapFragment sharedMapFragment, Marker marker) {
        this.fragment = sharedMapFragment;
        this.marker = marker;
    }

    @Override // android.view.animation.Animation.AnimationListener
    public final void onAnimationEnd(Animation animation) {
    }

    @Override // android.view.animation.Animation.AnimationListener
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override // android.view.animation.Animation.AnimationListener
    public final void onAnimationStart(Animation animation) {
        ((InCallMapActivity) this.fragment.getActivity()).hideActionBar();
        this.fragment.fab.animate().alpha(0.0f);
        this.fragment.infoBox.setCanBeDisplayed(false);
        // str stays empty and snippet keeps the marker's own snippet unless a geocoding result is
        // found below.
        String str = "";
        String snippet = this.marker.getSnippet();
        // The title is shown only when the marker has a non-blank snippet; otherwise an empty
        // title is passed.
        String title = StringUtils2.isBlank((CharSequence) this.marker.getSnippet()) ? "" : this.marker.getTitle();
        if (this.fragment.mapController != null) {
            // Stores the current camera on the fragment before the camera is moved below.
            this.fragment.cameraPosition = this.fragment.mapController.getMapCamera();
            int measuredWidth = this.fragment.rootView.getMeasuredWidth();
            int measuredHeight = this.fragment.rootView.getMeasuredHeight();
            // Half the height left over once the info space is taken out. For example, a 1000 px
            // root with a 400 px info space gives offset 300; integer division means 1000 and 401
            // give 299.
            int offset = (measuredHeight - this.fragment.rootView.findViewById(R.id.marker_info_space).getMeasuredHeight()) / 2;
            // Converting the screen corners to map coordinates gives how many degrees of latitude
            // the view's height spans.
            LatLng topLeft = this.fragment.mapController.toLatLng(0, 0);
            // Worked example: top latitude 10.0, bottom 9.0, height 1000 and offset 300 give 300 ×
            // (9.0 − 10.0) / 1000 = −0.3. The camera centre moves 0.3 degrees south of the marker,
            // so the marker appears 300 px above the centre.
            LatLng bottomRight = this.fragment.mapController.toLatLng(measuredWidth, measuredHeight);
            // Shift the camera so the marker stays visible above the info sheet
            this.fragment.mapController.moveCamera(((offset * (bottomRight.latitude - topLeft.latitude)) / measuredHeight) + this.marker.getPosition().latitude, this.marker.getPosition().longitude);
            // The marker's tag is cast to a String and used as the key into the controller's
            // geocoding results; a non-String tag would throw ClassCastException.
            GeocodingResponse response = this.fragment.mapController.getGeocoding((String) this.marker.getTag());
            if (response != null) {
                // The street line is built from route and street number, and the second line
                // replaces the snippet with postal code, locality and country.
                str = LocationUtils.getFormattedComponentsAddress(response, "route", "street_number");
                snippet = LocationUtils.getFormattedComponentsAddress(response, "postal_code", "locality", "country");
            }
        }
        this.fragment.markerInfoSheet.show(title, str, snippet);
    }
}

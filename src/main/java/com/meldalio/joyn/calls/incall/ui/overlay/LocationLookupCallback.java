/*
 * Handles an address lookup for the overlay: a found address is shortened, kept in locationText
 * and shown as the text of the menu's location item. An error leaves both unchanged.
 */
package com.meldalio.joyn.calls.incall.ui.overlay;

import com.meldalio.googleapis.maps.response.GeocodingResponse;
import com.meldalio.joyn.calls.precall.ui.PreCallOption;
import com.meldalio.joyn.location.LocationUtils;

final class LocationLookupCallback implements LocationUtils.LocationAddressLookupCallback {

    final InCallOverlay overlay;

    LocationLookupCallback(InCallOverlay overlay) {
        this.overlay = overlay;
    }

    @Override
    public void onAddressFound(GeocodingResponse geocodingResponse) {
        overlay.locationText = LocationUtils.getFormattedShortAddress(geocodingResponse);
        overlay.overlayMenu.setItemText(PreCallOption.LOCATION.getViewId(), overlay.locationText);
    }

    @Override
    public void onError() {
        // intentionally left empty
    }

}

/*
 * Receives a reverse-geocoding result for a location item, reduces it to one short label and posts
 * that label as the item's sub-text. LocationMetadataLoader creates it for geolocation items and
 * passes it to the async address lookup.
 */
package com.meldalio.joyn.messaging.chat.ui.models;

import com.meldalio.googleapis.maps.response.GeocodingResponse;
import com.meldalio.joyn.location.LocationUtils;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

public final class AddressLookupCallback extends LocationUtils.LocationAddressLookupCallbackImpl {
    final LocationMetadataLoader loader;

    AddressLookupCallback(LocationMetadataLoader loader) {
        this.loader = loader;
    }

    @Override
    public final void onAddressFound(GeocodingResponse address) {
        Intrinsics.checkParameterIsNotNull(address, "address");
        HashMap components = LocationUtils.getAddressComponents(address);
        // A null or empty component map posts nothing, so the sub-text keeps its previous value.
        if (components != null && !components.isEmpty()) {
            // Takes the first component present, in the order route, locality, postal_code,
            // country. A result holding only locality and country yields the locality, and a
            // result with none of the four yields an empty string.
            CharSequence component = (CharSequence)(components.containsKey("route") ? (String)components.get("route") : (components.containsKey("locality") ? (String)components.get("locality") : (components.containsKey("postal_code") ? (String)components.get("postal_code") : (components.containsKey("country") ? (String)components.get("country") : null))));
            if (component == null) {
                component = (CharSequence)"";
            }

            GroupChatDetailsViewModel.GroupMediaItem.getMutableSubText(this.loader.detailsItem).postValue(component.toString().trim());
        }
    }
}

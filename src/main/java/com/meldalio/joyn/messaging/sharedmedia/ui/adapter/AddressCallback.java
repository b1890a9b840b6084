/*
 * Receives the result of an asynchronous address lookup for one location tile and turns it into a
 * short label. The most specific address component found is written into the item's text, and the
 * adapter is asked to redraw the holder's current position. Because the adapter starts a lookup
 * whenever text is null, any outcome that leaves text null leads to a new lookup on the next bind.
 */
package com.meldalio.joyn.messaging.sharedmedia.ui.adapter;

import com.meldalio.googleapis.maps.response.GeocodingResponse;
import com.meldalio.joyn.location.LocationUtils;
import com.meldalio.joyn.messaging.sharedmedia.ui.adapter.MediaAdapter.MediaItem;
import com.meldalio.joyn.messaging.sharedmedia.ui.widget.ShareMediaViewHolder;

import java.util.Map;

final class AddressCallback implements LocationUtils.LocationAddressLookupCallback {
    final MediaAdapter adapter;
    final MediaItem item;
    final ShareMediaViewHolder holder;

    AddressCallback(MediaAdapter adapter, MediaItem item, ShareMediaViewHolder holder) {
        this.adapter = adapter;
        this.item = item;
        this.holder = holder;
    }

    @Override
    public final void onAddressFound(GeocodingResponse data) {
        Map<String, String> addressComponents = LocationUtils.getAddressComponents(data);
        // A null or empty map leaves the item unchanged, so its text stays null.
        if (null != addressComponents && !addressComponents.isEmpty()) {
            // the most specific available component is shown
            String addressStr;
            if (addressComponents.containsKey("route")) {
                addressStr = addressComponents.get("route");
            } else if (addressComponents.containsKey("locality")) {
                addressStr = addressComponents.get("locality");
            } else if (addressComponents.containsKey("postal_code")) {
                addressStr = addressComponents.get("postal_code");
            } else {
                // If none of the four keys is present, the label is an empty string. Since that is
                // not null, the adapter stops starting lookups for this item.
                addressStr = "";
                if (addressComponents.containsKey("country")) {
                    addressStr = addressComponents.get("country");
                }
            }

            String address = addressStr.trim();
            this.item.text = address;
            // The position is read when the result arrives, so the row the holder shows at that
            // moment is the one refreshed.
            this.adapter.notifyItemChanged(this.holder.getAdapterPosition());
        }

    }

    @Override
    public final void onError() {
    }
}

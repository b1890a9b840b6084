package com.meldalio.joyn.location;

import android.content.Context;

import com.meldalio.joyn.R;
import com.meldalio.rcslib.utils.StringUtils2;

public class LocationResponseFormatter {

    /**
     * Contains the accuracy of the location, meaning the possible deviation to the real location.
     * It can be null.
     */
    public String accuracy;

    /**
     * Contains the address of the used location.
     */
    public String address;

    /**
     * Creates a new instance of this class.
     *
     * @param locationResponse contains the location information
     * @param context for formatting output
     */
    public LocationResponseFormatter(LocationResponse locationResponse, Context context) {
        address = locationResponse.getFormattedAddress();
        // A missing or blank geocoded address falls back to the localized placeholder, so address
        // is never left null.
        if (StringUtils2.isBlank(address)) {
            address = context.getString(R.string.location_no_address_found);
        }

        // Rounded to whole units, so 12.6 shows as 13. A value under 0.5, including a fix without
        // accuracy, leaves accuracy null; readers must check for that.
        int accuracyVal = Math.round(locationResponse.getAccuracy());
        if (accuracyVal > 0) {
            accuracy = context.getString(R.string.location_accuracy_text, accuracyVal);
        }
    }
}

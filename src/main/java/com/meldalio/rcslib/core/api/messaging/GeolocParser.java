/*
 * Turns message text into a GeolocPush, preferring the geo: URI format of LinkMessageParser and
 * otherwise falling back to GeolocPush's own string format.
 */
package com.meldalio.rcslib.core.api.messaging;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.brasavik.rcs.core.ims.service.im.GeolocPush;

public final class GeolocParser {

    public static GeolocPush parse(String text) {
        // Null or empty text returns null before either parser runs.
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        GeolocPush geoloc;
        // This check also requires geolocation push over SMS to be enabled in RcsSettings, so when
        // it is off every text goes to formatStrToGeoloc.
        if (LinkMessageParser.isGeolocMessage(text)) {
            geoloc = LinkMessageParser.parseGeolocPush(text);
        } else {
            geoloc = GeolocPush.formatStrToGeoloc(text);
        }
        return geoloc;
    }

    public static boolean isGeolocMessage(@Nullable String text) {
        return LinkMessageParser.isGeolocMessage(text);
    }
}

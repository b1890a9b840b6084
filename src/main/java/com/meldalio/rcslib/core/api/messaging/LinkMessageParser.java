/*
 * Converts between GeolocPush and text of the form geo:lat,lon;rcs-l=label. Building text and
 * detecting it both depend on the RcsSettings flag for geolocation push over SMS. extractLabel and
 * parseGeolocPush skip that flag and only apply the pattern.
 */
package com.meldalio.rcslib.core.api.messaging;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;
import com.brasavik.rcs.core.ims.service.im.GeolocPush;
import com.brasavik.rcs.provider.settings.RcsSettings;
import com.brasavik.rcs.utils.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class LinkMessageParser {
    /**
     * Flag 66 is CASE_INSENSITIVE | UNICODE_CASE. Groups 1 and 2 need a dot, so
     * "geo:48.1,11.5;rcs-l=Home" matches with 48.1, 11.5 and "Home" but "geo:48,11" does not; an
     * optional ;u= part is skipped and group 3 takes the rest.
     */
    private static final Pattern GEO_PATTERN = Pattern.compile("geo:(-?\\d*\\.\\d*),(-?\\d*\\.\\d*)(?:;u=\\d*)?(?:;rcs-l=)?(.*)", 66);

    @Nullable
    public static String toGeolocString(GeolocPush locPush) {
        if(locPush != null && RcsSettings.getInstance().isGeoLocationPushSmsSupported()) {
            String s = "geo:" + locPush.getLatitude() + "," + locPush.getLongitude();
            if(!StringUtils.isEmpty(locPush.getLabel())) {
                // A label whose encoded form is over 100 characters is dropped and only the
                // coordinates are returned.
                if(Uri.encode(locPush.getLabel()).length()>100) {
                    return s;
                }
                s = s+";rcs-l="+Uri.encode(locPush.getLabel());
            }
            return s;
        } else {
            return null;
        }
    }

    public static boolean isGeolocMessage(@Nullable String text) {
        return RcsSettings.getInstance().isGeoLocationPushSmsSupported()&&!StringUtils.isEmpty(text)&&GEO_PATTERN.matcher(text).find();
    }

    @Nullable
    public static String extractLabel(@NonNull String text) {
        Matcher matcher = GEO_PATTERN.matcher(text);
        if(matcher.find()) {
            // Group 3 is always present, so text without a label yields an empty string rather
            // than null.
            return Uri.decode(matcher.group(3));
        }
        return null;
    }

    public static GeolocPush parseGeolocPush(@NonNull String text) {
        String label = extractLabel(text);
        LatLng latLng = null;
        Matcher matcher = GEO_PATTERN.matcher(text);
        // Without a match, latLng stays null; the remaining arguments are fixed at 0.0 and 0.
        if(matcher.find())
        {
            // A bare "." matches the group, and Double.valueOf then throws NumberFormatException.
            double latitude = Double.valueOf(matcher.group(1));
            double longitude = Double.valueOf(matcher.group(2));
            latLng = new LatLng(latitude, longitude);
        }
        return new GeolocPush(label, latLng, 0.0d, 0L);
    }
}

/*
 * Callbacks that GeolocSessionHandler relays from a geoloc transfer session, with abort and error
 * reasons passed as ints.
 */
package com.meldalio.rcslib.core.api.richcall;

import com.brasavik.rcs.core.ims.service.im.GeolocPush;

public interface GeolocSessionListener {

    void onGeolocTransferred(GeolocPush geolocPush);

    void onSessionAborted(int reason);

    void onSessionStarted();

    void onSessionTerminatedByRemote();

    void onSharingError(int reason);

}

/*
 * Forwards geolocation session callbacks to a LocationShareSession and its view. Remote
 * termination and abort both end up in finishSession. The error, start and transfer callbacks each
 * post a PhoneNumberEvent for the session's contact.
 */
package com.meldalio.joyn.calls.incall;

import android.location.Location;

import com.brasavik.rcs.core.ims.service.im.GeolocPush;
import com.brasavik.rcs.core.ims.service.richcall.ContentSharingError;
import com.meldalio.rcslib.core.api.richcall.GeolocSessionListener;

import org.greenrobot.eventbus.EventBus;
import timber.log.Timber;

final class LocationShareCallback implements GeolocSessionListener {
    final LocationShareSession session;

    LocationShareCallback(LocationShareSession session) {
        this.session = session;
    }
    @Override
    public final void onSessionTerminatedByRemote() {
        session.finishSession();
    }

    /**
     * The session is destroyed with false before the view is updated. A declined initiation shows
     * the ended state; every other error type shows the started state.
     */
    @Override
    public final void onSharingError(int errorType) {
        Timber.d("Location share error %1$s.", errorType);
        EventBus.getDefault().post(new PhoneNumberEvent(session.contact));
        session.destroySession(false);
        if (errorType == ContentSharingError.SESSION_INITIATION_DECLINED) {
            session.view.showEnded();
        } else {
            session.view.showStarted();
        }
    }

    @Override
    public final void onGeolocTransferred(GeolocPush geolocPush) {
        Timber.d("Location share finished.");
        EventBus.getDefault().post(new PhoneNumberEvent(session.contact));
        // A null label becomes an empty provider string for the new Location. Latitude, longitude,
        // altitude and accuracy are copied into the session's stored location, and then the view's
        // display name is cleared.
        String labelStr = geolocPush.getLabel() != null ? geolocPush.getLabel() : "";
        session.location = new Location(labelStr);
        session.location.setLatitude(geolocPush.getLatitude());
        session.location.setLongitude(geolocPush.getLongitude());
        session.location.setAltitude(geolocPush.getAltitude());
        session.location.setAccuracy(geolocPush.getAccuracy());
        session.view.setDisplayName("");
    }

    @Override
    public final void onSessionStarted() {
        Timber.d("Location share started.");
        EventBus.getDefault().post(new PhoneNumberEvent(session.contact));
    }

    @Override
    public final void onSessionAborted(int reason) {
        session.finishSession();
    }
}

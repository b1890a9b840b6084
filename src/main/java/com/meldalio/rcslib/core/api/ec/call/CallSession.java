/*
 * Handle on a single call session, identified by session id, phone number, direction and state.
 * Callers enrich the call with location, subject, picture and importance, and mark it started with
 * setCallStarted. Call events go to the CallListener given to setListener.
 */
package com.meldalio.rcslib.core.api.ec.call;

import android.location.Location;

import com.meldalio.rcslib.core.api.ApiException;
import com.meldalio.rcslib.core.api.enrichedcall.CallSessionListener;
import com.meldalio.rcslib.core.telephony.PhoneNumber;

/**
 * updateLocation, setSubject, addPicture, setImportant, removePicture and setCallStarted throw
 * ApiException; cancel, removeListener and removeUploadListener declare no checked exception.
 */
public interface CallSession {
    String getSessionId();

    void updateLocation(Location location) throws ApiException;

    void setListener(CallListener listener);

    void setSubject(String text) throws ApiException;

    /**
     * The listener here is a CallSessionListener, separate from the CallListener passed to
     * setListener.
     */
    void addPicture(String url, CallSessionListener listener) throws ApiException;

    void setImportant(boolean important) throws ApiException;

    PhoneNumber getPhoneNumber();

    int getDirection();

    int getState();

    void cancel();

    void removePicture() throws ApiException;

    void setCallStarted() throws ApiException;

    void removeListener();

    void removeUploadListener();
}

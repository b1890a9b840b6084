package com.meldalio.rcslib.core.api.ec.call;

import android.location.Location;

import com.meldalio.rcslib.core.api.ApiException;
import com.meldalio.rcslib.core.api.enrichedcall.CallSessionListener;
import com.meldalio.rcslib.core.telephony.PhoneNumber;

/**
 * updateLocation, sendText, sendMessage, setMuted, hold and resume throw ApiException; connect,
 * terminate and release declare no checked exception.
 */
public interface CallSession {
    String getSessionId();

    void updateLocation(Location location) throws ApiException;

    void setListener(CallListener listener);

    void sendText(String text) throws ApiException;

    void sendMessage(String text, CallSessionListener listener) throws ApiException;

    void setMuted(boolean mute) throws ApiException;

    PhoneNumber getPhoneNumber();

    int getStatus();

    int getCallType();

    void connect();

    void hold() throws ApiException;

    void resume() throws ApiException;

    void terminate();

    void release();
}

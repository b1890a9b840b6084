package com.meldalio.rcslib.core.api.ec.callshare.map;

import android.graphics.PointF;

import com.meldalio.rcslib.core.api.ApiException;
import com.meldalio.rcslib.core.telephony.PhoneNumber;

/**
 * Failures surface as ApiException on the throwing calls, while accept, reject, cancel and
 * removeListener never throw it. createMarker returns the String id that removeMarker takes.
 */
public interface MapControl {
    String getMapId();

    String createMarker(double latitude, double longitude, String title, String description) throws ApiException;

    void moveTo(double latitude, double longitude) throws ApiException;

    void setBounds(double minLat, double minLon, double maxLat, double maxLon) throws ApiException;

    void drawPath(float width, int color, boolean erase, PointF[] points) throws ApiException;

    void setListener(MapListener listener);
    
    void removeMarker(String id) throws ApiException;

    PhoneNumber getPhoneNumber();

    void saveSnapshot(String filePath) throws ApiException;
    
    boolean isActive();
    
    void accept();
    
    void reject();

    void cancel();

    void undo() throws ApiException;

    void removeListener();
}

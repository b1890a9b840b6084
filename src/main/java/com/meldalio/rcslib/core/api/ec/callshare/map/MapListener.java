package com.meldalio.rcslib.core.api.ec.callshare.map;

import com.meldalio.rcslib.core.api.ec.callshare.map.action.MapAction;

/**
 * Implement directly to handle all six events; MapListenerAdapter gives empty defaults.
 */
public interface MapListener {
    void onActions(final MapAction[] actions);
    
    void onMarkerRemoved(final String id);

    void onZoomChanged(final int newZoomLevel);
    
    void onCleared();

    void onClosed();

    void onUserChanged(final int userType);
}

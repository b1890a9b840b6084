package com.meldalio.rcslib.core.api.ec.callshare.map;

import com.meldalio.rcslib.core.api.ec.callshare.map.action.MapAction;

/**
 * Every callback is a non-final no-op, so subclasses override just the map events they need.
 */
public abstract class MapListenerAdapter implements MapListener {
    @Override
    public void onCleared() {

    }

    @Override
    public void onActions(final MapAction[] actions) {

    }

    @Override
    public void onMarkerRemoved(final String id) {

    }

    @Override
    public void onZoomChanged(final int newZoomlevel) {

    }

    @Override
    public void onClosed() {

    }

    @Override
    public void onUserChanged(final int userType) {

    }
}

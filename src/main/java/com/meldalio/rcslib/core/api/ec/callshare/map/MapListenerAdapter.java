/*
 * Implements every MapListener callback as an empty, overridable method, so a subclass overrides
 * only the events it handles, such as action batches or errors, and ignores the rest.
 */
package com.meldalio.rcslib.core.api.ec.callshare.map;

import com.meldalio.rcslib.core.api.ec.callshare.map.action.MapAction;

public abstract class MapListenerAdapter implements MapListener {
    @Override
    public void onStarted() {

    }

    @Override
    public void onActions(final MapAction[] actions) {

    }

    @Override
    public void onReconnected(final String sessionId) {

    }

    @Override
    public void onAborted(final int reason) {

    }

    @Override
    public void onClosed() {

    }

    @Override
    public void onError(final int errorCode) {

    }
}

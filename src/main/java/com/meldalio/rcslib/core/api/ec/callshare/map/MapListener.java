/*
 * Receives map-sharing session events: batches of MapAction updates, reconnection under a session
 * id, start, close, abort reasons and error codes.
 */
package com.meldalio.rcslib.core.api.ec.callshare.map;

import com.meldalio.rcslib.core.api.ec.callshare.map.action.MapAction;

public interface MapListener {
    void onActions(final MapAction[] actions);
    
    void onReconnected(final String sessionId);

    void onAborted(final int reason);
    
    void onStarted();

    void onClosed();

    void onError(final int errorCode);
}

package com.meldalio.rcslib.core.api.ec.callshare.sketch;

import com.meldalio.rcslib.core.api.ec.callshare.sketch.action.SketchAction;

/**
 * Callbacks for a sketch session, registered through SketchSession.setListener.
 */
public interface SketchListener
{

    void onStarted();

    /**
     * Handles the reconnection of the sketch sharing.
     * @param sessionId The ID of the reconnected session.
     */
    void onReconnected(String sessionId);

    /**
     * Receives sketch actions.
     * @param actions The received sketch actions.
     */
    void onActionsReceived(SketchAction[] actions);

    /**
     * Handles the end of the sketch sharing.
     */
    void onEnded();

    void onAborted(int reason);

    void onError(int errorCode);

}

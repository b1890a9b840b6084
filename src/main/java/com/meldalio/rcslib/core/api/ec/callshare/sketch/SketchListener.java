package com.meldalio.rcslib.core.api.ec.callshare.sketch;

import com.meldalio.rcslib.core.api.ec.callshare.sketch.action.SketchAction;

/**
 * Callbacks for a sketch session, registered through SketchSession.setListener.
 */
public interface SketchListener
{

    void onStarted();

    /**
     * Handles the incoming sketch title string.
     * @param title The title to set.
     */
    void onTitleChanged(String title);

    /**
     * Receives sketch actions.
     * @param actions The received sketch actions.
     */
    void onActionsReceived(SketchAction[] actions);

    /**
     * Handles the end of the sketch sharing.
     */
    void onEnded();

    /**
     * Color callbacks pass the same int color value that setColor and setBackgroundColor take.
     */
    void onColorChanged(int color);

    void onBackgroundColorChanged(int color);

}

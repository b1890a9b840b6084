package com.meldalio.rcslib.core.api.ec.callshare.sketch;

import android.graphics.PointF;

import com.meldalio.rcslib.core.api.ApiException;
import com.meldalio.rcslib.core.telephony.PhoneNumber;

/**
 * Represents a Sketch session.
 *
 */
public interface SketchSession
{
    /**
     * Returns the contact's phone number.
     *
     * @return The contact's phone number.
     */
    PhoneNumber getPhoneNumber();

    /**
     * Undoes the last sharing action.
     *
     * @throws ApiException if an internal error occurs.
     */
    void undo() throws ApiException;

    /**
     * Saves a snapshot of the sketch.
     *
     * @param filePath The file to save it to.
     * @throws ApiException if an internal error occurs.
     */
    void saveSnapshot(String filePath) throws ApiException;

    /**
     * Unregisters the listener.
     */
    void removeListener();

    /**
     * Cancels the session.
     */
    void cancel();

    /**
     * Registers the listener to observe the session for events.
     *
     * @param sketchListener The {@link SketchListener} listener to register.
     */
    void setListener(final SketchListener sketchListener);


    /**
     * Adds an image given as raw bytes. Like the other send methods, it throws ApiException on an
     * internal error.
     */
    void addImage(byte[] bytes) throws ApiException;

    void setCanvasWidth(int width) throws ApiException;

    /**
     * Sends one stroke. Its values match the color, width, erase flag and points that a
     * DrawingAction carries.
     */
    void addDrawing(float strokeWidth, int color, boolean eraser, PointF[] points) throws ApiException;

    void setBackgroundColor(int color) throws ApiException;

    /**
     * Reports whether the session is currently running.
     */
    boolean isActive();

    void accept();

    void reject();

    String getSessionKey();

}

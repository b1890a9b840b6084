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
     * Starts the sketch sharing session.
     *
     * @throws ApiException if an internal error occurs.
     */
    void start() throws ApiException;

    /**
     * Sets the title of the sketch.
     *
     * @param title The title to set.
     * @throws ApiException if an internal error occurs.
     */
    void setTitle(String title) throws ApiException;

    /**
     * Stops the sketch sharing.
     */
    void stop();

    /**
     * Closes the session.
     */
    void close();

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

    void setBackgroundColor(int color) throws ApiException;

    /**
     * Sends one stroke. Its values match the color, width, erase flag and points that a
     * DrawingAction carries.
     */
    void addDrawing(float strokeWidth, int color, boolean eraser, PointF[] points) throws ApiException;

    void setColor(int color) throws ApiException;

    /**
     * Reports whether the session is currently running.
     */
    boolean isActive();

    void undo();

    void redo();

    String getSessionKey();

}

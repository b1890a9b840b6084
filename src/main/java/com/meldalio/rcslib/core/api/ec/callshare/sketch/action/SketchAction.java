package com.meldalio.rcslib.core.api.ec.callshare.sketch.action;

import android.os.Parcelable;

/**
 * Represents a sketch action. This class is the top abstraction of the action model. Every action, which is subtype of
 * this class, represents a specific type of a drawing action.
 *
 */
public abstract class SketchAction implements Parcelable {

    /**
     * Constant for encoding/decoding {@link DrawingAction}.
     */
    static final int TYPE_DRAWING = 1;

    /**
     * Constant for encoding/decoding {@link UndoAction}.
     */
    static final int TYPE_UNDO = 2;

    /**
     * Constant for encoding/decoding {@link BackgroundColorAction}.
     */
    static final int TYPE_BACKGROUND = 3;

    /**
     * Constant for encoding/decoding {@link ImageAction}.
     */
    static final int TYPE_IMAGE = 4;

    /**
     * Constant for encoding/decoding {@link CloseAction}.
     */
    static final int TYPE_CLOSE = 5;

    /**
     * Reads the leading type tag and builds the matching subclass. The TYPE_ values must stay
     * distinct and match what each writeToParcel writes.
     */
    public static final Creator<SketchAction> CREATOR = new SketchActionCreator();



}

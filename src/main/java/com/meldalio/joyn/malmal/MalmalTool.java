/*
 * Lists the drawing tools; isEraser tells whether the eraser is selected.
 */
package com.meldalio.joyn.malmal;

/**
 * Tool type.
 */
public enum MalmalTool {

    // CHECKSTYLE:OFF
    Brush,
    Eraser,
    Pen,
    Pencil;
    // CHECKSTYLE:ON
    public final boolean isEraser() {
        return this == Eraser;
    }

}

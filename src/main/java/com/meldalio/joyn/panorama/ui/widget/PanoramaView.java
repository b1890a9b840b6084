/*
 * Abstract frame layout that gives the cylindric and spherical panorama widgets one API for
 * loading an image file, handling scroll gestures, pausing, resuming, reloading and releasing
 * rendering.
 */
package com.meldalio.joyn.panorama.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.File;

public abstract class PanoramaView extends FrameLayout {

    public PanoramaView(Context context) {
        super(context);
    }

    public PanoramaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract void release();

    public abstract void scrollBy(float deltaX);

    public abstract void loadImage(File imageFile);

    /**
     * Returns whether the gesture was consumed; the spherical view always returns false.
     */
    public abstract boolean onScroll(float distanceX, float distanceY);

    public abstract void reload();

    public abstract void pause();

    public abstract void resume();

}

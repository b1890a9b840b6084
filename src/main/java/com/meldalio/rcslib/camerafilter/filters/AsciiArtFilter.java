package com.meldalio.rcslib.camerafilter.filters;

import android.content.Context;

import com.meldalio.rcslib.R;

/**
 * Camera filter drawn by the ascii_art shader.
 */
public final class AsciiArtFilter extends CameraFilter {

    public static final int ID = 3;

    public AsciiArtFilter(Context context) {
        super(context, R.raw.ascii_art);
    }
}

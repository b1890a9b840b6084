package com.meldalio.rcslib.camerafilter.filters;

import android.content.Context;

import com.meldalio.rcslib.R;

/**
 * Camera filter drawn by the sepia shader.
 */
public final class SepiaFilter extends CameraFilter {

    public static final int ID = 2;

    public SepiaFilter(Context context) {
        super(context, R.raw.sepia);
    }
}

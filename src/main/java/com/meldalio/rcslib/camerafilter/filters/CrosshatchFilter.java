package com.meldalio.rcslib.camerafilter.filters;

import android.content.Context;

import com.meldalio.rcslib.R;

/**
 * Camera filter drawn by the crosshatch shader.
 */
public final class CrosshatchFilter extends CameraFilter {

    public static final int ID = 6;

    public CrosshatchFilter(Context context) {
        super(context, R.raw.crosshatch);
    }
}

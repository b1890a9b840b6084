package com.meldalio.rcslib.camerafilter.filters;

import android.content.Context;

import com.meldalio.rcslib.R;

/**
 * Camera filter drawn by the black_white shader.
 */
public final class BlackWhiteFilter extends CameraFilter {

    public static final int ID = 1;

    public BlackWhiteFilter(Context context) {
        super(context, R.raw.black_white);
    }
}

package com.meldalio.rcslib.camerafilter.filters;

import android.content.Context;

import com.meldalio.rcslib.R;

/**
 * Camera filter drawn by the contrast shader.
 */
public final class ContrastFilter extends CameraFilter {

    public static final int ID = 5;

    public ContrastFilter(Context context) {
        super(context, R.raw.contrast);
    }
}

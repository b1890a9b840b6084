package com.meldalio.rcslib.camerafilter.filters;

import android.content.Context;

import com.meldalio.rcslib.R;

/**
 * Camera filter drawn by the refraction shader.
 */
public final class RefractionFilter extends CameraFilter {

    public static final int ID = 14;

    public RefractionFilter(Context context) {
        super(context, R.raw.refraction);
    }
}

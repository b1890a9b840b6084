package com.meldalio.rcslib.camerafilter.filters;

import android.content.Context;

import com.meldalio.rcslib.R;

/**
 * Camera filter drawn by the noise_warp shader.
 */
public final class NoiseWarpFilter extends CameraFilter {

    public static final int ID = 12;

    public NoiseWarpFilter(Context context) {
        super(context, R.raw.noise_warp);
    }
}

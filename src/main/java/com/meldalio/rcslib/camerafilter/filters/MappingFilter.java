package com.meldalio.rcslib.camerafilter.filters;

import android.content.Context;

import com.meldalio.rcslib.R;

/**
 * Camera filter drawn by the mapping shader.
 */
public final class MappingFilter extends CameraFilter {

    public static final int ID = 10;

    public MappingFilter(Context context) {
        super(context, R.raw.mapping);
    }
}
